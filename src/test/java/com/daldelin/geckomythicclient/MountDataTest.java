/*
 * Tests the MOUNT_DATA packet, which gives a mount its driver and passenger seat positions in
 * blocks and its speed. When no wrapper exists, the data is named after the mount's UUID string;
 * once a wrapper exists, it is named after the wrapped model. A packet without a speed leaves the
 * default of 0.2.
 */
package com.daldelin.geckomythicclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldelin.geckomythicclient.mount.MountBoneData;

import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_243;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 7: a MOUNT_DATA packet gives the mount its seats and its speed. */
class MountDataTest {
    /**
     * A fixed mount id, shared by both tests.
     */
    private static final UUID MOUNT = UUID.fromString("0b9a7c1e-2f4d-4c55-9a8e-3d6f1b2c4e5a");

    private GeckoMythicClient mod;

    @BeforeEach
    void join() {
        TestHost.join();
        mod = GeckoMythicClient.getInstance();
    }

    @Test
    void registersSeatsAndSpeed() {
        TestHost.mountData(MOUNT, "{\"driver\":{\"x\":0.5,\"y\":1.25,\"z\":-0.25},"
                + "\"passengers\":{\"pass_1\":{\"x\":0,\"y\":1,\"z\":-1},\"pass_2\":{\"x\":0,\"y\":1,\"z\":-2},\"seat\":{}},"
                + "\"speed\":0.35}");

        MountBoneData data = mod.getMountManager().getMountData(MOUNT).orElseThrow();
        assertEquals(new class_243(0.5, 1.25, -0.25), data.getDriverBonePosition().orElseThrow());
        assertEquals(Set.of(1, 2), data.getAvailableSeats());
        assertEquals(new class_243(0, 1, -2), data.getPositionForPassengerIndex(2).orElseThrow());
        // There is no wrapper, so the identifier falls back to the mount's UUID string.
        assertEquals(MOUNT.toString(), data.getModelIdentifier());
        assertEquals(0.35, GeckoMythicClient.getMountSpeed(MOUNT));
    }

    @Test
    void namesTheDataAfterTheWrappedModelAndDefaultsTheSpeed() {
        class_1309 mount = new class_1309(class_1299.field_6051, MOUNT);
        TestHost.model(MOUNT, "demo", "knight");
        // The wrapper is created before the packet, so the mount data can take its model
        // identifier.
        mod.getModelRegistry().getOrCreateWrapper(mount);

        TestHost.mountData(MOUNT, "{\"driver\":{\"x\":0,\"y\":1,\"z\":0}}");

        MountBoneData data = mod.getMountManager().getMountData(MOUNT).orElseThrow();
        assertEquals("demo:knight", data.getModelIdentifier());
        assertTrue(data.hasDriverBone());
        // No speed is in the packet, so the default 0.2 applies.
        assertEquals(0.2, GeckoMythicClient.getMountSpeed(MOUNT));
    }
}
