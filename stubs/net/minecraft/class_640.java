// Stand-in for the game's PlayerListEntry (class_640): a player's row in the server's list, with the
// connection latency the server reports for it.
package net.minecraft;

public class class_640 {
    private final int latency;

    public class_640(int latency) {
        this.latency = latency;
    }

    /** getLatency: round-trip time in milliseconds. */
    public int method_2959() {
        return latency;
    }
}
