/*
 * Checks that ClientVehicleController and VehicleControlHandler, registered by hand, each act
 * within one client tick while the local player rides a mount that has driver mount data. With two
 * keys held, that tick must leave a VEHICLE_POSITION payload with the new x, z and pitch, and a
 * VEHICLE_CONTROL payload with the forward and strafe inputs. lastSent picks the newest matching
 * payload from everything TestHost recorded on geckomythic:models.
 */
package com.daldelin.geckomythicclient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daldelin.geckomythicclient.mount.ClientVehicleController;
import com.daldelin.geckomythicclient.mount.VehicleControlHandler;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;

/** Job 18: the two other mount controllers, for callers that start them. */
class OtherControllersTest {

    /**
     * reduce((a, b) -> b) keeps the last match, so the newest packet wins; orElseThrow fails the
     * test when no payload contains the text.
     */
    private static JsonObject lastSent(String packetType) {
        return JsonParser.parseString(TestHost.sent("geckomythic:models").stream()
                .filter(json -> json.contains(packetType)).reduce((a, b) -> b).orElseThrow()).getAsJsonObject();
    }

    @Test
    void controllersMoveLocallyAndSendInput() {
        class_746 player = TestHost.join();
        class_1309 mount = new class_1309(class_1299.field_6051, UUID.randomUUID());
        mount.setOnGround(true);
        // Registers driver mount data for the mount, bone at (0, 1, 0), before the player gets on.
        TestHost.mountData(mount.method_5667(), "{\"driver\":{\"x\":0,\"y\":1,\"z\":0}}");
        player.startRiding(mount);
        player.method_36457(60);
        new ClientVehicleController().register();
        new VehicleControlHandler().register();
        // Both key bindings stay held through the tick; the assertions read them back as forward 1
        // and strafe 1.
        TestHost.client.field_1690.field_1894.setPressed(true);
        TestHost.client.field_1690.field_1913.setPressed(true);

        TestHost.tick();

        // The quotes make this match only the JSON string "VEHICLE_POSITION", so a
        // CLIENT_VEHICLE_POSITION payload from VehicleInputSender on the same channel is not
        // picked up.
        JsonObject position = lastSent("\"VEHICLE_POSITION\"");
        assertEquals(0.2, position.get("z").getAsDouble(), 1e-9);
        assertEquals(0.2, position.get("x").getAsDouble(), 1e-9);
        // method_36457 was given 60, yet the packet must carry 30.
        assertEquals(30, position.get("pitch").getAsFloat());
        JsonObject control = lastSent("VEHICLE_CONTROL");
        assertEquals(1, control.get("forward").getAsFloat());
        assertEquals(1, control.get("strafe").getAsFloat());
    }
}
