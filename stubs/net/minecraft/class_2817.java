// Stand-in for the game's CustomPayloadC2SPacket (class_2817): a plugin message, its channel and bytes.
package net.minecraft;

public record class_2817(class_2960 channel, byte[] data) implements class_2596<class_634> {
}
