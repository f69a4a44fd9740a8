// Stand-in for Fabric Loader's FabricLoader: reads the mod's fabric.mod.json from the classpath and
// creates the entrypoints it names, once each.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Map<String, Object> instances = new ConcurrentHashMap<>();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The mod's metadata, fabric.mod.json at the classpath root. */
    public JsonObject getModMetadata() {
        try (InputStream stream = FabricLoader.class.getResourceAsStream("/fabric.mod.json")) {
            if (stream == null) throw new IllegalStateException("fabric.mod.json is not on the classpath");
            return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        JsonObject all = getModMetadata().getAsJsonObject("entrypoints");
        if (all == null || !all.has(key)) return entrypoints;
        for (JsonElement entry : all.getAsJsonArray(key)) {
            // Each value is taken as a class name and built with its no-argument constructor, and
            // any adapter field is ignored; Fabric Loader's default adapter also accepts
            // Class::member references.
            String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
            entrypoints.add(type.cast(instances.computeIfAbsent(className, FabricLoader::create)));
        }
        return entrypoints;
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }
}
