package com.zalvidor.nsc.common.common.auth;

/**
 * Specifies the requestToken() method by which a JWT can be requested.
 *
 */
public interface IAuthentication {

    /**
     * Features that use authentication; each one corresponds to a scope.
     */
    enum FeaturesUsingAuthentication {
        SIP_PRESENCE,
        LOCATION_REPORTING
    }

    public void requestToken(CommonTokenListener listener, String clientId) throws Exception;

    /**
     * Gets a scope corresponding to a specific feature that requires authentication.
     * @param feature one of FeaturesUsingAuthentication enum value.
     * @return scope
     * @throws Exception in case that scope corresponding to feature is not found.
     */
    String getScopeFor(FeaturesUsingAuthentication feature) throws Exception;

    /**
     * Drops the pending token request.
     */
    void dropTokenRequest();
}
