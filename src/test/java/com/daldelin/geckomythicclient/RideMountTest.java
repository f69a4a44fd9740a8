/*
 * Checks riding a mount that has driver mount data, through two mixins called by hand and through
 * MountManager. PlayerEntityRendererMixin_Mount must move the driver to the driver bone turned
 * with the mount, give other riders no offset, and lower the rider of a SEAT_ stand slightly.
 * ClientPlayNetworkHandlerMixin_Mount must cancel the server updates named below for the mount the
 * player rides, and only while its mount data is registered. Each test starts from a fresh join,
 * with the mount in the world and its driver bone at (1, 1.5, 0).
 */
package com.daldelin.geckomythicclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldelin.geckomythicclient.mixins.ClientPlayNetworkHandlerMixin_Mount;
import com.daldelin.geckomythicclient.mixins.PlayerEntityRendererMixin_Mount;
import com.daldelin.geckomythicclient.mount.MountBoneData;
import com.daldelin.geckomythicclient.mount.MountManager;

import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_243;
import net.minecraft.class_2684;
import net.minecraft.class_2726;
import net.minecraft.class_2739;
import net.minecraft.class_2743;
import net.minecraft.class_2777;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_746;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Job 16: riding a mount that has mount data. */
class RideMountTest {
    private class_746 player;
    /**
     * JUnit makes one instance per test method, so each test gets its own mount.
     */
    private final class_1309 mount = new class_1309(class_1299.field_6051, UUID.randomUUID());

    @BeforeEach
    void mountWithData() {
        player = TestHost.join();
        TestHost.client.field_1687.method_2942(mount.method_5628(), mount);
        TestHost.mountData(mount.method_5667(), "{\"driver\":{\"x\":1,\"y\":1.5,\"z\":0}}");
    }

    /**
     * Runs the render handler on a fresh matrix stack and reads back the translation it left; zero
     * means the rider was not moved. The empty class_4597 is enough because only the matrices are
     * inspected.
     */
    private static Vector3f riderOffset(class_742 rider) throws Exception {
        class_4587 matrices = new class_4587();
        TestHost.call(new PlayerEntityRendererMixin_Mount(), "onRenderPlayer", rider, 0f, 1f, matrices, new class_4597() {
        }, 0, new CallbackInfo("render", false));
        return matrices.method_23760().method_23761().getTranslation(new Vector3f());
    }

    private static boolean blocked(String handler, Object packet) throws Exception {
        ClientPlayNetworkHandlerMixin_Mount mixin = new ClientPlayNetworkHandlerMixin_Mount();
        // field_3690 is the mixin's client field that the loader would bind; without this it stays
        // null.
        TestHost.set(mixin, "field_3690", TestHost.client);
        // Cancellable, so the result shows whether the handler dropped the packet.
        CallbackInfo callback = new CallbackInfo(handler, true);
        TestHost.call(mixin, handler, packet, callback);
        return callback.isCancelled();
    }

    @Test
    void driverSitsAtTheDriverBoneTurnedWithTheMount() throws Exception {
        class_742 passenger = new class_742(UUID.randomUUID(), "Alex");
        player.startRiding(mount);
        passenger.startRiding(mount);
        // Both fields are set to 90 so that the offset is checked after a quarter turn.
        mount.field_6220 = 90;
        mount.field_6283 = 90;

        // Worked: the bone (1, 1.5, 0) turned 90 degrees becomes x 0, z 1; y comes out as 1.0,
        // which is 0.5 below the bone's 1.5.
        Vector3f driver = riderOffset(player);
        assertEquals(0, driver.x, 1e-6);
        assertEquals(1.0, driver.y, 1e-6);
        assertEquals(1, driver.z, 1e-6);
        // The second rider gets no offset, since the mount data names no passenger seats.
        assertEquals(new Vector3f(), riderOffset(passenger));
    }

    @Test
    void seatStandRiderSitsALittleLower() throws Exception {
        // A class_1531 named SEAT_1 rides the mount, and the player rides the stand, a two-step
        // chain rather than riding the mount directly.
        class_1531 seat = new class_1531(UUID.randomUUID());
        seat.setCustomName("SEAT_1");
        seat.startRiding(mount);
        player.startRiding(seat);

        // The seated rider is only moved 0.25 down, not to a bone, and updates for the mount are
        // still dropped through the chain.
        assertEquals(new Vector3f(0, -0.25f, 0), riderOffset(player));
        assertTrue(blocked("onEntityPosition", new class_2777(mount)));
    }

    @Test
    void serverUpdatesForTheRiddenMountAreDropped() throws Exception {
        player.startRiding(mount);
        class_1309 other = new class_1309(class_1299.field_6051, UUID.randomUUID());
        TestHost.client.field_1687.method_2942(other.method_5628(), other);

        assertTrue(blocked("onEntityPosition", new class_2777(mount)));
        assertTrue(blocked("onEntityVelocityUpdate", new class_2743(mount)));
        assertTrue(blocked("onEntity", new class_2684(mount.method_5628())));
        assertTrue(blocked("onEntitySetHeadYaw", new class_2726(mount)));
        assertTrue(blocked("onEntityTrackerUpdate", new class_2739(mount.method_5628())));
        // Only the ridden mount is protected; another entity's position still goes through.
        assertFalse(blocked("onEntityPosition", new class_2777(other)));

        // Once the mount data is gone the same packet passes, so blocking rests on registered data
        // as well as on riding.
        GeckoMythicClient.getInstance().getMountManager().unregisterMountData(mount.method_5667());
        assertFalse(blocked("onEntityPosition", new class_2777(mount)));
    }

    /** The lookups the player mixins (seat fall distance, yaw easing, dismount reset) rest on. */
    @Test
    void mountManagerLookups() {
        MountManager manager = new MountManager();
        UUID id = UUID.randomUUID();
        MountBoneData data = new MountBoneData("demo:knight");
        data.setDriverBonePosition(new class_243(0, 1, 0));

        // Registering null data is ignored rather than stored, so hasMountData stays false.
        manager.registerMountData(id, null);
        assertFalse(manager.hasMountData(id));
        manager.registerMountData(id, data);
        assertTrue(manager.hasMountData(id));
        // getMountData gives back the registered data wrapped in an Optional, and after
        // unregistering it gives an empty one.
        assertEquals(data, manager.getMountData(id).orElseThrow());
        manager.unregisterMountData(id);
        assertTrue(manager.getMountData(id).isEmpty());
    }
}
