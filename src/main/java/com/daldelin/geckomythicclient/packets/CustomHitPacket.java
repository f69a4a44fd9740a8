/*
 * Carries a hit on a named hitbox of a custom model, from attacker to target, as immutable fields.
 * toJson writes them into a JSON object under fixed keys and fromJson reads the same keys back, so
 * a string made by toJson parses to the same values.
 */
package com.daldelin.geckomythicclient.packets;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Packet for notifying server about custom model hits
 */
public class CustomHitPacket {
    private static final Gson GSON = new Gson();
    
    private final UUID attackerUUID;
    private final UUID targetUUID;
    private final String hitboxName;
    private final boolean isSprinting;
    private final boolean isCritical;
    
    public CustomHitPacket(UUID attackerUUID, UUID targetUUID, String hitboxName, boolean isSprinting, boolean isCritical) {
        this.attackerUUID = attackerUUID;
        this.targetUUID = targetUUID;
        this.hitboxName = hitboxName;
        this.isSprinting = isSprinting;
        this.isCritical = isCritical;
    }
    
    /**
     * Convert packet to JSON
     */
    public String toJson() {
        JsonObject json = new JsonObject();
        // Tags the object with the key "type", not the "packetType" key read by the other packets
        // in this package; fromJson never checks this tag.
        json.addProperty("type", "CUSTOM_HIT");
        // Both UUIDs must be non-null here, or toString throws.
        json.addProperty("attackerUUID", attackerUUID.toString());
        json.addProperty("targetUUID", targetUUID.toString());
        json.addProperty("hitboxName", hitboxName);
        json.addProperty("isSprinting", isSprinting);
        json.addProperty("isCritical", isCritical);
        return GSON.toJson(json);
    }
    
    /**
     * Parse packet from JSON
     */
    public static CustomHitPacket fromJson(String json) {
        JsonObject obj = GSON.fromJson(json, JsonObject.class);
        // Every key must be present: obj.get returns null for a missing one and the getAs call on
        // it throws, so a partial message fails with an exception rather than falling back to
        // defaults.
        return new CustomHitPacket(
            UUID.fromString(obj.get("attackerUUID").getAsString()),
            UUID.fromString(obj.get("targetUUID").getAsString()),
            obj.get("hitboxName").getAsString(),
            obj.get("isSprinting").getAsBoolean(),
            obj.get("isCritical").getAsBoolean()
        );
    }
    
    // Getters
    public UUID getAttackerUUID() {
        return attackerUUID;
    }
    
    public UUID getTargetUUID() {
        return targetUUID;
    }
    
    public String getHitboxName() {
        return hitboxName;
    }
    
    public boolean isSprinting() {
        return isSprinting;
    }
    
    public boolean isCritical() {
        return isCritical;
    }
    
    @Override
    public String toString() {
        return String.format("CustomHitPacket{attacker=%s, target=%s, hitbox=%s, sprint=%s, crit=%s}", 
            attackerUUID, targetUUID, hitboxName, isSprinting, isCritical);
    }
}
