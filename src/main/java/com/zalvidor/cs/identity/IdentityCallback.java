package com.zalvidor.cs.identity;

/**
 * The interface which defines methods which must be implemented in order to handle user-related events
 * which has an influence over conditions of use Converged Services package.
 * <p>
 * If a compatible Converged Services app is already installed on a device and a user is logged in,
 * the proper callback method is invoked upon app start.</p>
 *
 */

public interface IdentityCallback {

    /**
     * <p>This method will be called once a user has been logged into a device or in case Converged Services app
     * was installed upon a device already filed with credentials of an authorized user.</p>
     */
    void onUserLoggedIn();

    /**
     * <p>This method will be called in case a user logged out from the device.</p>
     */
    void onUserLoggedOut();
}
