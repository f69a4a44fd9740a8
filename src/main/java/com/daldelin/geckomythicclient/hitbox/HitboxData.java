package com.daldelin.geckomythicclient.hitbox;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_238;
import net.minecraft.class_243;

/**
 * Holds the cubes read from one model's "hitbox" bones. getCubes hands out copies of the list.
 */
public class HitboxData {

    /**
     * Represents a single hitbox cube
     */
    public static class HitboxCube {
        public final String boneName;           // Name of the bone this cube belongs to
        public final class_243 origin;          // Local origin (in blocks)
        public final class_243 size;            // Size of the hitbox (width, height, depth)
        /**
         * Spans origin to origin + size on each axis, in blocks relative to the entity.
         */
        public final class_238 localBox;        // Axis-aligned bounding box in local coordinates

        public HitboxCube(String boneName, class_243 origin, class_243 size) {
            this.boneName = boneName;
            this.origin = origin;
            this.size = size;
            this.localBox = new class_238(
                    origin.field_1352, origin.field_1351, origin.field_1350,
                    origin.field_1352 + size.field_1352, origin.field_1351 + size.field_1351,
                    origin.field_1350 + size.field_1350
            );
        }

        /**
         * Create an AABB in world coordinates
         * @param entityPos Entity's base position
         * @param boneOffset Accumulated bone offset (from all parent bones)
         * @param scale Entity model scale
         */
        public class_238 createWorldBox(class_243 entityPos, class_243 boneOffset, double scale) {
            // Calculate world position: entity + bone offset + local origin
            class_243 worldMin = entityPos
                    .method_1019(boneOffset)
                    .method_1019(origin.method_1021(scale));

            // Scale applies to origin and size but not to entityPos or boneOffset. For example,
            // entity at (10, 64, 10), zero offset, origin (0.5, 0, 0), size (1, 2, 1) and scale 2
            // give a box from (11, 64, 10) to (13, 68, 12).
            class_243 worldSize = size.method_1021(scale);

            return new class_238(
                    worldMin.field_1352, worldMin.field_1351, worldMin.field_1350,
                    worldMin.field_1352 + worldSize.field_1352, worldMin.field_1351 + worldSize.field_1351,
                    worldMin.field_1350 + worldSize.field_1350
            );
        }

        @Override
        public String toString() {
            return String.format("HitboxCube{bone='%s', origin=%s, size=%s}",
                    boneName, origin, size);
        }
    }

    private final List<HitboxCube> cubes = new ArrayList<>();

    public void addCube(HitboxCube cube) {
        cubes.add(cube);
    }

    public List<HitboxCube> getCubes() {
        // Returns a copy, so changes made by callers never reach the stored cubes.
        return new ArrayList<>(cubes);
    }

    public boolean hasHitboxes() {
        return !cubes.isEmpty();
    }

    public int getCubeCount() {
        return cubes.size();
    }

    @Override
    public String toString() {
        return String.format("HitboxData{cubes=%d}", cubes.size());
    }
}
