package com.zalvidor.nsc.android.common;

import android.content.Context;
import android.location.LocationManager;

/**
 * Access resources that require context and are shared across the application, e.g. location
 * manager.
 */
public class AndroidResources {

    private AndroidResources() {

    }

    private static Context context = null;
    private static LocationManager locationManager = null;

    /**
     * Gets the application context.
     * 
     * @return the context
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Inject the context for the entire library.
     * 
     * @param context the context to set
     */
    public static void setContext(Context context) {
        AndroidResources.context = context;
    }

    /**
     * Gets the location manager.
     * 
     * @return locationManager
     */
    public static LocationManager getLocationManager() {
        if (context == null) {
            return null;
        }
        if (AndroidResources.locationManager == null) {
            AndroidResources.locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
        }
        return AndroidResources.locationManager;
    }

}
