package com.daldelin.geckomythicclient.util;

import com.daldelin.geckomythicclient.GeckoMythicClient;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

/**
 * Utility class for validating resource pack integrity
 * Checks if model resources are available in the ResourceManager
 */
public class ModelResourceValidator {
    /**
     * Keyed by "namespace:name". A false result stays cached until clearCache, so resources added
     * later are not seen until then.
     */
    private static final Map<String, Boolean> validationCache = new ConcurrentHashMap<>();

    /**
     * Validate that all required resources exist for a model
     * @param modelNamespace The namespace (e.g. "geckomythicclient")
     * @param modelName The model name
     * @return true if all resources exist, false otherwise
     */
    public static boolean validateModelResources(String modelNamespace, String modelName) {
        String modelId = modelNamespace + ":" + modelName;

        // Check cache first
        Boolean cached = validationCache.get(modelId);
        if (cached != null) {
            return cached;
        }

        class_310 client = class_310.method_1551();
        // This return is not cached, so validation runs again once the client and resource manager
        // exist.
        if (client == null || client.method_1478() == null) {
            GeckoMythicClient.LOGGER.warn("Cannot validate resources: MinecraftClient or ResourceManager is null");
            return false;
        }

        // All three checks run even after a miss, so the log lists every missing file. For
        // namespace "geckomythicclient" and model "wolf", the geo id is
        // geckomythicclient:geo/entity/wolf.geo.json.
        boolean isValid = true;
        StringBuilder missingResources = new StringBuilder();

        // Check geo file
        class_2960 geoId = new class_2960(modelNamespace, "geo/entity/" + modelName + ".geo.json");
        if (!resourceExists(client, geoId)) {
            isValid = false;
            missingResources.append("\n  - ").append(geoId);
        }

        // Check texture file
        class_2960 textureId = new class_2960(modelNamespace, "textures/entity/" + modelName + ".png");
        if (!resourceExists(client, textureId)) {
            isValid = false;
            missingResources.append("\n  - ").append(textureId);
        }

        // Check animation file
        class_2960 animationId = new class_2960(modelNamespace, "animations/entity/" + modelName + ".animation.json");
        if (!resourceExists(client, animationId)) {
            isValid = false;
            missingResources.append("\n  - ").append(animationId);
        }

        // Cache the result
        validationCache.put(modelId, isValid);

        if (!isValid) {
            GeckoMythicClient.LOGGER.error(
                "Model '{}' is missing required resources:{}\nPlease reinstall the resource pack through the launcher!",
                modelId,
                missingResources
            );
        } else {
            GeckoMythicClient.LOGGER.debug("Model '{}' resources validated successfully", modelId);
        }

        return isValid;
    }

    /**
     * Check if a resource exists in the resource manager
     */
    private static boolean resourceExists(class_310 client, class_2960 identifier) {
        // Any exception from the lookup counts as missing, so an unreadable resource is reported
        // like an absent one.
        try {
            Optional<class_3298> resource = client.method_1478().method_14486(identifier);
            return resource.isPresent();
        } catch (Exception e) {
            GeckoMythicClient.LOGGER.debug("Resource check failed for {}: {}", identifier, e.getMessage());
            return false;
        }
    }

    /**
     * Clear the validation cache
     */
    public static void clearCache() {
        validationCache.clear();
        GeckoMythicClient.LOGGER.debug("Model validation cache cleared");
    }
}
