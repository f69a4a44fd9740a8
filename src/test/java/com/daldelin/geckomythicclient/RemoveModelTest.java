/*
 * Checks that a REMOVE_MODEL packet for the local player undoes a MODEL packet: the model registry
 * and the hitbox manager forget the UUID, and a scale-removal message goes out on
 * pekhuisyn:channel. That message must be the second of exactly two on the channel, name the
 * player Steve that TestHost.join creates, and list three scale types to remove.
 */
package com.daldelin.geckomythicclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import net.minecraft.class_746;

import org.junit.jupiter.api.Test;

/** Job 6: REMOVE_MODEL takes the model and hitboxes away and resets the local player's scales. */
class RemoveModelTest {

    @Test
    void removesModelHitboxesAndScales() {
        class_746 player = TestHost.join();
        GeckoMythicClient mod = GeckoMythicClient.getInstance();
        // A model must exist first, or the negative asserts below would pass without anything
        // being removed.
        TestHost.model(player.method_5667(), "demo", "knight");

        TestHost.deliver("{\"packetType\":\"REMOVE_MODEL\",\"entityUUID\":\"" + player.method_5667() + "\"}");

        assertFalse(mod.getModelRegistry().hasModelData(player.method_5667()));
        assertFalse(mod.getHitboxManager().hasCustomHitbox(player.method_5667()));
        // sent decodes each payload with readUTF, so every entry is one JSON message.
        List<String> scales = TestHost.sent("pekhuisyn:channel");
        assertEquals(2, scales.size());
        JsonObject removal = JsonParser.parseString(scales.get(1)).getAsJsonObject();
        assertEquals("remove", removal.get("action").getAsString());
        assertEquals("Steve", removal.get("playerName").getAsString());
        assertEquals(3, removal.getAsJsonArray("typesToRemove").size());
    }
}
