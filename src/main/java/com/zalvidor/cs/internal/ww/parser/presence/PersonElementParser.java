/*
 * Builds a list from the single "person" object of a presence object, so a result holds at most
 * one PersonElement. class, timestamp and displayName are copied when present. Statuses come from
 * activities.activityValue via DrillJsonObjectBuilder. A timestamp that ParseUtils.getTime rejects
 * replaces the result with the shared empty list.
 */
package com.zalvidor.cs.internal.ww.parser.presence;

import com.google.gson.JsonObject;
import com.zalvidor.cs.internal.wirelesswatchers.model.presence.PersonElement;
import com.zalvidor.cs.internal.ww.parser.ParseUtils;

import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersonElementParser implements ElementParser<PersonElement> {

    private static final String ELEMENT_PRESENCE_PERSON = "person";

    private static final String PERSON_ATTRIBUTE_CLASS = "class";
    private static final String PERSON_ATTRIBUTE_TIMESTAMP = "timestamp";
    private static final String PERSON_ATTRIBUTE_DISPLAY_NAME = "displayName";

    private static final String ACTIVITIES_ENTRY_TAG = "activities";
    private static final String ACTIVITY_VALUE_LIST_TAG = "activityValue";

    /**
     * Shared instance returned for missing input and for failures; changes to it would appear in
     * every such result.
     */
    public static final List<PersonElement> EMPTY_PERSON_LIST = new ArrayList<PersonElement>();

    private static final Logger LOGGER = LoggerFactory.getLogger(PersonElementParser.class);

    @Override
    public List<PersonElement> parseElement(JsonObject elementObj) {

        List<PersonElement> personList;

        try {
            // A null object or one without "person" gives the empty constant.
            if (elementObj != null && elementObj.has(ELEMENT_PRESENCE_PERSON)) {

                personList = new ArrayList<>();
                // "person" must be a JSON object, not an array; an array here throws
                // ClassCastException, which is not caught.
                JsonObject personArray = elementObj.getAsJsonObject(ELEMENT_PRESENCE_PERSON);

                personList.add(parsePersonElement(personArray));
            } else {
                personList = EMPTY_PERSON_LIST;
            }
        } catch (InvalidParameterSpecException ipse) {
            // The only caught failure is a rejected timestamp, which discards the person entirely.
            LOGGER.error("Parse presence message failed.", ipse);
            personList = EMPTY_PERSON_LIST;
        }
        return personList;
    }

    private PersonElement parsePersonElement(JsonObject personObj) throws InvalidParameterSpecException {
        PersonElement.Builder builder = PersonElement.getBuilder();

        setPersonClass(personObj, builder);
        setPersonTimestamp(personObj, builder);
        // Statuses are always set. The list is empty when activities or activityValue is missing
        // or of the wrong type, and non-primitive array entries are skipped.
        setPersonStatuses(personObj, builder);
        setPersonDisplayName(personObj, builder);

        return builder.build();
    }

    private void setPersonClass(JsonObject personObj, PersonElement.Builder builder) {
        if (personObj.has(PERSON_ATTRIBUTE_CLASS)) {
            builder.setClass(personObj.getAsJsonPrimitive(PERSON_ATTRIBUTE_CLASS).getAsString());
        }
    }

    private void setPersonTimestamp(JsonObject personObj, PersonElement.Builder builder) throws InvalidParameterSpecException {
        if (personObj.has(PERSON_ATTRIBUTE_TIMESTAMP)) {
            // The timestamp string is converted by ParseUtils.getTime, whose
            // InvalidParameterSpecException reaches parseElement.
            builder.setTimestamp(ParseUtils.getTime(personObj.getAsJsonPrimitive(PERSON_ATTRIBUTE_TIMESTAMP).getAsString()));
        }
    }

    private void setPersonStatuses(JsonObject personObj, PersonElement.Builder builder) {
        builder.setStatusesList(DrillJsonObjectBuilder.from(personObj)
                        .inJsonObject(ACTIVITIES_ENTRY_TAG)
                        .inJsonArray(ACTIVITY_VALUE_LIST_TAG)
                        .getAsStringsList());


    }




    private void setPersonDisplayName(JsonObject personObj, PersonElement.Builder builder) {
        // displayName must be a primitive when present.
        if (personObj.has(PERSON_ATTRIBUTE_DISPLAY_NAME)) {
            builder.setDisplayName(personObj.getAsJsonPrimitive(PERSON_ATTRIBUTE_DISPLAY_NAME).getAsString());
        }
    }
}
