package com.daldelin.geckomythicclient.renderer;

import com.daldelin.geckomythicclient.GeckoMythicClient;
import com.daldelin.geckomythicclient.client.GeckoEntityWrapper;
import com.daldelin.geckomythicclient.util.ModelResourceValidator;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_898;

import org.joml.Matrix4f;

public class GeckoEntityRenderer {
    
    // Limit cache size to maximum 256 unique model renderers
    // If exceeded, half of the entries are evicted
    private static final int MAX_RENDERER_CACHE_SIZE = 256;
    /**
     * Keyed by model identifier, so all entities sharing a model share one renderer.
     */
    private static final Map<String, ReplacedEntityRenderer> rendererCache = new ConcurrentHashMap<>();
    
    public static void clearCache() {
        rendererCache.clear();
    }
    
    /**
     * Gets the current size of the renderer cache.
     * Useful for debugging and monitoring.
     * @return The number of cached renderers
     */
    public static int getCacheSize() {
        return rendererCache.size();
    }
    
    /** 
     * Renders the GeckoLib model of the wrapper in place of actualEntity.
     *
     * @param wrapper      Wrapped clone holding the model identifier and animatable.
     * @param actualEntity Entity being rendered (player, cat, …).
     */
    public static void render(GeckoEntityWrapper wrapper,
                              class_1309 actualEntity,
                              float yaw,
                              float tickDelta,
                              class_4587 matrices,
                              class_4597 vertexConsumers,
                              int light) {

        if (wrapper == null || actualEntity == null) {
            GeckoMythicClient.LOGGER.warn("Attempted to render null wrapper or entity");
            return;
        }

        try {
            // Update wrapper with current entity state
            wrapper.updateEntity(actualEntity);

            String modelId = wrapper.getModelIdentifier();
            
            // Check if model resources exist before attempting to render
            if (!ModelResourceValidator.validateModelResources(wrapper.getModelNamespace(), wrapper.getModelName())) {
                renderMissingResourcesText(actualEntity, matrices, vertexConsumers, light);
                return;
            }

            ReplacedEntityRenderer geoRenderer = rendererCache.get(modelId);
            if (geoRenderer == null) {
                // Check cache size limit before adding new entry
                if (rendererCache.size() >= MAX_RENDERER_CACHE_SIZE) {
                    GeckoMythicClient.LOGGER.warn("Renderer cache size limit reached ({}), clearing oldest entries", MAX_RENDERER_CACHE_SIZE);
                    // Clear half of the cache when limit is reached
                    int toRemove = MAX_RENDERER_CACHE_SIZE / 2;
                    Iterator<String> iterator = rendererCache.keySet().iterator();
                    while (iterator.hasNext() && toRemove > 0) {
                        iterator.next();
                        iterator.remove();
                        toRemove--;
                    }
                }
                
                try {
                    class_898 dispatcher = 
                        class_310.method_1551().method_1561();
                    
                    class_5617.class_5618 ctx = 
                        new class_5617.class_5618(
                            dispatcher,
                            class_310.method_1551().method_1480(),
                            class_310.method_1551().method_1541(),
                            dispatcher.method_43336(),
                            class_310.method_1551().method_1478(),
                            class_310.method_1551().method_31974(),
                            class_310.method_1551().field_1772
                        );
                    
                    ReplacedEntityRenderer newRenderer = new ReplacedEntityRenderer(ctx, wrapper.getModelNamespace(), wrapper.getModelName());
                    
                    // Use putIfAbsent for atomic operation
                    geoRenderer = rendererCache.putIfAbsent(modelId, newRenderer);
                    if (geoRenderer == null) {
                        // We successfully added our renderer
                        geoRenderer = newRenderer;
                        GeckoMythicClient.LOGGER.debug("Created new renderer for model: {} (cache size: {})", modelId, rendererCache.size());
                    } else {
                        // Another thread created it first, use theirs
                        GeckoMythicClient.LOGGER.debug("Using existing renderer for model: {}", modelId);
                    }
                } catch (Exception e) {
                    GeckoMythicClient.LOGGER.error("Failed to create renderer for model: {}", modelId, e);
                    // Nothing is drawn and nothing is cached, so the next frame retries creation.
                    return;
                }
            }

            // Renderers are shared per model, so the wrapper must be set right before each draw.
            geoRenderer.setCurrentWrapper(wrapper);

            geoRenderer.method_3936(actualEntity, yaw, tickDelta, matrices, vertexConsumers, light);

        } catch (Exception e) {
            // Any render error is logged and swallowed so one entity does not abort the frame.
            GeckoMythicClient.LOGGER.error("Error rendering GeckoLib model: " + e.getMessage(), e);
        }
    }
    
    /**
     * Renders "Перезайди в лаунчер!" text above the entity when model resources are missing.
     */
    private static void renderMissingResourcesText(class_1309 entity, class_4587 matrices, 
                                                   class_4597 vertexConsumers, int light) {
        class_310 client = class_310.method_1551();
        class_327 textRenderer = client.field_1772;
        class_2561 text = class_2561.method_43470("Перезайди в лаунчер!");
        
        // Must be matched by the pop at the end so these transforms affect only this label.
        matrices.method_22903();
        
        // Position above the entity's head
        matrices.method_22904(0.0, entity.method_17682() + 0.5, 0.0);
        
        // Rotate to face the camera
        matrices.method_22907(client.method_1561().method_24197());
        
        // Scale down the text
        float scale = 0.025f;
        // Negative x and y flip the text upright; 0.025 maps 40 text pixels to one block.
        matrices.method_22905(-scale, -scale, scale);
        
        // Get matrix for rendering
        Matrix4f matrix = matrices.method_23760().method_23761();
        
        // Calculate text position (centered)
        float textWidth = textRenderer.method_27525(text);
        // Centres the label: an 80-pixel-wide text starts at -40.
        float x = -textWidth / 2.0f;
        
        // Text background (semi-transparent black)
        int backgroundColor = 0x80000000;
        
        // Yellow text color
        int textColor = 0xFFFFFF00;
        
        // Render text with background
        textRenderer.method_30882(
            text,
            x, 0,
            textColor,
            false, // drawShadow
            matrix,
            vertexConsumers,
            false,
            backgroundColor, // Background parameter
            light
        );
        
        matrices.method_22909();
    }
}
