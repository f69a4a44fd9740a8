/*
 * Parses a request to remove an entity's model from JSON, with Gson filling the fields through
 * reflection.
 */
package com.daldelin.geckomythicclient.packets;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.UUID;

public class RemoveModelPacket {
    private static final Gson GSON = new GsonBuilder().create();
    
    private String packetType;
    private String entityUUID;
    
    public static RemoveModelPacket fromJson(String json) {
        return GSON.fromJson(json, RemoveModelPacket.class);
    }
    
    public String getPacketType() {
        return packetType;
    }
    
    public UUID getEntityUUID() {
        return UUID.fromString(entityUUID);
    }
    
    public boolean isValid() {
        try {
            UUID.fromString(entityUUID);
            // Valid only for packetType "REMOVE_MODEL" with a parseable UUID; a missing or
            // malformed UUID is caught and gives false.
            return "REMOVE_MODEL".equals(packetType);
        } catch (Exception e) {
            return false;
        }
    }
}
