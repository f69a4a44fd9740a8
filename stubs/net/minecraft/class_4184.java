// Stand-in for the game's Camera (class_4184): its position.
package net.minecraft;

public class class_4184 {
    /**
     * Never moves in this stub, unlike the game's camera, which follows the view each frame.
     */
    private final class_243 pos = class_243.field_1353;

    public class_243 method_19326() {
        return pos;
    }
}
