// Stand-in for the game's EntityS2CPacket (class_2684): a move or rotation of one entity.
package net.minecraft;

public class class_2684 {
    private final int id;

    public class_2684(int id) {
        this.id = id;
    }

    public class_1297 method_11645(class_638 world) {
        return world.method_8469(id);
    }
}
