// Stand-in for the game's EntityRenderDispatcher (class_898): the camera's rotation.
package net.minecraft;

import org.joml.Quaternionf;

public class class_898 {
    private final class_759 heldItemRenderer = new class_759();
    /**
     * Stays the identity in this stub, where the game sets it from the camera each frame.
     */
    private final Quaternionf rotation = new Quaternionf();

    public class_759 method_43336() {
        return heldItemRenderer;
    }

    public Quaternionf method_24197() {
        return rotation;
    }
}
