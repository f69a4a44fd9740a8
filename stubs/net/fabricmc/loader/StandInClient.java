// The stand-in host: what Fabric Loader and the game do to start the mod, and no more. It calls each
// `client` entrypoint of fabric.mod.json, makes a world with the local player, joins, hands each line
// of standard input (one server packet's JSON) to the mod on geckomythic:models framed as the server
// frames it, runs one client tick after each, and leaves at the end of input. Every packet the mod
// sends is printed with its channel.
//
// Arguments: [local player UUID] [local player name]
package net.fabricmc.loader;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2540;
import net.minecraft.class_2596;
import net.minecraft.class_2817;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_746;

public final class StandInClient {
    public static final UUID DEFAULT_PLAYER_UUID = UUID.fromString("8667ba71-b85a-4004-af54-457a9734eed7");
    private static final class_2960 CHANNEL = new class_2960("geckomythic", "models");

    public static void main(String[] args) throws Exception {
        // Only the entrypoints named in the single fabric.mod.json on the classpath run, on this
        // thread and before any world exists; Fabric Loader runs the client entrypoints of every
        // loaded mod during game start-up.
        for (ClientModInitializer initializer : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            initializer.onInitializeClient();
        }

        class_310 client = class_310.method_1551();
        UUID uuid = args.length > 0 ? UUID.fromString(args[0]) : DEFAULT_PLAYER_UUID;
        class_746 player = new class_746(uuid, args.length > 1 ? args[1] : "Steve");
        class_638 world = new class_638();
        world.method_2942(player.method_5628(), player);
        class_634 connection = new class_634(client);
        client.field_1687 = world;
        client.field_1724 = player;
        client.field_1761 = new class_636();
        client.setNetworkHandler(connection);

        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, ClientPlayNetworking::send, client);
        int printed = print(connection.getSentPackets(), 0);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            out.writeUTF(line);
            ClientPlayNetworking.receive(CHANNEL, new class_2540(Unpooled.wrappedBuffer(out.toByteArray())));
            // The world clock advances one tick per input line, not on a steady timer as in the
            // game, and END_CLIENT_TICK fires only here, so the mod sees exactly one tick between
            // server packets.
            world.setTime(world.method_8510() + 1);
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            printed = print(connection.getSentPackets(), printed);
        }

        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, client);
        print(connection.getSentPackets(), printed);
    }

    private static int print(List<class_2596<?>> sent, int from) {
        for (class_2596<?> packet : sent.subList(from, sent.size())) {
            if (packet instanceof class_2817 payload) {
                System.out.println("sent on " + payload.channel() + ": " + text(payload.data()));
            } else {
                System.out.println("sent " + packet);
            }
        }
        return sent.size();
    }

    /** A writeUTF string when the bytes are one, else the bytes as UTF-8. */
    private static String text(byte[] data) {
        if (data.length >= 2 && ((data[0] & 0xFF) << 8 | (data[1] & 0xFF)) == data.length - 2) {
            return ByteStreams.newDataInput(data).readUTF();
        }
        return new String(data, StandardCharsets.UTF_8);
    }
}
