/*
 * Parses a server animation command from JSON into a holder whose fields Gson fills by name
 * through reflection; the getters do no checks, so callers test isValid first.
 */
package com.daldelin.geckomythicclient.packets;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.UUID;

public class AnimationStatePacket {
    private static final Gson GSON = new GsonBuilder().create();
    
    private String packetType;
    private String entityUUID;
    private String animationName;
    private boolean loop;
    private int duration;
    private float speed;
    
    public static AnimationStatePacket fromJson(String json) {
        return GSON.fromJson(json, AnimationStatePacket.class);
    }
    
    public String getPacketType() {
        return packetType;
    }
    
    public UUID getEntityUUID() {
        // Throws if entityUUID is absent or malformed, so call it only after isValid returned
        // true.
        return UUID.fromString(entityUUID);
    }
    
    public String getAnimationName() {
        return animationName;
    }
    
    public boolean isLoop() {
        return loop;
    }
    
    public int getDuration() {
        return duration;
    }
    
    public float getSpeed() {
        return speed;
    }
    
    /**
     * Checks only packetType, the UUID format and a non-empty animationName; loop, duration and
     * speed keep Gson's zero defaults when missing.
     */
    public boolean isValid() {
        try {
            UUID.fromString(entityUUID);
            return "ANIMATION".equals(packetType) && animationName != null && !animationName.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }
}
