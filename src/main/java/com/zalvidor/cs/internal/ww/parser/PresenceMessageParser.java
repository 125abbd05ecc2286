/*
 * Turns presence notification JSON text into lists of PresenceData records. getMessageType
 * classifies a message by which top-level member it carries. parseMessage sends single and list
 * notifications through the same contact routine. That routine reads resourceStatus: for Active it
 * fills persons, services and devices from the nested presence object using three shared element
 * parsers, otherwise it maps the status to a status code, and in both cases it attaches the
 * presentity user id. Each call parses its string afresh, and the only per-instance setting is the
 * saveRawJson flag fixed at construction.
 */
package com.zalvidor.cs.internal.ww.parser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.zalvidor.cs.internal.wirelesswatchers.model.UnsData;
import com.zalvidor.cs.internal.wirelesswatchers.model.presence.DeviceElement;
import com.zalvidor.cs.internal.wirelesswatchers.model.presence.PersonElement;
import com.zalvidor.cs.internal.wirelesswatchers.model.presence.PresenceData;
import com.zalvidor.cs.internal.wirelesswatchers.model.presence.ServiceElement;
import com.zalvidor.cs.internal.ww.parser.presence.DeviceElementParser;
import com.zalvidor.cs.internal.ww.parser.presence.ElementParser;
import com.zalvidor.cs.internal.ww.parser.presence.PersonElementParser;
import com.zalvidor.cs.internal.ww.parser.presence.ServiceElementParser;

import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PresenceMessageParser extends MessageParser {

    /**
     * Top-level member names, checked in this order, so a message holding both notification keys
     * is handled as a single notification by parseMessage.
     */
    private static final String W_PRESENCE_NOTIFICATION = "w-presenceNotification";
    private static final String W_PRESENCE_LIST_NOTIFICATION = "w-presenceListNotification";
    private static final String SUBSCRIPTION_TERMINATION = "subscriptionTerminated";

    private static final String ELEMENT_PRESENCE_LIST = "presenceList";
    private static final String ELEMENT_PRESENCE_CONTACT = "presenceContact";

    private static final String ELEMENT_PRESENCE_CONTACT_PRESENCE = "presence";
    private static final String ELEMENT_PRESENCE_CONTACT_RESOURCE_STATUS= "resourceStatus";
    /**
     * A contact with no resourceStatus member is treated as having this value.
     */
    private static final String RESOURCE_STATUS_VALUE_ACTIVE = "Active";
    private static final String ELEMENT_PRESENCE_CONTACT_PRESENTITY_USER_ID = "presentityUserId";

    /**
     * Stateless parsers shared by every instance; each returns its own empty list constant when
     * the presence object lacks its member or a timestamp fails to parse.
     */
    private static final ElementParser<PersonElement> personParser = new PersonElementParser();
    private static final ElementParser<DeviceElement> deviceParser = new DeviceElementParser();
    private static final ElementParser<ServiceElement> serviceParser = new ServiceElementParser();

    private static final Logger LOGGER = LoggerFactory.getLogger(PresenceMessageParser.class);

    private final JsonParser parser = new JsonParser();
    /**
     * When true, each record also carries the text of its own presenceContact object, not the
     * whole message.
     */
    private boolean saveRawJson = false;

    public PresenceMessageParser(boolean saveRawJson) {
        this.saveRawJson = saveRawJson;
    }

    @Override
    public MessageType getMessageType(String message) {

        MessageType type;

        // Gson throws on text that is not valid JSON or whose top level is not an object; those
        // exceptions leave this method rather than yielding MALFORMED_MESSAGE.
        JsonObject messageObject = parser.parse(message).getAsJsonObject();
        if (messageObject.has(W_PRESENCE_NOTIFICATION)) {
            type = MessageType.NOTIFICATION;
        } else if (messageObject.has(W_PRESENCE_LIST_NOTIFICATION)) {
            type = MessageType.NOTIFICATION;
        } else if (messageObject.has(SUBSCRIPTION_TERMINATION)) {
            type = MessageType.SUBSCRIPTION_TERMINATION;
        } else {
            // Any other object is logged in full and reported as MALFORMED_MESSAGE instead of
            // throwing.
            LOGGER.error("Unknown or unexpected message exception: "+message);
            type = MessageType.MALFORMED_MESSAGE;
        }

        return type;
    }

    @Override
    public List<PresenceData> parseMessage(String message) {

        List<PresenceData> presence;

        JsonObject messageObject = parser.parse(message).getAsJsonObject();

        // A subscriptionTerminated message reaches the else branch and yields an empty list, so
        // its type is only visible through getMessageType.
        if (messageObject.has(W_PRESENCE_NOTIFICATION)) {
            presence = processSingleNotification(messageObject.getAsJsonObject(W_PRESENCE_NOTIFICATION));
        }else if (messageObject.has(W_PRESENCE_LIST_NOTIFICATION)) {
            presence = processListNotification(messageObject.getAsJsonObject(W_PRESENCE_LIST_NOTIFICATION));
        }else {
            LOGGER.warn("Parse message doesn't contain subscription member");
            presence = new ArrayList<>();

        }

        return presence;
    }

    private List<PresenceData> processSingleNotification(JsonObject wPresenceNotification) {

        final List<PresenceData> presence = new ArrayList<>();

        // A single notification without presenceContact yields an empty list.
        if (wPresenceNotification.has(ELEMENT_PRESENCE_CONTACT)) {
            try {
                presence.add(processPresenceContactElement(wPresenceNotification.getAsJsonObject(ELEMENT_PRESENCE_CONTACT)));
            } catch (Exception e) {
                // Any exception from this one contact, checked or runtime, is logged and the
                // result stays empty.
                LOGGER.error("missing address in presence, skipping", e);
            }
        }
        return presence;
    }

    private List<PresenceData> processListNotification(JsonObject wPresenceListNotification) {
        final List<PresenceData> presence = new ArrayList<PresenceData>();
        // Here presenceList and its presenceContact array are both required; a missing one throws
        // out of parseMessage instead of giving an empty list.
        JsonArray presenceContactArray = wPresenceListNotification.getAsJsonObject(ELEMENT_PRESENCE_LIST).getAsJsonArray(ELEMENT_PRESENCE_CONTACT);
        for (JsonElement element : presenceContactArray) {
            try {
                presence.add(processPresenceContactElement(element.getAsJsonObject()));
            } catch (InvalidParameterSpecException e) {
                LOGGER.error("missing address in presence, skipping this record", e);
            }
        }
        return presence;
    }

    private PresenceData processPresenceContactElement(JsonObject presenceContactObject) throws InvalidParameterSpecException {

        final PresenceData.Builder builder = PresenceData.getBuilder();

        String resourceStatus = processResourceStatus(presenceContactObject);

        // The comparison is case-sensitive: "active" is not Active, falls to stringToStatusCode
        // and becomes INVALID. Element parsing happens only in this branch, so a non-active
        // contact never gets persons, services or devices even if a presence object is present.
        if(resourceStatus.equals(RESOURCE_STATUS_VALUE_ACTIVE)) {


            // An Active contact without a presence member still produces a record, with only the
            // user id (and raw JSON if enabled) set.
            if (presenceContactObject.has(ELEMENT_PRESENCE_CONTACT_PRESENCE)) {

                JsonObject presenceObject = presenceContactObject.getAsJsonObject(ELEMENT_PRESENCE_CONTACT_PRESENCE);

                // All three parsers read the same presence object, each picking its own member:
                // person, service or device.
                builder.setPersons(personParser.parseElement(presenceObject))
                        .setServices(serviceParser.parseElement(presenceObject))
                        .setDevices(deviceParser.parseElement(presenceObject));
            }


        } else {
            // For example, "TerminatedTimeout" gives REMOVED and "Pending" gives INVALID.
            UnsData.StatusCode statusCode = stringToStatusCode(resourceStatus);

            builder.setStatusCode(statusCode);
        }

        if(this.saveRawJson) {
            builder.setRawJson(presenceContactObject.toString());
        }

        // Set for every record, whatever the status.
        builder.setPresentityUserId(processPresentityUserId(presenceContactObject));

        return builder.build();
    }

    private String processPresentityUserId(JsonObject presenceContactObject) {

        String presentityUserId;

        if(presenceContactObject != null) {

            JsonPrimitive presentIdObj = presenceContactObject.getAsJsonPrimitive(ELEMENT_PRESENCE_CONTACT_PRESENTITY_USER_ID);
            // A missing presentityUserId yields an empty string, never null.
            presentityUserId = (presentIdObj != null)? presentIdObj.getAsString():"";

        }else {
            presentityUserId = "";
        }

        return presentityUserId;
    }


    private String processResourceStatus(JsonObject presenceContactObject) {

        String resourceStatus;

        if (presenceContactObject.has(ELEMENT_PRESENCE_CONTACT_RESOURCE_STATUS)) {
            // The member must be a JSON primitive; an object or array here throws.
            resourceStatus = presenceContactObject.getAsJsonPrimitive(ELEMENT_PRESENCE_CONTACT_RESOURCE_STATUS).getAsString();
        }else {
            resourceStatus = RESOURCE_STATUS_VALUE_ACTIVE;
        }

        return resourceStatus;
    }




    private UnsData.StatusCode stringToStatusCode(String message) {

        final String STATUS_CODE_PENDING="Pending";
        final String STATUS_CODE_TERMINATED_BLOCKED="TerminatedBlocked";
        final String STATUS_CODE_TERMINATED_TIMEOUT="TerminatedTimeout";
        final String STATUS_CODE_TERMINATED_NO_RESOURCE="TerminatedNoResource";
        final String STATUS_CODE_TERMINATED_OTHER="TerminatedOther";

        // Pending and any unrecognised string map to INVALID; the four Terminated variants all map
        // to REMOVED.
        return  STATUS_CODE_PENDING.equals(message) ? UnsData.StatusCode.INVALID:
                STATUS_CODE_TERMINATED_BLOCKED.equals(message)? UnsData.StatusCode.REMOVED:
                        STATUS_CODE_TERMINATED_TIMEOUT.equals(message)? UnsData.StatusCode.REMOVED:
                                STATUS_CODE_TERMINATED_NO_RESOURCE.equals(message)? UnsData.StatusCode.REMOVED:
                                        STATUS_CODE_TERMINATED_OTHER.equals(message)? UnsData.StatusCode.REMOVED:UnsData.StatusCode.INVALID;

    }

}
