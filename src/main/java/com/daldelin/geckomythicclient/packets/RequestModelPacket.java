/*
 * Asks for the model of one entity by UUID; toJson serializes both fields by reflection, and
 * fromJson rebuilds the packet from entityUUID alone.
 */
package com.daldelin.geckomythicclient.packets;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Packet requesting the model of an entity.
 */
public class RequestModelPacket {
    private static final Gson GSON = new Gson();
    
    private final String packetType = "REQUEST_MODEL";
    private final UUID entityUUID;
    
    public RequestModelPacket(UUID entityUUID) {
        this.entityUUID = entityUUID;
    }
    
    public UUID getEntityUUID() {
        return entityUUID;
    }
    
    /**
     * Serialize to JSON
     */
    public String toJson() {
        // Gson writes the UUID in its string form, so fromJson can read the entityUUID key back.
        return GSON.toJson(this);
    }
    
    /**
     * Parse from JSON
     */
    public static RequestModelPacket fromJson(String json) {
        // Any failure, including bad JSON or a malformed UUID, prints the stack trace and yields
        // null; packetType is ignored.
        try {
            JsonObject obj = GSON.fromJson(json, JsonObject.class);
            
            if (!obj.has("entityUUID")) {
                return null;
            }
            
            UUID entityUUID = UUID.fromString(obj.get("entityUUID").getAsString());
            
            return new RequestModelPacket(entityUUID);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Validate the packet
     */
    public boolean isValid() {
        // fromJson never builds a packet with a null UUID, so only a direct constructor call can
        // make this false.
        return entityUUID != null;
    }
    
    @Override
    public String toString() {
        return String.format("RequestModelPacket{entity=%s}", entityUUID);
    }
}
