package com.daldelin.geckomythicclient.mount;

import com.daldelin.geckomythicclient.GeckoMythicClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_640;

/**
 * Handles client-side movement prediction for mounts to reduce perceived lag
 */
public class ClientSidePredictionHandler {
    // Configuration
    private static final int INPUT_HISTORY_SIZE = 60; // input frames kept per mount
    /**
     * The same blend factor is used for live prediction and for replay, so both paths move toward
     * the target velocity at the same rate.
     */
    private static final double INTERPOLATION_SPEED = 0.08;
    private static final double MAX_EXTRAPOLATION_TIME = 100; // ms
    private static final double POSITION_CORRECTION_THRESHOLD = 3.0; // blocks
    private static final double MAX_MOVEMENT_PER_TICK = 0.5; // maximum blocks per tick
    
    // State tracking
    private final Map<UUID, LinkedList<InputFrame>> inputHistory = new HashMap<>();
    private final Map<UUID, AuthoritativeState> serverStates = new HashMap<>();
    private final Map<UUID, PredictedState> predictedStates = new HashMap<>();
    private final Map<UUID, Long> lastServerUpdate = new HashMap<>();
    
    // Mounts excluded from prediction
    private final Set<UUID> blacklistedMounts = new HashSet<>();
    
    /**
     * Apply client-side movement prediction
     */
    public void applyPredictedMovement(class_1309 mount, float forward, float strafe, boolean jump, float playerYaw) {
        UUID mountId = mount.method_5667();
        
        // Wall-clock milliseconds. Server states are stamped with the same clock, so frame times
        // and state times compare directly.
        long currentTime = System.currentTimeMillis();
        
        // Check blacklist first
        if (blacklistedMounts.contains(mountId)) {
            GeckoMythicClient.getLogger().debug("Mount {} is blacklisted, skipping prediction", mountId);
            return;
        }
        
        // Only predict if player is actually riding this mount
        class_310 client = class_310.method_1551();
        // If the player is missing, not riding, or riding a different vehicle, this mount's state
        // is wiped, so a later remount starts again from the mount's own position.
        if (client.field_1724 == null || !client.field_1724.method_5765() || 
            client.field_1724.method_5854() == null || !client.field_1724.method_5854().method_5667().equals(mountId)) {
            
            // Clean up any lingering data
            if (predictedStates.containsKey(mountId)) {
                GeckoMythicClient.getLogger().debug("Player no longer on mount {}, clearing prediction", mountId);
            }
            clearMount(mountId);
            return;
        }
        
        // Ensure mount yaw matches player yaw for accurate movement prediction
        mount.method_36456(playerYaw);
        mount.method_5636(playerYaw);
        mount.method_5847(playerYaw);
        
        // Record input frame
        InputFrame input = new InputFrame(currentTime, forward, strafe, jump, playerYaw);
        // History grows by one frame per call and is trimmed below to the newest
        // INPUT_HISTORY_SIZE frames, dropping the oldest first.
        inputHistory.computeIfAbsent(mountId, k -> new LinkedList<>()).add(input);
        
        // Limit history size
        LinkedList<InputFrame> history = inputHistory.get(mountId);
        while (history.size() > INPUT_HISTORY_SIZE) {
            history.removeFirst();
        }
        
        // Get or create predicted state
        PredictedState predicted = predictedStates.computeIfAbsent(mountId, k ->
            new PredictedState(mount.method_19538(), mount.method_18798(), playerYaw));
        
        // Calculate movement vector
        double speed = GeckoMythicClient.getMountSpeed(mountId);
        // This 2.5 scale applies to the live path only.
        speed *= 2.5;
        class_243 targetVelocity = calculateTargetVelocity(forward, strafe, playerYaw, speed);
        
        // Smoothly interpolate velocity
        class_243 smoothedVelocity = interpolateVelocity(predicted.velocity, targetVelocity, INTERPOLATION_SPEED);
        
        // Apply gravity and jumping
        if (jump && mount.method_24828()) {
            // The jump impulse applies only when method_24828 is true, and the -0.08 below only
            // when it is false, so both never apply in the same call.
            smoothedVelocity = smoothedVelocity.method_1031(0, 0.5, 0);
        }
        if (!mount.method_24828()) {
            smoothedVelocity = smoothedVelocity.method_1031(0, -0.08, 0);
        }
        
        // Apply predicted movement
        class_243 movement = smoothedVelocity.method_1021(0.05);
        
        // Limit maximum movement per tick to prevent runaway prediction
        double movementLength = movement.method_1033();
        // A zero-length movement never reaches the normalize. Example: velocity 20 gives movement
        // 1.0, which is cut to 0.5 in the same direction.
        if (movementLength > MAX_MOVEMENT_PER_TICK) {
            movement = movement.method_1029().method_1021(MAX_MOVEMENT_PER_TICK);
        }
        
        class_243 newPosition = predicted.position.method_1019(movement);
        
        // Check for server corrections
        AuthoritativeState serverState = serverStates.get(mountId);
        if (serverState != null) {
            // With no recorded time, elapsed time is 0, so the state is treated as current.
            double timeSinceServer = currentTime - lastServerUpdate.getOrDefault(mountId, currentTime);
            
            if (timeSinceServer < 1000) { // Within 1 second
                // Check if we need correction
                class_243 serverPos = serverState.position;
                double distance = newPosition.method_1022(serverPos);
                
                // Example: 2 blocks off is eased by 10%, moving 0.2 toward the server position;
                // gaps of 0.5 or less are left alone.
                if (distance > POSITION_CORRECTION_THRESHOLD) {
                    // Large error - hard correction
                    newPosition = serverPos;
                    smoothedVelocity = serverState.velocity;
                    GeckoMythicClient.getLogger().debug("Hard correction for mount {}: distance {}", mountId, distance);
                } else if (distance > 0.5) {
                    // Small error - smooth correction
                    double correctionFactor = 0.1;
                    newPosition = newPosition.method_1019(serverPos.method_1020(newPosition).method_1021(correctionFactor));
                }
            } else if (timeSinceServer < MAX_EXTRAPOLATION_TIME) {
                // Use extrapolation
                GeckoMythicClient.getLogger().debug("Extrapolating mount {} for {}ms", mountId, timeSinceServer);
            }
        }
        
        // Update mount position
        mount.method_5814(newPosition.field_1352, newPosition.field_1351, newPosition.field_1350);
        // The same position and velocity are kept as the base for the next call's prediction.
        mount.method_18799(smoothedVelocity);
        
        // Update predicted state
        predicted.position = newPosition;
        predicted.velocity = smoothedVelocity;
        // Yaw is read back from the mount after it was set to playerYaw above.
        predicted.yaw = mount.method_36454();
    }
    
    /**
     * Receive authoritative state from server
     */
    public void updateServerState(UUID mountId, class_243 position, class_243 velocity, float yaw) {
        // Ignore updates for blacklisted mounts
        if (blacklistedMounts.contains(mountId)) {
            GeckoMythicClient.getLogger().debug("Mount {} is blacklisted, ignoring server state update", mountId);
            return;
        }
        
        long currentTime = System.currentTimeMillis();
        
        // The state answers the inputs sent one round trip before it arrived, so it is stamped that
        // far back; reconcilePrediction replays the input frames after this stamp.
        class_310 client = class_310.method_1551();
        class_640 entry = client.method_1562() == null || client.field_1724 == null ? null
            : client.method_1562().method_2871(client.field_1724.method_5667());
        long stamp = currentTime - (entry == null ? 0 : entry.method_2959());
        serverStates.put(mountId, new AuthoritativeState(position, velocity, yaw, stamp));
        lastServerUpdate.put(mountId, currentTime);
        
        // Reconcile with predictions
        reconcilePrediction(mountId);
    }
    
    /**
     * Reconcile predictions with server state
     */
    private void reconcilePrediction(UUID mountId) {
        // Check blacklist
        if (blacklistedMounts.contains(mountId)) {
            GeckoMythicClient.getLogger().debug("Mount {} is blacklisted, skipping reconciliation", mountId);
            return;
        }
        
        AuthoritativeState serverState = serverStates.get(mountId);
        if (serverState == null) return;
        
        LinkedList<InputFrame> history = inputHistory.get(mountId);
        if (history == null || history.isEmpty()) return;
        
        // Find inputs that haven't been processed by server
        LinkedList<InputFrame> unacknowledgedInputs = new LinkedList<>();
        // Only frames strictly later than the state's stamp are replayed; a frame from the same
        // millisecond counts as acknowledged.
        for (InputFrame frame : history) {
            if (frame.timestamp > serverState.timestamp) {
                unacknowledgedInputs.add(frame);
            }
        }
        
        // Replay unacknowledged inputs from server state
        class_243 position = serverState.position;
        class_243 velocity = serverState.velocity;
        
        for (InputFrame input : unacknowledgedInputs) {
            class_243 targetVel = calculateTargetVelocity(input.forward, input.strafe, input.yaw, 0.4);
            velocity = interpolateVelocity(velocity, targetVel, INTERPOLATION_SPEED);
            // Each replayed frame advances by velocity times 0.05, the same step the live path
            // takes before clamping.
            position = position.method_1019(velocity.method_1021(0.05)); // 50ms tick
        }
        
        // Update prediction with reconciled state
        PredictedState predicted = predictedStates.get(mountId);
        // Without a live prediction the replayed result is discarded.
        if (predicted != null) {
            predicted.position = position;
            predicted.velocity = velocity;
        }
    }
    
    /**
     * Calculate target velocity based on input
     */
    private class_243 calculateTargetVelocity(float forward, float strafe, float yaw, double speed) {
        double motionX = 0;
        double motionZ = 0;
        
        if (forward != 0) {
            // Example: yaw 0, forward 1 and speed 1 give (0, 0, 1); yaw 90 gives (-1, 0, 0). Y is
            // always 0; the caller adds vertical motion.
            motionX += -Math.sin(Math.toRadians(yaw)) * forward * speed;
            motionZ += Math.cos(Math.toRadians(yaw)) * forward * speed;
        }
        
        if (strafe != 0) {
            // Strafing is slower than forward movement
            motionX += Math.cos(Math.toRadians(yaw)) * strafe * speed * 0.75;
            motionZ += Math.sin(Math.toRadians(yaw)) * strafe * speed * 0.75;
        }
        
        return new class_243(motionX, 0, motionZ);
    }
    
    /**
     * Smoothly interpolate between velocities
     */
    private class_243 interpolateVelocity(class_243 current, class_243 target, double factor) {
        return current.method_35590(target, factor);
    }
    
    /**
     * Clear data for a mount
     */
    public void clearMount(UUID mountId) {
        // Logs only when something was removed, because applyPredictedMovement calls this on every
        // call while the player is off the mount.
        boolean hadData = false;
        
        if (inputHistory.remove(mountId) != null) hadData = true;
        if (serverStates.remove(mountId) != null) hadData = true;
        if (predictedStates.remove(mountId) != null) hadData = true;
        if (lastServerUpdate.remove(mountId) != null) hadData = true;
        
        if (hadData) {
            GeckoMythicClient.getLogger().info("ClientSidePredictionHandler: Cleared all prediction data for mount {}", mountId);
        }
    }
    
    /**
     * Clear mount and add to blacklist to prevent future prediction
     */
    public void blacklistAndClearMount(UUID mountId) {
        // Blacklisted mounts hold no state and are skipped by prediction, server updates and
        // reconciliation until unblacklistMount is called.
        blacklistedMounts.add(mountId);
        GeckoMythicClient.getLogger().info("ClientSidePredictionHandler: Blacklisted mount {} to prevent further prediction", mountId);
        clearMount(mountId);
    }
    
    /**
     * Remove a mount from the blacklist
     */
    public void unblacklistMount(UUID mountId) {
        if (blacklistedMounts.remove(mountId)) {
            GeckoMythicClient.getLogger().info("ClientSidePredictionHandler: Removed mount {} from blacklist", mountId);
        }
    }
    
    /**
     * Check if a mount is blacklisted
     */
    public boolean isBlacklisted(UUID mountId) {
        return blacklistedMounts.contains(mountId);
    }
    
    // Inner classes
    private static class InputFrame {
        /**
         * Immutable snapshot of one applyPredictedMovement call's input.
         */
        final long timestamp;
        final float forward;
        final float strafe;
        final boolean jump;
        final float yaw;
        
        InputFrame(long timestamp, float forward, float strafe, boolean jump, float yaw) {
            this.timestamp = timestamp;
            this.forward = forward;
            this.strafe = strafe;
            this.jump = jump;
            this.yaw = yaw;
        }
    }
    
    private static class AuthoritativeState {
        final class_243 position;
        final class_243 velocity;
        final float yaw;
        final long timestamp;
        
        AuthoritativeState(class_243 position, class_243 velocity, float yaw, long timestamp) {
            this.position = position;
            this.velocity = velocity;
            this.yaw = yaw;
            this.timestamp = timestamp;
        }
    }
    
    /**
     * Mutable, and updated in place by both the live path and reconciliation.
     */
    private static class PredictedState {
        class_243 position;
        class_243 velocity;
        float yaw;
        
        PredictedState(class_243 position, class_243 velocity, float yaw) {
            this.position = position;
            this.velocity = velocity;
            this.yaw = yaw;
        }
    }
}
