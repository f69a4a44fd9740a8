package com.daldelin.geckomythicclient.renderer;

import com.daldelin.geckomythicclient.GeckoMythicClient;
import com.daldelin.geckomythicclient.client.GeckoEntityWrapper;
import com.daldelin.geckomythicclient.emotecraft.EmoteCraftBridge;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * One instance per namespace and model name; all three resource paths are derived from those two
 * strings.
 */
public class GeckoEntityGeoModel extends GeoModel<GeckoEntityWrapper> {
    
    private final String modelNamespace;
    private final String modelName;
    /**
     * Per instance, so the warning prints once per model, not once per entity.
     */
    private boolean missingEntityLogged = false; // Flag to log the missing entity once
    
    // ThreadLocal to pass entity from renderer to setCustomAnimations,
    // used when the wrapper has no entity
    private static final ThreadLocal<class_1309> currentRenderingEntity = new ThreadLocal<>();
    
    // For head rotation: track previous values for smoothing
    /**
     * Yaw and pitch, kept per entity id, since one model instance serves every entity wearing it.
     */
    private final Map<Integer, float[]> previousHeadRotations = new HashMap<>();

    // === обычный конструктор ===
    public GeckoEntityGeoModel(String modelNamespace, String modelName) {
        this.modelNamespace = modelNamespace;
        this.modelName = modelName;
    }

    /**
     * Sets the entity being rendered for the current thread.
     * This must be called before rendering starts.
     */
    public static void setCurrentEntity(class_1309 entity) {
        // Pair with clearCurrentEntity after rendering; otherwise a later render on this thread
        // with no wrapped entity picks up this stale one.
        currentRenderingEntity.set(entity);
    }
    
    /**
     * Clears the entity being rendered for the current thread.
     * This should be called after rendering completes.
     */
    public static void clearCurrentEntity() {
        currentRenderingEntity.remove();
    }

    @Override
    public class_2960 getModelResource(GeckoEntityWrapper animatable) {
        // Example: namespace "simplemodels", model "sk280" gives geo/entity/sk280.geo.json in that
        // namespace.
        return new class_2960(modelNamespace, "geo/entity/" + modelName + ".geo.json");
    }

    @Override
    public class_2960 getTextureResource(GeckoEntityWrapper animatable) {
        return new class_2960(modelNamespace, "textures/entity/" + modelName + ".png");
    }

    @Override
    public class_2960 getAnimationResource(GeckoEntityWrapper animatable) {
        return new class_2960(modelNamespace, "animations/entity/" + modelName + ".animation.json");
    }

    @Override
    public void setCustomAnimations(GeckoEntityWrapper animatable, long instanceId, AnimationState<GeckoEntityWrapper> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        
        class_1309 entity = animatable.getWrappedEntity();
        
        // If entity is null from animatable, try to get it from ThreadLocal
        if (entity == null) {
            entity = currentRenderingEntity.get();
            if (entity == null) {
                if (!missingEntityLogged) {
                    missingEntityLogged = true;
                    GeckoMythicClient.LOGGER.warn("setCustomAnimations: entity is NULL even from ThreadLocal!");
                }
                return;
            }
        }
        
        // Build bone map for all bones that exist in the model
        Map<String, CoreGeoBone> boneMap = new HashMap<>();
        // Rebuilt every frame; the lower-casing also hides names like "HitBox_arm".
        for (CoreGeoBone bone : this.getAnimationProcessor().getRegisteredBones()) {
            boneMap.put(bone.getName(), bone);
            
            // Hide hitbox bones from rendering
            if (bone.getName().toLowerCase().startsWith("hitbox")) {
                bone.setHidden(true);
            }
        }
        
        // Apply EmoteCraft animations for players
        if (entity instanceof class_1657 player) {
            try {
                // Use partial ticks for smooth interpolation
                float tickDelta = (animationState != null) ? animationState.getPartialTick() : 0.0f;
                // Runs before the head code below, so the head rotation set there overrides any
                // emote pose on that bone.
                EmoteCraftBridge.applyEmoteCraftAnimations(
                    player,
                    boneMap,
                    tickDelta
                );
            } catch (Exception e) {
                GeckoMythicClient.LOGGER.error(
                    "Failed to apply EmoteCraft animations for player " + player.method_5477().getString(), e);
            }
        }
        
        // Apply head rotation - smooth and hide head in first person for first-person players
        CoreGeoBone head = this.getAnimationProcessor().getBone("bipedHead");
        // First match wins: "bipedHead", then "head", then "Head".
        if (head == null) {
            head = this.getAnimationProcessor().getBone("head");
        }
        if (head == null) {
            head = this.getAnimationProcessor().getBone("Head");
        }
        if (head != null) {
            // Check if this entity is the client player
            class_310 client = class_310.method_1551();
            // Compared by UUID, so another object for the same player still counts.
            boolean isClientPlayer = (entity instanceof class_1657) && 
                                    (client.field_1724 != null) &&
                                    (entity.method_5667().equals(client.field_1724.method_5667()));
            
            if (isClientPlayer) {
                // For the client player, check if camera is very close to head
                class_243 cameraPos = client.field_1773.method_19418().method_19326();
                // Raised from the entity position by the difference of the two heights, so
                // distance is measured near the head rather than the feet.
                class_243 playerPos = entity.method_19538().method_1031(0, entity.method_23320() - entity.method_23318(), 0);
                double cameraDistance = cameraPos.method_1022(playerPos);
                
                // If camera is very close (< 0.5 blocks), hide head
                if (cameraDistance < 0.5) {
                    head.setHidden(true);
                    // Returns before rotation, leaving the smoothing state unchanged while the
                    // head is hidden.
                    return;
                } else {
                    head.setHidden(false);
                }
            } else {
                head.setHidden(false);
            }
            
            // Head yaw relative to body yaw in degrees; a value of 350 normalizes to -10 below.
            float netHeadYaw = entity.field_6241 - entity.field_6283;
            float headPitch = entity.method_36455();
            
            // Normalize yaw to (-180, 180)
            while (netHeadYaw > 180.0f) netHeadYaw -= 360.0f;
            while (netHeadYaw < -180.0f) netHeadYaw += 360.0f;
            
            // Clamp rotation angles to prevent unnatural positions
            netHeadYaw = class_3532.method_15363(netHeadYaw, -75.0f, 75.0f);
            headPitch = class_3532.method_15363(headPitch, -45.0f, 45.0f);
            
            // Apply smoothing
            float smoothingFactor = 0.25f;
            // Each frame covers a quarter of the remaining gap: from 0 toward 40 gives 10, then
            // 17.5.
            float[] previous = previousHeadRotations.computeIfAbsent(entity.method_5628(), id -> new float[2]);
            float smoothedYaw = class_3532.method_16439(smoothingFactor, previous[0], netHeadYaw);
            float smoothedPitch = class_3532.method_16439(smoothingFactor, previous[1], headPitch);
            
            // Store for next frame
            previous[0] = smoothedYaw;
            previous[1] = smoothedPitch;
            
            // Degrees to radians with the sign flipped; 90 degrees gives about -1.5708.
            head.setRotY(-smoothedYaw * ((float) Math.PI / 180f));
            head.setRotX(-smoothedPitch * ((float) Math.PI / 180f));
        }
    }
}
