package com.daldelin.geckomythicclient.mount;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.daldelin.geckomythicclient.GeckoMythicClient;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2833;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Handles sending player input to the server while riding mounts.
 * Supports both armor stand seat mounts and main vehicle entities.
 */
public class VehicleInputSender {

    private int positionSyncTicks = 0;
    private int vehicleSyncTicks = 0; // Track vehicle sync separately
    private static final int POSITION_SYNC_INTERVAL = 3; // Sync armor stand every 3 ticks

    /**
     * Keyed by vehicle UUID. Entries are removed on dismount or when the player is no longer
     * riding.
     */
    private Map<UUID, LocationCache> lastVehiclePositions = new HashMap<>(); // Track multiple vehicles

    private final ClientSidePredictionHandler predictionHandler = new ClientSidePredictionHandler();

    // Static instance for global access
    private static VehicleInputSender instance;

    // Global flag to prevent vehicle sending during dismount
    private volatile boolean globalSendingBlocked = false;
    /**
     * Milliseconds from System.currentTimeMillis, set in onDismount.
     */
    private long blockStartTime = 0;

    // Reference to current mount being ridden
    private UUID currentVehicleUUID = null;
    
    public void register() {
        // Each call adds another tick listener and repoints the static instance.
        instance = this;
        ClientTickEvents.END_CLIENT_TICK.register(this::onClientTick);
    }

    // Static getter for global access
    public static VehicleInputSender getInstance() {
        // Returns null until register has been called.
        return instance;
    }

    private void onClientTick(class_310 client) {
        class_746 player = client.field_1724;

        // Check if global sending is blocked (after dismount)
        if (globalSendingBlocked) {
            // The window is 1000 ms of wall-clock time and inclusive, so sending resumes on the
            // first tick after more than one second. While blocked, the whole tick returns here,
            // so the dismount cleanup below does not run either.
            if (System.currentTimeMillis() - blockStartTime <= 1000) {
                return; // Skip all position sending for 1 second after dismount
            } else {
                globalSendingBlocked = false; // Unblock after 1 second
                GeckoMythicClient.getLogger().info("Global sending block expired");
            }
        }

        if (player == null || !player.method_5765()) {
            // IMMEDIATE DISMOUNT DETECTION: Check if vehicle was just lost
            if (player != null && currentVehicleUUID != null) {
                GeckoMythicClient.getLogger().info("IMMEDIATE BLACKLIST: Player dismounted from {}, blacklisting immediately", currentVehicleUUID);
                // Only mounts that have mount data ever reach currentVehicleUUID, so seat armor
                // stands are never blacklisted by this path.
                predictionHandler.blacklistAndClearMount(currentVehicleUUID);
                lastVehiclePositions.remove(currentVehicleUUID);
                currentVehicleUUID = null;
            }

            // Also check for any vehicles we're tracking that aren't blacklisted
            if (player != null && lastVehiclePositions.size() > 0) {
                // Iterates over a copy of the keys. Every tracked vehicle not yet blacklisted gets
                // blacklisted, and then the map is emptied.
                for (UUID vehicleId : new HashSet<>(lastVehiclePositions.keySet())) {
                    if (!predictionHandler.isBlacklisted(vehicleId)) {
                        // Vehicle still being tracked although the player is no longer riding
                        predictionHandler.blacklistAndClearMount(vehicleId);
                    }
                }
                lastVehiclePositions.clear();
            }
            return;
        }

        class_1297 vehicle = player.method_5854();
        // Nothing is sent on a tick without a vehicle.
        if (vehicle == null) return;

        // Check if it's a SEAT_ armor stand or a main vehicle
        boolean isSeatArmorStand = vehicle instanceof class_1531
                && vehicle.method_16914()
                && vehicle.method_5797().getString().startsWith("SEAT_");

        if (isSeatArmorStand) {
            class_1531 armorStand = (class_1531) vehicle;

            // Get player input
            float forward = 0.0f;
            float strafe = 0.0f;
            boolean jump = false;

            // When both keys of a pair are held, the later check wins, so forward and strafe end
            // up as -1.
            if (client.field_1690.field_1894.method_1434()) forward = 1.0f;
            if (client.field_1690.field_1881.method_1434()) forward = -1.0f;
            if (client.field_1690.field_1913.method_1434()) strafe = 1.0f;
            if (client.field_1690.field_1849.method_1434()) strafe = -1.0f;
            if (client.field_1690.field_1903.method_1434()) jump = true;

            // Predict local movement
            if (forward != 0 || strafe != 0 || jump) {
                applyLocalMovementToArmorStand(armorStand, forward, strafe, jump, player.method_36454());
            }

            // Send position updates periodically
            positionSyncTicks++;
            // The counter advances only on seat ticks and is not reset on leaving the seat, so the
            // first send after reseating can come before three ticks.
            if (positionSyncTicks >= POSITION_SYNC_INTERVAL) {
                positionSyncTicks = 0;
                sendArmorStandPositionToServer(armorStand);
            }
        } else if (vehicle instanceof class_1309) {
            class_1309 livingVehicle = (class_1309) vehicle;

            // Only handle mounts the mount manager has data for
            if (!GeckoMythicClient.getInstance().getMountManager().hasMountData(livingVehicle.method_5667())) {
                // No mount data - DO NOT send anything
                return;
            }

            // Track current vehicle UUID
            if (currentVehicleUUID == null || !currentVehicleUUID.equals(livingVehicle.method_5667())) {
                currentVehicleUUID = livingVehicle.method_5667();
                GeckoMythicClient.getLogger().info("Tracking vehicle {} for immediate blacklist on dismount", currentVehicleUUID);
            }

            // Unblacklist mount when remounted to allow movement
            predictionHandler.unblacklistMount(livingVehicle.method_5667());

            // Get player input for entity movement prediction
            float forward = player.field_3913.field_3905;
            float strafe = player.field_3913.field_3907;
            boolean jump = player.field_3913.field_3904;
            float playerYaw = player.method_36454();

            // Apply client-side prediction for vehicle movement
            predictionHandler.applyPredictedMovement(livingVehicle, forward, strafe, jump, playerYaw);

            // Don't sync position if mount is blacklisted
            if (!predictionHandler.isBlacklisted(livingVehicle.method_5667())) {
                // Always sync position for proper mount tracking and damage detection
                syncMainVehiclePosition(livingVehicle);
            } else {
                // Debug log to track blacklisted mounts
                GeckoMythicClient.getLogger().debug("Skipping position sync for blacklisted mount {}", livingVehicle.method_5667());
            }
        }
    }


    private void applyLocalMovementToArmorStand(class_1531 armorStand, float forward, float strafe, boolean jump, float yaw) {
        // Calculate new position based on input
        armorStand.method_36456(yaw);

        // Simple movement calculation
        double speed = 0.3; // Movement speed
        double yawRad = Math.toRadians(yaw);

        // Worked example with speed 0.3: yaw 0 and forward 1 give moveX 0 and moveZ 0.3. Yaw 90
        // and forward 1 give moveX -0.3 and moveZ about 0. Strafe adds the perpendicular part.
        double moveX = -Math.sin(yawRad) * forward * speed + Math.cos(yawRad) * strafe * speed;
        double moveZ = Math.cos(yawRad) * forward * speed + Math.sin(yawRad) * strafe * speed;

        // Update position
        double newX = armorStand.method_23317() + moveX;
        double newY = armorStand.method_23318();
        double newZ = armorStand.method_23321() + moveZ;

        // Handle jumping (simple vertical movement)
        if (jump && armorStand.method_24828()) {
            // The jump lifts Y by 0.5 in this one tick, and only when the stand is on the ground.
            newY += 0.5; // Simple jump
        }

        // Apply movement
        armorStand.method_5814(newX, newY, newZ);

        // Set velocity for smoother interpolation
        class_243 velocity = new class_243(moveX * 3, jump && armorStand.method_24828() ? 0.5 : 0, moveZ * 3);
        armorStand.method_18799(velocity);
    }

    private void sendArmorStandPositionToServer(class_1531 armorStand) {
        // Create position sync packet
        try {
            JsonObject json = new JsonObject();
            json.addProperty("packetType", "ARMORSTAND_POSITION");
            json.addProperty("armorStandUUID", armorStand.method_5845());
            json.addProperty("x", armorStand.method_23317());
            json.addProperty("y", armorStand.method_23318());
            json.addProperty("z", armorStand.method_23321());
            json.addProperty("yaw", armorStand.method_36454());

            String jsonString = new Gson().toJson(json);

            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            // writeUTF writes a two-byte length and then modified UTF-8, so the receiver has to
            // read it the same way. JSON longer than 65535 encoded bytes throws here and is
            // dropped by the catch.
            out.writeUTF(jsonString);

            // The buffer wraps the byte array from out.
            class_2540 buf = new class_2540(Unpooled.wrappedBuffer(out.toByteArray()));
            ClientPlayNetworking.send(GeckoMythicClient.CHANNEL, buf);

        } catch (Exception e) {
            // Silently ignore
        }
    }

    private void sendInputToServer(float forward, float strafe, boolean jump, float yaw) {
        try {
            JsonObject json = new JsonObject();
            json.addProperty("packetType", "VEHICLE_CONTROL");
            json.addProperty("forward", forward);
            json.addProperty("strafe", strafe);
            json.addProperty("jump", jump);
            json.addProperty("yaw", yaw);

            String jsonString = new Gson().toJson(json);

            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            out.writeUTF(jsonString);

            class_2540 buf = new class_2540(Unpooled.wrappedBuffer(out.toByteArray()));
            ClientPlayNetworking.send(GeckoMythicClient.CHANNEL, buf);

        } catch (Exception e) {
            // Silently ignore
        }
    }

    private void sendVehicleMovePacket(class_1309 vehicle) {
        try {
            // Try to get the network handler for sending packets
            class_310 client = class_310.method_1551();
            // A missing handler returns with no fallback. The plugin-message fallback runs only
            // when an exception is thrown.
            if (client.method_1562() == null) {
                return; // No network handler available
            }

            // Create vehicle move packet
            class_2833 packet = new class_2833(vehicle);

            // Send via network handler
            client.method_1562().method_2883(packet);

        } catch (Exception e) {
            // Fallback to plugin message if packet approach fails
            sendPositionToServer(vehicle);
        }
    }

    private void sendPositionToServer(class_1309 vehicle) {
        // Send position data to server via plugin message
        try {
            JsonObject json = new JsonObject();
            json.addProperty("packetType", "VEHICLE_POSITION");
            json.addProperty("entityUUID", vehicle.method_5845());
            json.addProperty("x", vehicle.method_23317());
            json.addProperty("y", vehicle.method_23318());
            json.addProperty("z", vehicle.method_23321());
            json.addProperty("yaw", vehicle.method_36454());
            json.addProperty("pitch", vehicle.method_36455());
            json.addProperty("onGround", vehicle.method_24828());

            String jsonString = new Gson().toJson(json);

            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            out.writeUTF(jsonString);

            class_2540 buf = new class_2540(Unpooled.wrappedBuffer(out.toByteArray()));
            ClientPlayNetworking.send(GeckoMythicClient.CHANNEL, buf);

        } catch (Exception e) {
            // Silently ignore
        }
    }

    private void syncMainVehiclePosition(class_1309 vehicle) {
        UUID vehicleUUID = vehicle.method_5667();
        LocationCache currentPos = new LocationCache(vehicle);

        sendVehiclePositionToServer(vehicle);
        lastVehiclePositions.put(vehicleUUID, currentPos);
    }

    /**
     * Three guards in order: the global block, the blacklist, then whether the player is still on
     * this vehicle. Only after all three is anything sent.
     */
    private void sendVehiclePositionToServer(class_1309 vehicle) {
        // Don't send position data if globally blocked
        if (globalSendingBlocked) {
            GeckoMythicClient.getLogger().warn("BLOCKED by global flag: Attempted to send position during global block");
            return;
        }

        // Double-check mount is not blacklisted before sending any position data
        if (predictionHandler.isBlacklisted(vehicle.method_5667())) {
            GeckoMythicClient.getLogger().warn("BLOCKED: Attempted to send position for blacklisted vehicle {}", vehicle.method_5845());
            return; // Don't send blacklisted mount position
        }

        // CRITICAL: Only send if player is actually on the vehicle
        class_310 client = class_310.method_1551();
        // Compares by UUID with the player's current vehicle. On any mismatch the passed vehicle
        // is blacklisted, not the one actually ridden.
        if (client.field_1724 == null || !client.field_1724.method_5765() ||
            client.field_1724.method_5854() == null ||
            !client.field_1724.method_5854().method_5667().equals(vehicle.method_5667())) {
            // Player is not on this vehicle - blacklist it
            GeckoMythicClient.getLogger().warn("BLOCKED: Player no longer on vehicle {}, blacklisting", vehicle.method_5845());
            predictionHandler.blacklistAndClearMount(vehicle.method_5667());
            return;
        }

        try {
            class_746 player = client.field_1724;

            // Check if vehicle is moving horizontally
            boolean isMoving = Math.abs(vehicle.method_18798().field_1352) > 0.01 ||
                              Math.abs(vehicle.method_18798().field_1350) > 0.01;

            JsonObject json = new JsonObject();
            json.addProperty("packetType", "CLIENT_VEHICLE_POSITION");
            json.addProperty("vehicleUUID", vehicle.method_5845());

            // Send the client-predicted vehicle position
            json.addProperty("x", vehicle.method_23317());
            json.addProperty("y", vehicle.method_23318());
            json.addProperty("z", vehicle.method_23321());

            // Also send player's view rotation for better prediction
            if (player != null) {
                // yaw is the player's view yaw when a player exists, while pitch below always
                // comes from the vehicle.
                json.addProperty("yaw", player.method_36454());
            } else {
                json.addProperty("yaw", vehicle.method_36454());
            }
            json.addProperty("pitch", vehicle.method_36455());

            // For debugging/server reconciliation, include velocity
            json.addProperty("velocityX", vehicle.method_18798().field_1352);
            json.addProperty("velocityY", vehicle.method_18798().field_1351);
            json.addProperty("velocityZ", vehicle.method_18798().field_1350);
            json.addProperty("onGround", vehicle.method_24828());
            // isMoving uses only X and Z velocity above 0.01, so a vehicle moving purely
            // vertically reports false.
            json.addProperty("isMoving", isMoving);


            String jsonString = new Gson().toJson(json);

            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            out.writeUTF(jsonString);

            class_2540 buf = new class_2540(Unpooled.wrappedBuffer(out.toByteArray()));
            ClientPlayNetworking.send(GeckoMythicClient.CHANNEL, buf);

            GeckoMythicClient.getLogger().debug("Sent vehicle position to server: {} at {},{},{}",
                vehicle.method_5845(), vehicle.method_23317(), vehicle.method_23318(), vehicle.method_23321());

        } catch (Exception e) {
            // Log error to help debug
            GeckoMythicClient.getLogger().error("Failed to send vehicle position", e);
        }
    }

    // Position tracking for efficient updates
    private static class LocationCache {
        final double x, y, z;
        final float yaw, pitch;
        final double velocityX, velocityY, velocityZ;

        LocationCache(class_1309 entity) {
            this.x = entity.method_23317();
            this.y = entity.method_23318();
            this.z = entity.method_23321();
            this.yaw = entity.method_36454();
            this.pitch = entity.method_36455();
            class_243 velocity = entity.method_18798();
            this.velocityX = velocity.field_1352;
            this.velocityY = velocity.field_1351;
            this.velocityZ = velocity.field_1350;
        }

        /**
         * Squared distance avoids a square root. For example, offsets of 3, 4 and 0 give 25, so
         * limits compared against this value must be squared too.
         */
        double distanceSquaredTo(LocationCache other) {
            double dx = x - other.x;
            double dy = y - other.y;
            double dz = z - other.z;
            return dx * dx + dy * dy + dz * dz;
        }
    }

    /**
     * Update server authority state from packets.
     */
    public void updateServerAuthority(UUID vehicleUUID, double x, double y, double z,
                                     double velX, double velY, double velZ, float yaw) {
        predictionHandler.updateServerState(vehicleUUID,
            new class_243(x, y, z),
            new class_243(velX, velY, velZ), yaw);
    }

    /**
     * Called when player dismounts - blacklist the mount.
     */
    public void onDismount(UUID vehicleUUID) {
        // vehicleUUID must not be null, because equals is called on it below. The global block is
        // set before the blacklist so that no send starts in between.
        GeckoMythicClient.getLogger().info("VehicleInputSender.onDismount called for vehicle {}", vehicleUUID);

        // Set global block IMMEDIATELY to prevent any position sending
        globalSendingBlocked = true;
        blockStartTime = System.currentTimeMillis();
        GeckoMythicClient.getLogger().warn("GLOBAL SENDING BLOCKED for 1 second!");

        // Blacklist and clear all data for this mount
        predictionHandler.blacklistAndClearMount(vehicleUUID);
        lastVehiclePositions.remove(vehicleUUID);

        // Clear current vehicle tracking
        if (vehicleUUID.equals(currentVehicleUUID)) {
            // Tracking is cleared only when the dismounted vehicle is the one being tracked.
            currentVehicleUUID = null;
        }

        GeckoMythicClient.getLogger().info("Blacklisted and cleared all data for vehicle {}", vehicleUUID);
    }

    /**
     * Called when player mounts - allow movement again.
     */
    public void onMount(UUID vehicleUUID) {
        GeckoMythicClient.getLogger().info("VehicleInputSender.onMount called for vehicle {}", vehicleUUID);
        // Only lifts the blacklist. A global block already running still lasts its full second.
        predictionHandler.unblacklistMount(vehicleUUID);
    }
}
