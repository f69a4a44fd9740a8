/*
 * deliver and sent carry JSON over plugin channels framed with writeUTF. tick fires the
 * end-of-tick event once. call and set reach mixin handlers and loader-bound fields by reflection,
 * and render, rendererOf and controllerOf expose renderer state. The mod instance outlives single
 * tests because start skips it once created, while join replaces the world, player and network
 * handler that sent reads from.
 */
package com.daldelin.geckomythicclient;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.daldelin.geckomythicclient.client.GeckoEntityWrapper;
import com.daldelin.geckomythicclient.mixins.LivingEntityRendererMixin;
import com.daldelin.geckomythicclient.renderer.GeckoEntityRenderer;
import com.daldelin.geckomythicclient.renderer.ReplacedEntityRenderer;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1309;
import net.minecraft.class_2540;
import net.minecraft.class_2817;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_634;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.core.animation.AnimationController;

/**
 * Plays the host's part for the tests: starts the mod from fabric.mod.json once per test JVM, as
 * Fabric Loader does, and connects a world with a local player.
 */
public final class TestHost {
    /**
     * Fixed, so every join makes a player with the same UUID.
     */
    public static final UUID PLAYER_UUID = UUID.fromString("8667ba71-b85a-4004-af54-457a9734eed7");

    /**
     * The one client every test shares; join replaces its world, player and handler, not the
     * client itself.
     */
    public static final class_310 client = class_310.method_1551();

    public static GeckoMythicClient start() {
        for (ClientModInitializer initializer : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            // The check sits inside the loop, so once one entrypoint has set the instance the rest
            // are skipped, and a second start in the same JVM runs none.
            if (GeckoMythicClient.getInstance() == null) initializer.onInitializeClient();
        }
        return GeckoMythicClient.getInstance();
    }

    /** Leaves any earlier session, then joins a new world with a fresh local player. */
    public static class_746 join() {
        start();
        // There is no handler before the first join, so DISCONNECT fires only when leaving an
        // earlier session.
        if (client.method_1562() != null) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.method_1562(), client);
        }
        class_746 player = new class_746(PLAYER_UUID, "Steve");
        // A new world drops every entity earlier tests added; the world, the player, the class_636
        // and the handler are all in place before JOIN fires.
        client.field_1687 = new class_638();
        client.field_1687.method_2942(player.method_5628(), player);
        client.field_1724 = player;
        client.field_1761 = new class_636();
        client.setNetworkHandler(new class_634(client));
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.method_1562(), ClientPlayNetworking::send, client);
        return player;
    }

    /** A server packet on geckomythic:models, framed as the server frames it. */
    public static void deliver(String json) {
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        // writeUTF prefixes a two-byte length and fails with UTFDataFormatException above 65535
        // encoded bytes, so one packet's JSON must stay under that.
        out.writeUTF(json);
        ClientPlayNetworking.receive(GeckoMythicClient.CHANNEL, new class_2540(Unpooled.wrappedBuffer(out.toByteArray())));
    }

    public static void tick() {
        // One call is one client tick; tests that count per-tick behaviour call it once per tick.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    /** The payloads the mod sent on a channel, writeUTF strings decoded. */
    public static List<String> sent(String channel) {
        // Keeps only class_2817 payloads on exactly this channel id, in send order.
        // minecraft:register payloads carry raw text without the writeUTF length prefix, so they
        // are decoded directly.
        return client.method_1562().getSentPackets().stream()
                .filter(packet -> packet instanceof class_2817 payload && payload.channel().toString().equals(channel))
                .map(packet -> ((class_2817) packet).data())
                .map(data -> channel.equals("minecraft:register") ? new String(data, StandardCharsets.UTF_8) : ByteStreams.newDataInput(data).readUTF())
                .toList();
    }

    public static class_5617.class_5618 renderContext() {
        // Feeds render, which needs a context to construct the renderer mixin.
        return new class_5617.class_5618(client.method_1561(), client.method_1480(), client.method_1541(),
                client.method_1561().method_43336(), client.method_1478(), client.method_31974(), client.field_1772);
    }

    /** Calls a handler the way the game's loader would once the mixin is applied: on an instance of it. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        // Searches the class, then its superclasses, for a method with this name and argument
        // count. Types are not compared, so with two overloads of equal arity either one may be
        // chosen.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    // invoke wraps anything the handler throws in InvocationTargetException, which
                    // the test sees instead of the original exception.
                    return method.invoke(target, args);
                }
            }
        }
        // Reached only when no class in the chain declares a matching method.
        throw new NoSuchMethodException(name);
    }

    /** Sets a field the loader would have bound, such as a mixin's @Shadow field. */
    public static void set(Object target, String name, Object value) throws Exception {
        // Only the runtime class's own fields are searched, so a field declared in a superclass
        // gives NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Renders a living entity the way the game does once LivingEntityRendererMixin is applied: its
     * handler runs at the head of the renderer's render. True when it cancelled the vanilla render.
     */
    public static boolean render(class_1309 entity, class_4587 matrices) throws Exception {
        CallbackInfo callback = new CallbackInfo("render", true);
        // The mixin is instantiated through an empty anonymous subclass and run with a cancellable
        // callback, as at the head of the render method.
        call(new LivingEntityRendererMixin(renderContext()) {
        }, "onRender", entity, 0f, 1f, matrices, new class_4597() {
        }, 15728880, callback);
        return callback.isCancelled();
    }

    /** The renderer every entity of this model is drawn with. */
    @SuppressWarnings("unchecked")
    public static ReplacedEntityRenderer rendererOf(String modelId) throws Exception {
        // rendererCache is a static map on GeckoEntityRenderer, keyed by model id such as
        // demo:knight; the lookup gives null until a renderer for that model has been cached.
        Field cache = GeckoEntityRenderer.class.getDeclaredField("rendererCache");
        cache.setAccessible(true);
        return ((Map<String, ReplacedEntityRenderer>) cache.get(null)).get(modelId);
    }

    /** The shared renderer's controller that animates this entity. */
    public static AnimationController<GeckoEntityWrapper> controllerOf(class_1309 entity, String modelId) throws Exception {
        // The shared renderer keeps one animation manager per entity, looked up by the entity's
        // numeric id; the controller is taken under the name main_controller.
        return rendererOf(modelId).getAnimatable().getAnimatableInstanceCache().<GeckoEntityWrapper>getManagerForId(entity.method_5628())
                .getAnimationControllers().get("main_controller");
    }

    /** A MODEL packet naming the model for this entity. */
    public static void model(UUID entity, String namespace, String name) {
        // The names are spliced into the JSON unescaped, so they must not contain quotes or
        // backslashes; no packetType field is sent.
        deliver("{\"entityUUID\":\"" + entity + "\",\"modelNamespace\":\"" + namespace + "\",\"modelName\":\"" + name + "\"}");
    }

    /** A MOUNT_DATA packet for this entity, its mountData object given as JSON. */
    public static void mountData(UUID entity, String mountData) {
        // mountData is inserted as raw JSON, so it must itself be a valid JSON value, an object in
        // every test here.
        deliver("{\"packetType\":\"MOUNT_DATA\",\"entityUUID\":\"" + entity + "\",\"mountData\":" + mountData + "}");
    }
}
