/*
 * Moves the vehicle the local player rides on the client at the end of each tick, but only when
 * the vehicle is a class_1309 and its UUID is registered with the mount manager. Each tick it
 * copies the player's yaw and half the player's pitch onto the vehicle. It then turns held
 * movement keys into a fixed-length step, places the vehicle there with method_5814, and reports
 * the new coordinates as a VEHICLE_POSITION JSON packet on GeckoMythicClient.CHANNEL. Nothing here
 * waits for or reads a reply.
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
import net.minecraft.class_1309;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_746;

public class ClientVehicleController {
    private int syncTicks = 0;

    /**
     * Each call adds another tick listener, so calling this twice would run the movement twice per
     * tick.
     */
    public void register() {
        ClientTickEvents.END_CLIENT_TICK.register(this::onClientTick);
    }

    /**
     * Client-side predictive movement of the ridden mount
     */
    private void onClientTick(class_310 client) {
        class_746 player = client.field_1724;
        // Stops when there is no local player or method_5765 is false; method_5854 below then
        // supplies the vehicle.
        if (player == null || !player.method_5765()) {
            return;
        }

        class_1297 vehicle = player.method_5854();
        // The instanceof test also rejects a null vehicle, so no separate null check is needed.
        if (!(vehicle instanceof class_1309)) {
            return;
        }

        // Check if this is a GeckoLib mount
        if (!GeckoMythicClient.getInstance().getMountManager().hasMountData(vehicle.method_5667())) {
            return;
        }

        class_1309 livingVehicle = (class_1309) vehicle;

        // Sync rotation with player
        livingVehicle.method_36456(player.method_36454());
        // Pitch is halved, so a player looking 60 degrees down tilts the vehicle 30 degrees.
        livingVehicle.method_36457(player.method_36455() * 0.5f);

        // Get player input
        float forward = 0;
        float strafe = 0;
        boolean jump = false;

        // Keys are tested in order, and later ones overwrite earlier ones: holding forward and
        // back together leaves forward at -1, and holding both strafe keys leaves strafe at -1.
        if (client.field_1690.field_1894.method_1434()) forward = 1.0f;
        if (client.field_1690.field_1881.method_1434()) forward = -1.0f;
        if (client.field_1690.field_1913.method_1434()) strafe = 1.0f;
        if (client.field_1690.field_1849.method_1434()) strafe = -1.0f;
        if (client.field_1690.field_1903.method_1434()) jump = true;

        // With no key held nothing is moved or sent, so the server hears from this class only
        // while the player gives input.
        if (forward != 0 || strafe != 0 || jump) {
            // PREDICTIVE movement - client assumes success
            double speed = 0.2;
            double yaw = Math.toRadians(livingVehicle.method_36454());

            // The forward step follows the yaw: at yaw 0 moveZ is +0.2, and at yaw 90 moveX is
            // -0.2. Strafe uses the perpendicular axis, so forward plus strafe at yaw 0 gives
            // (0.2, 0, 0.2), a step of about 0.283.
            double moveX = -Math.sin(yaw) * forward * speed;
            double moveZ = Math.cos(yaw) * forward * speed;

            double strafeX = Math.cos(yaw) * strafe * speed;
            double strafeZ = Math.sin(yaw) * strafe * speed;

            double newX = livingVehicle.method_23317() + moveX + strafeX;
            // No gravity or collision is applied, so Y changes only through the jump below.
            double newY = livingVehicle.method_23318();
            double newZ = livingVehicle.method_23321() + moveZ + strafeZ;

            // Jump
            if (jump && livingVehicle.method_24828()) {
                // The lift applies only on a tick where method_24828 (sent as onGround) is true,
                // so holding jump in the air adds nothing.
                newY += 0.42;
            }

            // PREDICT the movement immediately (client-side)
            livingVehicle.method_5814(newX, newY, newZ);

            // Then send the predicted position to the server
            sendPositionToServer(livingVehicle);
        }
    }
    /**
     * Send vehicle position to server
     */
    private void sendPositionToServer(class_1309 vehicle) {
        try {
            // The coordinates are read back from the vehicle, so this must run after method_5814
            // in onClientTick or the packet would carry the position from before the step.
            JsonObject packet = new JsonObject();
            packet.addProperty("packetType", "VEHICLE_POSITION");
            packet.addProperty("entityUUID", vehicle.method_5845());
            packet.addProperty("x", vehicle.method_23317());
            packet.addProperty("y", vehicle.method_23318());
            packet.addProperty("z", vehicle.method_23321());
            packet.addProperty("yaw", vehicle.method_36454());
            packet.addProperty("pitch", vehicle.method_36455());
            packet.addProperty("onGround", vehicle.method_24828());

            Gson gson = new Gson();
            String json = gson.toJson(packet);

            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            // writeUTF puts a two-byte length before the encoded JSON, so the string must fit in
            // 65535 encoded bytes; a longer one throws and lands in the catch below.
            out.writeUTF(json);

            class_2540 buf = new class_2540(Unpooled.wrappedBuffer(out.toByteArray()));
            ClientPlayNetworking.send(GeckoMythicClient.CHANNEL, buf);

        } catch (Exception e) {
            // Failures are logged with the message only and the tick carries on, and the client
            // keeps its predicted position.
            GeckoMythicClient.LOGGER.error("Error sending position: " + e.getMessage());
        }
    }
}
