/*
 * Drives VehicleInputSender through client ticks while the local player rides a grounded mount
 * with driver data, or a SEAT_ stand, and reads what it sent on geckomythic:models. Forward input
 * must move the mount and report its position every tick, while a seat stand moves with the held
 * key and reports only every third tick. A dismount followed by a remount pauses movement and
 * sending for about a second. updateServerAuthority resets the predicted position to the server's,
 * and it keeps recent inputs when the player has a class_640 entry.
 */
package com.daldelin.geckomythicclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldelin.geckomythicclient.mount.VehicleInputSender;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_243;
import net.minecraft.class_640;
import net.minecraft.class_746;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 17: VehicleInputSender steers what the player rides, each client tick. */
class SteerMountTest {
    private class_746 player;
    /**
     * A fresh mount per test method, so positions never carry over between tests.
     */
    private final class_1309 mount = new class_1309(class_1299.field_6051, UUID.randomUUID());

    @BeforeEach
    void join() {
        player = TestHost.join();
        mount.setOnGround(true);
        TestHost.client.field_1687.method_2942(mount.method_5628(), mount);
        TestHost.mountData(mount.method_5667(), "{\"driver\":{\"x\":0,\"y\":1,\"z\":0}}");
    }

    /**
     * Matches by substring, so "VEHICLE_POSITION" would also match CLIENT_VEHICLE_POSITION; the
     * tests pass the full names.
     */
    private static List<String> sent(String packetType) {
        return TestHost.sent("geckomythic:models").stream().filter(json -> json.contains(packetType)).toList();
    }

    @Test
    void forwardInputMovesTheMountAndSendsItsPosition() {
        player.startRiding(mount);
        // Sets the player's forward input directly, without a key binding.
        player.field_3913.field_3905 = 1.0f;

        TestHost.tick();
        // The z value is positive after one tick and larger after the second, so the mount keeps
        // moving each tick, not only once.
        double afterOne = mount.method_23321();
        TestHost.tick();

        assertTrue(afterOne > 0);
        assertTrue(mount.method_23321() > afterOne);
        List<String> positions = sent("CLIENT_VEHICLE_POSITION");
        // One position packet per tick; the last carries the mount's UUID string and its exact
        // current z.
        assertEquals(2, positions.size());
        JsonObject last = JsonParser.parseString(positions.get(1)).getAsJsonObject();
        assertEquals(mount.method_5845(), last.get("vehicleUUID").getAsString());
        assertEquals(mount.method_23321(), last.get("z").getAsDouble());
    }

    @Test
    void seatStandMovesWithTheKeysAndReportsEveryThirdTick() {
        class_1531 seat = new class_1531(UUID.randomUUID());
        // The SEAT_2 stand is ridden directly; here it is not on the mount.
        seat.setCustomName("SEAT_2");
        player.startRiding(seat);
        TestHost.client.field_1690.field_1894.setPressed(true);

        TestHost.tick();
        TestHost.tick();
        // No ARMORSTAND_POSITION after two ticks; the stand reports only on the third.
        assertTrue(sent("ARMORSTAND_POSITION").isEmpty());
        TestHost.tick();
        // Released after the third tick because the client and its options are shared, so later
        // tests do not start with the key held.
        TestHost.client.field_1690.field_1894.setPressed(false);

        // Worked: three ticks with the key held move the stand 0.3 each, 3 × 0.3 = 0.9 on z, and
        // the one report carries that same value.
        assertEquals(0.9, seat.method_23321(), 1e-9);
        JsonObject position = JsonParser.parseString(sent("ARMORSTAND_POSITION").get(0)).getAsJsonObject();
        assertEquals(seat.method_5845(), position.get("armorStandUUID").getAsString());
        assertEquals(0.9, position.get("z").getAsDouble(), 1e-9);
    }

    @Test
    void dismountBlocksSendingForASecond() throws InterruptedException {
        player.startRiding(mount);
        player.field_3913.field_3905 = 1.0f;
        TestHost.tick();

        // Dismount and then mount the same vehicle at once; the next tick must neither move it nor
        // send a packet.
        VehicleInputSender.getInstance().onDismount(mount.method_5667());
        VehicleInputSender.getInstance().onMount(mount.method_5667());
        double stopped = mount.method_23321();
        TestHost.tick();
        assertEquals(stopped, mount.method_23321());
        assertEquals(1, sent("CLIENT_VEHICLE_POSITION").size());

        // 1100 ms lets the one-second block lapse with some margin before the next tick sends
        // again.
        Thread.sleep(1100);
        TestHost.tick();
        assertEquals(2, sent("CLIENT_VEHICLE_POSITION").size());
    }

    @Test
    void serverAuthorityResetsThePrediction() {
        player.startRiding(mount);
        TestHost.tick();

        // The first three numbers are where the mount is put; this player holds no input, so after
        // one tick the mount sits exactly at (10, 0, 10).
        VehicleInputSender.getInstance().updateServerAuthority(mount.method_5667(), 10, 0, 10, 0, 0, 0, 0);
        TestHost.tick();

        assertEquals(new class_243(10, 0, 10), mount.method_19538());
    }

    @Test
    void serverAuthorityKeepsTheInputsOfTheLastRoundTrip() {
        // A class_640 built with 500 is given for the player. With it, the tick after the
        // authority update must move the mount more than twice as far past z 10 as one tick from
        // rest, so inputs from before the update are applied again.
        TestHost.client.method_1562().putPlayerListEntry(player.method_5667(), new class_640(500));
        player.startRiding(mount);
        player.field_3913.field_3905 = 1.0f;
        TestHost.tick();
        double fromRest = mount.method_23321();

        VehicleInputSender.getInstance().updateServerAuthority(mount.method_5667(), 10, 0, 10, 0, 0, 0, 0);
        TestHost.tick();

        assertTrue(mount.method_23321() - 10 > 2 * fromRest);
    }
}
