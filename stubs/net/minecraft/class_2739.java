// Stand-in for the game's EntityTrackerUpdateS2CPacket (class_2739): comp_1127 is the entity id.
package net.minecraft;

public record class_2739(int comp_1127) {
}
