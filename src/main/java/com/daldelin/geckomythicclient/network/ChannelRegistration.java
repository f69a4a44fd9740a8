package com.daldelin.geckomythicclient.network;

import com.daldelin.geckomythicclient.GeckoMythicClient;

import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

/**
 * Announces the client's plugin channel to the server on every connection.
 */
public class ChannelRegistration {
    
    private static final class_2960 REGISTER_CHANNEL = new class_2960("minecraft", "register");
    
    /**
     * Register plugin channel with server when player joins
     * NOTE: Only call once per client, not per world!
     */
    public static void register() {
        // Register on join
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // JOIN fires on each server join, so the register packet is sent again per connection;
            // calling register() twice would add a second listener and send it twice.
            registerPluginChannel();
        });
    }
    
    /**
     * Register the geckomythic:models plugin channel with the server
     */
    private static void registerPluginChannel() {
        try {
            String channelName = GeckoMythicClient.CHANNEL.toString();
            
            // Create register packet: minecraft:register carries the raw UTF-8 name, no length first
            class_2540 buf = new class_2540(Unpooled.buffer());
            buf.writeBytes(channelName.getBytes(StandardCharsets.UTF_8));
            
            // Send to server
            ClientPlayNetworking.send(REGISTER_CHANNEL, buf);
            
            GeckoMythicClient.getLogger().info("Registered plugin channel with server: " + channelName);
        } catch (Exception e) {
            // Failures are only logged, so a send error never breaks the join handler.
            GeckoMythicClient.getLogger().error("Failed to register plugin channel", e);
        }
    }
}
