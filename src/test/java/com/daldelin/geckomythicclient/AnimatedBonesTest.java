/*
 * Tests AnimatedMountBoneTracker, which reads the driver and passenger seat pivots from a mount's
 * demo:knight model in blocks and keeps them per mount UUID. An update fills the positions, and a
 * later update after hiding the mount bone drops the driver seat. clearVehicleData removes
 * whatever remains.
 */
package com.daldelin.geckomythicclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.daldelin.geckomythicclient.client.GeckoEntityWrapper;
import com.daldelin.geckomythicclient.mount.AnimatedMountBoneTracker;
import com.daldelin.geckomythicclient.renderer.GeckoEntityGeoModel;

import java.util.HashMap;
import java.util.UUID;

import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

/** Job 21: the seat bones of a mount's GeckoLib model, in blocks. */
class AnimatedBonesTest {

    @Test
    void readsDriverAndPassengerBonePivots() {
        UUID mount = UUID.randomUUID();
        GeckoEntityGeoModel model = new GeckoEntityGeoModel("demo", "knight");

        // The wrapper has a null entity and an empty map, which is still enough for the tracker to
        // read bones.
        AnimatedMountBoneTracker.updateAnimatedBonePositions(mount, model,
                new GeckoEntityWrapper(null, "demo", "knight", new HashMap<>()));

        assertEquals(new class_243(0, 1, 0.25), AnimatedMountBoneTracker.getAnimatedDriverPosition(mount));
        // The model has a single passenger seat, so index 0 resolves while index 1 and index 9 are
        // both null.
        assertEquals(new class_243(0, 1, -0.5), AnimatedMountBoneTracker.getAnimatedPassengerPosition(mount, 0));
        assertNull(AnimatedMountBoneTracker.getAnimatedPassengerPosition(mount, 1));
        assertNull(AnimatedMountBoneTracker.getAnimatedPassengerPosition(mount, 9));

        // Once the mount bone is hidden, the next update stops reporting the driver, and that
        // update also takes a null wrapper.
        model.getBone("mount").orElseThrow().setHidden(true);
        AnimatedMountBoneTracker.updateAnimatedBonePositions(mount, model, null);
        assertNull(AnimatedMountBoneTracker.getAnimatedDriverPosition(mount));
        // After clearing, even the passenger seat that survived the hidden-bone update is gone.
        AnimatedMountBoneTracker.clearVehicleData(mount);
        assertNull(AnimatedMountBoneTracker.getAnimatedPassengerPosition(mount, 0));
    }
}
