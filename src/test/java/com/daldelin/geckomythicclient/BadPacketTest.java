/*
 * Tests that malformed packets do nothing. A series of bad payloads goes through the mod's
 * handler, once as raw bytes through ClientPlayNetworking and otherwise through TestHost.deliver.
 * None of them may throw, and afterwards the model registry, hitbox manager and mount manager must
 * all still be empty.
 */
package com.daldelin.geckomythicclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;

import org.junit.jupiter.api.Test;

/** Job 8: bad packets are logged, register nothing and throw nothing out of the handler. */
class BadPacketTest {
    /**
     * A fixed, well-formed UUID, so the final assertion can check that nothing was stored under
     * it.
     */
    private static final String UUID_TEXT = "0b9a7c1e-2f4d-4c55-9a8e-3d6f1b2c4e5a";

    @Test
    void badPacketsRegisterNothing() {
        TestHost.join();
        GeckoMythicClient mod = GeckoMythicClient.getInstance();

        // Raw bytes go through the networking entry point, and the entityUUID here is a number
        // rather than a string.
        ClientPlayNetworking.receive(GeckoMythicClient.CHANNEL,
                new class_2540(Unpooled.wrappedBuffer("{\"entityUUID\":1}".getBytes(StandardCharsets.UTF_8))));
        // Text that is not JSON, followed by a JSON null.
        TestHost.deliver("not json");
        TestHost.deliver("null");
        // An unknown packet type, and then a packetType that is a number.
        TestHost.deliver("{\"packetType\":\"TELEPORT\",\"entityUUID\":\"" + UUID_TEXT + "\"}");
        TestHost.deliver("{\"packetType\":7}");
        // MODEL-shaped packets with a malformed UUID, an empty model name, and an array where the
        // namespace string belongs.
        TestHost.deliver("{\"entityUUID\":\"not-a-uuid\",\"modelNamespace\":\"demo\",\"modelName\":\"knight\"}");
        TestHost.deliver("{\"entityUUID\":\"" + UUID_TEXT + "\",\"modelNamespace\":\"demo\",\"modelName\":\"\"}");
        TestHost.deliver("{\"entityUUID\":\"" + UUID_TEXT + "\",\"modelNamespace\":[1],\"modelName\":\"knight\"}");
        // DEFAULT_STATE that carries neither an idle nor a walk animation.
        TestHost.deliver("{\"packetType\":\"DEFAULT_STATE\",\"entityUUID\":\"" + UUID_TEXT + "\"}");
        // MOUNT_DATA with no entity, a driver missing y and z, and mountData sent as an array.
        TestHost.deliver("{\"packetType\":\"MOUNT_DATA\",\"mountData\":{}}");
        TestHost.deliver("{\"packetType\":\"MOUNT_DATA\",\"entityUUID\":\"" + UUID_TEXT + "\",\"mountData\":{\"driver\":{\"x\":0}}}");
        TestHost.deliver("{\"packetType\":\"MOUNT_DATA\",\"entityUUID\":\"" + UUID_TEXT + "\",\"mountData\":[]}");

        // All three stores must be empty; a partly parsed packet may not leave anything behind.
        assertEquals(0, mod.getModelRegistry().getRegisteredCount());
        assertFalse(mod.getModelRegistry().hasModelData(java.util.UUID.fromString(UUID_TEXT)));
        assertEquals(0, mod.getHitboxManager().getHitboxCount());
        assertEquals(0, mod.getMountManager().getRegisteredCount());
    }
}
