package com.daldelin.geckomythicclient.mixins;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.daldelin.geckomythicclient.GeckoMythicClient;
import com.daldelin.geckomythicclient.hitbox.HitboxManager;
import com.daldelin.geckomythicclient.packets.CustomHitPacket;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3966;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_310.class)
public class MinecraftClientMixin {

    @Shadow
    public class_239 field_1765;

    @Shadow
    public class_746 field_1724;

    /**
     * A ray hit on a custom hitbox replaces the vanilla attack with a packet to the server.
     * Without such a hit the vanilla attack runs unchanged.
     */
    @Inject(method = "doAttack", at = @At("HEAD"), cancellable = true)
    private void onDoAttack(CallbackInfoReturnable<Boolean> cir) {
        if (field_1724 == null) {
            return;
        }

        class_310 client = (class_310) (Object) this;
        
        // Get camera position and look direction
        class_243 cameraPos = field_1724.method_5836(1.0F);
        class_243 rotation = field_1724.method_5828(1.0F);

        // Calculate the ray end point based on the player's attack range
        double distance = client.field_1761 != null ? client.field_1761.method_2904() : 3.0;
        class_243 raycastEnd = cameraPos.method_1019(rotation.method_1021(distance));

        // Check for custom hitboxes via HitboxManager
        HitboxManager hitboxManager = GeckoMythicClient.getInstance().getHitboxManager();
        class_3966 customHit = hitboxManager.rayTraceCustomHitboxes(cameraPos, raycastEnd, distance);

        if (customHit == null) {
            return; // No custom hitbox hit, allow normal attack
        }

        // A custom hitbox was hit! Intercept the attack.
        class_1297 target = customHit.method_17782();
        // Set before sending, so a failed send still suppresses the vanilla attack.
        cir.setReturnValue(false); // Cancel the normal attack

        // Send custom hit packet to server
        try {
            // The hitbox name is always the literal "hitbox". The critical flag needs a positive
            // field_6017 and method_24828 false.
            CustomHitPacket packet = new CustomHitPacket(
                    field_1724.method_5667(), // attackerUUID
                    target.method_5667(), // targetUUID
                    "hitbox", // hitboxName
                    field_1724.method_5624(), // sprinting
                    field_1724.field_6017 > 0.0F && !field_1724.method_24828() // isCritical (fall distance > 0 and not on ground)
            );

            // Send the packet using CustomPayload with Guava ByteStreams for DataOutput
            String json = packet.toJson();
            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            // writeUTF prefixes a two-byte length, so the receiver must read it with a matching
            // readUTF. The JSON is limited to 65535 encoded bytes.
            out.writeUTF(json);
            class_2540 buf = new class_2540(Unpooled.wrappedBuffer(out.toByteArray()));
            ClientPlayNetworking.send(GeckoMythicClient.CHANNEL, buf);

            GeckoMythicClient.LOGGER.debug("Sent custom hit packet: {}", packet);

            // Play swing animation and attack sound locally
            field_1724.method_6104(class_1268.field_5808);
            field_1724.method_5783(class_3417.field_14625, 1.0F, 1.0F);

        } catch (Exception e) {
            GeckoMythicClient.LOGGER.error("Error sending custom hit packet", e);
        }
    }
}
