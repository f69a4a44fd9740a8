/*
 * Simulates entities entering the client world and checks which ones make the mod send
 * REQUEST_MODEL on geckomythic:models. An unknown living entity is requested once. An entity whose
 * model is already known has its triggered animation cleared and is requested again when re-added.
 * The local player, an entity whose MODEL arrived before it was added, and a plain class_1297 are
 * never requested. Each test sleeps before reading the recorded packets, since requests are not
 * looked for at once.
 */
package com.daldelin.geckomythicclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.daldelin.geckomythicclient.client.GeckoEntityWrapper;
import com.daldelin.geckomythicclient.mixins.ClientWorldMixin;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_746;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Job 11: an entity added to the world makes the mod ask the server for its model. */
class RequestModelTest {
    private class_746 player;

    @BeforeEach
    void join() {
        player = TestHost.join();
    }

    /**
     * The entity goes into the world under its numeric id first, so it is already there when the
     * ClientWorldMixin handler runs; the CallbackInfo is not cancellable.
     */
    private static void add(class_1297 entity) throws Exception {
        TestHost.client.field_1687.method_2942(entity.method_5628(), entity);
        TestHost.call(new ClientWorldMixin(), "onEntityAdded", entity.method_5628(), entity, new CallbackInfo("addEntity", false));
    }

    /**
     * Waits so that a request sent some time after the add still counts: 1000 ms where one is
     * expected, 400 ms where the test only checks that none appears.
     */
    private static List<String> requestsAfter(long millis) throws InterruptedException {
        Thread.sleep(millis);
        return TestHost.sent("geckomythic:models");
    }

    @Test
    void livingEntityWithoutModelIsRequested() throws Exception {
        class_1309 zombie = new class_1309(class_1299.field_6051, UUID.randomUUID());
        add(zombie);
        // Exactly one payload, with no extra fields, and nothing else on the channel.
        assertEquals(List.of("{\"packetType\":\"REQUEST_MODEL\",\"entityUUID\":\"" + zombie.method_5667() + "\"}"),
                requestsAfter(1000));
    }

    @Test
    void readdedEntityStopsItsAnimationAndIsRequestedAgain() throws Exception {
        class_1309 knight = new class_1309(class_1299.field_6051, UUID.randomUUID());
        TestHost.model(knight.method_5667(), "demo", "knight");
        // The wrapper is taken before the add, and the roar triggered on it gives the re-add
        // something to clear.
        GeckoEntityWrapper wrapper = GeckoMythicClient.getInstance().getModelRegistry().getOrCreateWrapper(knight);
        wrapper.triggerAnimation("roar", true, 0);

        add(knight);

        // triggeredAnimation is private, so reflection reads it; null means the re-add stopped the
        // roar.
        Field triggered = GeckoEntityWrapper.class.getDeclaredField("triggeredAnimation");
        triggered.setAccessible(true);
        assertNull(triggered.get(wrapper));
        assertEquals(1, requestsAfter(1000).size());
    }

    @Test
    void localPlayerPendingModelsAndOtherEntitiesAreNotRequested() throws Exception {
        class_1309 pending = new class_1309(class_1299.field_6051, UUID.randomUUID());
        // The MODEL packet arrives before the entity is added, so the entity must not be asked
        // for.
        TestHost.model(pending.method_5667(), "demo", "knight");
        add(player);
        add(pending);
        // A class_1297 rather than a class_1309, which the mod skips.
        add(new class_1297(class_1299.field_6051, UUID.randomUUID()));
        assertFalse(requestsAfter(400).stream().anyMatch(json -> json.contains("REQUEST_MODEL")));
    }
}
