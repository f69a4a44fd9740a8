// Stand-in for the game's GameRenderer (class_757): its client and camera.
package net.minecraft;

public class class_757 {
    final class_310 field_4015;
    private final class_4184 camera = new class_4184();

    public class_757(class_310 client) {
        this.field_4015 = client;
    }

    public class_4184 method_19418() {
        return camera;
    }
}
