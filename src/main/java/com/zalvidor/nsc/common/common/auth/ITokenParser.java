package com.zalvidor.nsc.common.common.auth;

/**
 * This interface defines an abstraction for simplifying access to different parts of
 * the JWT.
 */
public interface ITokenParser {

    String CLIENT_ID_CLAIM = "client_id";

    /**
     * Gets the value of a JWT claim by its name.
     *
     * @param token to be parsed.
     * @param claimName requested claim name.
     * @return claim value.
     * @throws Exception in case there's a problem with token parsing.
     */
    String getClaimFromTokenByName(String token, String claimName) throws Exception;


}
