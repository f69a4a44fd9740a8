/*
 * Tests DEFAULT_STATE, which replaces the idle or walk animation an entity falls back to. The idle
 * default arrives before the first render, and the walk default after the wrapper exists.
 */
package com.daldelin.geckomythicclient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_4587;

import org.junit.jupiter.api.Test;

import software.bernie.geckolib.core.animation.RawAnimation;

/** Job 5: DEFAULT_STATE names the idle and walk animations, before or after the wrapper exists. */
class DefaultStateTest {

    /**
     * Sends a packet with exactly one animation field set, so each packet changes only that
     * default.
     */
    private static void defaults(class_1309 entity, String field, String animation) {
        TestHost.deliver("{\"packetType\":\"DEFAULT_STATE\",\"entityUUID\":\"" + entity.method_5667()
                + "\",\"" + field + "\":\"" + animation + "\"}");
    }

    @Test
    void customIdleAndWalkAreUsed() throws Exception {
        TestHost.join();
        class_1309 knight = new class_1309(class_1299.field_6051, UUID.randomUUID());
        // Only model data is registered here, and there is no render, so no wrapper exists when
        // the idle default arrives.
        TestHost.model(knight.method_5667(), "demo", "knight");

        defaults(knight, "idleAnimation", "rest");
        // The first render creates the wrapper and must already use rest in place of idle.
        TestHost.render(knight, new class_4587());
        assertEquals(RawAnimation.begin().thenLoop("rest"), TestHost.controllerOf(knight, "demo:knight").getCurrentRawAnimation());

        defaults(knight, "walkAnimation", "gallop");
        // Setting field_6225 to 0.5 puts the knight into the walking state, so the second default,
        // gallop, becomes visible.
        knight.field_6225 = 0.5f;
        TestHost.render(knight, new class_4587());
        assertEquals(RawAnimation.begin().thenLoop("gallop"), TestHost.controllerOf(knight, "demo:knight").getCurrentRawAnimation());
    }
}
