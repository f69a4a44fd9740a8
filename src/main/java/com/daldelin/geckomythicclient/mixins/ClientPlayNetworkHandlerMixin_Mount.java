package com.daldelin.geckomythicclient.mixins;

import com.daldelin.geckomythicclient.GeckoMythicClient;

import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_2684;
import net.minecraft.class_2726;
import net.minecraft.class_2739;
import net.minecraft.class_2743;
import net.minecraft.class_2777;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels server updates for the model the local player rides, and only when the mount manager
 * holds data for it. The server's values then never replace the client's for that entity.
 */
@Mixin(class_634.class)
public class ClientPlayNetworkHandlerMixin_Mount {

    @Shadow
    private class_310 field_3690;

    // Get the entity that acts as the player's model vehicle for mount tracking
    private class_1297 getActualVehicleModel() {
        // Returns null when there is no player or method_5765 is false. Every handler below treats
        // null as "block nothing". Off the client thread it is null too: the game then hands the
        // packet to the client thread, where the handler runs again and the check is made there.
        if (!field_3690.method_18854() || field_3690.field_1724 == null || !field_3690.field_1724.method_5765()) {
            return null;
        }

        class_1297 vehicle = field_3690.field_1724.method_5854();
        if (vehicle == null) return null;

        // SEAT_ ArmorStand: the model is whatever the seat itself is riding
        if (vehicle instanceof class_1531
            && vehicle.method_16914()
            && vehicle.method_5797().getString().startsWith("SEAT_")) {
            
            // A SEAT_ stand that rides nothing yields null, so no packet is blocked for the seat
            // or anything else.
            if (vehicle.method_5765()) {
                return vehicle.method_5854(); // Return the actual model
            }
            return null; // No model, no tracking
        }

        // All other cases: return the vehicle as-is
        return vehicle;
    }

    /**
     * Cancelling at HEAD skips the whole vanilla handler, so a blocked packet has no effect at all
     * on this client.
     */
    @Inject(method = "onEntityPosition", at = @At("HEAD"), cancellable = true)
    private void onEntityPosition(class_2777 packet, CallbackInfo ci) {
        class_1297 modelVehicle = getActualVehicleModel();
        if (modelVehicle == null) return;

        // Check if packet is for our model vehicle
        class_1297 packetEntity = field_3690.field_1687.method_8469(packet.method_11916());

        // Both checks are required: a ridden entity without mount data still gets every server
        // packet.
        if (packetEntity != null && packetEntity.equals(modelVehicle)) {
            // Block position packets for the model (whether riding it directly or via a seat)
            if (GeckoMythicClient.getInstance().getMountManager().hasMountData(modelVehicle.method_5667())) {
                GeckoMythicClient.getLogger().debug("Blocked server position packet for our mount (driver or passenger)");
                ci.cancel();
            }
        }
    }

    @Inject(method = "onEntityVelocityUpdate", at = @At("HEAD"), cancellable = true)
    private void onEntityVelocityUpdate(class_2743 packet, CallbackInfo ci) {
        class_1297 modelVehicle = getActualVehicleModel();
        if (modelVehicle == null) return;

        // Check if packet is for our model vehicle
        class_1297 packetEntity = field_3690.field_1687.method_8469(packet.method_11818());

        if (packetEntity != null && packetEntity.equals(modelVehicle)) {
            // Block velocity packets for the model
            if (GeckoMythicClient.getInstance().getMountManager().hasMountData(modelVehicle.method_5667())) {
                GeckoMythicClient.getLogger().debug("Blocked server velocity packet for our mount (driver or passenger)");
                ci.cancel();
            }
        }
    }

    /**
     * Unlike the position and velocity handlers, this one and the head-yaw one compare by identity
     * and log nothing.
     */
    @Inject(method = "onEntity", at = @At("HEAD"), cancellable = true)
    private void onEntity(class_2684 packet, CallbackInfo ci) {
        class_1297 modelVehicle = getActualVehicleModel();
        if (modelVehicle == null) return;

        // Check if packet affects our model vehicle
        class_1297 entity = packet.method_11645(field_3690.field_1687);

        if (entity == modelVehicle) {
            // Block entity update packets for the model
            if (GeckoMythicClient.getInstance().getMountManager().hasMountData(modelVehicle.method_5667())) {
                ci.cancel();
            }
        }
    }

    @Inject(method = "onEntitySetHeadYaw", at = @At("HEAD"), cancellable = true)
    private void onEntitySetHeadYaw(class_2726 packet, CallbackInfo ci) {
        class_1297 modelVehicle = getActualVehicleModel();
        if (modelVehicle == null) return;

        // Check if packet affects our model vehicle
        class_1297 entity = packet.method_11786(field_3690.field_1687);

        if (entity == modelVehicle) {
            // Block head yaw packets for the model
            if (GeckoMythicClient.getInstance().getMountManager().hasMountData(modelVehicle.method_5667())) {
                ci.cancel();
            }
        }
    }

    /**
     * The whole packet is dropped, so none of its entries reach the model while mount data exists
     * for it.
     */
    @Inject(method = "onEntityTrackerUpdate", at = @At("HEAD"), cancellable = true)
    private void onEntityTrackerUpdate(class_2739 packet, CallbackInfo ci) {
        class_1297 modelVehicle = getActualVehicleModel();
        if (modelVehicle == null) return;

        // Block tracker updates for our model vehicle
        class_1297 packetEntity = field_3690.field_1687.method_8469(packet.comp_1127());
        if (packetEntity != null && packetEntity.equals(modelVehicle)) {
            if (GeckoMythicClient.getInstance().getMountManager().hasMountData(modelVehicle.method_5667())) {
                GeckoMythicClient.getLogger().debug("Blocked server tracker update packet for our mount (driver or passenger)");
                ci.cancel();
            }
        }
    }
}
