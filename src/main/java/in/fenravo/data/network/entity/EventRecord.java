/*
 * Gson model of a tracking record holding an event name, the entity it concerns and a target
 * entity, all as strings. Callers fill it with the setters and read it with the getters; no field
 * has a default, so unset ones stay null.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class EventRecord {

    @SerializedName("event")
    private String event;

    @SerializedName("entityId")
    private String entityId;

    public void setTargetEntityId(String targetEntityId) {
        this.targetEntityId = targetEntityId;
    }

    @SerializedName("targetEntityId")
    private String targetEntityId;

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getTargetEntityId() {
        return targetEntityId;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getEvent() {
        return event;
    }

    // Accepts a value but stores nothing.
    public void ignoreTargetEntityId(String extra) {
    }
}
