/*
 * Value object for one person entry of presence data: a millisecond timestamp, a list of activity
 * strings, a class string and a display name. The nested Builder collects the values through
 * chainable setters, and build hands them to the private constructor. The list passed to the
 * builder is stored as given, so later changes the caller makes to that list show through
 * getActivities.
 */
package com.zalvidor.cs.internal.wirelesswatchers.model.presence;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PersonElement {

    private final long timestamp;
    private final List<String> activities;
    private final String personClass;
    private String displayName;

    private PersonElement(long timestamp, List<String> activities, String personClass, String displayName) {
        this.timestamp = timestamp;
        this.activities = activities;
        this.personClass = personClass;
        this.displayName = displayName;
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public String getPersonClass() {
        return personClass;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * When no list was set, each call returns a new empty list instead of null, so adding to the
     * returned list does not change the element.
     */
    public List<String> getActivities() {
        return activities != null ? activities : new ArrayList<String>();
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        String string = "Person";
        string += " [class=" + personClass;
        string += ", timestamp=" + new Date(timestamp).toString();
        // The stored field is printed directly, so an unset list shows as null here even though
        // getActivities returns an empty list.
        string += ", activities=" + activities;
        string += ", displayName=" + displayName;
        string += "]";
        return string;
    }

    public static class Builder {
        private long timestamp;
        private List<String> activities;
        private String personClass;
        private String displayName;

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * The given statuses list becomes the element's activities.
         */
        public Builder setStatusesList(List<String> statuses) {
            this.activities = statuses;
            return this;
        }

        public Builder setClass(String personClass) {
            this.personClass = personClass;
            return this;
        }

        public Builder setDisplayName(String displayName){
            this.displayName = displayName;
            return this;
        }

        public PersonElement build() {
            return new PersonElement(timestamp, activities, personClass, displayName);
        }
    }
}
