/*
 * Tests that the Fabric DISCONNECT event clears all stored data for an entity, even when the
 * client has no local player.
 */
package com.daldelin.geckomythicclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

import org.junit.jupiter.api.Test;

/** Job 9: leaving clears everything the mod holds, with or without a local player. */
class DisconnectTest {
    /**
     * A fixed id for an entity that is not the local player.
     */
    private static final UUID OTHER = UUID.fromString("5a1e0d44-7b2c-4f3e-8a9d-1c2b3a4d5e6f");

    @Test
    void disconnectWithoutLocalPlayerClearsEverything() {
        TestHost.join();
        GeckoMythicClient mod = GeckoMythicClient.getInstance();
        TestHost.model(OTHER, "demo", "knight");
        TestHost.mountData(OTHER, "{\"driver\":{\"x\":0,\"y\":1,\"z\":0},\"speed\":0.5}");
        // Dropping the local player before disconnect means the handler cannot rely on it.
        TestHost.client.field_1724 = null;

        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(TestHost.client.method_1562(), TestHost.client);

        assertFalse(mod.getModelRegistry().hasModelData(OTHER));
        assertFalse(mod.getHitboxManager().hasCustomHitbox(OTHER));
        assertFalse(mod.getMountManager().hasMountData(OTHER));
        // With the mount entry gone, the speed falls back from the stored 0.5 to the default 0.2.
        assertEquals(0.2, GeckoMythicClient.getMountSpeed(OTHER));
    }
}
