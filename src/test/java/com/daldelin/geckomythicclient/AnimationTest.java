/*
 * Tests the ANIMATION packet: it makes the rendered entity's demo:knight controller play the named
 * animation, either looped or once. A setup render creates the wrapper before any packet arrives.
 * Each later check renders once and then reads the controller's current raw animation, so the
 * number of calls decides what the duration test sees.
 */
package com.daldelin.geckomythicclient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_4587;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import software.bernie.geckolib.core.animation.RawAnimation;

/** Job 4: an ANIMATION packet plays on the rendered entity, looped or once, for its duration. */
class AnimationTest {
    private final class_1309 knight = new class_1309(class_1299.field_6051, UUID.randomUUID());

    @BeforeEach
    void modelAndFirstRender() throws Exception {
        TestHost.join();
        TestHost.client.field_1687.method_2942(knight.method_5628(), knight);
        TestHost.model(knight.method_5667(), "demo", "knight");
        // This first render creates the wrapper and controller, so the packet arrives for an
        // entity that is already being drawn.
        TestHost.render(knight, new class_4587());
    }

    /**
     * Each call is exactly one extra render, and the looped test counts these calls to watch the
     * duration run out.
     */
    private RawAnimation playedOnRender() throws Exception {
        TestHost.render(knight, new class_4587());
        return TestHost.controllerOf(knight, "demo:knight").getCurrentRawAnimation();
    }

    private void animate(boolean loop, int duration) {
        // Always sends the animation name roar, and only the loop flag and the duration vary.
        TestHost.deliver("{\"packetType\":\"ANIMATION\",\"entityUUID\":\"" + knight.method_5667()
                + "\",\"animationName\":\"roar\",\"loop\":" + loop + ",\"duration\":" + duration + "}");
    }

    @Test
    void loopedAnimationEndsAfterItsDuration() throws Exception {
        // With duration 3, roar is seen on the first two renders after the packet, and from the
        // third render on the controller is back on idle.
        animate(true, 3);
        assertEquals(RawAnimation.begin().thenLoop("roar"), playedOnRender());
        assertEquals(RawAnimation.begin().thenLoop("roar"), playedOnRender());
        assertEquals(RawAnimation.begin().thenLoop("idle"), playedOnRender());
        assertEquals(RawAnimation.begin().thenLoop("idle"), playedOnRender());
    }

    @Test
    void unloopedAnimationPlaysOnce() throws Exception {
        // A one-shot animation with duration 0 uses thenPlay and is still the current animation on
        // the next render, so a zero duration does not end it.
        animate(false, 0);
        assertEquals(RawAnimation.begin().thenPlay("roar"), playedOnRender());
        assertEquals(RawAnimation.begin().thenPlay("roar"), playedOnRender());
    }
}
