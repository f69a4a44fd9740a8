// Stand-in for the game's ClientPlayNetworkHandler (class_634): keeps every packet sent, in order, for
// the host to print and the tests to read.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_634 {
    private final class_310 field_3690;
    private final List<class_2596<?>> sentPackets = new CopyOnWriteArrayList<>();

    public class_634(class_310 client) {
        this.field_3690 = client;
    }

    public void method_2883(class_2596<?> packet) {
        sentPackets.add(packet);
    }

    public List<class_2596<?>> getSentPackets() {
        return sentPackets;
    }
}
