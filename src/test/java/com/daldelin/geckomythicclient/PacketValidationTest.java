/*
 * Runs raw JSON strings through each server packet's static fromJson and checks isValid, the gate
 * a packet must pass before it is handled. Packets that name an entity need a parseable
 * entityUUID, and typed packets need their own packetType plus non-empty content. MOUNT_DATA keeps
 * only passenger seats named pass_ plus a number. The tests also pin which malformed inputs make
 * fromJson return null and which return a packet that is merely invalid.
 */
package com.daldelin.geckomythicclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldelin.geckomythicclient.mount.MountBoneData;
import com.daldelin.geckomythicclient.packets.AnimationStatePacket;
import com.daldelin.geckomythicclient.packets.DefaultStatePacket;
import com.daldelin.geckomythicclient.packets.EntityModelPacket;
import com.daldelin.geckomythicclient.packets.MountDataPacket;
import com.daldelin.geckomythicclient.packets.RemoveModelPacket;
import com.daldelin.geckomythicclient.packets.RequestModelPacket;

import java.util.Set;

import org.junit.jupiter.api.Test;

/** The rules each server packet must pass before it is handled. */
class PacketValidationTest {
    /**
     * A well-formed entityUUID member, spliced into each object; tests that need a bad UUID use
     * "x" instead.
     */
    private static final String ID = "\"entityUUID\":\"0b9a7c1e-2f4d-4c55-9a8e-3d6f1b2c4e5a\"";

    @Test
    void modelPacketNeedsUuidNamespaceAndName() {
        assertTrue(EntityModelPacket.fromJson("{" + ID + ",\"modelNamespace\":\"demo\",\"modelName\":\"knight\"}").isValid());
        // An empty namespace is rejected, so the check is on the content, not only on the key
        // being present.
        assertFalse(EntityModelPacket.fromJson("{" + ID + ",\"modelNamespace\":\"\",\"modelName\":\"knight\"}").isValid());
        assertFalse(EntityModelPacket.fromJson("{\"entityUUID\":\"x\",\"modelNamespace\":\"demo\",\"modelName\":\"knight\"}").isValid());
        // An unparseable UUID still yields a packet, just with a null UUID, while JSON that does
        // not parse at all yields null, so callers must handle both outcomes.
        assertNull(EntityModelPacket.fromJson("{\"entityUUID\":\"x\"}").getEntityUUID());
        assertNull(EntityModelPacket.fromJson("{"));
    }

    @Test
    void typedPacketsNeedTheirTypeAndContent() {
        // These typed classes reject a packet whose packetType is not their own, as the MODEL case
        // for AnimationStatePacket shows; an empty animationName is rejected too.
        assertTrue(AnimationStatePacket.fromJson("{\"packetType\":\"ANIMATION\"," + ID + ",\"animationName\":\"roar\"}").isValid());
        assertFalse(AnimationStatePacket.fromJson("{\"packetType\":\"ANIMATION\"," + ID + ",\"animationName\":\"\"}").isValid());
        assertFalse(AnimationStatePacket.fromJson("{\"packetType\":\"MODEL\"," + ID + ",\"animationName\":\"roar\"}").isValid());
        // walkAnimation alone is enough for DEFAULT_STATE; with no animation field at all the
        // packet is invalid.
        assertTrue(DefaultStatePacket.fromJson("{\"packetType\":\"DEFAULT_STATE\"," + ID + ",\"walkAnimation\":\"run\"}").isValid());
        assertFalse(DefaultStatePacket.fromJson("{\"packetType\":\"DEFAULT_STATE\"," + ID + "}").isValid());
        assertTrue(RemoveModelPacket.fromJson("{\"packetType\":\"REMOVE_MODEL\"," + ID + "}").isValid());
        assertFalse(RemoveModelPacket.fromJson("{\"packetType\":\"REMOVE_MODEL\"}").isValid());
        // REQUEST_MODEL needs no packetType, and unlike EntityModelPacket an object without
        // entityUUID gives null rather than an invalid packet.
        assertTrue(RequestModelPacket.fromJson("{" + ID + "}").isValid());
        assertNull(RequestModelPacket.fromJson("{}"));
    }

    @Test
    void mountDataKeepsOnlyNumberedSeats() {
        // Of the three passenger keys only pass_3 survives, because pass_x and seat_1 are not
        // pass_ keys with a number. So the seat set is {3} and the highest seat is 3; with no
        // driver key there is no driver bone.
        MountBoneData data = MountDataPacket.fromJson("{" + ID + ",\"mountData\":{\"passengers\":{"
                + "\"pass_3\":{\"x\":0,\"y\":1,\"z\":0},\"pass_x\":{},\"seat_1\":{}}}}").toMountBoneData("demo:knight");
        assertEquals(Set.of(3), data.getAvailableSeats());
        assertFalse(data.hasDriverBone());
        assertEquals(3, data.getMaxPassengerSeat());

        // Empty mountData still makes a valid packet, but toMountBoneData gives null, so a caller
        // gets no MountBoneData to register.
        MountDataPacket empty = MountDataPacket.fromJson("{" + ID + ",\"mountData\":{}}");
        assertTrue(empty.isValid());
        assertNull(empty.toMountBoneData("demo:knight"));
        // A bad UUID makes the packet invalid even when mountData is present.
        assertFalse(MountDataPacket.fromJson("{\"entityUUID\":\"x\",\"mountData\":{}}").isValid());
    }
}
