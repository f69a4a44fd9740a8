/*
 * Draws a living entity through GeckoLib by animating one placeholder wrapper that the renderer
 * owns, instead of the per-entity wrapper. setCurrentWrapper copies a wrapper's entity, animation
 * mappings, idle and walk overrides and shared controller state into the placeholder by
 * reflection. method_3936 then renders and copies the shared state back into that same wrapper. So
 * setCurrentWrapper should run for an entity just before it is rendered. The shadow radius is
 * worked out once, in the constructor, from the model's hitbox cubes.
 */
package com.daldelin.geckomythicclient.renderer;

import com.daldelin.geckomythicclient.GeckoMythicClient;
import com.daldelin.geckomythicclient.client.GeckoEntityWrapper;
import com.daldelin.geckomythicclient.hitbox.HitboxData;
import com.daldelin.geckomythicclient.hitbox.HitboxParser;

import java.lang.reflect.Field;
import java.util.HashMap;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoReplacedEntityRenderer;

/**
 * Renderer for GeckoLib-replaced entities, with a shadow radius taken from the model's hitboxes
 */
public class ReplacedEntityRenderer extends GeoReplacedEntityRenderer<class_1309, GeckoEntityWrapper> {
    private final String modelNamespace;
    private final String modelName;
    /**
     * Written by setCurrentWrapper and read after each render to pick where state flows back. It
     * is never cleared, so a render with no new setCurrentWrapper syncs into the previous wrapper.
     */
    private volatile GeckoEntityWrapper currentWrapper;
    /**
     * Kept when the parser returns null or the model has no hitboxes.
     */
    private float customShadowRadius = 0.5f;

    // Reflection fields for wrapper synchronization
    private static Field wrappedEntityField;
    /**
     * These static lookups are shared by every renderer instance and resolved at most once.
     */
    private static Field animationsField;
    /**
     * The state the shared controller both reads and changes: the triggered animation's name, loop
     * flag, duration and pass count, the walking flag, and the mount branch's last sampled position
     * and its age.
     */
    private static Field[] sharedStateFields;
    /**
     * The idle and walk overrides are copied only into the placeholder and never back.
     */
    private static Field customIdleField;
    private static Field customWalkField;
    /**
     * Set only after all lookups succeed. Volatile so that the unsynchronized checks see the
     * fields once they are assigned.
     */
    private static volatile boolean fieldsInitialized = false;

    public ReplacedEntityRenderer(class_5617.class_5618 renderManager, String modelNamespace, String modelName) {
        // The placeholder starts with a null entity and an empty mapping. GeckoLib animates this
        // one instance for every entity this renderer draws.
        super(renderManager, new GeckoEntityGeoModel(modelNamespace, modelName),
                new GeckoEntityWrapper(null, modelNamespace, modelName, new HashMap<>()));
        this.modelNamespace = modelNamespace;
        this.modelName = modelName;

        // Parse hitbox data for shadow radius
        HitboxData hitboxData = HitboxParser.parseHitboxes(modelNamespace, modelName);
        if (hitboxData != null && hitboxData.hasHitboxes()) {
            float maxWidth = 0f;
            for (HitboxData.HitboxCube cube : hitboxData.getCubes()) {
                // Only the x and z extents count, and abs lets negative sizes count the same as
                // positive ones. A cube sized 1.2 by 2 by -0.8 gives 1.2.
                float width = (float) Math.max(Math.abs(cube.size.field_1352), Math.abs(cube.size.field_1350));
                maxWidth = Math.max(maxWidth, width);
            }
            // The widest cube gives the radius. A widest width of 1.2 makes a radius of 0.6.
            customShadowRadius = maxWidth / 2.0f;
            GeckoMythicClient.LOGGER.info("Shadow radius for {}: {}", modelName, customShadowRadius);
        }
    }

    /**
     * This locks on the class, so concurrent first calls resolve the fields only once. If any
     * lookup fails, the flag stays false and the next setCurrentWrapper tries again.
     */
    private static synchronized void initializeFields() {
        if (fieldsInitialized) return;

        try {
            wrappedEntityField = GeckoEntityWrapper.class.getDeclaredField("wrappedEntity");
            wrappedEntityField.setAccessible(true);

            animationsField = GeckoEntityWrapper.class.getDeclaredField("animationMappings");
            animationsField.setAccessible(true);

            customIdleField = GeckoEntityWrapper.class.getDeclaredField("customIdleAnimation");
            customIdleField.setAccessible(true);

            customWalkField = GeckoEntityWrapper.class.getDeclaredField("customWalkAnimation");
            customWalkField.setAccessible(true);

            sharedStateFields = new Field[] {
                    GeckoEntityWrapper.class.getDeclaredField("triggeredAnimation"),
                    GeckoEntityWrapper.class.getDeclaredField("triggeredLoop"),
                    GeckoEntityWrapper.class.getDeclaredField("triggeredDuration"),
                    GeckoEntityWrapper.class.getDeclaredField("triggeredTicks"),
                    GeckoEntityWrapper.class.getDeclaredField("isCurrentlyWalking"),
                    GeckoEntityWrapper.class.getDeclaredField("lastPosition"),
                    GeckoEntityWrapper.class.getDeclaredField("lastPositionCheckAge")
            };
            for (Field field : sharedStateFields) {
                field.setAccessible(true);
            }

            fieldsInitialized = true;
        } catch (Exception e) {
            GeckoMythicClient.LOGGER.error("Failed to initialize reflection fields", e);
        }
    }

    public synchronized void setCurrentWrapper(GeckoEntityWrapper wrapper) {
        this.currentWrapper = wrapper;
        if (wrapper != null) {
            try {
                // This check runs without a lock so that calls after a successful start skip the
                // lock.
                if (!fieldsInitialized) {
                    initializeFields();
                }

                // This is checked again because initializeFields can fail, and the fields would
                // then be unusable.
                if (fieldsInitialized) {
                    // This is the placeholder wrapper given to the constructor, not the wrapper
                    // passed in.
                    GeckoEntityWrapper dummyWrapper = super.getAnimatable();
                    wrappedEntityField.set(dummyWrapper, wrapper.getWrappedEntity());
                    // The mapping object is assigned as returned by the getter.
                    animationsField.set(dummyWrapper, wrapper.getAnimationMappings());
                    for (Field field : sharedStateFields) {
                        // Each shared field takes the per-entity wrapper's current value, so the
                        // controller continues from where this entity left off.
                        field.set(dummyWrapper, field.get(wrapper));
                    }
                    customIdleField.set(dummyWrapper, customIdleField.get(wrapper));
                    customWalkField.set(dummyWrapper, customWalkField.get(wrapper));
                }
            } catch (Exception e) {
                GeckoMythicClient.LOGGER.error("Failed to update dummy wrapper", e);
            }
        }
    }

    /**
     * The walking flag, the mount's position sample and the triggered animation's state flow back,
     * so an animation the shared controller ended, or counted a pass of, stays so for the wrapper.
     */
    public synchronized void syncStateFromDummy(GeckoEntityWrapper wrapper) {
        // With the lookups unresolved there are no fields to copy, so the wrapper keeps its own
        // state.
        if (wrapper == null || !fieldsInitialized) return;

        try {
            GeckoEntityWrapper dummyWrapper = super.getAnimatable();
            for (Field field : sharedStateFields) {
                field.set(wrapper, field.get(dummyWrapper));
            }
        } catch (Exception e) {
            GeckoMythicClient.LOGGER.error("Failed to sync state from dummy", e);
        }
    }

    @Override
    public void method_3936(class_1309 entity, float entityYaw, float partialTick,
                           class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        // Tell the model which entity is being rendered
        GeckoEntityGeoModel.setCurrentEntity(entity);

        try {
            this.field_4673 = customShadowRadius; // Set shadow radius

            // Sneaking offset for players
            if (entity instanceof class_1657 && entity.method_5715()) {
                // The push and pop are paired. The finally block pops the stack even if rendering
                // throws, which keeps the caller's pose stack balanced.
                poseStack.method_22903();
                // Sneaking players are shifted 0.125 blocks up.
                poseStack.method_22904(0.0, 0.125, 0.0);
                try {
                    renderSafely(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
                } finally {
                    poseStack.method_22909();
                }
            } else {
                renderSafely(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            }

            // Sync state back to wrapper
            if (currentWrapper != null) {
                // Without this step the ended animations, counted passes and walking flag that the
                // controller set would stay only on the placeholder.
                syncStateFromDummy(currentWrapper);
            }
        } finally {
            // Clearing in a finally block keeps a stale entity from being seen by the model's next
            // use, even when rendering fails.
            GeckoEntityGeoModel.clearCurrentEntity();
        }
    }

    private void renderSafely(class_1309 entity, float entityYaw, float partialTick,
                              class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        try {
            // On an exception nothing more is drawn for this entity. The sync back in method_3936
            // still runs.
            super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        } catch (Exception e) {
            // Log and skip rendering instead of letting the exception propagate
            GeckoMythicClient.LOGGER.error("Failed to render model {}:{} - resources may be missing",
                modelNamespace, modelName, e);
        }
    }
}
