package com.zalvidor.cs.internal.ww.parser.presence;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Helper class to drill into multiple subject of type <code>JsonObject</code>
 * in to JSON message. Pattern of usage for example::
 *  DrillJsonObjectBuilder
 *        .from(personObj)
 *        .inJsonObject("activities")
 *        .inJsonArray(ACTIVITY_VALUE_LIST_TAG)
 *        .getAsStringsList();
 *
 * Final action on this will give you an instance of anther builder for the
 * desired element in the message. In example above the final <code>inJsonArray</code> will give you
 * a builder of type <code>DrillJsonArrayBuilder</code>
 */
class DrillJsonObjectBuilder {

    /**
     * Once this is null, every later step stays null. A missing member anywhere in the chain
     * therefore gives an empty result instead of an exception.
     */
    private JsonElement currentJsonElement;

    /**
     * Constructor is private. use <code>from</code> to instantiate a obj of type {@link DrillJsonObjectBuilder}
     */
    private DrillJsonObjectBuilder(JsonObject rootObject){
        currentJsonElement = rootObject;
    }

    /**
     * A factory build to create a {@link DrillJsonObjectBuilder}
     * by locating the root of the JSON message.
     * @param object root object where builder should start drill down.
     * @return a builder for JSON object.
     */
    public static DrillJsonObjectBuilder from(JsonObject object){
        return new DrillJsonObjectBuilder(object);
    }

    /**
     * Method to move to sub <code>{@link JsonObject}</code> specified by
     * the tag passed in.
     * @param tag name of the object you want to move to
     * @return new location of of the this builder. Note: if the member
     * name does not exist or is not of desired type, the current element
     * will be <code>NULL</code>
     */
    public DrillJsonObjectBuilder inJsonObject(String tag){

        // Moves this builder and returns it, so one instance cannot drill a second path from the
        // root.
        JsonElement requestedElement = getChildElement(tag);

        currentJsonElement = (requestedElement != null && requestedElement.isJsonObject())?
                requestedElement.getAsJsonObject():null;

        return this;
    }

    /**
     * Helper method to get the sub elements
     * @param tag
     * @return desired sub element , and NULL if not present.
     */
    private JsonElement getChildElement(String tag) {
        // Returns JsonNull, not null, when the member is present with a null value. Callers check
        // the type before using it.
        return currentElementHasChild(tag)? currentJsonElement.getAsJsonObject().get(tag):null;
    }

    /**
     * Method to move to a sub <code>{@link JsonArray}</code> specified by the tag passed in.
     * @param tag name of the array-type member you wish to move to.
     * @return builder for the array; if the member is missing or not an array, the builder
     * yields an empty <code>List<String></code>
     */
    public DrillJsonArrayBuilder inJsonArray(String tag){

        DrillJsonArrayBuilder returnBuilder;
        // This also moves the builder's own position to the array or to null. A later inJsonObject
        // on the same instance therefore finds nothing.
        JsonElement requestedElement = getChildElement(tag);

        if(requestedElement == null){
            currentJsonElement = null;
            returnBuilder = new DrillJsonArrayBuilder(null);
        }else{
            currentJsonElement = (requestedElement.isJsonArray())? requestedElement.getAsJsonArray():null;
            returnBuilder = new DrillJsonArrayBuilder(currentJsonElement);
        }

        return returnBuilder;
    }



    /**
     * False for a null or non-object current element, which keeps the chain from throwing.
     */
    private boolean currentElementHasChild(String tag){
        boolean returnValue = false;
        if(currentJsonElement != null && currentJsonElement.isJsonObject()){
           returnValue = currentJsonElement.getAsJsonObject().has(tag);
        }
        return  returnValue;
    }
}
