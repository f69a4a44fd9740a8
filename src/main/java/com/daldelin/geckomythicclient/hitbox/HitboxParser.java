/*
 * Reads a GeckoLib geometry JSON from the classpath at
 * /assets/<namespace>/geo/entity/<model>.geo.json and looks only at the first entry of its
 * "minecraft:geometry" array. Bones count as hitbox bones when their lowercased name starts with
 * "hitbox". One method turns such a bone's pivot height into a height in blocks, and another
 * gathers the cubes of all such bones into a HitboxData, dividing model units by 16. Failures are
 * reported through sentinel results: -1 for the height and null for the cube data.
 */
package com.daldelin.geckomythicclient.hitbox;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.daldelin.geckomythicclient.GeckoMythicClient;

import java.io.InputStream;
import java.io.InputStreamReader;

import net.minecraft.class_243;

/**
 * Parses GeckoLib model JSON files to extract hitbox cube data
 */
public class HitboxParser {

    public static double calculateEyeHeight(String namespace, String modelName) {
        String resourcePath = "/assets/" + namespace + "/geo/entity/" + modelName + ".geo.json";

        try (InputStream stream = HitboxParser.class.getResourceAsStream(resourcePath)) {
            // A missing resource yields a null stream rather than an exception, so it gets the
            // same -1 result as a file without a usable hitbox bone.
            if (stream == null) {
                return -1;
            }

            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream)).getAsJsonObject();
            JsonArray geometries = root.getAsJsonArray("minecraft:geometry");
            if (geometries == null || geometries.isEmpty()) {
                return -1;
            }

            JsonObject geometry = geometries.get(0).getAsJsonObject();
            JsonArray bones = geometry.getAsJsonArray("bones");
            if (bones == null) {
                return  -1;
            }

            for (JsonElement boneElement : bones) {
                JsonObject bone = boneElement.getAsJsonObject();
                // Lowercasing lets names such as "Hitbox" or "HITBOX_main" match the prefix test
                // below.
                String boneName = bone.get("name").getAsString().toLowerCase();

                // The first hitbox bone with a valid pivot wins; one without a pivot is skipped
                // and the search goes on to the next bone.
                if(boneName.startsWith("hitbox")) {
                    JsonArray pivot = bone.getAsJsonArray("pivot");
                    if (pivot != null && pivot.size() >= 3) {
                        double hitboxY = pivot.get(1).getAsDouble();
                        // The Y pivot is in model pixels, so a pivot of [0, 24, 0] gives 24 / 16 =
                        // 1.5 blocks.
                        return hitboxY / 16.0;
                    }
                }
            }


            return -1;

        } catch (Exception e) {
            // Malformed JSON, or a bone without a "name" key (Gson returns null, so getAsString
            // throws), lands here and gives -1.
            GeckoMythicClient.LOGGER.error("Error calculating eye height for {}:{}",
                    namespace, modelName, e);
            return -1;
        }
    }

    /**
     * Parse hitbox data from model JSON
     */
    public static HitboxData parseHitboxes(String namespace, String modelName) {
        String resourcePath = "/assets/" + namespace + "/geo/entity/" + modelName + ".geo.json";

        try (InputStream stream = HitboxParser.class.getResourceAsStream(resourcePath)) {
            if (stream == null) {
                GeckoMythicClient.LOGGER.warn("Geo file not found: {}", resourcePath);
                return null;
            }

            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream)).getAsJsonObject();

            // Navigate to geometry definition
            JsonArray geometries = root.getAsJsonArray("minecraft:geometry");
            if (geometries == null || geometries.isEmpty()) {
                return null;
            }

            JsonObject geometry = geometries.get(0).getAsJsonObject();
            JsonArray bones = geometry.getAsJsonArray("bones");
            if (bones == null) {
                return null;
            }

            HitboxData hitboxData = new HitboxData();

            // Find hitbox bones and parse their cubes
            for (JsonElement boneElement : bones) {
                JsonObject bone = boneElement.getAsJsonObject();
                // The original casing is kept for the cube's bone name even though matching
                // ignores case.
                String boneName = bone.get("name").getAsString();

                // Only process bones named "hitbox*"
                if (!boneName.toLowerCase().startsWith("hitbox")) {
                    continue;
                }

                // Parse cubes from this bone
                JsonArray cubes = bone.getAsJsonArray("cubes");
                if (cubes == null) {
                    continue;
                }

                for (JsonElement cubeElement : cubes) {
                    JsonObject cube = cubeElement.getAsJsonObject();

                    // Extract origin and size (in model units)
                    JsonArray originArray = cube.getAsJsonArray("origin");
                    JsonArray sizeArray = cube.getAsJsonArray("size");

                    // A cube missing either array is skipped, but an array with fewer than three
                    // entries throws, and the catch then returns null for the whole model.
                    if (originArray == null || sizeArray == null) {
                        continue;
                    }

                    // Convert from model units to blocks (1/16)
                    class_243 origin = new class_243(
                            originArray.get(0).getAsDouble() / 16.0,
                            originArray.get(1).getAsDouble() / 16.0,
                            originArray.get(2).getAsDouble() / 16.0
                    );

                    // For origin [-4, 0, -4] and size [8, 24, 8], this gives origin (-0.25, 0,
                    // -0.25) and size (0.5, 1.5, 0.5) in blocks.
                    class_243 size = new class_243(
                            sizeArray.get(0).getAsDouble() / 16.0,
                            sizeArray.get(1).getAsDouble() / 16.0,
                            sizeArray.get(2).getAsDouble() / 16.0
                    );

                    HitboxData.HitboxCube hitboxCube = new HitboxData.HitboxCube(boneName, origin, size);
                    hitboxData.addCube(hitboxCube);

                    GeckoMythicClient.LOGGER.debug("Found hitbox cube in bone '{}': {}",
                            boneName, hitboxCube);
                }
            }

            // A model with hitbox bones but no usable cubes returns null, the same as a missing
            // file, so callers need only a null check.
            if (hitboxData.hasHitboxes()) {
                GeckoMythicClient.LOGGER.info("Loaded {} hitbox cubes for model {}:{}",
                        hitboxData.getCubeCount(), namespace, modelName);
                return hitboxData;
            }

            return null;

        } catch (Exception e) {
            GeckoMythicClient.LOGGER.error("Error parsing hitboxes for {}:{}", namespace, modelName, e);
            return null;
        }
    }

    /**
     * Extract pivot point from bone JSON
     */
    private static class_243 extractBonePivot(JsonObject bone) {
        JsonArray pivot = bone.getAsJsonArray("pivot");
        // A pivot with fewer than three components gives null rather than a partial vector; the
        // values are divided by 16 the same way as cube data.
        if (pivot != null && pivot.size() >= 3) {
            // Convert from model units to blocks
            double x = pivot.get(0).getAsDouble() / 16.0;
            double y = pivot.get(1).getAsDouble() / 16.0;
            double z = pivot.get(2).getAsDouble() / 16.0;
            return new class_243(x, y, z);
        }
        return null;
    }

}
