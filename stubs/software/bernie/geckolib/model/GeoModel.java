// Stand-in for GeckoLib's GeoModel: reads the bones (name and pivot; cubes are not drawn here) of the
// assets/<namespace>/<path> file its model resource names, on first use.
package software.bernie.geckolib.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2960;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;

public abstract class GeoModel<T extends GeoAnimatable> {
    private Map<String, GeoBone> bones;
    private AnimationProcessor<T> processor;

    public abstract class_2960 getModelResource(T animatable);

    public abstract class_2960 getTextureResource(T animatable);

    public abstract class_2960 getAnimationResource(T animatable);

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }

    public AnimationProcessor<T> getAnimationProcessor() {
        if (processor == null) {
            // This processor only wraps the parsed bones and runs no animation, unlike GeckoLib's,
            // which also applies the controllers' keyframes to the bones.
            processor = new AnimationProcessor<>(bones());
        }
        return processor;
    }

    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(bones().get(name));
    }

    /** The model file is named without an animatable: every model here names it from itself. */
    private Map<String, GeoBone> bones() {
        if (bones == null) {
            class_2960 resource = getModelResource(null);
            String path = "/assets/" + resource.method_12836() + "/" + resource.method_12832();
            try (InputStream stream = GeoModel.class.getResourceAsStream(path)) {
                if (stream == null) {
                    throw new IllegalStateException("Unable to find model file: " + resource);
                }
                JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
                Map<String, GeoBone> read = new LinkedHashMap<>();
                for (JsonElement element : root.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject().getAsJsonArray("bones")) {
                    JsonObject bone = element.getAsJsonObject();
                    float[] pivot = new float[3];
                    if (bone.has("pivot")) {
                        // Only the pivot is read: a bone's rotation and parent in the file are
                        // ignored, so every bone starts unrotated and unparented, unlike
                        // GeckoLib's baked bones.
                        for (int i = 0; i < 3; i++) pivot[i] = bone.getAsJsonArray("pivot").get(i).getAsFloat();
                    }
                    String name = bone.get("name").getAsString();
                    read.put(name, new GeoBone(name, pivot[0], pivot[1], pivot[2]));
                }
                bones = read;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return bones;
    }
}
