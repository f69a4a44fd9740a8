/*
 * Receives JSON messages from the server on the geckomythic:models channel and applies them on the
 * client thread to a model registry, a hitbox manager, a mount manager and a static map of mount
 * speeds. onInitializeClient creates those three managers, keeps this object as a static instance
 * and registers the packet receiver, disconnect and join handlers and a tick task. Each message is
 * read on the network thread, then its packetType picks a parser and handler that run later on the
 * main thread. When the local player's model is set or removed, a JSON message goes to the
 * pekhuisyn:channel identifier; a set of UUIDs keeps the set-message from being resent. The
 * disconnect and join handlers empty all the shared state so that nothing carries into the next
 * session.
 */
package com.daldelin.geckomythicclient;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.daldelin.geckomythicclient.client.GeckoEntityModelRegistry;
import com.daldelin.geckomythicclient.client.GeckoEntityWrapper;
import com.daldelin.geckomythicclient.hitbox.HitboxData;
import com.daldelin.geckomythicclient.hitbox.HitboxManager;
import com.daldelin.geckomythicclient.hitbox.HitboxParser;
import com.daldelin.geckomythicclient.mount.MountManager;
import com.daldelin.geckomythicclient.mount.VehicleInputSender;
import com.daldelin.geckomythicclient.network.ChannelRegistration;
import com.daldelin.geckomythicclient.packets.AnimationStatePacket;
import com.daldelin.geckomythicclient.packets.DefaultStatePacket;
import com.daldelin.geckomythicclient.packets.EntityModelPacket;
import com.daldelin.geckomythicclient.packets.MountDataPacket;
import com.daldelin.geckomythicclient.packets.RemoveModelPacket;
import com.daldelin.geckomythicclient.packets.RequestModelPacket;
import com.daldelin.geckomythicclient.renderer.GeckoEntityRenderer;
import com.daldelin.geckomythicclient.util.ModelResourceValidator;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeckoMythicClient implements ClientModInitializer {
    public static final String MOD_ID = "geckomythicclient";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    
    /**
     * The same identifier serves both incoming messages and the outgoing REQUEST_MODEL sent by
     * requestModelForEntity.
     */
    public static final class_2960 CHANNEL = new class_2960("geckomythic", "models");
    
    /**
     * Set in onInitializeClient, so getInstance returns null to any caller that runs before client
     * initialization.
     */
    private static GeckoMythicClient instance;
    
    /**
     * These three are null until onInitializeClient runs. They are replaced only there, and
     * clear() empties them on disconnect or on a stale join.
     */
    private GeckoEntityModelRegistry modelRegistry;
    private HitboxManager hitboxManager;
    private MountManager mountManager;
    
    /**
     * Per-tick speed of each mount, as its MOUNT_DATA packet sent it.
     */
    private static final Map<UUID, Double> mountSpeeds = new ConcurrentHashMap<>();
    
    /**
     * The per-tick speed ClientVehicleController moves a mount with, for mounts sent without one.
     */
    private static final double DEFAULT_MOUNT_SPEED = 0.2;
    
    // Track players who already sent eye height to prevent duplicates
    private final Set<UUID> sentEyeHeightPlayers = ConcurrentHashMap.newKeySet();
    
    @Override
    public void onInitializeClient() {
        // The instance is stored before any handler is registered, so code reached through those
        // handlers can already reach it through getInstance.
        instance = this;
        modelRegistry = new GeckoEntityModelRegistry();
        hitboxManager = new HitboxManager();
        mountManager = new MountManager();
        
        // The registry, hitbox manager and mount manager are created before the handlers that use
        // them are registered.
        registerPacketHandlers();
        registerDisconnectHandler();
        registerJoinHandler();
        startPendingModelsCleanup();
        ChannelRegistration.register();
        new VehicleInputSender().register();
    }
    
    /**
     * Stores mount, position and yaw recorded when the player dismounts
     */
    private static class DismountPositionLock {
        final UUID mountUUID;
        final double x, y, z;
        final float yaw;
        /**
         * This is the only mutable field; it starts at the duration passed in, while the mount,
         * position and yaw stay fixed.
         */
        int ticksRemaining;
        
        DismountPositionLock(UUID mountUUID, double x, double y, double z, float yaw, int duration) {
            this.mountUUID = mountUUID;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.ticksRemaining = duration;
        }
    }
    
    /**
     * Starts periodic cleanup of orphaned pending models
     */
    private void startPendingModelsCleanup() {
        // Runs at the end of every client tick. While client.field_1687 is null, the time is never
        // read and no cleanup runs.
        ClientTickEvents.END_CLIENT_TICK.register((client) -> {
            if (client.field_1687 != null) {
                // Run cleanup every 30 seconds (600 ticks)
                if (client.field_1687.method_8510() % 600L == 0L) {
                    modelRegistry.cleanupOldPendingModels();
                }
            }
        });
    }
    
    /**
     * Clear all data when disconnecting from server
     */
    private void registerDisconnectHandler() {
        // Every cache owned or used by this class is emptied here, so entity UUIDs from one server
        // cannot match leftover models, hitboxes, mount data or speeds on the next.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            LOGGER.info("========================================");
            LOGGER.info("DISCONNECTING FROM SERVER!");
            LOGGER.info("Clearing all data...");
            LOGGER.info("  - Model registry: {} wrappers, {} pending", 
                modelRegistry.getRegisteredCount(),
                client.field_1724 != null && modelRegistry.hasModelData(client.field_1724.method_5667()) ? "has local player model" : "no local player model");
            LOGGER.info("  - Sent eye heights: {} players", sentEyeHeightPlayers.size());

            // Clear all models, hitboxes, and eye height cache
            modelRegistry.clear();
            hitboxManager.clear();
            mountManager.clear();
            // mountSpeeds is static and outlives connections, so without this clear a mount UUID
            // would keep its last speed instead of falling back to the default.
            mountSpeeds.clear();
            sentEyeHeightPlayers.clear();
            
            // Clear renderer caches
            GeckoEntityRenderer.clearCache();
            
            // Clear model resource validator cache
            ModelResourceValidator.clearCache();
            
            LOGGER.info("All client data cleared!");
            LOGGER.info("========================================");
        });
    }
    
    /**
     * Check for stale data when joining server
     * (In case DISCONNECT handler didn't fire properly)
     */
    private void registerJoinHandler() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            LOGGER.info("========================================");
            LOGGER.info("JOINED SERVER!");
            LOGGER.info("Checking for stale data...");
            
            int wrappers = modelRegistry.getRegisteredCount();
            int sentHeights = sentEyeHeightPlayers.size();
            
            // The check looks only at the registry's wrapper count and the eye-height set.
            // Hitboxes, mount data and speeds are cleared only when one of those two is non-empty.
            if (wrappers > 0 || sentHeights > 0) {
                LOGGER.warn("FOUND STALE DATA FROM PREVIOUS SESSION!");
                LOGGER.warn("  - Model registry: {} wrappers", wrappers);
                LOGGER.warn("  - Sent eye heights: {} players", sentHeights);
                LOGGER.warn("DISCONNECT handler did NOT fire! Clearing now...");
                
                // Force clear everything
                modelRegistry.clear();
                hitboxManager.clear();
                mountManager.clear();
                mountSpeeds.clear();
                sentEyeHeightPlayers.clear();
                GeckoEntityRenderer.clearCache();
                ModelResourceValidator.clearCache();
                
                LOGGER.info("Stale data cleared on JOIN!");
            } else {
                LOGGER.info("No stale data found. Clean join.");
            }
            
            LOGGER.info("========================================");
        });
    }
    
    private void registerPacketHandlers() {
        LOGGER.info("Registering packet handler for channel: " + CHANNEL);
        
        // The receiver is global, so it stays registered across connections rather than being tied
        // to one server.
        ClientPlayNetworking.registerGlobalReceiver(
            CHANNEL,
            (client, handler, buf, responseSender) -> {
                // Read the buffer here, before handing off to the main thread
                LOGGER.info("=== Packet received on " + CHANNEL + ", size: " + buf.readableBytes() + " bytes ===");
                
                try {
                    // Read bytes from ByteBuf
                    byte[] arrayData = new byte[buf.readableBytes()];
                    buf.readBytes(arrayData);
                    
                    // Deserialize from the copied byte array
                    ByteArrayDataInput in = ByteStreams.newDataInput(arrayData);
                    // readUTF expects a two-byte unsigned length followed by modified UTF-8, the
                    // same framing that writeUTF produces in the send methods. Too few bytes
                    // throw, and the outer catch drops the message.
                    String json = in.readUTF();
                    LOGGER.info("Received JSON: " + json);
                    
                    // Determine packet type (defaults to MODEL)
                    JsonObject jsonObj = new Gson().fromJson(json, JsonObject.class);
                    // A message with no packetType field is treated as MODEL. For example,
                    // {"entityUUID":...} with no type goes down the MODEL branch.
                    String packetType = jsonObj.has("packetType") ? jsonObj.get("packetType").getAsString() : "MODEL";
                    LOGGER.info("Packet type: " + packetType);
                    
                    if (packetType.equals("MODEL")) {
                        LOGGER.info("MODEL packet received! JSON: " + json);
                    }
                    
                    // Schedule handling on main thread
                    client.execute(() -> {
                        try {
                            // Each case parses the raw JSON again into its own packet class. The
                            // handler runs only when the result is non-null and isValid() is true;
                            // otherwise the message is logged and ignored.
                            switch (packetType) {
                                case "MODEL":
                                    EntityModelPacket modelPacket = EntityModelPacket.fromJson(json);
                                    if (modelPacket != null && modelPacket.isValid()) {
                                        handleModelPacket(modelPacket);
                                    } else {
                                        LOGGER.error("MODEL packet failed validation! Packet: {}, Valid: {}", 
                                                    modelPacket, modelPacket != null && modelPacket.isValid());
                                        if (modelPacket != null) {
                                            LOGGER.error("  - EntityUUID: {}", modelPacket.getEntityUUID());
                                            LOGGER.error("  - Model: {}", modelPacket.getModelIdentifier());
                                        }
                                    }
                                    break;
                                case "ANIMATION":
                                    AnimationStatePacket animPacket = AnimationStatePacket.fromJson(json);
                                    if (animPacket != null && animPacket.isValid()) {
                                        handleAnimationPacket(animPacket);
                                    } else {
                                        LOGGER.warn("ANIMATION packet failed validation or is null");
                                    }
                                    break;
                                case "REMOVE_MODEL":
                                    RemoveModelPacket removePacket = RemoveModelPacket.fromJson(json);
                                    if (removePacket != null && removePacket.isValid()) {
                                        handleRemoveModelPacket(removePacket);
                                    } else {
                                        LOGGER.warn("REMOVE_MODEL packet failed validation or is null");
                                    }
                                    break;
                                case "DEFAULT_STATE":
                                    DefaultStatePacket defaultStatePacket = DefaultStatePacket.fromJson(json);
                                    if (defaultStatePacket != null && defaultStatePacket.isValid()) {
                                        handleDefaultStatePacket(defaultStatePacket);
                                    } else {
                                        LOGGER.warn("DEFAULT_STATE packet failed validation or is null");
                                    }
                                    break;
                                case "MOUNT_DATA":
                                    MountDataPacket mountDataPacket = MountDataPacket.fromJson(json);
                                    if (mountDataPacket != null && mountDataPacket.isValid()) {
                                        handleMountDataPacket(mountDataPacket);
                                    } else {
                                        LOGGER.warn("MOUNT_DATA packet failed validation or is null");
                                    }
                                    break;
                                // Unrecognised types are only logged, so a newer server message
                                // type cannot stop the other cases from working.
                                default:
                                    LOGGER.warn("Unknown packet type: {}", packetType);
                            }
                        } catch (Exception e) {
                            LOGGER.error("Exception in main thread packet handler for type {}", packetType, e);
                        }
                    });
                } catch (Exception e) {
                    // Malformed JSON or a non-string packetType ends up here, and the whole
                    // message is discarded before anything is scheduled.
                    LOGGER.error("Error processing packet", e);
                }
            }
        );
    }
    
    private void handleModelPacket(EntityModelPacket packet) {
        class_310 client = class_310.method_1551();
        // The local player is detected by comparing the packet UUID with client.field_1724's UUID.
        // When field_1724 is null, no entity counts as local.
        boolean isLocalPlayer = client.field_1724 != null && packet.getEntityUUID().equals(client.field_1724.method_5667());
        
        // Special handling for local player: clear old data before registering
        // Sometimes DISCONNECT handler doesn't fire properly, so we need to be defensive
        if (isLocalPlayer) {
            boolean hadOldModel = modelRegistry.hasModelData(packet.getEntityUUID());
            
            // Removing the registry entry, hitbox and sent-flag before registering means the
            // register call starts from nothing. It also lets the eye-height branch below send
            // again for the new model.
            if (hadOldModel) {
                LOGGER.warn("Local player already has model data! Clearing old data before registering new model...");
                LOGGER.warn("This happens when disconnect handler didn't finish before reconnect");
                
                // Force clear the entity registry entry
                modelRegistry.unregisterEntity(packet.getEntityUUID());
                
                // Also clear hitbox data to prevent reusing old hitbox with new model
                hitboxManager.unregisterHitbox(packet.getEntityUUID());
                
                // Clear eye height cache so it will be re-sent with new model
                sentEyeHeightPlayers.remove(packet.getEntityUUID());
                
                LOGGER.info("Old model data cleared. Ready to register new model.");
            }
        }
        
        // Register model in entity registry
        modelRegistry.registerEntityModel(
            packet.getEntityUUID(),
            packet.getModelNamespace(),
            packet.getModelName(),
            packet.getAnimationMappings()
        );
        
        // Parse and register hitbox data
        HitboxData hitboxData = 
            HitboxParser.parseHitboxes(
                packet.getModelNamespace(),
                packet.getModelName()
            );
        
        // When parseHitboxes returns null, no hitbox is registered for this UUID by this packet.
        if (hitboxData != null) {
            hitboxManager.registerHitbox(packet.getEntityUUID(), hitboxData);
        }
        
        // If this is the local player AND not already sent, send eye height to PeckhuiSyn
        if (isLocalPlayer) {
            // Check if already sent to prevent duplicates
            if (!sentEyeHeightPlayers.contains(packet.getEntityUUID())) {
                // The eye height comes from the model namespace and name, not from the packet, so
                // the same model always gives the same value.
                double eyeHeight = HitboxParser.calculateEyeHeight(
                    packet.getModelNamespace(),
                    packet.getModelName()
                );
                
                // Calculate hitbox dimensions
                double hitboxWidth = 0.6; // default
                double hitboxHeight = 1.8; // default
                
                // Width is the larger of a cube's absolute x and z sizes, and height is its
                // absolute y size; the maximum over all cubes wins. For example, cubes sized (1.2,
                // 2.0, 0.8) and (0.5, 2.5, 1.5) give widths 1.2 and 1.5 and heights 2.0 and 2.5,
                // so the result is 1.5 by 2.5.
                if (hitboxData != null && hitboxData.hasHitboxes()) {
                    double maxWidth = 0;
                    double maxHeight = 0;
                    
                    for (HitboxData.HitboxCube cube : hitboxData.getCubes()) {
                        double cubeWidth = Math.max(Math.abs(cube.size.field_1352), Math.abs(cube.size.field_1350));
                        double cubeHeight = Math.abs(cube.size.field_1351);
                        
                        maxWidth = Math.max(maxWidth, cubeWidth);
                        maxHeight = Math.max(maxHeight, cubeHeight);
                    }
                    
                    // A maximum of zero, whether from all-zero sizes or from no cubes, keeps the
                    // defaults of 0.6 and 1.8.
                    if (maxWidth > 0) hitboxWidth = maxWidth;
                    if (maxHeight > 0) hitboxHeight = maxHeight;
                }
                
                // field_1724 is non-null here because isLocalPlayer checked it. The UUID is added
                // only after the send call returns, and a failed send is caught inside that
                // method, so the UUID is added anyway.
                sendScaleToPeckhuiSyn(client.field_1724.method_5477().getString(), eyeHeight, hitboxWidth, hitboxHeight);
                sentEyeHeightPlayers.add(packet.getEntityUUID());
            } else {
                LOGGER.warn("Eye height already sent for this player, skipping PeckhuiSyn update!");
                LOGGER.warn("This might cause issues if model changed or player reconnected!");
            }
        }
    }
    
    /**
     * Builds {"playerName":..., "typesScales":{...}} and sends it on the pekhuisyn:channel
     * identifier, with the same writeUTF framing used for incoming messages.
     */
    private void sendScaleToPeckhuiSyn(String playerName, double eyeHeight, double hitboxWidth, double hitboxHeight) {
        try {
            JsonObject scaleData = new JsonObject();
            scaleData.addProperty("playerName", playerName);
            
            JsonObject typesScales = new JsonObject();
            
            // Only a positive eye height is sent
            if (eyeHeight > 0) {
                // The value is narrowed to float. For an eyeHeight of 0 or below, typesScales is
                // sent as an empty object.
                typesScales.addProperty("EYE_HEIGHT", (float) eyeHeight);
            }
            
            scaleData.add("typesScales", typesScales);
            
            String json = new Gson().toJson(scaleData);
            
            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            out.writeUTF(json);
            // Any exception while building or sending is logged, not rethrown, so
            // handleModelPacket carries on.
            ClientPlayNetworking.send(
                new class_2960("pekhuisyn", "channel"),
                new class_2540(Unpooled.wrappedBuffer(out.toByteArray()))
            );
            
        } catch (Exception e) {
            LOGGER.error("Error sending scale to PeckhuiSyn", e);
        }
    }
    
    /**
     * Returns null before onInitializeClient has run.
     */
    public static GeckoMythicClient getInstance() {
        return instance;
    }
    
    public GeckoEntityModelRegistry getModelRegistry() {
        return modelRegistry;
    }
    
    public HitboxManager getHitboxManager() {
        return hitboxManager;
    }
    
    public MountManager getMountManager() {
        return mountManager;
    }
    
    /**
     * The per-tick speed the server sent for this mount, else 0.2.
     */
    public static double getMountSpeed(UUID mountUUID) {
        // A mount whose MOUNT_DATA had a numeric speed of 0.35 returns 0.35. An unknown UUID, or
        // one whose speed was missing or not a number, returns 0.2.
        return mountSpeeds.getOrDefault(mountUUID, DEFAULT_MOUNT_SPEED);
    }
    
    public static Logger getLogger() {
        return LOGGER;
    }
    
    private void handleAnimationPacket(AnimationStatePacket packet) {
        // An animation for an entity that has no wrapper yet is dropped, not queued, unlike
        // DEFAULT_STATE.
        GeckoEntityWrapper wrapper = modelRegistry.getWrapper(packet.getEntityUUID());
        if (wrapper != null) {
            wrapper.triggerAnimation(
                packet.getAnimationName(),
                packet.isLoop(),
                packet.getDuration()
            );
        } else {
            LOGGER.warn("No wrapper found for entity {} - cannot trigger animation", packet.getEntityUUID());
        }
    }
    
    private void handleRemoveModelPacket(RemoveModelPacket packet) {
        class_310 client = class_310.method_1551();
        // The local-player check is made before unregistering, using the same UUID comparison as
        // in handleModelPacket.
        boolean isLocalPlayer = client.field_1724 != null && packet.getEntityUUID().equals(client.field_1724.method_5667());
        
        // Unregister model and clean up cache
        modelRegistry.unregisterEntity(packet.getEntityUUID());
        
        // Remove hitbox data
        hitboxManager.unregisterHitbox(packet.getEntityUUID());
        
        // If local player removed, reset scales in PeckhuiSyn
        if (isLocalPlayer) {
            // Removing the UUID from the sent set lets the next MODEL packet for this player send
            // its eye height again.
            resetEyeHeightInPeckhuiSyn(client.field_1724.method_5477().getString());
            // Clear eye height cache so it can be sent again on next model
            sentEyeHeightPlayers.remove(packet.getEntityUUID());
        }
    }
    
    private void resetEyeHeightInPeckhuiSyn(String playerName) {
        try {
            // Send removal packet to clear all GeckoMythic scales for this player
            JsonObject packet = new JsonObject();
            // An "action":"remove" message listing all three scale types, EYE_HEIGHT, HITBOX_WIDTH
            // and HITBOX_HEIGHT, under typesToRemove for the named player.
            packet.addProperty("action", "remove");
            packet.addProperty("playerName", playerName);
            
            JsonArray typesToRemove = new JsonArray();
            typesToRemove.add("EYE_HEIGHT");
            typesToRemove.add("HITBOX_WIDTH");
            typesToRemove.add("HITBOX_HEIGHT");
            packet.add("typesToRemove", typesToRemove);
            
            String json = new Gson().toJson(packet);
            
            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            out.writeUTF(json);
            ClientPlayNetworking.send(
                new class_2960("pekhuisyn", "channel"),
                new class_2540(Unpooled.wrappedBuffer(out.toByteArray()))
            );
            
        } catch (Exception e) {
            LOGGER.error("Error resetting scales in PeckhuiSyn", e);
        }
    }
    
    /**
     * Handles DEFAULT_STATE packet - sets default animations for entity
     */
    private void handleDefaultStatePacket(DefaultStatePacket packet) {
        // With a wrapper present, the idle and walk animations are applied right away; otherwise
        // they are held in the registry under the entity UUID.
        GeckoEntityWrapper wrapper = modelRegistry.getWrapper(packet.getEntityUUID());
        if (wrapper != null) {
            // Wrapper already exists, apply defaults immediately
            wrapper.setDefaultAnimationsAndStopTriggered(
                packet.getIdleAnimation(),
                packet.getWalkAnimation()
            );
            LOGGER.debug("Applied DEFAULT_STATE to existing wrapper for entity {}", packet.getEntityUUID());
        } else {
            // Wrapper doesn't exist yet, save to pending state in the registry
            modelRegistry.setPendingDefaultState(
                packet.getEntityUUID(),
                packet.getIdleAnimation(),
                packet.getWalkAnimation()
            );
            LOGGER.debug("Saved DEFAULT_STATE to pending for entity {}", packet.getEntityUUID());
        }
    }
    
    /**
     * Handles MOUNT_DATA packet - registers the mount's seat bones and keeps its speed
     */
    private void handleMountDataPacket(MountDataPacket packet) {
        UUID mountUUID = packet.getEntityUUID();
        // Named by the entity's model when it has a wrapper, else by its UUID.
        GeckoEntityWrapper wrapper = modelRegistry.getWrapper(mountUUID);
        // The mount data is registered whether or not a model wrapper exists yet. Without one, the
        // UUID string stands as the identifier.
        String modelIdentifier = wrapper != null ? wrapper.getModelIdentifier() : mountUUID.toString();
        mountManager.registerMountData(mountUUID, packet.toMountBoneData(modelIdentifier));
        
        // Only a numeric speed is stored. A missing or non-numeric entry leaves any earlier stored
        // speed in place, and getMountSpeed falls back to 0.2 if there is none.
        if (packet.getMountData().get("speed") instanceof Number speed) {
            mountSpeeds.put(mountUUID, speed.doubleValue());
        }
    }
    
    /**
     * Sends REQUEST_MODEL packet to server
     */
    public void requestModelForEntity(UUID entityUUID) {
        try {
            // The request goes out on CHANNEL, framed with writeUTF like every other message here.
            // Exceptions are logged and the request is dropped.
            RequestModelPacket requestPacket = new RequestModelPacket(entityUUID);
            String json = requestPacket.toJson();
            
            // Convert String to byte array using Guava's DataOutput
            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            out.writeUTF(json);
            class_2540 buf = new class_2540(Unpooled.wrappedBuffer(out.toByteArray()));
            
            ClientPlayNetworking.send(CHANNEL, buf);
        } catch (Exception e) {
            LOGGER.error("Error sending REQUEST_MODEL packet", e);
        }
    }
}
