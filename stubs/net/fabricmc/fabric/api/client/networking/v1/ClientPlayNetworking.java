// Stand-in for Fabric API's ClientPlayNetworking: one receiver a channel; send hands the channel and
// the bytes to the client's connection (class_634), which keeps them.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_2540;
import net.minecraft.class_2817;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> receivers = new ConcurrentHashMap<>();

    /** False, keeping the first, when the channel already has a receiver. */
    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return receivers.putIfAbsent(channel, handler) == null;
    }

    public static Set<class_2960> getGlobalReceivers() {
        return Set.copyOf(receivers.keySet());
    }

    public static void send(class_2960 channel, class_2540 buf) {
        class_634 connection = class_310.method_1551().method_1562();
        if (connection == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        connection.method_2883(new class_2817(channel, data));
    }

    /**
     * The host's side: a plugin message from the server reaches the channel's receiver, as the
     * game's connection hands it on. False when no receiver is registered for the channel.
     */
    public static boolean receive(class_2960 channel, class_2540 buf) {
        PlayChannelHandler receiver = receivers.get(channel);
        if (receiver == null) return false;
        class_310 client = class_310.method_1551();
        // Calls the receiver on the caller's thread, while Fabric API calls play channel handlers
        // on netty's event loop, off the client thread.
        receiver.receive(client, client.method_1562(), buf, ClientPlayNetworking::send);
        return true;
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
    }
}
