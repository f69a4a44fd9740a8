// Stand-in for the game's EntityVelocityUpdateS2CPacket (class_2743).
package net.minecraft;

public class class_2743 {
    private final int id;

    public class_2743(class_1297 entity) {
        // This keeps only the id, while the game's packet also carries the entity's velocity.
        this.id = entity.method_5628();
    }

    public int method_11818() {
        return id;
    }
}
