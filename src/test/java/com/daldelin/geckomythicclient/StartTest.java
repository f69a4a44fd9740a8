/*
 * Checks that the mod starts as Fabric would start it and that its resources are wired. The first
 * test reads the mod metadata and runs the client entrypoint through TestHost.start. It then
 * checks that the singleton and its three managers exist, that a receiver is registered on CHANNEL
 * and that VehicleInputSender was created. The second test loads geckomythicclient.mixins.json
 * from the classpath and resolves every client mixin it names.
 */
package com.daldelin.geckomythicclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.daldelin.geckomythicclient.mount.VehicleInputSender;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

/** Job 1: the game starts the mod through fabric.mod.json's client entrypoint. */
class StartTest {

    @Test
    void clientEntrypointStartsTheMod() {
        JsonObject metadata = FabricLoader.getInstance().getModMetadata();
        assertEquals("geckomythicclient", metadata.get("id").getAsString());
        assertEquals("client", metadata.get("environment").getAsString());

        // TestHost.start runs the entrypoint only if no instance exists yet, so after another test
        // has started the mod this returns that same instance.
        GeckoMythicClient mod = TestHost.start();

        assertNotNull(mod);
        assertSame(mod, GeckoMythicClient.getInstance());
        assertNotNull(mod.getModelRegistry());
        assertNotNull(mod.getHitboxManager());
        assertNotNull(mod.getMountManager());
        // The receiver on CHANNEL is what TestHost.deliver hands server packets to.
        assertTrue(ClientPlayNetworking.getGlobalReceivers().contains(GeckoMythicClient.CHANNEL));
        assertNotNull(VehicleInputSender.getInstance());
    }

    @Test
    void mixinConfigNamesEveryMixinClass() throws Exception {
        JsonObject config;
        try (InputStreamReader reader = new InputStreamReader(
                getClass().getResourceAsStream("/geckomythicclient.mixins.json"), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // The first mixins entry in the metadata must name this file, so the config checked here
        // is the one the metadata points at.
        assertEquals(FabricLoader.getInstance().getModMetadata().getAsJsonArray("mixins").get(0).getAsString(),
                "geckomythicclient.mixins.json");
        String mixinPackage = config.get("package").getAsString();
        for (JsonElement name : config.getAsJsonArray("client")) {
            // Class.forName throws for any listed name that has no class in the package, failing
            // the test.
            Class.forName(mixinPackage + "." + name.getAsString());
        }
        // The count is fixed at twelve, so adding or removing a mixin means updating this number.
        assertEquals(12, config.getAsJsonArray("client").size());
    }
}
