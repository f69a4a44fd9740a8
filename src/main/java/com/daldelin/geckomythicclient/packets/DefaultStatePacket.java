/*
 * Parses the default idle and walk animation names for one entity from JSON, with Gson filling the
 * fields through reflection.
 */
package com.daldelin.geckomythicclient.packets;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.UUID;

public class DefaultStatePacket {
    private static final Gson GSON = new GsonBuilder().create();
    
    private String packetType;
    private String entityUUID;
    private String idleAnimation;
    private String walkAnimation;
    
    public static DefaultStatePacket fromJson(String json) {
        return GSON.fromJson(json, DefaultStatePacket.class);
    }
    
    public String getPacketType() {
        return packetType;
    }
    
    public UUID getEntityUUID() {
        return UUID.fromString(entityUUID);
    }
    
    public String getIdleAnimation() {
        return idleAnimation;
    }
    
    public String getWalkAnimation() {
        return walkAnimation;
    }
    
    public boolean isValid() {
        try {
            UUID.fromString(entityUUID);
            // Needs only one of the two names to be non-null, so a valid packet can still return
            // null from either getter; empty strings pass.
            return "DEFAULT_STATE".equals(packetType) && (idleAnimation != null || walkAnimation != null);
        } catch (Exception e) {
            return false;
        }
    }
}
