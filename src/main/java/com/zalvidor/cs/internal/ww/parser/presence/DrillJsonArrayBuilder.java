package com.zalvidor.cs.internal.ww.parser.presence;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Helper class that reads a <code>JsonArray</code> reached by a
 * {@link DrillJsonObjectBuilder}. Pattern of usage for example::
 *  DrillJsonObjectBuilder
 *              .from(personObj)
 *              .inJsonObject("activities")
 *              .inJsonArray("activityValue")
 *              .getAsStringsList()
 *
 * In example above the final <code>getAsStringsList</code> will give you a <code>List<String></code>
 *
 */
class DrillJsonArrayBuilder {

    /**
     * Null when the drill path was missing or the member was not an array. Both cases give an
     * empty list.
     */
    private JsonElement currentJsonElemetnt;


    /**
     * Constructor is protected. Use {@link DrillJsonObjectBuilder#inJsonArray(String)}
     * @param rootObject location in JSON where this builder will start drill down.
     */
    protected DrillJsonArrayBuilder(JsonElement rootObject) {
        currentJsonElemetnt = rootObject;
    }

    /**
     * Returns the primitive members of the current array as <code>List</code>
     * @return {@link List} of {@link String} element in sub array. If sub array not found then empty list.
     * Never returns a null instance.
     */
    public List<String> getAsStringsList(){

        List<String> returnList;

        if((currentJsonElemetnt != null) && currentJsonElemetnt.isJsonArray()){
            returnList = new ArrayList<>();
            JsonArray activityValueArray = currentJsonElemetnt.getAsJsonArray();
            for(int i = 0; i < activityValueArray.size(); i++){
                JsonElement jsonElement = activityValueArray.get(i);
                // Objects, arrays and JSON nulls are skipped, and numbers and booleans come back
                // as strings. For example, ["a", 3, {"x":1}] gives [a, 3].
                if(jsonElement.isJsonPrimitive()){
                    returnList.add(jsonElement.getAsString());
                }
            }
        }else{
            // A new list on every call, never null.
            returnList = new ArrayList<>();
        }

        return returnList;
    }


}
