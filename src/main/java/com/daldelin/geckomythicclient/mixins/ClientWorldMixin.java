package com.daldelin.geckomythicclient.mixins;

import com.daldelin.geckomythicclient.GeckoMythicClient;
import com.daldelin.geckomythicclient.client.GeckoEntityWrapper;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to handle entities being (re-)added to the client world.
 * When that happens we re-request their model data so it stays in sync.
 */
@Mixin(class_638.class)
public class ClientWorldMixin {

    /**
     * Called when an entity is added to the client world.
     * We use this to request model data for the entity.
     */
    @Inject(method = "addEntity", at = @At("TAIL"))
    private void onEntityAdded(int id, class_1297 entity, CallbackInfo ci) {
        // Runs at TAIL, after the entity is added. Any exception is logged and swallowed, so the
        // add always completes.
        try {
            // Only care about living entities
            if (!(entity instanceof class_1309)) {
                return;
            }

            class_310 client = class_310.method_1551();
            if (client.field_1724 == null) {
                return;
            }

            // Skip local player
            if (entity.method_5667().equals(client.field_1724.method_5667())) {
                return;
            }

            GeckoMythicClient mod = GeckoMythicClient.getInstance();
            
            // Check if this entity has a wrapper registered already
            GeckoEntityWrapper existingWrapper = mod.getModelRegistry().getWrapper(entity.method_5667());
            
            if (existingWrapper != null) {
                // Entity re-added while a wrapper already exists
                // Stop any active triggered animation immediately
                existingWrapper.stopTriggeredAnimation();
                
                // Add delay before re-requesting to ensure state is cleared
                new Thread(() -> {
                    try {
                        // 150 ms for a re-added entity with a wrapper, 100 ms for one without.
                        Thread.sleep(150); // Give it a moment to clear
                        mod.requestModelForEntity(entity.method_5667());
                        GeckoMythicClient.LOGGER.debug("Re-requested model state for entity {} on reload", entity.method_5667());
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag; the request is then skipped.
                        Thread.currentThread().interrupt();
                    }
                }).start();
            } else {
                // No wrapper yet - do initial request
                boolean hasModel = mod.getModelRegistry().hasModelData(entity.method_5667());
                // An entity with model data but no wrapper gets no request here; the renderer
                // mixin creates its wrapper on first render.
                if (!hasModel) {
                    // Small delay to ensure entity is fully initialized
                    new Thread(() -> {
                        try {
                            Thread.sleep(100);
                            mod.requestModelForEntity(entity.method_5667());
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            GeckoMythicClient.LOGGER.error("Error in ClientWorldMixin.onEntityAdded", e);
        }
    }
}
