/*
 * Tests that entities with a model are drawn by the GeckoLib renderer instead of the game's. Every
 * test registers demo:knight for a knight and renders through TestHost.render. The tests then
 * check the matrix stack depth, the renderer cache, bone visibility and rotation, the shadow
 * radius and which animation was chosen. One renderer serves all entities with the same model, so
 * bone state after a render belongs to the entity drawn last. Two tests drive walking on and off
 * with movement that crosses two thresholds.
 */
package com.daldelin.geckomythicclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldelin.geckomythicclient.mixins.PlayerEntityRendererMixin;
import com.daldelin.geckomythicclient.renderer.GeckoEntityRenderer;

import java.lang.reflect.Field;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_897;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animation.RawAnimation;

/** Job 12: entities with a model are drawn by the GeckoLib renderer in place of the game's. */
class DrawModelTest {
    private class_746 player;
    private final class_1309 knight = new class_1309(class_1299.field_6051, UUID.randomUUID());

    @BeforeEach
    void join() {
        player = TestHost.join();
        // Every test starts with the knight's model registered, but no wrapper exists until its
        // first render.
        TestHost.model(knight.method_5667(), "demo", "knight");
    }

    /**
     * Reads the private deque behind class_4587 through reflection, to check that a render pops
     * everything it pushes.
     */
    private static int depth(class_4587 matrices) throws Exception {
        Field stack = class_4587.class.getDeclaredField("field_20898");
        stack.setAccessible(true);
        return ((Deque<?>) stack.get(matrices)).size();
    }

    /**
     * Bones come from the single shared demo:knight renderer, so they reflect whichever entity was
     * rendered last.
     */
    private static GeoBone bone(String name) throws Exception {
        return TestHost.rendererOf("demo:knight").getGeoModel().getBone(name).orElseThrow();
    }

    private static RawAnimation playing(class_1309 entity) throws Exception {
        TestHost.render(entity, new class_4587());
        return TestHost.controllerOf(entity, "demo:knight").getCurrentRawAnimation();
    }

    @Test
    void modelReplacesTheVanillaRender() throws Exception {
        class_1309 second = new class_1309(class_1299.field_6051, UUID.randomUUID());
        TestHost.model(second.method_5667(), "demo", "knight");
        knight.field_6241 = 40;
        class_4587 matrices = new class_4587();
        // The new stack holds one entry and the push adds a second, so it starts at depth 2.
        matrices.method_22903();

        assertTrue(TestHost.render(knight, matrices));
        assertTrue(TestHost.render(second, matrices));
        // An entity without a model is left to the vanilla renderer.
        assertFalse(TestHost.render(new class_1309(class_1299.field_6051, UUID.randomUUID()), matrices));

        // Three renders later the depth is still 2, so every push was matched by a pop.
        assertEquals(2, depth(matrices));
        // Two entities with the same model share one cached renderer.
        assertEquals(1, GeckoEntityRenderer.getCacheSize());
        // The hitbox bone is hidden from drawing, while ordinary bones such as head stay visible.
        assertTrue(bone("hitbox").isHidden());
        assertFalse(bone("head").isHidden());
        Field shadow = class_897.class.getDeclaredField("field_4673");
        shadow.setAccessible(true);
        // The shadow radius is 0.375, which is half of the 0.75-block width of the knight's hitbox
        // cube.
        assertEquals(0.375f, shadow.get(TestHost.rendererOf("demo:knight")));
    }

    @Test
    void eachHeadTurnsTowardItsOwnLookSmoothly() throws Exception {
        class_1309 second = new class_1309(class_1299.field_6051, UUID.randomUUID());
        TestHost.model(second.method_5667(), "demo", "knight");
        second.field_6241 = -40;
        knight.field_6241 = 40;
        knight.method_36457(80);
        TestHost.render(knight, new class_4587());
        // The head moves a quarter of the way per render and the angles are negated. field_6241 of
        // 40 gives -40 / 4 = -10 degrees. The pitch of 80 gives -11.25, which is a quarter of -45,
        // so the pitch is limited to 45 before the step.
        assertEquals((float) Math.toRadians(-10), bone("head").getRotY(), 1e-6);
        assertEquals((float) Math.toRadians(-11.25), bone("head").getRotX(), 1e-6);
        TestHost.render(second, new class_4587());
        // The second entity starts from its own rest pose, not from the knight's -10: a quarter of
        // its 40 is 10.
        assertEquals((float) Math.toRadians(10), bone("head").getRotY(), 1e-6);
        TestHost.render(knight, new class_4587());
        // The knight continues from its own -10 toward -40: -10 + (-30 / 4) = -17.5.
        assertEquals((float) Math.toRadians(-17.5), bone("head").getRotY(), 1e-6);
    }

    @Test
    void missingModelFilesDrawTheNotice() throws Exception {
        class_1309 ghost = new class_1309(class_1299.field_6051, UUID.randomUUID());
        // The ghost model has no files, yet render still claims the entity and draws the notice
        // text instead.
        TestHost.model(ghost.method_5667(), "demo", "ghost");
        class_4587 matrices = new class_4587();

        assertTrue(TestHost.render(ghost, matrices));

        assertEquals(List.of("Перезайди в лаунчер!"), TestHost.client.field_1772.getDrawn());
        // The notice path also leaves the stack depth where it started.
        assertEquals(1, depth(matrices));
    }

    @Test
    void entityStateChoosesTheAnimation() throws Exception {
        // Each condition stays set while the next is added, which shows the priority: death over
        // attack over swim over walk over idle. Looping states use thenLoop, while attack and
        // death play once.
        assertEquals(RawAnimation.begin().thenLoop("idle"), playing(knight));
        knight.field_6225 = 0.2f;
        assertEquals(RawAnimation.begin().thenLoop("walk"), playing(knight));
        knight.setSwimming(true);
        assertEquals(RawAnimation.begin().thenLoop("swim"), playing(knight));
        knight.field_6252 = true;
        assertEquals(RawAnimation.begin().thenPlay("attack"), playing(knight));
        knight.setHealth(0);
        assertEquals(RawAnimation.begin().thenPlay("death"), playing(knight));
    }

    @Test
    void localPlayerWalksWithHysteresis() throws Exception {
        TestHost.model(player.method_5667(), "demo", "knight");
        CallbackInfo callback = new CallbackInfo("render", true);
        // The mixin's onRender is called directly with a cancellable callback, the way the game
        // calls the player renderer.
        PlayerEntityRendererMixin renderer = new PlayerEntityRendererMixin(TestHost.renderContext(), new class_591<>(), 0.5f) {
        };
        String[] expected = {"idle", "walk", "walk", "idle"};
        // The speeds show hysteresis: 0.04 is still idle and 0.05 starts walking. 0.02 keeps
        // walking even though it is below 0.04, and only 0.005 returns to idle.
        double[] speeds = {0.04, 0.05, 0.02, 0.005};
        for (int i = 0; i < speeds.length; i++) {
            player.method_18800(speeds[i], 0, 0);
            TestHost.call(renderer, "onRender", (class_742) player, 0f, 1f, new class_4587(), new class_4597() {
            }, 0, callback);
            assertEquals(RawAnimation.begin().thenLoop(expected[i]),
                    TestHost.controllerOf(player, "demo:knight").getCurrentRawAnimation(), "speed " + speeds[i]);
        }
        // A cancelled callback means the vanilla player render was skipped.
        assertTrue(callback.isCancelled());
    }

    @Test
    void eachMountWalksByHowFarItMoved() throws Exception {
        player.startRiding(knight);
        class_1309 still = new class_1309(class_1299.field_6051, UUID.randomUUID());
        TestHost.model(still.method_5667(), "demo", "knight");
        // still has a passenger and ages 100 ticks, but it never moves, so it must stay idle
        // throughout.
        new class_1309(class_1299.field_6051, UUID.randomUUID()).startRiding(still);
        still.field_6012 = 100;
        String[] expected = {"idle", "walk", "walk", "idle"};
        // The values are distance per tick. Each loop advances the ticks by 3 and moves x by 3 ×
        // step, so movement divided by elapsed ticks gives 0, 0.02, 0.012 and 0.005. That makes
        // idle, walk, walk (kept by hysteresis) and then idle.
        double[] stepsPerTick = {0, 0.02, 0.012, 0.005};
        for (int i = 0; i < stepsPerTick.length; i++) {
            knight.field_6012 += 3;
            knight.method_5814(knight.method_23317() + 3 * stepsPerTick[i], 0, 0);
            assertEquals(RawAnimation.begin().thenLoop(expected[i]), playing(knight), "step " + stepsPerTick[i]);
            still.field_6012 += 3;
            assertEquals(RawAnimation.begin().thenLoop("idle"), playing(still));
        }
    }
}
