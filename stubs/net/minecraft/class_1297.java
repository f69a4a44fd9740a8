// Stand-in for the game's Entity (class_1297): position, motion, rotation, riding and flags as plain
// state, with setters for the host.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final class_1299<?> type;
    private final UUID uuid;
    private final int id = NEXT_ID.getAndIncrement();
    private class_243 pos = class_243.field_1353;
    private class_243 velocity = class_243.field_1353;
    private float yaw;
    private float pitch;
    private final float height = 1.8f;
    private final float eyeHeight = 1.62f;
    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();
    private class_2561 customName;
    private boolean onGround;
    private boolean swimming;
    private boolean sneaking;
    private boolean sprinting;
    private boolean removed;
    private boolean noGravity;

    public float field_5982;
    public int field_6012;
    public float field_6017;
    public boolean field_6037;

    public class_1297(class_1299<?> type, UUID uuid) {
        this.type = type;
        this.uuid = uuid;
    }

    public UUID method_5667() { return uuid; }
    public String method_5845() { return uuid.toString(); }
    public int method_5628() { return id; }
    public class_1299<?> method_5864() { return type; }

    public boolean method_5765() { return vehicle != null; }
    public class_1297 method_5854() { return vehicle; }
    public List<class_1297> method_5685() { return List.copyOf(passengers); }
    public boolean method_5782() { return !passengers.isEmpty(); }

    public boolean method_16914() { return customName != null; }
    public class_2561 method_5797() { return customName; }
    public class_2561 method_5477() { return customName != null ? customName : class_2561.method_43470(type.toString()); }

    public class_243 method_19538() { return pos; }
    public double method_23317() { return pos.field_1352; }
    public double method_23318() { return pos.field_1351; }
    public double method_23321() { return pos.field_1350; }
    /**
     * Eye height and height are fixed here for every entity, while in the game they depend on the
     * entity type and pose.
     */
    public double method_23320() { return pos.field_1351 + eyeHeight; }
    public float method_17682() { return height; }
    public void method_5814(double x, double y, double z) { pos = new class_243(x, y, z); }

    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 velocity) { this.velocity = velocity; }
    public void method_18800(double x, double y, double z) { velocity = new class_243(x, y, z); }

    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }
    public void method_5636(float bodyYaw) { }
    public void method_5847(float headYaw) { }
    public float method_5705(float tickDelta) { return class_3532.method_16439(tickDelta, field_5982, yaw); }

    /**
     * Here tickDelta is ignored and the current position is used, while the game interpolates from
     * the previous tick's position.
     */
    public class_243 method_5836(float tickDelta) { return new class_243(pos.field_1352, method_23320(), pos.field_1350); }

    /**
     * Here tickDelta is ignored and the current yaw and pitch are used, while the game
     * interpolates them; for example, yaw 90 and pitch 0 give (-1, 0, about 0).
     */
    public class_243 method_5828(float tickDelta) {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        return new class_243(-Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad));
    }

    public boolean method_24828() { return onGround; }
    public boolean method_5681() { return swimming; }
    /**
     * Always false in this stub, since nothing sets sneaking.
     */
    public boolean method_5715() { return sneaking; }
    public boolean method_5624() { return sprinting; }
    public boolean method_31481() { return removed; }
    /**
     * This plays nothing, while the game's Entity plays the sound at the entity unless it is
     * silent.
     */
    public void method_5783(class_3414 sound, float volume, float pitch) { }
    public void method_5875(boolean noGravity) { this.noGravity = noGravity; }

    // The host's side: what the server and the game loop would set.

    public void startRiding(class_1297 vehicle) {
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
    }

    public void stopRiding() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    public void setCustomName(String name) { customName = name == null ? null : class_2561.method_43470(name); }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public void setSwimming(boolean swimming) { this.swimming = swimming; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public void setRemoved(boolean removed) { this.removed = removed; }
}
