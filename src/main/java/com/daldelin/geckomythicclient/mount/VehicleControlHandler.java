/*
 * Sends the local player's movement input for a registered mount to the server at the end of each
 * tick, without moving the vehicle on the client. A tick counter gates how often the work runs.
 * Then the player, its vehicle from method_5854 and a MountManager entry are checked in turn. Held
 * keys become forward, strafe and jump values, and when any is set they go out with the player's
 * yaw as a VEHICLE_CONTROL JSON packet on GeckoMythicClient.CHANNEL.
 */
package com.daldelin.geckomythicclient.mount;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.daldelin.geckomythicclient.GeckoMythicClient;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_746;

public class VehicleControlHandler {
    /**
     * Work runs on every SEND_INTERVAL-th tick: at 1 the counter goes from 0 to 1, passes the
     * check and resets, so every tick runs; at 3 only every third tick would.
     */
    private static final int SEND_INTERVAL = 1; // Send every tick
    private int tickCounter = 0;

    public void register() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            onClientTick(client);
        });
    }

    /**
     * Clients just send input to server
     */
    private void onClientTick(class_310 client) {
        // Send vehicle control every tick
        tickCounter++;
        if (tickCounter < SEND_INTERVAL) {
            return;
        }
        // The reset happens before the rider checks, so a tick with no player or vehicle still
        // uses up its turn.
        tickCounter = 0;

        class_746 player = client.field_1724;
        if (player == null || !player.method_5765()) {
            return;
        }

        class_1297 vehicle = player.method_5854();
        if (vehicle == null) {
            return;
        }

        // Check if this is a GeckoLib mount
        if (!GeckoMythicClient.getInstance().getMountManager().hasMountData(vehicle.method_5667())) {
            // Logged at debug on every tick the player rides an unregistered vehicle.
            GeckoMythicClient.LOGGER.debug("Vehicle {} has no mount data, skipping control", vehicle.method_5667());
            return;
        }
        GeckoMythicClient.LOGGER.debug("Vehicle {} has mount data, processing control", vehicle.method_5667());
        float forward = 0;
        float strafe = 0;
        boolean jump = false;

        // Later keys overwrite earlier ones, so forward and back together give -1, and so do both
        // strafe keys.
        if (client.field_1690.field_1894.method_1434()) forward = 1.0f;
        if (client.field_1690.field_1881.method_1434()) forward = -1.0f;
        if (client.field_1690.field_1913.method_1434()) strafe = 1.0f;
        if (client.field_1690.field_1849.method_1434()) strafe = -1.0f;
        if (client.field_1690.field_1903.method_1434()) jump = true;

        // SEND packet to server (don't predict movement)
        if (forward != 0 || strafe != 0 || jump) {
            // Logged at info on each tick that sends, so held input writes one log line per tick.
            GeckoMythicClient.LOGGER.info("Sending vehicle control: forward={}, strafe={}, jump={}, vehicle={}", forward, strafe, jump, vehicle.method_5667());

            // Only the player's yaw goes out; pitch and the vehicle's position are not sent.
            sendVehicleControl(forward, strafe, jump, player.method_36454());
        }
    }

    private void sendVehicleControl(float forward, float strafe, boolean jump, float yaw) {
        try {
            JsonObject packet = new JsonObject();
            packet.addProperty("packetType", "VEHICLE_CONTROL");
            packet.addProperty("forward", forward);
            packet.addProperty("strafe", strafe);
            packet.addProperty("jump", jump);
            packet.addProperty("yaw", yaw);

            Gson gson = new Gson();
            String json = gson.toJson(packet);

            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            // writeUTF puts a two-byte length before the encoded JSON, so an oversized string
            // throws and is caught below.
            out.writeUTF(json);

            class_2540 buf = new class_2540(Unpooled.wrappedBuffer(out.toByteArray()));
            ClientPlayNetworking.send(GeckoMythicClient.CHANNEL, buf);

        } catch (Exception e) {
            // Send failures are logged only at debug, and the input for that tick is dropped.
            GeckoMythicClient.LOGGER.debug("Error sending vehicle control: " + e.getMessage());
        }
    }
}
