/*
 * Tracks each entity UUID as either a live GeckoEntityWrapper or a pending model description that
 * waits until the entity object is available. registerEntityModel stores pending data and drops
 * any existing wrapper whose model identifier differs. getOrCreateWrapper later turns pending data
 * into a wrapper, applies any idle/walk defaults saved through setPendingDefaultState, and
 * consumes the pending entry. Both maps are ConcurrentHashMaps, and creation and removal go
 * through their atomic compute methods. unregisterEntity and clear reset wrappers before
 * discarding them. cleanupOldPendingModels drops pending entries older than 600000 ms.
 */
package com.daldelin.geckomythicclient.client;

import com.daldelin.geckomythicclient.GeckoMythicClient;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;

public class GeckoEntityModelRegistry {

    private final Map<UUID, GeckoEntityWrapper> entityWrappers = new ConcurrentHashMap<>();

    /**
     * Creates the wrapper straight from the given arguments and ignores pending data. When a
     * wrapper already exists for the UUID, all the other arguments are ignored and the existing
     * wrapper is returned.
     */
    public GeckoEntityWrapper getWrapper(class_1309 entity, UUID entityUUID,
                                         String modelNamespace, String modelName,
                                         Map<String, String> animationMappings) {
        return entityWrappers.computeIfAbsent(entityUUID, uuid -> {
            GeckoMythicClient.getLogger().debug("Создание нового врапера для сущности {}", uuid);
            return new GeckoEntityWrapper(entity, modelNamespace, modelName, animationMappings);
        });
    }

    public boolean hasModel(UUID entityUUID) {
        return entityWrappers.containsKey(entityUUID);
    }

    public GeckoEntityWrapper getWrapper(UUID entityUUID) {
        return entityWrappers.get(entityUUID);
    }

    /**
     * Removes the UUID from both maps. A removed wrapper is reset so that its triggered and custom
     * animation state is cleared.
     */
    public void unregisterEntity(UUID entityUUID) {
        GeckoEntityWrapper removed = entityWrappers.remove(entityUUID);
        if (removed != null) {
            removed.reset();
            GeckoMythicClient.getLogger().debug("Wrapper удален для сущности {}", entityUUID);
        }

        PendingModelData removedPending = pendingModels.remove(entityUUID);
        if (removedPending != null) {
            GeckoMythicClient.getLogger().debug("Pending модель удалена для сущности {}", entityUUID);
        }

        GeckoMythicClient.getLogger().info("Модель полностью удалена для сущности {} (wrapper: {}, pending: {})",
                entityUUID, removed != null, removedPending != null);
    }

    public int getRegisteredCount() {
        return entityWrappers.size();
    }

    /**
     * Wrappers are reset before the map is emptied. Pending entries are simply dropped.
     */
    public void clear() {
        GeckoMythicClient.LOGGER.info("Clearing model registry: {} wrappers, {} pending",
                entityWrappers.size(), pendingModels.size());

        entityWrappers.values().forEach(wrapper -> {
            if (wrapper != null) {
                wrapper.reset();
            }
        });
        entityWrappers.clear();
        pendingModels.clear();

        GeckoMythicClient.LOGGER.info("Model registry cleared");
    }

    /**
     * Holds model data received before a wrapper exists. The two pending animation fields are
     * filled in later by setPendingDefaultState, and timestamp drives expiry in
     * cleanupOldPendingModels.
     */
    private static class PendingModelData {
        final String modelNamespace;
        final String modelName;
        final Map<String, String> animationMappings;
        final long timestamp;

        String pendingIdleAnimation;
        String pendingWalkAnimation;

        PendingModelData(String modelNamespace, String modelName, Map<String, String> animationMappings) {
            this.modelNamespace = modelNamespace;
            this.modelName = modelName;
            this.animationMappings = animationMappings;
            this.timestamp = System.currentTimeMillis();
        }
    }

    private final Map<UUID, PendingModelData> pendingModels = new ConcurrentHashMap<>();

    /**
     * Milliseconds: 600000 ms is ten minutes.
     */
    private static final long PENDING_MODEL_TIMEOUT = 600_000;

    public void registerEntityModel(UUID entityUUID, String modelNamespace, String modelName,
                                    Map<String, String> animationMappings) {
        // Uses the same "namespace:name" form as GeckoEntityWrapper.getModelIdentifier, so the two
        // strings compare directly.
        String newModelId = modelNamespace + ":" + modelName;

        PendingModelData newPending = new PendingModelData(modelNamespace, modelName, animationMappings);
        // Replaces any earlier pending entry, and with it any pending idle/walk defaults, since
        // the new object starts with both null. The entry is stored even when the existing wrapper
        // is kept; getOrCreateWrapper then ignores it until that wrapper is gone, or cleanup
        // expires it.
        pendingModels.put(entityUUID, newPending);

        // Returning null from computeIfPresent removes the mapping atomically. For example, a
        // wrapper for "ns:golem" re-registered as "ns:dragon" is reset and removed, so the next
        // getOrCreateWrapper builds a new one from the pending data.
        entityWrappers.computeIfPresent(entityUUID, (uuid, existingWrapper) -> {
            String existingModelId = existingWrapper.getModelIdentifier();

            if (!existingModelId.equals(newModelId)) {
                GeckoMythicClient.getLogger().debug(
                        "Removed old wrapper for entity {} (model changed from {} to {})",
                        uuid, existingModelId, newModelId
                );
                existingWrapper.reset();
                return null;
            }

            return existingWrapper;
        });

        GeckoMythicClient.getLogger().debug(
                "Registered model {} for entity {} (pending: {})",
                newModelId, entityUUID, pendingModels.containsKey(entityUUID)
        );
    }

    /**
     * Returns null when the UUID has neither a wrapper nor pending data, so callers must handle
     * null.
     */
    public GeckoEntityWrapper getOrCreateWrapper(class_1309 entity) {
        UUID entityUUID = entity.method_5667();

        GeckoEntityWrapper existing = entityWrappers.get(entityUUID);
        if (existing != null) {
            // Points the wrapper at the current entity object, which may be a new instance for the
            // same UUID.
            existing.updateEntity(entity);
            return existing;
        }

        PendingModelData pending = pendingModels.get(entityUUID);
        if (pending == null) return null;

        // Pending data is read again inside the atomic call because another thread may have
        // consumed or removed it since the check above. A null result stores nothing and makes
        // computeIfAbsent return null.
        return entityWrappers.computeIfAbsent(entityUUID, uuid -> {
            PendingModelData currentPending = pendingModels.get(uuid);
            if (currentPending == null) return null;

            GeckoEntityWrapper wrapper = new GeckoEntityWrapper(
                    entity,
                    currentPending.modelNamespace,
                    currentPending.modelName,
                    currentPending.animationMappings
            );

            if (currentPending.pendingIdleAnimation != null || currentPending.pendingWalkAnimation != null) {
                wrapper.setDefaultAnimationsAndStopTriggered(
                        currentPending.pendingIdleAnimation,
                        currentPending.pendingWalkAnimation
                );
                GeckoMythicClient.getLogger().debug(
                        "Applied pending DEFAULT_STATE to new wrapper for entity {}: idle={}, walk={}",
                        uuid, currentPending.pendingIdleAnimation, currentPending.pendingWalkAnimation
                );
            }

            // Removing the pending entry inside the compute means each pending entry turns into at
            // most one wrapper.
            pendingModels.remove(uuid);

            try {
                // Creates the animation manager for this entity up front
                wrapper.getAnimatableInstanceCache()
                        .getManagerForId(entity.method_5628());
            } catch (Exception e) {
                // A failure here is only logged; the wrapper is still stored and returned.
                GeckoMythicClient.getLogger().error(
                        "Failed to initialize animation system for entity {}",
                        uuid, e
                );
            }

            return wrapper;
        });
    }

    public boolean hasModelData(UUID entityUUID) {
        return entityWrappers.containsKey(entityUUID) || pendingModels.containsKey(entityUUID);
    }

    /**
     * Has no effect when no pending entry exists, for example after getOrCreateWrapper has already
     * consumed it.
     */
    public void setPendingDefaultState(UUID entityUUID, String idleAnimation, String walkAnimation) {
        PendingModelData pending = pendingModels.get(entityUUID);
        if (pending != null) {
            pending.pendingIdleAnimation = idleAnimation;
            pending.pendingWalkAnimation = walkAnimation;
            GeckoMythicClient.getLogger().debug(
                    "Saved pending DEFAULT_STATE for entity {}: idle={}, walk={}",
                    entityUUID, idleAnimation, walkAnimation
            );
        }
    }

    public void cleanupOldPendingModels() {
        long now = System.currentTimeMillis();

        pendingModels.entrySet().removeIf(entry -> {
            // Only an age strictly above 600000 ms expires an entry, so one aged exactly 600000 ms
            // survives this pass.
            if (now - entry.getValue().timestamp > PENDING_MODEL_TIMEOUT) {
                GeckoMythicClient.getLogger().debug(
                        "Removed expired pending model for entity {} (age: {}ms)",
                        entry.getKey(), now - entry.getValue().timestamp
                );
                return true;
            }
            return false;
        });
    }
}
