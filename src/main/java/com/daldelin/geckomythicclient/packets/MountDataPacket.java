/*
 * Reads mount seat positions for an entity from JSON and converts them into a MountBoneData for a
 * given model. Gson fills mountData as untyped nested maps, and toMountBoneData casts the "driver"
 * and "passengers" entries to maps of coordinates, building one vector per seat. isValid only
 * checks the UUID and that the map exists, while hasMountData also rejects an empty map.
 */
package com.daldelin.geckomythicclient.packets;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daldelin.geckomythicclient.mount.MountBoneData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_243;

/**
 * Packet for sending mount bone data from server to client
 */
public class MountDataPacket {
    private static final Gson GSON = new GsonBuilder().create();
    
    private final String packetType = "MOUNT_DATA";
    private String entityUUID;
    /**
     * By default Gson stores untyped JSON objects as maps and numbers as Double, which the Double
     * casts below depend on.
     */
    private Map<String, Object> mountData;
    
    private MountDataPacket() {
        // Private constructor for Gson
    }
    
    /**
     * Parse from JSON string
     */
    public static MountDataPacket fromJson(String json) {
        return GSON.fromJson(json, MountDataPacket.class);
    }
    
    /**
     * Get the entity UUID
     */
    public UUID getEntityUUID() {
        return UUID.fromString(entityUUID);
    }
    
    /**
     * Get the mount data as a map
     */
    public Map<String, Object> getMountData() {
        return new HashMap<>(mountData);
    }
    
    /**
     * Convert to MountBoneData object
     */
    public MountBoneData toMountBoneData(String modelIdentifier) {
        MountBoneData data = new MountBoneData(modelIdentifier);
        
        // An empty or absent map yields null even though a MountBoneData was already built.
        if (mountData == null || mountData.isEmpty()) {
            return null;
        }
        
        // Set driver bone
        if (mountData.containsKey("driver")) {
            @SuppressWarnings("unchecked")
            Map<String, Double> driverPos = (Map<String, Double>) mountData.get("driver");
            // Each of x, y and z must be present; a missing one is unboxed from null and throws a
            // NullPointerException.
            class_243 driverVec = new class_243(
                driverPos.get("x"),
                driverPos.get("y"),
                driverPos.get("z")
            );
            data.setDriverBonePosition(driverVec);
        }
        
        // Set passenger bones
        if (mountData.containsKey("passengers")) {
            @SuppressWarnings("unchecked")
            Map<String, Map<String, Double>> passengers = 
                (Map<String, Map<String, Double>>) mountData.get("passengers");
            
            for (Map.Entry<String, Map<String, Double>> entry : passengers.entrySet()) {
                String key = entry.getKey();
                if (key.startsWith("pass_")) {
                    try {
                        // The digits after the five-character prefix give the seat: "pass_2"
                        // becomes seat 2, while "pass_a" throws NumberFormatException and is
                        // skipped; keys without the prefix are ignored.
                        int seatNumber = Integer.parseInt(key.substring(5));
                        Map<String, Double> pos = entry.getValue();
                        class_243 vec = new class_243(pos.get("x"), pos.get("y"), pos.get("z"));
                        data.addPassengerBonePosition(seatNumber, vec);
                    } catch (NumberFormatException e) {
                        // Skip invalid seat numbers
                    }
                }
            }
        }
        
        // Yields null unless the built data reports a driver or a passenger bone.
        return (data.hasDriverBone() || data.hasPassengerBones()) ? data : null;
    }
    
    /**
     * Check if this packet contains valid mount data
     */
    public boolean hasMountData() {
        return mountData != null && !mountData.isEmpty();
    }
    
    @Override
    public String toString() {
        return "MountDataPacket{" +
                "entityUUID=" + entityUUID +
                ", hasMountData=" + hasMountData() +
                '}';
    }
    
    /**
     * Validate packet data
     */
    public boolean isValid() {
        if (entityUUID == null) return false;
        try {
            UUID.fromString(entityUUID);
            // An empty map still passes here; use hasMountData to tell it apart.
            return mountData != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
