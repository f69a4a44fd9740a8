package com.daldelin.geckomythicclient.mixins;

import com.daldelin.geckomythicclient.GeckoMythicClient;

import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin for player-specific mount functionality.
 * Dismount functionality lives in ClientPlayerEntityMixin_Dismount.
 */
@Mixin(class_746.class)
public class ClientPlayerEntityMixin_Mount {

    /**
     * When riding an ArmorStand with SEAT_ name, reset the player's fall distance.
     */
    @Inject(method = "tickMovement", at = @At("HEAD"))
    private void optimizeSeatMovement(CallbackInfo ci) {
        class_746 player = (class_746) (Object) this;

        // Both checks matter: method_5765 alone is not trusted to mean method_5854 is non-null.
        if (!player.method_5765()) {
            return;
        }

        class_1297 vehicle = player.method_5854();
        if (vehicle == null) {
            return;
        }

        // Check if sitting on a SEAT_ ArmorStand
        if (vehicle instanceof class_1531 armorStand) {
            // The name is checked for null here, unlike the check in the network handler mixin.
            if (armorStand.method_16914() && armorStand.method_5797() != null) {
                if (armorStand.method_5797().getString().startsWith("SEAT_")) {
                    // Reset fall distance while seated
                    player.field_6017 = 0;

                    player.method_5875(false);

                    // tickMovement runs every tick, so this logs once per tick while seated.
                    GeckoMythicClient.LOGGER.debug("Optimized seat movement for player on ArmorStand");
                }
            }
        }
    }

    /**
     * Before movement packets are sent, eases the player's yaw toward the mount's yaw
     * when they differ by more than 5 degrees.
     */
    @Inject(method = "sendMovementPackets", at = @At("HEAD"))
    private void syncYawWithMount(CallbackInfo ci) {
        class_746 player = (class_746) (Object) this;

        // Don't sync if controlling a free camera
        class_310 client = class_310.method_1551();
        class_1297 cameraEntity = client.method_1560();
        // Matches only the simple class name, so any class named FreeCamera, from any package,
        // turns the sync off.
        if (cameraEntity != null && "FreeCamera".equals(cameraEntity.getClass().getSimpleName())) {
            return; // Don't override free camera movement
        }

        if (!player.method_5765()) {
            return; // Not riding anything
        }

        class_1297 vehicle = player.method_5854();
        if (vehicle == null) {
            return;
        }

        // Seats are left alone
        if (vehicle instanceof class_1531) {
            return;
        }

        // Only sync mount vehicles
        if (!GeckoMythicClient.getInstance().getMountManager().hasMountData(vehicle.method_5667())) {
            return;
        }

        float vehicleYaw = vehicle.method_36454();
        float playerYaw = player.method_36454();

        // The gap is wrapped into -180..180, so the yaw eases the short way round.
        float yawDiff = (vehicleYaw - playerYaw) % 360.0f;
        if (yawDiff > 180) yawDiff -= 360;
        if (yawDiff < -180) yawDiff += 360;

        // Example: player 0, vehicle 20 gives 6. The next call gives 6 + 14 * 0.3 = 10.2. Easing
        // stops once the gap is 5 degrees or less.
        if (Math.abs(yawDiff) > 5.0f) {
            // Move the player's yaw 30% of the way toward the vehicle's yaw
            float newYaw = playerYaw + yawDiff * 0.3f;
            player.method_36456(newYaw);
            // Written along with the setter so both hold the eased yaw.
            player.field_5982 = newYaw;
        }
    }
}
