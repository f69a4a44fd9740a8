/*
 * Replaces the normal player render with a GeckoLib render for any player whose UUID the model
 * registry reports as having model data. The hook runs at the head of the player render method and
 * records the matrix stack depth before doing anything. A finally block compares the depth again
 * and pops any surplus pushes, so later rendering starts from the depth it expects. Any exception
 * is logged and the vanilla render runs as usual.
 */
package com.daldelin.geckomythicclient.mixins;

import com.daldelin.geckomythicclient.GeckoMythicClient;
import com.daldelin.geckomythicclient.client.GeckoEntityModelRegistry;
import com.daldelin.geckomythicclient.client.GeckoEntityWrapper;
import com.daldelin.geckomythicclient.renderer.GeckoEntityRenderer;

import java.lang.reflect.Field;
import java.util.Deque;
import java.util.UUID;

import net.minecraft.class_1007;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class PlayerEntityRendererMixin extends class_922<class_742, class_591<class_742>> {
    
    public PlayerEntityRendererMixin(class_5617.class_5618 ctx, class_591<class_742> model, float shadowRadius) {
        super(ctx, model, shadowRadius);
    }

    /**
     * cancellable = true is what lets ci.cancel() stop the vanilla render; without it Mixin
     * rejects the cancel call.
     */
    @Inject(method = "render(Lnet/minecraft/client/network/AbstractClientPlayerEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
            at = @At("HEAD"),
            cancellable = true)
    private void onRender(class_742 player, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo ci) {
        // Store current matrix stack depth for safety
        int stackSizeBefore = matrices.method_23760() != null ? getStackDepth(matrices) : 0;
        
        try {
            UUID playerUUID = player.method_5667();
            // If getInstance or the registry lookup throws, the catch below logs it and the
            // vanilla render still runs.
            GeckoEntityModelRegistry registry = GeckoMythicClient.getInstance().getModelRegistry();
            
            // Check if this player has model/animation data set
            if (registry.hasModelData(playerUUID)) {
                // Get or create wrapper for this player
                GeckoEntityWrapper wrapper = registry.getOrCreateWrapper(player);
                
                // ci.cancel() is reached only after GeckoEntityRenderer.render returns normally.
                // If that render throws, the player is still drawn by vanilla code.
                if (wrapper != null) {
                    // Use our GeckoLib renderer to render the player
                    GeckoEntityRenderer.render(wrapper, player, yaw, tickDelta, matrices, vertexConsumers, light);
                    
                    // Cancel the vanilla player render
                    ci.cancel();
                } else {
                    GeckoMythicClient.LOGGER.warn("Wrapper is null for player {} despite hasModelData=true", playerUUID);
                }
            }
        } catch (Exception e) {
            GeckoMythicClient.LOGGER.error("Error in player render mixin", e);
            // Don't cancel the render, let vanilla render handle it
        } finally {
            // Ensure matrix stack is balanced
            try {
                // The depth is measured the same way as before the try, so both readings are
                // comparable whichever branch ran.
                int stackSizeAfter = matrices.method_23760() != null ? getStackDepth(matrices) : 0;
                int difference = stackSizeAfter - stackSizeBefore;
                
                // Example: a depth of 3 before and 5 after gives a difference of 2. The loop then
                // pops twice and returns the stack to 3.
                if (difference > 0) {
                    // Extra pushes - pop them
                    GeckoMythicClient.LOGGER.error("Matrix stack not balanced! {} extra push(es) detected for player {}", 
                                                  difference, player.method_5667());
                    for (int i = 0; i < difference; i++) {
                        matrices.method_22909();
                    }
                } else if (difference < 0) {
                    // Extra pops can't be undone, only log them
                    GeckoMythicClient.LOGGER.error("Matrix stack not balanced! {} extra pop(s) detected for player {}", 
                                                  Math.abs(difference), player.method_5667());
                }
            } catch (Exception e) {
                GeckoMythicClient.LOGGER.error("Failed to restore matrix stack", e);
            }
        }
    }
    
    /**
     * Get current stack depth using reflection
     */
    private int getStackDepth(class_4587 matrices) {
        try {
            // Access the private stack field in MatrixStack
            Field stackField = class_4587.class.getDeclaredField("field_20898");
            // The field is private, so it must be made accessible before get. This is repeated on
            // every call because the Field object is not cached.
            stackField.setAccessible(true);
            
            Deque<?> stack = (Deque<?>) stackField.get(matrices);
            return stack.size();
        } catch (Exception e) {
            // When both readings fail, both are 0 and the difference is 0, so the finally block
            // pops nothing.
            return 0; // If we can't get the depth, assume balanced
        }
    }
}
