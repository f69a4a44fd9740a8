// Stand-in for the game's EntityPositionS2CPacket (class_2777).
package net.minecraft;

public class class_2777 {
    private final int id;

    public class_2777(class_1297 entity) {
        // This keeps only the id, while the game's packet also carries position and rotation.
        this.id = entity.method_5628();
    }

    public int method_11916() {
        return id;
    }
}
