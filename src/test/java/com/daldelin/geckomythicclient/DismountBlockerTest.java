/*
 * Tests DismountBlocker, which holds a dismounted mount at the first position the server sends
 * after it is marked. Updates sent before marking, or after the first one, are ignored.
 * forceCorrectPosition moves the entity back to the held spot and yaw. checkAndUnblockIfMoving
 * releases it when it is more than five blocks away or has a passenger.
 */
package com.daldelin.geckomythicclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldelin.geckomythicclient.mount.DismountBlocker;

import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;

/** Job 20: a dismounted mount is held at the first position the server sends, until it moves on. */
class DismountBlockerTest {

    @Test
    void holdsTheFirstServerPositionAndYaw() {
        class_1309 mount = new class_1309(class_1299.field_6051, UUID.randomUUID());
        UUID id = mount.method_5667();
        // An unknown id is not blocked and has no dismount time.
        assertFalse(DismountBlocker.isEntityBlocked(id));
        assertNull(DismountBlocker.getTimeSinceDismount(id));

        // This update comes before marking, so it is dropped and never becomes the held position.
        DismountBlocker.updateCorrectPosition(id, 9, 9, 9);
        DismountBlocker.markEntityAsDismounted(id, 45f);
        // Only the first update after marking is held; the 4, 5, 6 update does not replace 1, 2,
        // 3.
        DismountBlocker.updateCorrectPosition(id, 1, 2, 3);
        DismountBlocker.updateCorrectPosition(id, 4, 5, 6);
        mount.method_5814(0, 0, 0);
        // Moves the mount from the origin back to 1, 2, 3, and sets both the yaw and field_6241 to
        // the 45 passed when marking.
        DismountBlocker.forceCorrectPosition(mount);

        assertTrue(DismountBlocker.isEntityBlocked(id));
        assertEquals(new class_243(1, 2, 3), mount.method_19538());
        assertEquals(45f, mount.method_36454());
        assertEquals(45f, mount.field_6241);
        assertTrue(DismountBlocker.getTimeSinceDismount(id) >= 0);
    }

    @Test
    void releasesPastFiveBlocksOrWithPassengers() {
        class_1309 mount = new class_1309(class_1299.field_6051, UUID.randomUUID());
        UUID id = mount.method_5667();
        DismountBlocker.markEntityAsDismounted(id);
        // Marked but without a held position yet, so there is nothing to measure and no release.
        assertFalse(DismountBlocker.checkAndUnblockIfMoving(mount));
        DismountBlocker.updateCorrectPosition(id, 0, 0, 0);

        // The offset 3, 0, 4 is exactly 5 blocks away, which does not release the mount.
        mount.method_5814(3, 0, 4);
        assertFalse(DismountBlocker.checkAndUnblockIfMoving(mount));
        // At 3, 0, 4.1 the distance is √(9 + 16.81) ≈ 5.08, which is over the limit, so the call
        // returns true and the block is lifted.
        mount.method_5814(3, 0, 4.1);
        assertTrue(DismountBlocker.checkAndUnblockIfMoving(mount));
        assertFalse(DismountBlocker.isEntityBlocked(id));

        DismountBlocker.markEntityAsDismounted(id);
        DismountBlocker.updateCorrectPosition(id, 3, 0, 4.1);
        // The mount is re-marked and has not moved, but gaining a rider releases it all the same.
        new class_746(UUID.randomUUID(), "Alex").startRiding(mount);
        assertTrue(DismountBlocker.checkAndUnblockIfMoving(mount));
    }
}
