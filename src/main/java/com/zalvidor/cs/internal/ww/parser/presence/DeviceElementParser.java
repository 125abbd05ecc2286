/*
 * Builds a list of DeviceElement from the "device" array of a presence object. Each entry's
 * deviceId, class, timestamp and displayName are copied when present. The timestamp goes through
 * ParseUtils.getTime, and if that throws for any entry, the devices already parsed are discarded
 * and the shared empty list is returned.
 */
package com.zalvidor.cs.internal.ww.parser.presence;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvidor.cs.internal.wirelesswatchers.model.presence.DeviceElement;
import com.zalvidor.cs.internal.ww.parser.ParseUtils;

import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceElementParser implements ElementParser<DeviceElement> {

    private static final String ELEMENT_PRESENCE_DEVICE = "device";

    private static final String DEVICE_ATTRIBUTE_DEVICE_ID = "deviceId";
    private static final String DEVICE_ATTRIBUTE_CLASS = "class";
    private static final String DEVICE_ATTRIBUTE_TIMESTAMP = "timestamp";
    private static final String DEVICE_ATTRIBUTE_DISPLAY_NAME = "displayName";

    /**
     * Returned on every empty or failed parse, so all such results are the same instance and an
     * addition to one would appear in all later ones.
     */
    public static final List<DeviceElement> EMPTY_DEVICE_LIST = new ArrayList<DeviceElement>();

    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceElementParser.class);

    @Override
    public List<DeviceElement> parseElement(JsonObject elementObj) {

        List<DeviceElement> deviceList;

        try {
            // A null object or one without "device" gives the empty constant rather than an
            // exception.
            if (elementObj != null && elementObj.has(ELEMENT_PRESENCE_DEVICE)) {

                deviceList = new ArrayList<>();
                // "device" must be a JSON array; Gson throws ClassCastException for an object, and
                // that exception is not caught here.
                JsonArray devicesArray = elementObj.getAsJsonArray(ELEMENT_PRESENCE_DEVICE);

                for (JsonElement element : devicesArray) {
                    deviceList.add(processDeviceElement(element.getAsJsonObject()));
                }
            } else {
                deviceList = EMPTY_DEVICE_LIST;
            }
        }catch (InvalidParameterSpecException ipse) {
            // One bad timestamp throws away every device of this message, not just the faulty
            // entry.
            LOGGER.error("Parse presence message failed.", ipse);
            deviceList = EMPTY_DEVICE_LIST;
        }

        return deviceList;
    }

    /**
     * Absent attributes leave the builder untouched. The timestamp step is the only one that can
     * throw, and it aborts the whole list.
     */
    private DeviceElement processDeviceElement(JsonObject deviceObject) throws InvalidParameterSpecException {
        DeviceElement.Builder builder = DeviceElement.getBuilder();

        setDeviceId(deviceObject, builder);
        setDeviceClass(deviceObject, builder);
        setDeviceTimestamp(deviceObject, builder);
        setDeviceDisplayName(deviceObject, builder);

        return builder.build();
    }

    private void setDeviceId(JsonObject deviceObject, DeviceElement.Builder builder) {
        if (deviceObject.has(DEVICE_ATTRIBUTE_DEVICE_ID)) {
            builder.setDeviceId(deviceObject.getAsJsonPrimitive(DEVICE_ATTRIBUTE_DEVICE_ID).getAsString());
        }
    }

    private void setDeviceClass(JsonObject deviceObject, DeviceElement.Builder builder) {
        if (deviceObject.has(DEVICE_ATTRIBUTE_CLASS)) {
            builder.setClass(deviceObject.getAsJsonPrimitive(DEVICE_ATTRIBUTE_CLASS).getAsString());
        }
    }

    private void setDeviceTimestamp(JsonObject deviceObject, DeviceElement.Builder builder) throws InvalidParameterSpecException {
        if (deviceObject.has(DEVICE_ATTRIBUTE_TIMESTAMP)) {
            // ParseUtils.getTime converts the string, and its InvalidParameterSpecException
            // propagates up to parseElement.
            builder.setTimestamp(ParseUtils.getTime(deviceObject.getAsJsonPrimitive(DEVICE_ATTRIBUTE_TIMESTAMP).getAsString()));
        }
    }

    private void setDeviceDisplayName(JsonObject deviceObj, DeviceElement.Builder builder) {
        if (deviceObj.has(DEVICE_ATTRIBUTE_DISPLAY_NAME)) {
            builder.setDisplayName(deviceObj.getAsJsonPrimitive(DEVICE_ATTRIBUTE_DISPLAY_NAME).getAsString());
        }
    }

}
