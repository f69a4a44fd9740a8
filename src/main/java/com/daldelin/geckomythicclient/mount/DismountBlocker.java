/*
 * Keeps, per entity UUID, when it was marked as dismounted, an optional yaw, and the first
 * position reported for it afterwards, in static concurrent maps shared by all callers. A mark
 * sets the receivedServerUpdate flag to false so that updateCorrectPosition stores exactly one
 * position. forceCorrectPosition then pushes the stored position and yaw back onto the entity. An
 * entity stays blocked until clear runs, either called directly or from checkAndUnblockIfMoving
 * once the entity is more than 5 units from its stored position or method_5685 is non-empty.
 */
package com.daldelin.geckomythicclient.mount;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;

/**
 * Tracks recently dismounted entities and the position and yaw they should keep.
 */
public class DismountBlocker {
    /**
     * Holds the mark time in milliseconds from System.currentTimeMillis; the presence of a key is
     * what makes an entity blocked.
     */
    private static final Map<UUID, Long> recentlyDismountedEntities = new ConcurrentHashMap<>();
    private static final Map<UUID, class_243> correctPositions = new ConcurrentHashMap<>();
    private static final Map<UUID, Float> correctYaws = new ConcurrentHashMap<>();
    /**
     * False after a mark and true once a position has been stored; a missing key means the entity
     * was never marked or has been cleared.
     */
    private static final Map<UUID, Boolean> receivedServerUpdate = new ConcurrentHashMap<>();

    /**
     * Marking again resets the time and the flag but keeps any stored position, so the next update
     * replaces it.
     */
    public static void markEntityAsDismounted(UUID entityUUID, float finalYaw) {
        recentlyDismountedEntities.put(entityUUID, System.currentTimeMillis());
        correctYaws.put(entityUUID, finalYaw);
        receivedServerUpdate.put(entityUUID, false);
    }

    public static void markEntityAsDismounted(UUID entityUUID) {
        // No yaw is given, so none is kept and forceCorrectPosition leaves the facing alone.
        markEntityAsDismounted(entityUUID, 0f);
        correctYaws.remove(entityUUID);
    }

    /**
     * No time limit applies: the entity stays blocked however long ago it was marked, until clear
     * removes it.
     */
    public static boolean isEntityBlocked(UUID entityUUID) {
        Long dismountTime = recentlyDismountedEntities.get(entityUUID);
        if (dismountTime == null) {
            return false;
        }
        return true;
    }

    public static void updateCorrectPosition(UUID entityUUID, double x, double y, double z) {
        // Updates for entities that were never marked are ignored.
        if (recentlyDismountedEntities.containsKey(entityUUID)) {
            Boolean hasReceived = receivedServerUpdate.get(entityUUID);
            // Only the first update after a mark is kept; reports at (10,64,5) and then (11,64,5)
            // leave (10,64,5) stored.
            if (hasReceived != null && !hasReceived) {
                correctPositions.put(entityUUID, new class_243(x, y, z));
                receivedServerUpdate.put(entityUUID, true);
            }
        }
    }

    public static class_243 getCorrectPosition(UUID entityUUID) {
        return correctPositions.get(entityUUID);
    }

    public static void forceCorrectPosition(class_1297 entity) {
        class_243 correctPos = correctPositions.get(entity.method_5667());
        Float correctYaw = correctYaws.get(entity.method_5667());

        // Position and yaw are applied independently, so a yaw can be forced before any position
        // arrives, and the reverse.
        if (correctPos != null) {
            entity.method_5814(correctPos.field_1352, correctPos.field_1351, correctPos.field_1350);
        }

        if (correctYaw != null) {
            entity.method_36456(correctYaw);
            entity.field_5982 = correctYaw;

            // Align body and head rotation as well
            if (entity instanceof class_1309) {
                class_1309 living = (class_1309) entity;
                living.field_6283 = correctYaw;
                living.field_6220 = correctYaw;
                living.field_6241 = correctYaw;
                living.field_6259 = correctYaw;
            }
        }
    }

    public static Long getTimeSinceDismount(UUID entityUUID) {
        Long dismountTime = recentlyDismountedEntities.get(entityUUID);
        if (dismountTime == null) {
            return null;
        }
        // Gives elapsed milliseconds: an entity marked at 1000 and read at 1750 gives 750.
        return System.currentTimeMillis() - dismountTime;
    }

    public static void clear(UUID entityUUID) {
        recentlyDismountedEntities.remove(entityUUID);
        correctPositions.remove(entityUUID);
        correctYaws.remove(entityUUID);
        receivedServerUpdate.remove(entityUUID);
    }


    public static boolean checkAndUnblockIfMoving(class_1297 entity) {
        if (!isEntityBlocked(entity.method_5667())) {
            return false;
        }

        class_243 correctPos = getCorrectPosition(entity.method_5667());
        // Before a position is stored there is nothing to measure against, so the entity stays
        // blocked.
        if (correctPos == null) {
            return false;
        }

        class_243 currentPos = entity.method_19538();
        double distance = Math.sqrt(
                (currentPos.field_1352 - correctPos.field_1352) * (currentPos.field_1352 - correctPos.field_1352) +
                        (currentPos.field_1351 - correctPos.field_1351) * (currentPos.field_1351 - correctPos.field_1351) +
                        (currentPos.field_1350 - correctPos.field_1350) * (currentPos.field_1350 - correctPos.field_1350)
        );

        // The straight-line distance must exceed 5: stored (0,64,0) and current (3,64,4) give
        // exactly 5.0 and stay blocked, while (3,64,4.1) clears the entry.
        if (distance > 5.0) {
            clear(entity.method_5667());
            return true;
        }

        // A non-empty method_5685 list also clears the entry, whatever the distance.
        if (!entity.method_5685().isEmpty()) {
            clear(entity.method_5667());
            return true;
        }

        return false;
    }
}
