/*
 * Builds a list of ServiceElement from the "service" array of a presence object. For each entry it
 * copies serviceId, version, serviceAvailability and timestamp when present, then contact,
 * extended name/value attributes, device ids and user id. A timestamp rejected by
 * ParseUtils.getTime in any entry discards all services, and the shared empty list is returned.
 * Other structural mismatches throw runtime exceptions that are not caught here.
 */
package com.zalvidor.cs.internal.ww.parser.presence;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zalvidor.cs.internal.wirelesswatchers.model.presence.ServiceElement;
import com.zalvidor.cs.internal.wirelesswatchers.model.presence.ServiceUserElement;
import com.zalvidor.cs.internal.ww.parser.ParseUtils;

import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceElementParser implements ElementParser<ServiceElement> {

    private static final String ELEMENT_PRESENCE_SERVICE = "service";

    private static final String SERVICE_ATTRIBUTE_SERVICE_ID = "serviceId";
    private static final String SERVICE_ATTRIBUTE_SERVICE_TIMESTAMP = "timestamp";
    private static final String SERVICE_ATTRIBUTE_VERSION = "version";
    private static final String SERVICE_ATTRIBUTE_SERVICE_AVAILABILITY = "serviceAvailability";
    private static final String CONTACT_ENTRY_TAG = "contact";
    private static final String ATTRIBUTE_TAG = "attribute";
    private static final String PRIMITIVE_NAME_TAG = "name";
    private static final String PRIMITIVE_VALUE_TAG = "value";
    private static final String EXTENDED_TAG = "extended";
    private static final String USER_ID_LIST_TAG = "id";
    private static final String SERVICE_ATTRIBUTE_USER = "user";
    private static final String DEVICES_ENTRY_TAG = "devices";
    private static final String DEVICE_ID_LIST_TAG = "deviceId";

    /**
     * Shared instance for empty and failed results; all such results are the same list.
     */
    public static final List<ServiceElement> EMPTY_SERVICE_LIST = new ArrayList<ServiceElement>();

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceElementParser.class);

    @Override
    public List<ServiceElement> parseElement(JsonObject elementObj) {

        List<ServiceElement> serviceList;

        try {
            // A null object or one without "service" gives the empty constant.
            if (elementObj != null && elementObj.has(ELEMENT_PRESENCE_SERVICE)) {

                serviceList = new ArrayList<>();
                // "service" must be a JSON array; an object throws ClassCastException, which is
                // not caught.
                JsonArray serviceArray = elementObj.getAsJsonArray(ELEMENT_PRESENCE_SERVICE);

                for (JsonElement element : serviceArray) {
                    serviceList.add(processServiceElement(element.getAsJsonObject()));

                }
            } else {
                serviceList = EMPTY_SERVICE_LIST;
            }
        } catch (InvalidParameterSpecException ipse) {
            // One rejected timestamp drops every service of the message, including those already
            // built.
            LOGGER.error("Parse presence message failed.", ipse);
            serviceList = EMPTY_SERVICE_LIST;
        }

        return serviceList;
    }

    private ServiceElement processServiceElement(JsonObject serviceObject) throws InvalidParameterSpecException {

        ServiceElement.Builder builder = ServiceElement.getBuilder();

        if (serviceObject.has(SERVICE_ATTRIBUTE_SERVICE_ID)) {
            builder.setServiceId(serviceObject.getAsJsonPrimitive(SERVICE_ATTRIBUTE_SERVICE_ID).getAsString());
        }
        if (serviceObject.has(SERVICE_ATTRIBUTE_VERSION)) {
            builder.setVersion(serviceObject.getAsJsonPrimitive(SERVICE_ATTRIBUTE_VERSION).getAsString());
        }
        if (serviceObject.has(SERVICE_ATTRIBUTE_SERVICE_AVAILABILITY)) {
            builder.setServiceAvailability(serviceObject.getAsJsonPrimitive(SERVICE_ATTRIBUTE_SERVICE_AVAILABILITY).getAsString());
        }
        if (serviceObject.has(SERVICE_ATTRIBUTE_SERVICE_TIMESTAMP)) {
            // The only step that throws the checked exception; it runs before the helper setters
            // below.
            builder.setTimestamp(ParseUtils.getTime(serviceObject.getAsJsonPrimitive(SERVICE_ATTRIBUTE_SERVICE_TIMESTAMP).getAsString()));
        }

        // None of these helpers throws checked exceptions; each acts only when its member is
        // present.
        setServiceContact(serviceObject, builder);
        setServiceExtendedAttributes(serviceObject, builder);
        setServiceDeviceIds(serviceObject, builder);
        setServiceUser(serviceObject, builder);

        return builder.build();
    }

    private void setServiceContact(JsonObject serviceObject, ServiceElement.Builder builder) {
        if (serviceObject.has(CONTACT_ENTRY_TAG)) {
            // contact is read through get().getAsString(), so a JSON object there throws.
            builder.setContact(serviceObject.get(CONTACT_ENTRY_TAG).getAsString());
        }
    }

    private void setServiceExtendedAttributes(JsonObject serviceObject, ServiceElement.Builder builder) {
        if (serviceObject.has(EXTENDED_TAG)) {
            JsonObject extendedObject = serviceObject.getAsJsonObject(EXTENDED_TAG);
            // Expects extended.attribute to be an array of objects that each have a name and a
            // value.
            if (extendedObject.has(ATTRIBUTE_TAG)) {
                JsonArray attributeArray = extendedObject.getAsJsonArray(ATTRIBUTE_TAG);
                Map<String, String> attributesMap = new HashMap<String, String>();
                for (int i = 0; i < attributeArray.size(); ++i) {
                    JsonObject attribute = attributeArray.get(i).getAsJsonObject();

                    // Both name and value are required: getAsJsonPrimitive returns null for a
                    // missing member, and the following getAsString then throws.
                    String attributeName = attribute.getAsJsonPrimitive(PRIMITIVE_NAME_TAG).getAsString();
                    String attributeValue = attribute.getAsJsonPrimitive(PRIMITIVE_VALUE_TAG).getAsString();
                    // Duplicate names keep the last value:
                    // [{"name":"a","value":"1"},{"name":"a","value":"2"}] gives a=2.
                    attributesMap.put(attributeName, attributeValue);
                }
                // The map is set only when the attribute array exists; an empty array gives an
                // empty map.
                builder.setServiceExtendedAttributes(attributesMap);
            }
        }
    }

    private void setServiceUser(JsonObject serviceObject, ServiceElement.Builder builder) {
        if (serviceObject.has(SERVICE_ATTRIBUTE_USER)) {
            JsonObject userJsonObject = serviceObject.getAsJsonObject(SERVICE_ATTRIBUTE_USER);
            // user.id must be a primitive; it is wrapped in a ServiceUserElement. A user object
            // without id leaves the user unset.
            if (userJsonObject.has(USER_ID_LIST_TAG)) {
                JsonPrimitive userIdPrimitive = userJsonObject.getAsJsonPrimitive(USER_ID_LIST_TAG);

                builder.setServiceUser(new ServiceUserElement(userIdPrimitive.getAsString()));
            }
        }
    }

    private void setServiceDeviceIds(JsonObject serviceObject, ServiceElement.Builder builder) {
        if (serviceObject.has(DEVICES_ENTRY_TAG)) {
            JsonObject serviceDevicesObject = serviceObject.getAsJsonObject(DEVICES_ENTRY_TAG);
            if (serviceDevicesObject.has(DEVICE_ID_LIST_TAG)) {
                List<String> serviceDeviceIds = new ArrayList<String>();
                JsonArray deviceIdArray = serviceDevicesObject.getAsJsonArray(DEVICE_ID_LIST_TAG);
                for (int i = 0; i < deviceIdArray.size(); ++i) {

                    String deviceId = deviceIdArray.get(i).getAsString();

                    // Empty strings are dropped, so ["d1","","d2"] yields [d1, d2].
                    if (deviceId != null && !deviceId.isEmpty()) {
                        serviceDeviceIds.add(deviceId);
                    }

                }
                // Set whenever devices.deviceId exists, even if filtering left the list empty.
                builder.setServiceDevicesIds(serviceDeviceIds);
            }
        }
    }

}
