// Stand-in for the game's LivingEntity (class_1309): health, hand swing, limb and body/head yaw state.
package net.minecraft;

import java.util.UUID;

public class class_1309 extends class_1297 {
    private float health = 20.0f;

    public boolean field_6252;
    public float field_6225;
    public float field_6211;
    public float field_6283;
    public float field_6220;
    public float field_6241;
    public float field_6259;

    public class_1309(class_1299<?> type, UUID uuid) {
        super(type, uuid);
    }

    public boolean method_29504() { return health <= 0; }
    public float method_6032() { return health; }
    public void setHealth(float health) { this.health = health; }
    /**
     * This only sets field_6252 and ignores the hand, while the game's swingHand also restarts the
     * swing progress and records the hand.
     */
    public void method_6104(class_1268 hand) { field_6252 = true; }

    @Override
    public void method_5636(float bodyYaw) { field_6283 = bodyYaw; }

    @Override
    public void method_5847(float headYaw) { field_6241 = headYaw; }
}
