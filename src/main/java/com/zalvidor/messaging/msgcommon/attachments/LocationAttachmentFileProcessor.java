/*
 * Converts location attachment files to and from JSON shaped as
 * {"location":{"lon":..,"lat":..},"address":..}. Reading goes through getJsonFromFile, which turns
 * any read or parse failure into null. On that null, getLocationData falls back to zero
 * coordinates and a null address, and isValidLocationJson returns false.
 * getJsonStringFromLocationData writes the same keys the readers look up, so getLocationData can
 * read its output back.
 */
package com.zalvidor.messaging.msgcommon.attachments;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.FileReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class is responsible for reading data from location attachment files and building their JSON content
 */
public class LocationAttachmentFileProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocationAttachmentFileProcessor.class);

    private static final String LATITUDE_JSON_ATTRIBUTE = "lat";
    private static final String LONGITUDE_JSON_ATTRIBUTE = "lon";
    private static final String LOCATION_JSON_ATTRIBUTE = "location";
    private static final String ADDRESS_JSON_ATTRIBUTE = "address";

    /**
     * Example: a file holding {"location":{"lon":2.5,"lat":48.1},"address":"X"} gives longitude
     * 2.5, latitude 48.1 and address "X"; an unreadable file gives 0, 0 and null.
     */
    public static LocationData getLocationData(String filepath) {
        JsonObject json = getJsonFromFile(filepath);
        double longitude = 0;
        double latitude = 0;
        String address = null;

        if (json != null) {
            longitude = getLocationAttribute(json, LONGITUDE_JSON_ATTRIBUTE);
            latitude = getLocationAttribute(json, LATITUDE_JSON_ATTRIBUTE);
            address = getStringAddress(json);
        }
        return new LocationData.Builder().setAddress(address).setLatitude(latitude).setLongitude(longitude).build();
    }

    /**
     * Checks only that the keys are present: address must exist, and location must hold both lon
     * and lat. The values are not checked, so an explicit JSON null address still passes.
     */
    public static boolean isValidLocationJson(String filepath) {
        boolean isValid = false;

        if (!TextUtils.isEmpty(filepath)) {
            JsonObject json = getJsonFromFile(filepath);

            if (json != null && json.get(ADDRESS_JSON_ATTRIBUTE) != null) {
                JsonElement locationJson = json.get(LOCATION_JSON_ATTRIBUTE);
                if (locationJson != null && locationJson.getAsJsonObject().get(LONGITUDE_JSON_ATTRIBUTE) != null &&
                        locationJson.getAsJsonObject().get(LATITUDE_JSON_ATTRIBUTE) != null) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    // returns null when the file can't be read or parsed
    private static JsonObject getJsonFromFile(String filepath) {
        JsonObject jsonObject = null;
        try (BufferedReader br = new BufferedReader(new FileReader(filepath))) {
            // A top-level value that is not an object makes getAsJsonObject throw, and the catch
            // below turns that into a null result as well.
            jsonObject = new JsonParser().parse(br).getAsJsonObject();
        } catch (Exception exception) {
            LOGGER.error("Unable to read JSON file with location" + exception);
        }
        return jsonObject;
    }

    /**
     * Returns 0 when location or the requested key is absent, or when the conversion throws
     * IllegalStateException, so a real zero coordinate looks the same as a missing one.
     */
    private static double getLocationAttribute(JsonObject json, String locationAttribute) {
        JsonElement locationJson = json.get(LOCATION_JSON_ATTRIBUTE);
        if (locationJson != null) {
            JsonElement longitude = locationJson.getAsJsonObject().get(locationAttribute);
            if (longitude != null) {
                try {
                    return longitude.getAsDouble();
                } catch (IllegalStateException ise) {
                    LOGGER.error("Wrong att name in json", ise);
                }
            }
        }
        return 0;
    }

    /**
     * Three outcomes: an absent key gives an empty string, an explicit JSON null gives null, and
     * anything else gives its string form.
     */
    private static String getStringAddress(JsonObject json) {
        JsonElement addressJSON = json.get(ADDRESS_JSON_ATTRIBUTE);
        if (addressJSON != null && addressJSON.isJsonNull()) {
            return null;
        }
        return addressJSON != null ? addressJSON.getAsString() : "";
    }

    public static String getJsonStringFromLocationData(LocationData locationData) {
        JsonObject gpsLocationJsonString = new JsonObject();
        gpsLocationJsonString.add(LOCATION_JSON_ATTRIBUTE, getLocationCoordinatesJsonObject(locationData));
        // Gson's JsonObject keeps insertion order, so location is written before address.
        gpsLocationJsonString.addProperty(ADDRESS_JSON_ATTRIBUTE, locationData.getAddress());

        return gpsLocationJsonString.toString();
    }

    private static JsonObject getLocationCoordinatesJsonObject(LocationData locationData) {
        JsonObject locationCoordinatesJsonString = new JsonObject();
        locationCoordinatesJsonString.addProperty(LONGITUDE_JSON_ATTRIBUTE, locationData.getLongitude());
        locationCoordinatesJsonString.addProperty(LATITUDE_JSON_ATTRIBUTE, locationData.getLatitude());
        return locationCoordinatesJsonString;
    }
}
