/*
 * Tests GeckoModelAPI, which other mods call with a player to ask whether it has a model and for
 * its head offset and model scale. Without a model the answers are fixed defaults. After a model
 * and its wrapper exist, the answers come from the model's hitbox.
 */
package com.daldelin.geckomythicclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldelin.geckomythicclient.api.GeckoModelAPI;

import net.minecraft.class_243;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;

/** Job 19: other mods ask about a player's model. */
class ApiTest {

    @Test
    void answersFromThePlayersModelAndHitboxes() {
        class_746 player = TestHost.join();
        // Without a model, hasModel is false, the head sits 1.8 up and the scale is 1.
        assertFalse(GeckoModelAPI.hasModel(player));
        assertEquals(new class_243(0, 1.8, 0), GeckoModelAPI.getHeadOffset(player));
        assertEquals(1.0f, GeckoModelAPI.getModelScale(player));

        TestHost.model(player.method_5667(), "demo", "knight");
        // Registering model data alone is not enough, because hasModel only turns true once a
        // wrapper has been created.
        assertFalse(GeckoModelAPI.hasModel(player));
        GeckoMythicClient.getInstance().getModelRegistry().getOrCreateWrapper(player);

        assertTrue(GeckoModelAPI.hasModel(player));
        assertEquals(new class_243(0, 2, 0), GeckoModelAPI.getHeadOffset(player));
        // The scale is the hitbox height divided by the default head height: 2 / 1.8 ≈ 1.111.
        assertEquals(2 / 1.8f, GeckoModelAPI.getModelScale(player), 1e-6);
    }
}
