// Stand-in for the game's ClientPlayNetworkHandler (class_634): keeps every packet sent, in order, for
// the host to print and the tests to read, and the player list rows the host gives it.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_634 {
    private final class_310 field_3690;
    private final List<class_2596<?>> sentPackets = new CopyOnWriteArrayList<>();
    private final Map<UUID, class_640> playerListEntries = new ConcurrentHashMap<>();

    public class_634(class_310 client) {
        this.field_3690 = client;
    }

    /**
     * Nothing goes over a connection: this stub only records the packet, where the game sends it
     * to the server.
     */
    public void method_2883(class_2596<?> packet) {
        sentPackets.add(packet);
    }

    /** getPlayerListEntry: the server's list row for that player, or null. */
    public class_640 method_2871(UUID uuid) {
        return playerListEntries.get(uuid);
    }

    public void putPlayerListEntry(UUID uuid, class_640 entry) {
        playerListEntries.put(uuid, entry);
    }

    public List<class_2596<?>> getSentPackets() {
        return sentPackets;
    }
}
