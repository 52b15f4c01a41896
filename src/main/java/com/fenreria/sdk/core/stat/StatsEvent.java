/*
 * Gives every stats record one JSON shape: module, event name and creation time sit at the top
 * level, and the subclass's own fields go under "data", named in lower_case_with_underscores by
 * the shared Gson.
 */
package com.fenreria.sdk.core.stat;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Base class for stats events.
 */
public abstract class StatsEvent {

    public static Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    /**
     * Transient, so Gson leaves it out of "data"; it is set when the event object is built.
     */
    public transient long timestamp = System.currentTimeMillis();

    public abstract String getModule();

    public abstract String getEventName();

    public JsonElement toJsonTree() {
        JsonObject json = new JsonObject();
        json.addProperty("module", getModule());
        json.addProperty("event", getEventName());
        json.addProperty("ts", timestamp);
        json.add("data", gson.toJsonTree(this));
        return json;
    }
}
