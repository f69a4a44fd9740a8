// Stand-in for the game's EntitySetHeadYawS2CPacket (class_2726).
package net.minecraft;

public class class_2726 {
    private final int id;

    public class_2726(class_1297 entity) {
        // This keeps only the id, while the game's packet also carries the head yaw.
        this.id = entity.method_5628();
    }

    public class_1297 method_11786(class_638 world) {
        return world.method_8469(id);
    }
}
