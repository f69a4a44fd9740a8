/*
 * Tests that a PlayerAnimator layer on the local player moves the matching bones of the player's
 * demo:knight model. One render applies the layer. Position, rotation and bend values arrive on
 * the right arm and its lower bone in converted form.
 */
package com.daldelin.geckomythicclient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import net.minecraft.class_4587;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;

import software.bernie.geckolib.cache.object.GeoBone;

/** Job 13: a PlayerAnimator emote moves the matching bones of the player's model. */
class EmoteTest {

    /** An emote that raises and bends the right arm, as an emote mod's layer would. */
    private static final IAnimation WAVE = new IAnimation() {
        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public void setupAnim(float tickDelta) {
        }

        @Override
        public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
            // Every other part returns its incoming value unchanged, so only the right arm is
            // affected.
            if (!modelName.equals("rightArm")) return value0;
            return switch (type) {
                case POSITION -> new Vec3f(-5, 4, 0);
                case ROTATION -> new Vec3f(0.5f, 0.25f, 0);
                // The switch covers all three transform types, so no default branch is needed.
                case BEND -> new Vec3f(0, 0.8f, 0);
            };
        }
    };

    @Test
    void emoteMovesRotatesAndBendsTheBones() throws Exception {
        class_746 player = TestHost.join();
        TestHost.model(player.method_5667(), "demo", "knight");
        // The layer is added at priority 1000 before the render.
        PlayerAnimationAccess.getPlayerAnimLayer(player).addAnimLayer(1000, WAVE);

        TestHost.render(player, new class_4587());

        GeoBone arm = TestHost.rendererOf("demo:knight").getGeoModel().getBone("rightArm").orElseThrow();
        GeoBone forearm = TestHost.rendererOf("demo:knight").getGeoModel().getBone("rightArmLower").orElseThrow();
        // The emote position of -5, 4 ends up as posX 0 and posY 0.125 on the bone.
        assertEquals(0.125f, arm.getPosY());
        assertEquals(0f, arm.getPosX());
        // Rotations are applied negated, so 0.5 and 0.25 become -0.5 and -0.25.
        assertEquals(-0.5f, arm.getRotX());
        assertEquals(-0.25f, arm.getRotY());
        // The bend value goes to rightArmLower, not to the arm, as a negated Y rotation.
        assertEquals(-0.8f, forearm.getRotY());
    }
}
