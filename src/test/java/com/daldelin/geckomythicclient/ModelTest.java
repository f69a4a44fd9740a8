/*
 * Tests the MODEL packet. It stores model data for an entity, the first render builds a wrapper
 * that applies the packet's animation mappings, and hitboxes are registered. When the entity is
 * the local player, the model's eye height is sent once on pekhuisyn:channel.
 */
package com.daldelin.geckomythicclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;

import software.bernie.geckolib.core.animation.RawAnimation;

/** Job 3: a MODEL packet gives an entity its model, a wrapper at first render and its hitboxes. */
class ModelTest {

    @Test
    void entityGetsModelWrapperAndHitboxes() throws Exception {
        TestHost.join();
        GeckoMythicClient mod = GeckoMythicClient.getInstance();
        class_1309 knight = new class_1309(class_1299.field_6051, UUID.randomUUID());

        TestHost.deliver("{\"packetType\":\"MODEL\",\"entityUUID\":\"" + knight.method_5667()
                + "\",\"modelNamespace\":\"demo\",\"modelName\":\"knight\",\"animationMappings\":{\"idle\":\"stand\"}}");

        // Right after the packet there is model data but no wrapper; the render creates the
        // wrapper.
        assertTrue(mod.getModelRegistry().hasModelData(knight.method_5667()));
        assertNull(mod.getModelRegistry().getWrapper(knight.method_5667()));
        TestHost.render(knight, new class_4587());
        assertEquals("demo:knight", mod.getModelRegistry().getWrapper(knight.method_5667()).getModelIdentifier());
        // The idle state resolves through the mapping to stand.
        assertEquals(RawAnimation.begin().thenLoop("stand"), TestHost.controllerOf(knight, "demo:knight").getCurrentRawAnimation());
        assertTrue(mod.getHitboxManager().hasCustomHitbox(knight.method_5667()));
        // Another entity's model sends nothing on the eye-height channel.
        assertTrue(TestHost.sent("pekhuisyn:channel").isEmpty());
    }

    @Test
    void localPlayerSendsItsEyeHeightOnce() {
        class_746 player = TestHost.join();

        TestHost.model(player.method_5667(), "demo", "knight");

        // The knight's eye height of 1.625 is sent with the player's name, and exactly once.
        assertEquals(List.of("{\"playerName\":\"Steve\",\"typesScales\":{\"EYE_HEIGHT\":1.625}}"),
                TestHost.sent("pekhuisyn:channel"));
    }
}
