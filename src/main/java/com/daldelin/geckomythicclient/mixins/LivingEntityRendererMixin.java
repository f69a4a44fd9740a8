/*
 * Takes over drawing of living entities that have custom model data, and leaves all others to the
 * normal renderer. At the start of each render call it checks the registry by entity UUID. If
 * model data exists, it draws through GeckoEntityRenderer with a registry wrapper and cancels the
 * normal draw. It records the matrix stack depth before and after, pops any extra pushes, and logs
 * errors instead of throwing them.
 */
package com.daldelin.geckomythicclient.mixins;

import com.daldelin.geckomythicclient.GeckoMythicClient;
import com.daldelin.geckomythicclient.client.GeckoEntityModelRegistry;
import com.daldelin.geckomythicclient.client.GeckoEntityWrapper;
import com.daldelin.geckomythicclient.renderer.GeckoEntityRenderer;

import java.lang.reflect.Field;
import java.util.Deque;
import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_922.class)
public abstract class LivingEntityRendererMixin extends class_897<class_1309> {

    /**
     * Needed only so the class compiles as a subclass of class_897.
     */
    protected LivingEntityRendererMixin(class_5617.class_5618 ctx) {
        super(ctx);
    }

    /**
     * Injected at HEAD as cancellable, so cancelling skips the whole normal render body.
     */
    @Inject(method = "render(Lnet/minecraft/entity/LivingEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V", at = @At("HEAD"), cancellable = true)
    private void onRender(class_1309 entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo ci) {
        // Measured before the try so the finally block can compare it. If reflection fails, both
        // readings are 0 and no correction happens.
        int stackSizeBefore = matrices.method_23760() != null ? getStackDepth(matrices) : 0;
        
        try {
            UUID entityUUID = entity.method_5667();

            // Use the registry to check if model data exists
            GeckoEntityModelRegistry registry = 
                GeckoMythicClient.getInstance().getModelRegistry();

            // Entities without model data fall through, and the normal renderer draws them.
            if (registry.hasModelData(entityUUID)) {

                // Get or create the wrapper
                GeckoEntityWrapper wrapper = 
                    registry.getOrCreateWrapper(entity);

                if (wrapper != null) {
                    // Render the custom Gecko model using our dedicated renderer
                    GeckoEntityRenderer.render(wrapper, entity, yaw, tickDelta, matrices, vertexConsumers, light);
                    // Cancellation happens only after a successful custom render. If the render
                    // throws, the catch logs it and the normal renderer still draws the entity.
                    ci.cancel();
                } else {
                    // Nothing is cancelled here, so the normal renderer draws the entity.
                    GeckoMythicClient.LOGGER.warn("Wrapper is null for entity {} despite hasModelData=true", entityUUID);
                }
            }
        } catch (Exception e) {
            GeckoMythicClient.LOGGER.error("Error in entity render mixin", e);
        } finally {
            // Ensure matrix stack is balanced by checking stack size
            try {
                int stackSizeAfter = matrices.method_23760() != null ? getStackDepth(matrices) : 0;
                // For example, a depth of 3 before and 5 after gives 2, so two entries are popped.
                int difference = stackSizeAfter - stackSizeBefore;
                
                if (difference > 0) {
                    // Too many pushes, need to pop
                    GeckoMythicClient.LOGGER.error("Matrix stack not balanced! {} extra push(es) detected for entity {}", difference, entity.method_5667());
                    for (int i = 0; i < difference; i++) {
                        // Each call removes one entry, bringing the depth back to its starting
                        // value.
                        matrices.method_22909();
                    }
                } else if (difference < 0) {
                    // Too many pops (already popped too much)
                    GeckoMythicClient.LOGGER.error("Matrix stack not balanced! {} extra pop(s) detected for entity {}", Math.abs(difference), entity.method_5667());
                }
            } catch (Exception e) {
                GeckoMythicClient.LOGGER.error("Failed to restore matrix stack", e);
            }
        }
    }
    
    /**
     * Helper method to get the depth of the matrix stack.
     * Uses reflection to access the internal stack of the matrix stack.
     */
    private int getStackDepth(class_4587 matrices) {
        try {
            // The field is looked up by its intermediary name, and the stack's depth is the size
            // of that deque.
            Field stackField = class_4587.class.getDeclaredField("field_20898");
            stackField.setAccessible(true);
            Deque<?> stack = (Deque<?>) stackField.get(matrices);
            return stack.size();
        } catch (Exception e) {
            // If reflection fails, report a depth of 0
            return 0;
        }
    }
}
