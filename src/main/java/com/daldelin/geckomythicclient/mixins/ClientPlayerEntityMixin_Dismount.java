package com.daldelin.geckomythicclient.mixins;

import com.daldelin.geckomythicclient.GeckoMythicClient;
import com.daldelin.geckomythicclient.client.GeckoEntityWrapper;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_746.class)
public class ClientPlayerEntityMixin_Dismount {

    /**
     * Runs at HEAD, before the vanilla dismount, so method_5854 still returns the mount being
     * left.
     */
    @Inject(method = "dismountVehicle", at = @At("HEAD"))
    private void onDismountVehicle(CallbackInfo ci) {
        class_746 player = (class_746) (Object) this;

        class_1297 vehicle = player.method_5854();

        // Reset rotation for mount vehicles
        if (vehicle instanceof class_1309 mount) {
            // Check if it's a mount (via server-authorized mount data)
            if (GeckoMythicClient.getInstance().getMountManager().hasMountData(mount.method_5667())) {
                // The same yaw goes into the setter and into each field below, so none of them
                // keeps an older value.
                float playerBodyYaw = player.method_36454();

                // Set the mount's rotation to match the player's yaw
                mount.method_36456(playerBodyYaw);
                mount.field_5982 = playerBodyYaw;
                mount.field_6283 = playerBodyYaw;
                mount.field_6220 = playerBodyYaw;
                mount.field_6241 = playerBodyYaw;
                mount.field_6259 = playerBodyYaw;
                mount.method_18800(0.0, 0.0, 0.0);
                mount.field_6037 = true;

                // Zero these to stop the walking animation immediately
                mount.field_6225 = 0.0f;
                mount.field_6211 = 0.0f;

                // Reset GeckoEntityWrapper interpolation for immediate sync (on dismount)
                GeckoEntityWrapper wrapper = GeckoMythicClient.getInstance()
                        .getModelRegistry()
                        .getWrapper(mount.method_5667());
                // Only an existing wrapper is reset; none is created here for a mount that has
                // none.
                if (wrapper != null) {
                    wrapper.reset();
                }
            }
        }
    }
}
