/*
 * Immutable record of one registered gesture; toString builds a new JSONObject from the five
 * fields on each call, so the output always matches what the constructor was given.
 */
package com.garvavex.sprat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gesture the engine registered on a view; toString gives it as the JSON object that goes into
 * gesture events.
 */
public class GestureParams {
    private final String id;
    private final String gestureType;
    private final String direction;
    private final int requiredTouches;
    private final int requiredTaps;

    public GestureParams(String id, String gestureType, String direction, int requiredTouches, int requiredTaps) {
        this.id = id;
        this.gestureType = gestureType;
        this.direction = direction;
        this.requiredTouches = requiredTouches;
        this.requiredTaps = requiredTaps;
    }

    public String getId() {
        return id;
    }

    public String getGestureType() {
        return gestureType;
    }

    public String getDirection() {
        return direction;
    }

    public int getRequiredTouches() {
        return requiredTouches;
    }

    public int getRequiredTaps() {
        return requiredTaps;
    }

    @Override
    public String toString() {
        JSONObject jsobj = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null id, gestureType or
            // direction is left out of the JSON rather than written as null.
            jsobj.put("id", id);
            jsobj.put("gestureType", gestureType);
            jsobj.put("direction", direction);
            jsobj.put("requiredTouches", requiredTouches);
            jsobj.put("requiredTaps", requiredTaps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsobj.toString();
    }
}
