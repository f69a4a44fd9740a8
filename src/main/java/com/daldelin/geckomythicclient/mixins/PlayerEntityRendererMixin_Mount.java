package com.daldelin.geckomythicclient.mixins;

import com.daldelin.geckomythicclient.GeckoMythicClient;
import com.daldelin.geckomythicclient.mount.MountBoneData;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1007;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Offsets a riding player to the mount's driver bone before the player is rendered
 */
@Mixin(class_1007.class)
public class PlayerEntityRendererMixin_Mount {
    
    /**
     * Injected just before the parent render call, so a translation made here moves everything
     * that call draws for this player. The translation is not undone in this method.
     */
    @Inject(method = "render(Lnet/minecraft/client/network/AbstractClientPlayerEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
            at = @At(value = "INVOKE", 
                     target = "Lnet/minecraft/client/render/entity/LivingEntityRenderer;render(Lnet/minecraft/entity/LivingEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
                     shift = At.Shift.BEFORE))
    private void onRenderPlayer(class_742 player, float yaw, float tickDelta, 
                               class_4587 matrices, class_4597 vertexConsumers, 
                               int light, CallbackInfo ci) {
        // Only process if player has a vehicle
        if (!player.method_5765()) {
            return;
        }
        
        // Get the vehicle entity
        class_1297 vehicle = player.method_5854();
        if (vehicle == null) {
            return;
        }
        
        // Check if the vehicle is an armor stand (mount seat)
        if (vehicle instanceof class_1531 armorStand) {
            
            // If it's a seat, find the actual mount
            if (armorStand.method_16914() && armorStand.method_5797() != null) {
                // Only stands whose method_5797 text starts with "SEAT_" count as seats; other
                // armor stands get no offset.
                if (armorStand.method_5797().getString().startsWith("SEAT_")) {
                    // Get the mount this seat is attached to
                    class_1297 mainVehicle = armorStand.method_5854();
                    // A seat that is not itself riding anything gets no offset.
                    if (mainVehicle == null) {
                        return;
                    }
                    
                    UUID mainVehicleUUID = mainVehicle.method_5667();
                    
                    // Get mount data from manager
                    Optional<MountBoneData> mountDataOpt = GeckoMythicClient.getInstance()
                        .getMountManager().getMountData(mainVehicleUUID);
                    
                    // On the seat path the mount data is only checked for presence; the offset is
                    // a fixed 0.25 down and does not depend on any bone.
                    if (mountDataOpt.isPresent()) {
                        // Apply a downward offset for seat
                        matrices.method_22904(0, -0.25, 0);
                    }
                }
            }
        }
        // If it's a mount, apply transformations
        else {
            // Vehicles that are not armor stands are looked up directly by their own UUID.
            UUID vehicleUUID = vehicle.method_5667();
            
            // Get mount data from manager
            Optional<MountBoneData> mountDataOpt = GeckoMythicClient.getInstance()
                .getMountManager().getMountData(vehicleUUID);
            
            if (!mountDataOpt.isPresent()) {
                return;
            }
            
            MountBoneData mountData = mountDataOpt.get();
        
            // Only the driver (first passenger) is offset to the driver bone
            int passengerIndex = vehicle.method_5685().indexOf(player);
            // indexOf gives -1 when the player is not in the list, which also returns here; only
            // the passenger at index 0 is moved.
            if (passengerIndex != 0) {
                // Not the driver
                return;
            }
            
            Optional<class_243> driverOffset = mountData.getDriverBonePosition();
            if (!driverOffset.isPresent()) {
                // No driver bone data
                return;
            }
            
            class_243 boneOffset = driverOffset.get();
            
            boolean useSimpleOffset = false; // Toggle to test different methods
        
            if (useSimpleOffset) {
                // Method 1: Direct bone offset - simplest
                matrices.method_22904(
                    boneOffset.field_1352,
                    boneOffset.field_1351 - 0.5,
                    boneOffset.field_1350
                );
                
                if (player.field_6012 % 20 == 0) {
                    GeckoMythicClient.LOGGER.info("SIMPLE Mount bone: offset=({},{},{})", 
                        boneOffset.field_1352, boneOffset.field_1351 - 0.5, boneOffset.field_1350);
                }
            } else {
                // Method 2: Smooth rotation with vehicle interpolation
                // Apply the same rotation as the vehicle to maintain position
                
                // Get smooth interpolated vehicle rotation
                float vehicleYaw;
                if (vehicle instanceof class_1309) {
                    class_1309 living = (class_1309) vehicle;
                    // Interpolate between previous and current body yaw for smooth rotation
                    float prevBodyYaw = living.field_6220;
                    float currentBodyYaw = living.field_6283;
                    // The difference is wrapped into -180..180 so interpolation takes the short
                    // way round. Example: prev 170 and current -170 give -340, wrapped to 20; at
                    // tickDelta 0.5 the yaw is 180.
                    float yawDiff = currentBodyYaw - prevBodyYaw;
                    
                    // Handle yaw wrapping
                    while (yawDiff > 180) yawDiff -= 360;
                    while (yawDiff < -180) yawDiff += 360;
                    
                    vehicleYaw = prevBodyYaw + yawDiff * tickDelta;
                } else {
                    // Non-living vehicles use their own interpolated yaw instead.
                    vehicleYaw = vehicle.method_5705(tickDelta);
                }
                
                // Rotates the bone's x/z by the vehicle yaw; y is not rotated. Example: at yaw 90,
                // cos is 0 and sin is 1, so bone (1, y, 0) becomes (0, y - 0.5, 1).
                double yawRad = Math.toRadians(vehicleYaw);
                double cosYaw = Math.cos(yawRad);
                double sinYaw = Math.sin(yawRad);
                
                // Rotate bone offset by vehicle rotation for correct positioning
                double rotatedX = boneOffset.field_1352 * cosYaw - boneOffset.field_1350 * sinYaw;
                double rotatedZ = boneOffset.field_1352 * sinYaw + boneOffset.field_1350 * cosYaw;
                
                // Y offset: bone height lowered by half a block
                double playerYOffset = boneOffset.field_1351 - 0.5;
                
                // Apply the translation
                matrices.method_22904(rotatedX, playerYOffset, rotatedZ);
                
                // Logs only when the counter is a multiple of 40, to limit output.
                if (player.field_6012 % 40 == 0) {
                    GeckoMythicClient.LOGGER.debug("Smooth Mount: yaw={}, offset=({},{},{})", 
                        vehicleYaw, rotatedX, playerYOffset, rotatedZ);
                }
            }
        }
    }
}
