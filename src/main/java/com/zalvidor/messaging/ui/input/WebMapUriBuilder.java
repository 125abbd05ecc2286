package com.zalvidor.messaging.ui.input;

/**
 * Build a URI to the web map application.
 */
public class WebMapUriBuilder {
    /**
     * Bundled asset page; the map script reads its center from the lat and lng query parameters.
     */
    private static String sUriToMap = "file:///android_asset/mapdev.html";
    private static String sAddParametersOperator = "?";
    private static String sAddNextParameterOperator = "&";
    private static String sAssignValueOperator = "=";
    private static String sLatitudeParameterLabel = "lat";
    private static String sLongitudeParameterLabel = "lng";
    /**
     * With no known fix the map is centered on (0, 0).
     */
    private static double sDefaultLatitude = 0;
    private static double sDefaultLongitude = 0;

    private WebMapUriBuilder() {
    }

    /**
     * Get uri with default map center
     * @return uri
     */
    public static String getMapUriWithDefaultMapCenter() {
        return getMapUriWithSettingMapCenter(sDefaultLatitude, sDefaultLongitude);
    }

    /**
     * Get uri to the map application with the given map center on direction.
     * @param latitude
     * @param longitude
     * @return uri
     */
    public static String getMapUriWithSettingMapCenter(double latitude, double longitude) {

        // Doubles use Double.toString, e.g. (52.5, 13.4) gives "...mapdev.html?lat=52.5&lng=13.4",
        // 0 gives "0.0", and very small values use "E" notation.
        String uri = sUriToMap
                + sAddParametersOperator + sLatitudeParameterLabel + sAssignValueOperator + latitude
                + sAddNextParameterOperator + sLongitudeParameterLabel + sAssignValueOperator + longitude;

        return uri;
    }
}
