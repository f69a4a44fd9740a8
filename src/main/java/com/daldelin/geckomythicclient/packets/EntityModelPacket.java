/*
 * Turns the server's model assignment for an entity into a Gson-filled holder; unlike most parsers
 * here, fromJson logs failures and returns null, and getEntityUUID returns null for a malformed
 * string instead of throwing.
 */
package com.daldelin.geckomythicclient.packets;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daldelin.geckomythicclient.GeckoMythicClient;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Packet for simple model spawning and removal
 * 
 * Format: {
 *   "entityUUID": "uuid-string",
 *   "modelNamespace": "simplemodels",
 *   "modelName": "sk280",
 *   "animationMappings": {
 *     "walk": "moving",
 *     "idle": "idle"
 *   }
 * }
 */
public class EntityModelPacket {
    private static final Gson GSON = new GsonBuilder().create();
    
    private String entityUUID;
    private String modelNamespace;
    private String modelName;
    /**
     * Optional; a packet without it is still valid and yields an empty map.
     */
    private Map<String, String> animationMappings;
    
    private EntityModelPacket() {
        // For Gson
    }
    
    public static EntityModelPacket fromJson(String json) {
        try {
            return GSON.fromJson(json, EntityModelPacket.class);
        } catch (Exception e) {
            GeckoMythicClient.LOGGER.error("Failed to parse EntityModelPacket from JSON: {}", json, e);
            return null;
        }
    }
    
    public UUID getEntityUUID() {
        try {
            return UUID.fromString(entityUUID);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
    
    public String getModelNamespace() {
        return modelNamespace;
    }
    
    public String getModelName() {
        return modelName;
    }
    
    /**
     * Gets the full model identifier in format "namespace:model"
     */
    public String getModelIdentifier() {
        // For namespace "simplemodels" and name "sk280" this yields "simplemodels:sk280".
        return modelNamespace + ":" + modelName;
    }
    
    public Map<String, String> getAnimationMappings() {
        // Returns a fresh copy on each call, so callers may change it without touching the packet.
        return animationMappings != null ? new HashMap<>(animationMappings) : new HashMap<>();
    }
    
    public boolean isValid() {
        try {
            // The non-null comparison on UUID.fromString always holds once the call returns; the
            // call is there to throw on a malformed string, which the catch turns into false.
            return entityUUID != null 
                && UUID.fromString(entityUUID) != null
                && modelNamespace != null 
                && !modelNamespace.isEmpty()
                && modelName != null 
                && !modelName.isEmpty();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
