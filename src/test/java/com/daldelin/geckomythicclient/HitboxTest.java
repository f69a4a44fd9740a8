/*
 * Tests the hitbox logic. A ray is traced from the player's eye through the hitbox cubes of
 * modelled entities, and the nearest cube within the given distance wins. A CUSTOM_HIT packet is
 * serialised for the hit. The parser is also tested: it keeps only hitbox bones in blocks, derives
 * an eye height from them, and returns null and -1 for models without files or cubes.
 */
package com.daldelin.geckomythicclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.daldelin.geckomythicclient.hitbox.HitboxData;
import com.daldelin.geckomythicclient.hitbox.HitboxManager;
import com.daldelin.geckomythicclient.hitbox.HitboxParser;
import com.daldelin.geckomythicclient.packets.CustomHitPacket;

import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3966;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;

/**
 * Job 15 (the ray trace and packet MinecraftClientMixin.onDoAttack rests on) and the hitbox rules:
 * parsing the "hitbox" bones of a model, and tracing a ray through their cubes.
 */
class HitboxTest {

    /**
     * Places a modelled knight on the z axis and adds it to the client world, so the trace can
     * find it.
     */
    private static class_1309 knightAt(double z) {
        class_1309 knight = new class_1309(class_1299.field_6051, UUID.randomUUID());
        knight.method_5814(0, 0, z);
        TestHost.client.field_1687.method_2942(knight.method_5628(), knight);
        TestHost.model(knight.method_5667(), "demo", "knight");
        return knight;
    }

    @Test
    void attackRayHitsTheCubeAndMakesACustomHit() {
        class_746 player = TestHost.join();
        class_1309 knight = knightAt(3);
        // Sprinting is turned on, so the packet should carry isSprinting true.
        player.setSprinting(true);

        class_243 eye = player.method_5836(1.0F);
        // The ray ends at the eye plus the look vector scaled by the reach reported by field_1761.
        double reach = TestHost.client.field_1761.method_2904();
        class_3966 hit = GeckoMythicClient.getInstance().getHitboxManager()
                .rayTraceCustomHitboxes(eye, eye.method_1019(player.method_5828(1.0F).method_1021(reach)), reach);

        assertSame(knight, hit.method_17782());
        String json = new CustomHitPacket(player.method_5667(), knight.method_5667(), "hitbox", player.method_5624(), false).toJson();
        // The expected JSON fixes the field order and the type tag CUSTOM_HIT, and fromJson must
        // read the target back.
        assertEquals("{\"type\":\"CUSTOM_HIT\",\"attackerUUID\":\"" + player.method_5667() + "\",\"targetUUID\":\""
                + knight.method_5667() + "\",\"hitboxName\":\"hitbox\",\"isSprinting\":true,\"isCritical\":false}", json);
        assertEquals(knight.method_5667(), CustomHitPacket.fromJson(json).getTargetUUID());
    }

    @Test
    void nearestCubeWithinReachWins() {
        TestHost.join();
        HitboxManager hitboxes = GeckoMythicClient.getInstance().getHitboxManager();
        class_1309 far = knightAt(4);
        class_1309 near = knightAt(2);
        class_243 eye = new class_243(0, 1, 0);
        class_243 end = new class_243(0, 1, 10);

        // The near knight's face is at z 1.75 and the far one's at 3.75, so with a limit of 10 the
        // near one wins.
        assertSame(near, hitboxes.rayTraceCustomHitboxes(eye, end, 10).method_17782());
        // A limit of 1.75, exactly the distance to the near cube's face, gives no hit.
        assertNull(hitboxes.rayTraceCustomHitboxes(eye, end, 1.75));
        TestHost.client.field_1687.removeEntity(near.method_5628());
        // Once the near knight leaves the world, the trace reaches the far one.
        assertSame(far, hitboxes.rayTraceCustomHitboxes(eye, end, 10).method_17782());
    }

    @Test
    void parsesOnlyHitboxBonesInBlocks() {
        HitboxData data = HitboxParser.parseHitboxes("demo", "knight");
        // Only the hitbox bone becomes a cube, and its origin and size are in blocks.
        assertEquals(1, data.getCubeCount());
        HitboxData.HitboxCube cube = data.getCubes().get(0);
        assertEquals("hitbox", cube.boneName);
        assertEquals(new class_243(-0.375, 0, -0.25), cube.origin);
        assertEquals(new class_243(0.75, 2, 0.5), cube.size);
        // The eye height comes from the model and is 1.625 for the knight.
        assertEquals(1.625, HitboxParser.calculateEyeHeight("demo", "knight"));

        // The pony has two cubes, and the first comes from a bone named HitBox_Back, so the bone
        // name is not limited to the exact lowercase hitbox.
        HitboxData pony = HitboxParser.parseHitboxes("demo", "pony");
        assertEquals(2, pony.getCubeCount());
        assertEquals("HitBox_Back", pony.getCubes().get(0).boneName);
        assertEquals(0.75, HitboxParser.calculateEyeHeight("demo", "pony"));
    }

    @Test
    void missingOrCubelessModelsHaveNoHitboxes() {
        // ghost has no model files and bare has no hitbox cubes; both give null data and an eye
        // height of -1.
        assertNull(HitboxParser.parseHitboxes("demo", "ghost"));
        assertEquals(-1, HitboxParser.calculateEyeHeight("demo", "ghost"));
        assertNull(HitboxParser.parseHitboxes("demo", "bare"));
        assertEquals(-1, HitboxParser.calculateEyeHeight("demo", "bare"));
    }
}
