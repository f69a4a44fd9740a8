package com.daldelin.geckomythicclient.hitbox;

import com.daldelin.geckomythicclient.GeckoMythicClient;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3966;

/**
 * Manages custom hitboxes for GeckoLib entities
 */
public class HitboxManager {

    /**
     * Concurrent maps let registration happen while a ray trace iterates, without
     * ConcurrentModificationException.
     */
    private final Map<UUID, HitboxData> entityHitboxes = new ConcurrentHashMap<>();
    private final Map<UUID, class_1297> entityCache = new ConcurrentHashMap<>();


    /**
     * Register hitboxes for an entity
     */
    public void registerHitbox(UUID entityUUID, HitboxData hitboxData) {
        // Null or empty data is not stored, so any earlier registration under this UUID stays in
        // place.
        if (hitboxData != null && hitboxData.hasHitboxes()) {
            entityHitboxes.put(entityUUID, hitboxData);
            GeckoMythicClient.LOGGER.debug("Registered {} hitboxes for entity {}",
                    hitboxData.getCubeCount(), entityUUID);
        }
    }

    /**
     * Unregister hitboxes for an entity
     */
    public void unregisterHitbox(UUID entityUUID) {
        // The cached entity is dropped too, so no reference to it is kept.
        entityHitboxes.remove(entityUUID);
        entityCache.remove(entityUUID);
    }

    /**
     * Check if an entity has custom hitboxes
     */
    public boolean hasCustomHitbox(UUID entityUUID) {
        return entityHitboxes.containsKey(entityUUID);
    }

    /**
     * Ray trace against custom hitboxes
     *
     * @return Entity hit, or null if no hit
     */
    public class_3966 rayTraceCustomHitboxes(class_243 start, class_243 end, double maxDistance) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return null;

        class_3966 closestHit = null;
        // Starting at maxDistance means only hits strictly closer than it are counted.
        double closestDistance = maxDistance;

        // Check each registered entity
        for (Map.Entry<UUID, HitboxData> entry : entityHitboxes.entrySet()) {
            UUID entityUUID = entry.getKey();
            HitboxData hitboxData = entry.getValue();

            // Get or find entity
            class_1297 entity = entityCache.get(entityUUID);
            // The cached entity is reused unless it has been removed. Otherwise every loaded
            // entity is scanned by UUID, and this repeats on every trace while the entity is
            // absent.
            if (entity == null || entity.method_31481()) {
                entity = null;
                for (class_1297 e : client.field_1687.method_18112()) {
                    if (e.method_5667().equals(entityUUID)) {
                        entity = e;
                        entityCache.put(entityUUID, e);
                        break;
                    }
                }
            }

            // The registration is kept, so the entity is searched for again on the next trace.
            if (entity == null) {
                entityCache.remove(entityUUID);
                continue;
            }

            // Only living entities use custom hitboxes
            if (!(entity instanceof class_1309 livingEntity)) {
                // Non-living entities keep their registration but never give a hit.
                entityCache.remove(entityUUID);
                continue;
            }

            // Cast ray against each hitbox cube
            for (HitboxData.HitboxCube cube : hitboxData.getCubes()) {
                // Create world-space AABB for this cube
                class_243 entityPos = livingEntity.method_19538();
                // Zero bone offset and scale 1.0: boxes follow the entity position only, not its
                // rotation or animation.
                class_238 worldBox = cube.createWorldBox(entityPos, class_243.field_1353, 1.0);
                // Ray trace against the AABB
                Optional<class_243> hitPos = worldBox.method_992(start, end);
                if (hitPos.isPresent()) {
                    double distance = start.method_1022(hitPos.get());
                    // The nearest hit across all entities and cubes wins. At equal distance, the
                    // one found first is kept.
                    if (distance < closestDistance) {
                        closestDistance = distance;
                        closestHit = new class_3966(entity, hitPos.get());
                    }
                }
            }
        }

        return closestHit;
    }

    /**
     * Clear all hitbox data
     */
    public void clear() {
        entityHitboxes.clear();
        entityCache.clear();
    }

    /**
     * Get number of registered entities with custom hitboxes
     */
    public int getHitboxCount() {
        return entityHitboxes.size();
    }
}
