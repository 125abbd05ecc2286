package com.zalvidor.cs.internal.ww.parser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.zalvidor.cs.internal.wirelesswatchers.model.UnsData;
import com.zalvidor.cs.internal.wirelesswatchers.model.location.LocationData;

import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This object is responsible for parsing server messages.
 */
public class LocationMessageParser extends MessageParser<LocationData> {
    /**
     * Turns each subscriptionNotification into one LocationData per terminalLocation element.
     * Records that fail validation are dropped individually.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(LocationMessageParser.class);

    private static final String SUBSCRIPTION_NOTIFICATION = "subscriptionNotification";
    private static final String SUBSCRIPTION_TERMINATED = "subscriptionTerminated";

    // Error handling.
    private static final String ERROR_INFORMATION = "errorInformation";
    private static final String ERROR_MESSAGE_ID = "messageId";

    // Terminal location.
    private static final String TERMINAL_LOCATION = "terminalLocation";
    private static final String ADDRESS = "address";

    // Current location.
    private static final String CURRENT_LOCATION = "currentLocation";
    private static final String LONGITUDE = "longitude";
    private static final String LATITUDE = "latitude";
    private static final String ALTITUDE = "altitude";
    private static final String ACCURACY = "accuracy";
    private static final String SPEED = "speed";
    private static final String DIRECTION = "direction";
    private static final String TIMESTAMP = "timestamp";
    private static final String EMERGENCY = "emergency";

    private final JsonParser parser = new JsonParser();
    /**
     * When true, each LocationData also carries its terminalLocation JSON as text.
     */
    private boolean saveRawJson = false;

    public LocationMessageParser(boolean flag) {
        saveRawJson = flag;
    }

    @Override
    public MessageType getMessageType(String locationMessageJson) {
        MessageType messageType = MessageType.MALFORMED_MESSAGE;
        // Parse errors are not caught here. Malformed JSON throws JsonSyntaxException, and a
        // non-object root throws IllegalStateException.
        JsonObject jsonRootElement = parser.parse(locationMessageJson).getAsJsonObject();
        // Checked first, so a message holding both members is treated as a notification.
        if (jsonRootElement.has(SUBSCRIPTION_NOTIFICATION)) {
            messageType = MessageType.NOTIFICATION;
        } else if (jsonRootElement.has(SUBSCRIPTION_TERMINATED)) {
            messageType = MessageType.SUBSCRIPTION_TERMINATION;
        } else {
            LOGGER.error("Unknown or unexpected message exception: " + locationMessageJson);
        }
        return messageType;
    }

    /**
     * JSON messages received from server is being parsed using {@link JsonParser}.
     *
     * @param message json formated string contains location instructions.
     * @return {@link List} of {@link LocationData} messages, empty if the message couldn't be parsed.
     */
    @Override
    public List<LocationData> parseMessage(String message) {
        LOGGER.trace("Message to be parsed: " + message);

        List<LocationData> locations = new ArrayList<>();
        try {
            // A root that is valid JSON but not an object throws IllegalStateException, which is
            // not caught.
            JsonObject jsonRootElement = parser.parse(message).getAsJsonObject();
            if (jsonRootElement.has(SUBSCRIPTION_NOTIFICATION)) {
                JsonObject locationSubscription = jsonRootElement.get(SUBSCRIPTION_NOTIFICATION).getAsJsonObject();
                return processSubscriptionNotification(locationSubscription);
            }
        } catch (InvalidParameterSpecException e) {
            LOGGER.error("Parse location message failed.", e);
        } catch (JsonSyntaxException e) {
            LOGGER.error("Received message contains malformed JSON format", e);
        }
        // Reached both when the member is missing and after a caught parse error. The result is
        // then always an empty list.
        LOGGER.warn("Parse message doesn't contain subscription member");
        return locations;
    }

    /**
     * Called when a subscription notification was received. This method iterates over updated locations.
     *
     * @param locationSubscription - json object represents location subscription.
     * @return {@link List} of {@link LocationData}
     * @throws InvalidParameterSpecException - message doesn't contain terminal location field.
     */
    private List<LocationData> processSubscriptionNotification(JsonObject locationSubscription) throws InvalidParameterSpecException {
        if (locationSubscription.has(TERMINAL_LOCATION)) {
            // Expects an array. Any other JSON type makes getAsJsonArray fail with
            // ClassCastException, which is not caught.
            JsonArray terminalLocationArray = locationSubscription.getAsJsonArray(TERMINAL_LOCATION);
            List<LocationData> locations = new ArrayList<>();
            for (JsonElement singleLocation : terminalLocationArray) {
                try {
                    LocationData locationData = processTerminalLocation(singleLocation.getAsJsonObject());
                    locations.add(locationData);
                } catch (InvalidParameterSpecException e) {
                    LOGGER.error("missing address in location, skipping this record ", e);
                }
            }
            return locations;
        }
        // Caught by parseMessage, which then returns an empty list.
        throw new InvalidParameterSpecException("Unknown or unexpected terminal location");
    }

    /**
     * Called by {@link #processSubscriptionNotification(JsonObject)} to obtain single {@link LocationData}.
     *
     * @param terminalLocation - json object represents single terminal location.
     * @return {@link LocationData}.
     * @throws InvalidParameterSpecException - message doesn't contain address object.
     */
    private LocationData processTerminalLocation(JsonObject terminalLocation) throws InvalidParameterSpecException {
        LocationData locationData;
        if (terminalLocation.has(ADDRESS)) {
            String address = terminalLocation.get(ADDRESS).getAsString();
            // currentLocation takes precedence when errorInformation is also present.
            if (terminalLocation.has(CURRENT_LOCATION)) {
                locationData = processValidLocation(terminalLocation, address);
            } else if (terminalLocation.has(ERROR_INFORMATION)) {
                locationData = processInvalidLocation(terminalLocation, address);
            } else {
                throw new InvalidParameterSpecException("Unknown or unexpected location information");
            }
        } else {
            throw new InvalidParameterSpecException("Unknown or unexpected terminal location address");
        }

        return locationData;
    }

    /**
     * Called by {@link #processTerminalLocation(JsonObject)} when valid terminal location message was parsed.
     *
     * @param terminalLocation - json object represents single terminal location.
     * @param address          - address of terminal to which {@link LocationData} belongs.
     * @return {@link LocationData} object.
     * @throws InvalidParameterSpecException - some required objects are missing in the json message.
     */
    private LocationData processValidLocation(JsonObject terminalLocation, String address) throws InvalidParameterSpecException {
        JsonObject currentLocation = terminalLocation.getAsJsonObject(CURRENT_LOCATION);
        if (areAllCurrentLocationMandatoryFieldsPresent(currentLocation)) {
            double longitude = currentLocation.getAsJsonPrimitive(LONGITUDE).getAsDouble();
            double latitude = currentLocation.getAsJsonPrimitive(LATITUDE).getAsDouble();

            double altitude;
            if (currentLocation.has(ALTITUDE)) {
                altitude = currentLocation.getAsJsonPrimitive(ALTITUDE).getAsDouble();
            } else {
                // Double.MIN_VALUE is the smallest positive double, about 4.9e-324, not a negative
                // number. Consumers must compare against it to detect a missing altitude or speed.
                altitude = Double.MIN_VALUE;
            }

            double accuracy = currentLocation.getAsJsonPrimitive(ACCURACY).getAsDouble();

            double speed;
            if (currentLocation.has(SPEED)) {
                speed = currentLocation.getAsJsonPrimitive(SPEED).getAsDouble();
            } else {
                speed = Double.MIN_VALUE;
            }

            int direction;
            if (currentLocation.has(DIRECTION)) {
                direction = currentLocation.getAsJsonPrimitive(DIRECTION).getAsInt();
            } else {
                // Integer.MIN_VALUE, -2147483648, marks a missing direction. A missing emergency
                // flag uses the same marker.
                direction = Integer.MIN_VALUE;
            }

            int emergencyStatus;
            if (currentLocation.has(EMERGENCY)) {
                boolean emergency = currentLocation.getAsJsonPrimitive(EMERGENCY).getAsBoolean();
                // true becomes 1 and false becomes 0.
                emergencyStatus = convertToInt(emergency);
            } else {
                emergencyStatus = Integer.MIN_VALUE;
            }

            String jsonTimestamp = currentLocation.getAsJsonPrimitive(TIMESTAMP).getAsString();
            // An unparsable timestamp throws InvalidParameterSpecException, so the whole record is
            // skipped.
            long timestamp = ParseUtils.getTime(jsonTimestamp);

            LocationData.Builder builder = new LocationData.Builder();
            builder.setAddress(address).setLongitude(longitude).setLatitude(latitude).setAltitude(altitude).setAccuracy(accuracy).setTimestamp(timestamp).setSpeed(speed).setDirection(direction).setEmergency(emergencyStatus);

            if (saveRawJson) {
                builder.setRawJson(terminalLocation.toString());
            }
            return builder.build();
        } else {
            throw new InvalidParameterSpecException("Received location message doesn't contain mandatory member");
        }
    }


    private int convertToInt(boolean jsonField) {
        return jsonField ? 1 : 0;
    }

    /**
     * Checks if all required information are provided in current location.
     *
     * @param currentLocation - json object.
     * @return <code>true</code> - if all information are available in current location object, <code>false</code> otherwise.
     */
    private boolean areAllCurrentLocationMandatoryFieldsPresent(JsonObject currentLocation) {
        // Only longitude, latitude, accuracy and timestamp are mandatory. Altitude, speed,
        // direction and emergency get marker values when absent.
        return (currentLocation.has(LONGITUDE) && currentLocation.has(LATITUDE) && currentLocation.has(ACCURACY) && currentLocation.has(TIMESTAMP));
    }

    /**
     * Called by {@link #processTerminalLocation(JsonObject)} when invalid terminal location message was parsed.
     *
     * @param terminalLocation - json object represents single terminal location.
     * @param address          - address of terminal to which {@link LocationData} belongs.
     * @return {@link LocationData} object.
     */
    private LocationData processInvalidLocation(JsonObject terminalLocation, String address) throws InvalidParameterSpecException {
        // errorInformation must hold messageId. When it is absent, get returns null and the call
        // throws NullPointerException, which the parser does not catch.
        String statusString = terminalLocation.getAsJsonObject(ERROR_INFORMATION).get(ERROR_MESSAGE_ID).getAsString();
        UnsData.StatusCode statusCode = errorToStatusCode(statusString);

        LocationData.Builder builder = new LocationData.Builder();
        // Error records carry only the address and status, with no coordinates.
        builder.setAddress(address).setErrorCode(statusCode);
        if (saveRawJson) {
            builder.setRawJson(terminalLocation.toString());
        }
        return builder.build();
    }

    /**
     * Called by {@link #processInvalidLocation(JsonObject, String)} to obtain terminal error state.
     *
     * @param statusString - message id of location error.
     * @return {@link UnsData.StatusCode#REMOVED} for every reported error.
     */
    private UnsData.StatusCode errorToStatusCode(String statusString) {
        LOGGER.debug("Received invalid location message. " + statusString);
        // The message id is only logged. Every error maps to REMOVED.
        return UnsData.StatusCode.REMOVED;
    }
}
