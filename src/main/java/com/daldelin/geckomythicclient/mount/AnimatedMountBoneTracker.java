package com.daldelin.geckomythicclient.mount;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_243;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/**
 * Tracks the animated seat bone positions of GeckoLib mounts
 */
public class AnimatedMountBoneTracker {
    
    // Store the most recent animated bone positions for each mount
    private static final Map<UUID, AnimatedBonePositions> animatedPositions = new ConcurrentHashMap<>();
    
    /**
     * Update animated bone positions from current GeckoLib model state
     */
    public static void updateAnimatedBonePositions(UUID entityUUID, GeoModel<?> model, GeoAnimatable animatable) {
        // The full set is built in a fresh object and stored with one put, so readers never see
        // half-filled positions. On any exception nothing is stored and the mount's previous entry
        // remains.
        try {
            AnimatedBonePositions positions = new AnimatedBonePositions();
            
            // Get driver seat position
            GeoBone mountBone = model.getBone("mount").orElse(null);
            // A missing or hidden bone leaves driverPosition null, which getAnimatedDriverPosition
            // passes on.
            if (mountBone != null && !mountBone.isHidden()) {
                // Convert pivot from model units to blocks (16 units per block)
                double x = mountBone.getPivotX() / 16.0;
                double y = mountBone.getPivotY() / 16.0;
                double z = mountBone.getPivotZ() / 16.0;
                positions.driverPosition = new class_243(x, y, z);
            }
            
            // Get passenger positions
            for (int i = 1; i <= 9; i++) {
                // Bones pass_1 to pass_9 fill slots 0 to 8; names beyond pass_9 are never read.
                String boneName = "pass_" + i;
                GeoBone passBone = model.getBone(boneName).orElse(null);
                if (passBone != null && !passBone.isHidden()) {
                    double x = passBone.getPivotX() / 16.0;
                    double y = passBone.getPivotY() / 16.0;
                    double z = passBone.getPivotZ() / 16.0;
                    positions.passengerPositions[i-1] = new class_243(x, y, z);
                }
            }
            
            animatedPositions.put(entityUUID, positions);
            
        } catch (Exception e) {
            // Silently ignore errors to prevent crashes
        }
    }
    
    /**
     * Get the current animated driver position for a vehicle
     */
    public static class_243 getAnimatedDriverPosition(UUID vehicleUUID) {
        AnimatedBonePositions positions = animatedPositions.get(vehicleUUID);
        return positions != null ? positions.driverPosition : null;
    }
    
    /**
     * Get the current animated passenger position for a vehicle
     */
    public static class_243 getAnimatedPassengerPosition(UUID vehicleUUID, int seatIndex) {
        AnimatedBonePositions positions = animatedPositions.get(vehicleUUID);
        // seatIndex is zero-based, so 0 means pass_1. Returns null for an unknown mount, an
        // out-of-range index, or a missing bone.
        if (positions != null && seatIndex >= 0 && seatIndex < 9) {
            return positions.passengerPositions[seatIndex];
        }
        return null;
    }
    
    
    /**
     * Clear data for a vehicle
     */
    public static void clearVehicleData(UUID vehicleUUID) {
        animatedPositions.remove(vehicleUUID);
    }
    
    private static class AnimatedBonePositions {
        class_243 driverPosition = null;
        class_243[] passengerPositions = new class_243[9];
    }
}
