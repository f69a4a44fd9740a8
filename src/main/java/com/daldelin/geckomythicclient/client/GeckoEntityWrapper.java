/*
 * Acts as a GeckoLib replaced-entity animatable for a living entity, choosing an animation on
 * every main_controller callback. A triggered animation, set by triggerAnimation, takes priority
 * and counts callbacks until its duration runs out. Otherwise the callback checks death, attack,
 * swimming and then walking, and falls back to idle. Animation names come from the custom
 * idle/walk defaults, else animationMappings, else the state name itself. The walk flag and the
 * last-position fields are shared between the controller and the setters, which clear them
 * whenever defaults change.
 */
package com.daldelin.geckomythicclient.client;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_310;

import software.bernie.geckolib.animatable.GeoReplacedEntity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class GeckoEntityWrapper implements GeoReplacedEntity {

    private class_1309 wrappedEntity;
    private final String modelNamespace;
    private final String modelName;
    private final Map<String, String> animationMappings;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Written by triggerAnimation, stopTriggeredAnimation and the reset methods, and read by the
     * controller callback. triggeredTicks goes up by one per callback, and a duration of 0 means
     * the animation never ends on its own.
     */
    private volatile String triggeredAnimation = null;
    private volatile boolean triggeredLoop = false;
    private volatile int triggeredDuration = 0;
    private final AtomicInteger triggeredTicks = new AtomicInteger(0);

    /**
     * When non-null, these override the mapped "idle" and "walk" names.
     */
    private volatile String customIdleAnimation = null;
    private volatile String customWalkAnimation = null;

    /**
     * Used by mount sampling: lastPosition and lastPositionCheckAge hold the last sample taken.
     * isCurrentlyWalking is the walk flag, which keeps its value between callbacks to give
     * hysteresis.
     */
    private class_243 lastPosition = null;
    private long lastPositionCheckAge = 0;
    private boolean isCurrentlyWalking = false;

    /**
     * Mount sampling runs at most once every 3 units of field_6012.
     */
    private static final int POSITION_CHECK_INTERVAL = 3;
    private static final double WALK_START_THRESHOLD = 0.15;
    private static final double WALK_STOP_THRESHOLD = 0.10;
    /**
     * A horizontal move of 5.0 or more between samples does not change the walk flag.
     */
    private static final double TELEPORT_THRESHOLD = 5.0;

    public GeckoEntityWrapper(class_1309 entity, String modelNamespace, String modelName,
                              Map<String, String> animationMappings) {
        this.wrappedEntity = entity;
        this.modelNamespace = modelNamespace;
        this.modelName = modelName;
        this.animationMappings = animationMappings;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller has a transition length of 0.
        controllers.add(new AnimationController<>(this, "main_controller", 0, state -> {

            // Read once, so a stop or reset from another thread cannot null it mid-callback.
            String triggered = triggeredAnimation;
            // The triggered branch returns in every case, so no state-based check below runs while
            // an animation is triggered.
            if (triggered != null) {
                int currentTicks = triggeredTicks.incrementAndGet();

                // With a duration of 20, the 20th callback ends the trigger, clears its fields and
                // forces a controller reset so that the next animation starts fresh. Any exception
                // from the reset is ignored.
                if (triggeredDuration > 0 && currentTicks >= triggeredDuration) {
                    triggeredAnimation = null;
                    triggeredLoop = false;
                    triggeredDuration = 0;
                    triggeredTicks.set(0);

                    try {
                        state.getController().forceAnimationReset();
                    } catch (Exception e) {
                    }

                    if (wrappedEntity != null) {
                        double velocitySquared = wrappedEntity.method_18798().method_37268();
                        // Counts as moving when the squared velocity is above 0.001 or the walk
                        // flag is set. Only a custom walk animation is used here; without one,
                        // this path plays idle rather than the mapped walk.
                        boolean isMoving = velocitySquared > 0.001 || isCurrentlyWalking;

                        if (isMoving && customWalkAnimation != null) {
                            return state.setAndContinue(RawAnimation.begin().thenLoop(customWalkAnimation));
                        } else {
                            String fallbackIdle = customIdleAnimation != null ? customIdleAnimation : mapped("idle");
                            return state.setAndContinue(RawAnimation.begin().thenLoop(fallbackIdle));
                        }
                    }

                    String fallbackIdle = customIdleAnimation != null ? customIdleAnimation : mapped("idle");
                    return state.setAndContinue(RawAnimation.begin().thenLoop(fallbackIdle));
                }

                // A looping trigger repeats until its duration ends or it is stopped. Otherwise
                // the animation is queued to play once.
                if (triggeredLoop) {
                    return state.setAndContinue(RawAnimation.begin().thenLoop(triggered));
                } else {
                    return state.setAndContinue(RawAnimation.begin().thenPlay(triggered));
                }
            }

            if (wrappedEntity != null) {
                // The death mapping wins over everything else when method_29504 is true or
                // method_6032 is at or below 0.
                if (wrappedEntity.method_29504() || wrappedEntity.method_6032() <= 0) {
                    return state.setAndContinue(RawAnimation.begin().thenPlay(mapped("death")));
                }

                if (wrappedEntity.field_6252) {
                    return state.setAndContinue(RawAnimation.begin().thenPlay(mapped("attack")));
                }

                if (wrappedEntity.method_5681()) {
                    return state.setAndContinue(RawAnimation.begin().thenLoop(mapped("swim")));
                }

                class_310 client = class_310.method_1551();
                // Compares this entity's UUID with the client's field_1724. isPlayerMount is true
                // when that player's method_5765 holds and its method_5854 has this entity's UUID.
                boolean isLocalPlayer = client.field_1724 != null && wrappedEntity.method_5667().equals(client.field_1724.method_5667());
                boolean isMount = wrappedEntity.method_5782();
                boolean isPlayerMount = client.field_1724 != null && client.field_1724.method_5765() &&
                                      client.field_1724.method_5854() != null &&
                                      client.field_1724.method_5854().method_5667().equals(wrappedEntity.method_5667());

                double velocitySquared = wrappedEntity.method_18798().method_37268();

                // There are three walk rules: velocity hysteresis for the local player, limb
                // distance for other entities, and sampled displacement for the mount branch.
                if (!isMount && !isPlayerMount) {
                    if (isLocalPlayer) {
                        boolean isSneaking = wrappedEntity.method_5715();

                        // Walking starts above 0.002 squared velocity (0.0003 when method_5715 is
                        // true) and stops below 0.0001 (0.00005). In between, the flag keeps its
                        // value, so 0.001 keeps a walking player walking and an idle one idle.
                        double walkStartThreshold = isSneaking ? 0.0003 : 0.002;
                        double walkStopThreshold = isSneaking ? 0.00005 : 0.0001;

                        if (isCurrentlyWalking) {
                            if (velocitySquared < walkStopThreshold) {
                                isCurrentlyWalking = false;
                            }
                        } else {
                            if (velocitySquared > walkStartThreshold) {
                                isCurrentlyWalking = true;
                            }
                        }

                        if (isCurrentlyWalking) {
                            String walkAnim = customWalkAnimation != null ? customWalkAnimation : mapped("walk");
                            return state.setAndContinue(RawAnimation.begin().thenLoop(walkAnim));
                        }

                    } else {
                        // Above 0.1 the walk animation plays. This rule has no hysteresis and
                        // leaves isCurrentlyWalking untouched.
                        float limbDist = wrappedEntity.field_6225;
                        if (limbDist > 0.1f) {
                            String walkAnim = customWalkAnimation != null ? customWalkAnimation : mapped("walk");
                            return state.setAndContinue(RawAnimation.begin().thenLoop(walkAnim));
                        }
                    }

                } else {
                    long currentAge = wrappedEntity.field_6012;
                    class_243 currentPos = wrappedEntity.method_19538();

                    if (lastPosition == null || currentAge - lastPositionCheckAge >= POSITION_CHECK_INTERVAL) {

                        if (lastPosition != null) {
                            double deltaX = currentPos.field_1352 - lastPosition.field_1352;
                            double deltaZ = currentPos.field_1350 - lastPosition.field_1350;
                            double distanceSquared = deltaX * deltaX + deltaZ * deltaZ;
                            double distance = Math.sqrt(distanceSquared);

                            // The tick count is at least 1 to avoid dividing by zero. For example,
                            // moving 0.06 over 3 ticks gives 0.02 per tick, which starts walking
                            // because it is above 0.015; below 0.01 per tick, walking stops.
                            double ticksSinceLastCheck = Math.max(1, currentAge - lastPositionCheckAge);
                            double distancePerTick = distance / ticksSinceLastCheck;

                            if (distance < TELEPORT_THRESHOLD) {
                                if (isCurrentlyWalking) {
                                    if (distancePerTick < 0.01) {
                                        isCurrentlyWalking = false;
                                    }
                                } else {
                                    if (distancePerTick > 0.015) {
                                        isCurrentlyWalking = true;
                                    }
                                }
                            }
                        }

                        // The sample is stored even after a large jump, so the next check measures
                        // from the new spot.
                        lastPosition = currentPos;
                        lastPositionCheckAge = currentAge;
                    }

                    double mountVelocityThreshold = 0.01;
                    // A squared velocity above 0.01 forces walking; only the sampling step above
                    // can clear the flag again.
                    if (velocitySquared > mountVelocityThreshold) {
                        isCurrentlyWalking = true;
                    }

                    if (isCurrentlyWalking) {
                        String walkAnim = customWalkAnimation != null ? customWalkAnimation : mapped("walk");
                        return state.setAndContinue(RawAnimation.begin().thenLoop(walkAnim));
                    }
                }
            }

            // Idle is reached when no earlier rule returned.
            String idleAnim = customIdleAnimation != null ? customIdleAnimation : mapped("idle");
            return state.setAndContinue(RawAnimation.begin().thenLoop(idleAnim));
        }));
    }

    /**
     * The animation the MODEL packet's mappings name for this state, else the state's own name.
     */
    private String mapped(String stateName) {
        // For example, the mappings {"walk" -> "run"} give "run" for walk and "idle" for idle.
        return animationMappings.getOrDefault(stateName, stateName);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public class_1299<?> getReplacingEntityType() {
        // With no entity it falls back to the constant class_1299.field_6051.
        if (wrappedEntity == null) {
            return class_1299.field_6051;
        }
        return wrappedEntity.method_5864();
    }

    /**
     * Uses the same order as the controller but returns unmapped state names. Walking is read only
     * from isCurrentlyWalking, so a non-local entity walking by limb distance alone reports
     * "idle".
     */
    public String determineAnimationState() {
        if (wrappedEntity == null) return "idle";

        if (wrappedEntity.method_29504() || wrappedEntity.method_6032() <= 0) return "death";
        if (wrappedEntity.field_6252) return "attack";
        if (wrappedEntity.method_5681()) return "swim";

        return isCurrentlyWalking ? "walk" : "idle";
    }

    public class_1309 getWrappedEntity() {
        return wrappedEntity;
    }

    public void updateEntity(class_1309 entity) {
        this.wrappedEntity = entity;
    }

    public String getModelNamespace() {
        return modelNamespace;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelIdentifier() {
        return modelNamespace + ":" + modelName;
    }

    public Map<String, String> getAnimationMappings() {
        return animationMappings;
    }

    /**
     * Resets the tick count and forces a reset on main_controller so the new animation starts at
     * once. The manager is looked up by the entity's method_5628 id, or 0 when there is no entity,
     * and any exception is ignored.
     */
    public void triggerAnimation(String animationName, boolean loop, int duration) {
        this.triggeredAnimation = animationName;
        this.triggeredLoop = loop;
        this.triggeredDuration = duration;
        this.triggeredTicks.set(0);

        try {
            AnimationController<GeoAnimatable> controller =
                    getAnimatableInstanceCache()
                            .getManagerForId(wrappedEntity != null ? wrappedEntity.method_5628() : 0)
                            .getAnimationControllers()
                            .get("main_controller");

            if (controller != null) {
                controller.forceAnimationReset();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does not force a controller reset; the next callback falls through to the state-based
     * choice.
     */
    public void stopTriggeredAnimation() {
        this.triggeredAnimation = null;
        this.triggeredLoop = false;
        this.triggeredDuration = 0;
        this.triggeredTicks.set(0);
    }

    /**
     * A null argument keeps the previous custom name. Clearing the walk flag and the last sample
     * makes mount sampling start over.
     */
    public void setDefaultAnimations(String idleAnimation, String walkAnimation) {
        if (idleAnimation != null) {
            this.customIdleAnimation = idleAnimation;
        }
        if (walkAnimation != null) {
            this.customWalkAnimation = walkAnimation;
        }

        isCurrentlyWalking = false;
        lastPosition = null;
        lastPositionCheckAge = 0;
    }

    /**
     * Does the same as setDefaultAnimations and also clears any triggered animation. The registry
     * uses it to apply pending defaults to a new wrapper.
     */
    public synchronized void setDefaultAnimationsAndStopTriggered(String idleAnimation, String walkAnimation) {
        this.triggeredAnimation = null;
        this.triggeredLoop = false;
        this.triggeredDuration = 0;
        this.triggeredTicks.set(0);

        if (idleAnimation != null) {
            this.customIdleAnimation = idleAnimation;
        }
        if (walkAnimation != null) {
            this.customWalkAnimation = walkAnimation;
        }

        isCurrentlyWalking = false;
        lastPosition = null;
        lastPositionCheckAge = 0;
    }

    /**
     * Afterwards, the controller falls back to the mapped names of "idle" and "walk". The walk
     * state is left as it is.
     */
    public void resetDefaultAnimations() {
        this.customIdleAnimation = null;
        this.customWalkAnimation = null;
    }

    /**
     * Clears triggered, custom and walk-tracking state, leaving the wrapper as if newly made
     * except for its entity and model data. The registry calls it before dropping a wrapper.
     */
    public void reset() {
        this.triggeredAnimation = null;
        this.triggeredLoop = false;
        this.triggeredDuration = 0;
        this.triggeredTicks.set(0);
        this.customIdleAnimation = null;
        this.customWalkAnimation = null;
        this.lastPosition = null;
        this.lastPositionCheckAge = 0;
        this.isCurrentlyWalking = false;
    }
}
