/*
 * Tests the crosshair targeting hook by calling GameRendererMixin.onUpdateTargetedEntity directly.
 * A knight that has the demo:knight model stands two blocks in front of the joined player. Each
 * test first seeds or leaves the client's target fields, then runs the hook and reads them back.
 * This shows whether the hook replaces, clears or keeps the vanilla target.
 */
package com.daldelin.geckomythicclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.daldelin.geckomythicclient.mixins.GameRendererMixin;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3966;
import net.minecraft.class_746;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Job 14: the crosshair follows the hitbox cubes of entities that have them. */
class AimTest {
    /**
     * Reassigned before every test, because each join yields the player the test aims from.
     */
    private class_746 player;
    private final class_1309 knight = new class_1309(class_1299.field_6051, UUID.randomUUID());

    @BeforeEach
    void knightInFront() {
        player = TestHost.join();
        // The knight must be in the client world under its network id, and have a model, before
        // the hook can find its hitbox cubes.
        knight.method_5814(0, 0, 2);
        TestHost.client.field_1687.method_2942(knight.method_5628(), knight);
        TestHost.model(knight.method_5667(), "demo", "knight");
    }

    private static void updateTargetedEntity() throws Exception {
        // A bare mixin instance has no client, so one is injected through reflection before the
        // hook runs with partial tick 1 and a non-cancellable callback.
        GameRendererMixin mixin = new GameRendererMixin();
        TestHost.set(mixin, "field_4015", TestHost.client);
        TestHost.call(mixin, "onUpdateTargetedEntity", 1f, new CallbackInfo("updateTargetedEntity", false));
    }

    @Test
    void targetFollowsTheHitboxCube() throws Exception {
        updateTargetedEntity();
        assertSame(knight, TestHost.client.field_1692);
        // The expected hit sits on the cube's front face: the knight stands at z 2 and its cube
        // starts 0.25 in front of it, so the face is at z 2 - 0.25 = 1.75.
        assertEquals(new class_243(0, player.method_23320(), 1.75), TestHost.client.field_1765.method_17784());
    }

    @Test
    void entityWithHitboxesIsOnlyTargetedThroughThem() throws Exception {
        TestHost.client.field_1692 = knight;
        TestHost.client.field_1765 = new class_3966(knight, new class_243(0, 0.5, 2));
        // A yaw of 180 turns the player away from the knight, so the ray misses its cubes and the
        // stale target pointing at it must be cleared.
        player.method_36456(180);

        updateTargetedEntity();

        assertNull(TestHost.client.field_1692);
        assertNull(TestHost.client.field_1765);
    }

    @Test
    void closerVanillaTargetIsKept() throws Exception {
        // This entity has no model and is hit at distance 1, which is nearer than the knight's
        // cube face at 1.75, so the vanilla result must survive.
        class_1297 closer = new class_1309(class_1299.field_6051, UUID.randomUUID());
        TestHost.client.field_1692 = closer;
        TestHost.client.field_1765 = new class_3966(closer, new class_243(0, 1.62, 1));

        updateTargetedEntity();

        assertSame(closer, TestHost.client.field_1692);
    }
}
