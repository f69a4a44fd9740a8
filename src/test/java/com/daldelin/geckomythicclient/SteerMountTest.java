package com.daldelin.geckomythicclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;

/** Job 17: VehicleInputSender moves a ridden living mount and reports its position each tick. */
class SteerMountTest {

    @Test
    void forwardInputMovesTheMountAndSendsItsPosition() {
        class_746 player = TestHost.join();
        class_1309 mount = new class_1309(class_1299.field_6051, UUID.randomUUID());
        mount.setOnGround(true);
        TestHost.client.field_1687.method_2942(mount.method_5628(), mount);
        TestHost.deliver("{\"packetType\":\"MOUNT_DATA\",\"entityUUID\":\"" + mount.method_5667()
                + "\",\"mountData\":{\"driver\":{\"x\":0,\"y\":1,\"z\":0}}}");
        player.startRiding(mount);
        player.field_3913.field_3905 = 1.0f;

        TestHost.tick();
        double afterOne = mount.method_23321();
        TestHost.tick();

        assertTrue(afterOne > 0);
        assertTrue(mount.method_23321() > afterOne);
        List<String> positions = TestHost.sent("geckomythic:models").stream()
                .filter(json -> json.contains("CLIENT_VEHICLE_POSITION")).toList();
        assertEquals(2, positions.size());
        JsonObject last = JsonParser.parseString(positions.get(1)).getAsJsonObject();
        assertEquals(mount.method_5845(), last.get("vehicleUUID").getAsString());
        assertEquals(mount.method_23321(), last.get("z").getAsDouble());
    }
}
