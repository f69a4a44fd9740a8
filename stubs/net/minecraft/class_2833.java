// Stand-in for the game's VehicleMoveC2SPacket (class_2833): the vehicle's position and rotation.
package net.minecraft;

public class class_2833 implements class_2596<class_634> {
    public final double x, y, z;
    public final float yaw, pitch;

    public class_2833(class_1297 vehicle) {
        this.x = vehicle.method_23317();
        this.y = vehicle.method_23318();
        this.z = vehicle.method_23321();
        this.yaw = vehicle.method_36454();
        this.pitch = vehicle.method_36455();
    }

    @Override
    public String toString() {
        return "VehicleMove{" + x + ", " + y + ", " + z + ", yaw=" + yaw + ", pitch=" + pitch + "}";
    }
}
