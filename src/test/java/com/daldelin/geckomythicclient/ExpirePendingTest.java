/*
 * Tests the cleanup on the world tick. Models still pending after more than ten minutes are
 * dropped, but only on world times that are multiples of 600. Entries are backdated through
 * reflection instead of waiting for real time.
 */
package com.daldelin.geckomythicclient;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Job 10: every 600 world ticks, models still pending after ten minutes are dropped. */
class ExpirePendingTest {

    /** Backdates a pending model, as if its MODEL packet came that long ago. */
    private static void age(UUID entity, long millis) throws Exception {
        // The entry is taken from the private pendingModels map of the registry, and its private
        // timestamp field is set back.
        Field pendingField = GeckoMythicClient.getInstance().getModelRegistry().getClass().getDeclaredField("pendingModels");
        pendingField.setAccessible(true);
        Object pending = ((Map<?, ?>) pendingField.get(GeckoMythicClient.getInstance().getModelRegistry())).get(entity);
        Field timestamp = pending.getClass().getDeclaredField("timestamp");
        timestamp.setAccessible(true);
        timestamp.set(pending, System.currentTimeMillis() - millis);
    }

    @Test
    void oldPendingModelsExpireOnTheCleanupTick() throws Exception {
        TestHost.join();
        UUID old = UUID.randomUUID();
        UUID recent = UUID.randomUUID();
        TestHost.model(old, "demo", "knight");
        TestHost.model(recent, "demo", "knight");
        // 600,001 ms is just over the ten-minute limit of 600,000 ms, and 599,000 ms is just under
        // it.
        age(old, 600_001);
        age(recent, 599_000);

        // 1201 is not a multiple of 600, so the tick runs no cleanup and even the old entry stays.
        TestHost.client.field_1687.setTime(1201);
        TestHost.tick();
        assertTrue(GeckoMythicClient.getInstance().getModelRegistry().hasModelData(old));

        // 1200 is 2 × 600, so cleanup runs, dropping only the entry past the limit.
        TestHost.client.field_1687.setTime(1200);
        TestHost.tick();
        assertFalse(GeckoMythicClient.getInstance().getModelRegistry().hasModelData(old));
        assertTrue(GeckoMythicClient.getInstance().getModelRegistry().hasModelData(recent));
    }
}
