package com.zalvidor.cs.internal.ww.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.zalvidor.cs.internal.wirelesswatchers.model.UnsData;
import com.zalvidor.cs.internal.ww.entities.TerminationReason;

import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This object is responsible for parsing server messages.
 */
public abstract class MessageParser<T extends UnsData> {
    // Subscription Termination.
    private static final String SUBSCRIPTION_TERMINATED = "subscriptionTerminated";
    private static final String TERMINATION_REASON = "reason";
    private static final String TERMINATION_ID = "messageId";
    private static final String TERMINATION_TEXT = "text";
    private static final String TERMINATION_VARIABLES = "variables";

    /**
     * Separate from any parser a subclass keeps. Both are used only to read messages.
     */
    private final JsonParser parser = new JsonParser();

    /**
     * Parses a JSON message received from server.
     *
     * @param message json formated string.
     * @return {@link List} of parsed data items.
     */
    public abstract List<T> parseMessage(String message);

    /**
     * Obtain type of message received from server
     */
    public enum MessageType {
        NOTIFICATION,
        SUBSCRIPTION_TERMINATION,
        MALFORMED_MESSAGE
    }

    public abstract MessageType getMessageType(String locationMessageJson);

    /**
     * Read subscription termination reason
     *
     * @return TerminationReason
     */
    public TerminationReason getTerminationReason(String serviceMessageJson) throws InvalidParameterSpecException, JsonParseException {

        // Malformed JSON propagates as JsonParseException. A non-object root throws
        // IllegalStateException.
        JsonObject jsonRootElement = parser.parse(serviceMessageJson).getAsJsonObject();
        if (jsonRootElement.has(SUBSCRIPTION_TERMINATED)) {
            JsonObject subscriptionTermination = jsonRootElement.get(SUBSCRIPTION_TERMINATED).getAsJsonObject();
            return parseTerminationReason(subscriptionTermination);
        }
        throw new InvalidParameterSpecException("Missing subscription termination object");
    }

    /**
     * Parse termination reason field
     *
     * @param subscriptionTermination JsonObject representation of subscription termination object.
     * @return TerminationReason
     */
    private TerminationReason parseTerminationReason(JsonObject subscriptionTermination) throws InvalidParameterSpecException {
        // messageId and text are required inside reason. variables is optional.
        if (subscriptionTermination.has(TERMINATION_REASON)) {
            JsonObject jsonReasonElement = subscriptionTermination.get(TERMINATION_REASON).getAsJsonObject();

            String terminationId = parseTerminationId(jsonReasonElement);
            String terminationText = parseTerminationText(jsonReasonElement);
            List<String> terminationVariables = parseTerminationVariables(jsonReasonElement);
            // The stored text has its placeholders already filled, and the raw variables are kept
            // alongside it.
            terminationText = getTerminationTextFilledWithVars(terminationText, terminationVariables);
            return new TerminationReason(terminationId, terminationText, terminationVariables);
        }
        throw new InvalidParameterSpecException("Missing termination reason object");
    }

    /**
     * Parse termination reason id
     *
     * @param jsonReasonElement JsonObject, child of root JsonObject
     * @return String holding messageId field
     */
    private String parseTerminationId(JsonObject jsonReasonElement) throws InvalidParameterSpecException {
        if (jsonReasonElement.has(TERMINATION_ID)) {
            return jsonReasonElement.get(TERMINATION_ID).getAsString();
        }
        throw new InvalidParameterSpecException("Missing subscription termination message id");
    }

    /**
     * Parse termination reason text
     *
     * @param jsonReasonElement JsonObject, child of root JsonObject
     * @return String holding termination reason text
     */
    private String parseTerminationText(JsonObject jsonReasonElement) throws InvalidParameterSpecException {
        if (jsonReasonElement.has(TERMINATION_TEXT)) {
            return jsonReasonElement.get(TERMINATION_TEXT).getAsString();
        }
        throw new InvalidParameterSpecException("Missing subscription termination text");
    }

    /**
     * Parse out variables list
     *
     * @param jsonReasonElement JsonObject holding the optional variables array
     * @return List of strings representing vars
     */
    private List<String> parseTerminationVariables(JsonObject jsonReasonElement) throws InvalidParameterSpecException {
        // With no variables, the list is empty and the text is returned unchanged.
        List<String> terminationVariableList = new ArrayList<>();
        if (jsonReasonElement.has(TERMINATION_VARIABLES)) {
            // Optional tag
            for (JsonElement variable : jsonReasonElement.get(TERMINATION_VARIABLES).getAsJsonArray()) {
                terminationVariableList.add(variable.getAsString());
            }
        }
        return terminationVariableList;
    }

    /**
     * Fill subscription reason text with provided vars
     *
     * @param terminationText text with %N placeholders
     * @param terminationVariableList values replacing the placeholders in order
     * @return String containing prepared reason text
     */
    private String getTerminationTextFilledWithVars(String terminationText, List<String> terminationVariableList) {
        // The lazy ".*?" matches nothing, so a placeholder is % plus all following digits, e.g.
        // "%12". Placeholders are filled left to right by position, not by number: "%2 of %1" with
        // ["a", "b"] gives "a of b".
        Pattern pattern = Pattern.compile("%\\d+.*?");
        Matcher matcher = pattern.matcher(terminationText);

        String terminationTextFilledWithVars = terminationText;
        for (String terminationVariable : terminationVariableList) {
            // quoteReplacement makes "$" and "\" in values literal. Each search restarts at the
            // start of the text, so a value that itself contains % and digits is replaced by the
            // next variable. Surplus variables change nothing, and surplus placeholders stay in
            // the text.
            terminationTextFilledWithVars = matcher.replaceFirst(Matcher.quoteReplacement(terminationVariable));
            matcher.reset(terminationTextFilledWithVars);
        }

        return terminationTextFilledWithVars;
    }
}
