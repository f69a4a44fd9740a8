package com.daldelin.geckomythicclient.mixins;

import com.daldelin.geckomythicclient.GeckoMythicClient;
import com.daldelin.geckomythicclient.hitbox.HitboxManager;

import net.minecraft.class_1297;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public class GameRendererMixin {

    @Shadow
    @Final
    class_310 field_4015;

    /**
     * Runs at RETURN, after the vanilla target is chosen, so this can replace or clear it.
     */
    @Inject(method = "updateTargetedEntity", at = @At("RETURN"))
    private void onUpdateTargetedEntity(float tickDelta, CallbackInfo ci) {
        if (field_4015.field_1724 == null || field_4015.field_1687 == null) {
            return;
        }

        // Don't modify hit results if controlling a free camera
        class_1297 cameraEntity = field_4015.method_1560();
        if (cameraEntity != null && "FreeCamera".equals(cameraEntity.getClass().getSimpleName())) {
            return; // Don't override free camera's hit results
        }

        HitboxManager hitboxManager = GeckoMythicClient.getInstance().getHitboxManager();

        // Get camera position and direction
        class_243 cameraPos = field_4015.field_1724.method_5836(tickDelta);
        class_243 rotation = field_4015.field_1724.method_5828(tickDelta);

        // Same 3.0 fallback as the attack path, so both rays reach the same distance when
        // field_1761 is null.
        double distance = field_4015.field_1761 != null ? field_4015.field_1761.method_2904() : 3.0;
        class_243 raycastEnd = cameraPos.method_1019(rotation.method_1021(distance));

        // Check custom hitboxes
        class_3966 customHit = hitboxManager.rayTraceCustomHitboxes(cameraPos, raycastEnd, distance);

        if (customHit != null) {
            // Prioritize the custom hit if it's closer or if vanilla hit the same entity
            class_1297 customEntity = customHit.method_17782();
            
            // Get current hit result distance
            class_239 currentTarget = field_4015.field_1765;
            double currentDistance = Double.MAX_VALUE;
            
            if (currentTarget != null) {
                currentDistance = cameraPos.method_1022(currentTarget.method_17784());
            }
            
            double customDistance = cameraPos.method_1022(customHit.method_17784());
            
            // Use custom hit if:
            // 1. It's closer than current target
            // 2. Vanilla missed and custom hit something
            // 3. This is the same entity (ensure highlighting stays on custom hitbox)
            boolean shouldUseCustom = false;
            
            if (currentTarget == null) {
                // Vanilla missed, use custom
                shouldUseCustom = true;
            } else if (currentTarget.method_17783() == class_239.class_240.field_1331) {
                // The cast is valid only because the type check above matched field_1331.
                class_3966 vanillaEntityHit = (class_3966) currentTarget;
                if (vanillaEntityHit.method_17782().equals(customEntity)) {
                    // Same entity - prioritize custom hitbox box for highlighting
                    shouldUseCustom = true;
                } else {
                    // Different entities - use closest
                    shouldUseCustom = customDistance < currentDistance;
                }
            } else {
                // Vanilla hit something else, use entity if closer
                shouldUseCustom = customDistance < currentDistance;
            }
            
            // Both fields are replaced together, so the hit result and the targeted entity always
            // name the same entity.
            if (shouldUseCustom) {
                // Replace the hit result with our custom hit
                // This ensures highlighting matches the custom hitbox exactly
                field_4015.field_1765 = customHit;
                field_4015.field_1692 = customEntity;
            }
        }

        // A target with a custom hitbox may only be hit through that hitbox
        if (field_4015.field_1692 != null && hitboxManager.hasCustomHitbox(field_4015.field_1692.method_5667())) {
            // This also runs when customHit is null, so a vanilla hit on an entity with a custom
            // hitbox is dropped unless the custom ray hit that same entity.
            if (customHit == null || !customHit.method_17782().equals(field_4015.field_1692)) {
                // Custom raycast missed or hit something else:
                // clear the target to prevent unwanted hits
                 field_4015.field_1765 = null;
                 // Both are cleared, leaving nothing targeted rather than falling back to the
                 // vanilla result.
                 field_4015.field_1692 = null;
            }
        }
    }
}
