package com.daldelin.geckomythicclient.emotecraft;

import com.daldelin.geckomythicclient.GeckoMythicClient;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_742;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

/**
 * Bridge between EmoteCraft and GeckoLib
 * Handles bone name mapping and transform application
 */
public class EmoteCraftBridge {

    // Bone names that EmoteCraft typically animates
    private static final String[] EMOTE_BONES = {
            "head", "body", "rightArm", "leftArm", "rightLeg", "leftLeg"
    };

    // Mapping from EmoteCraft bone names to possible GeckoLib bone names
    private static final Map<String, String[]> BONE_NAME_VARIANTS = new HashMap<>();
    static {
        // Main body bones
        BONE_NAME_VARIANTS.put("head", new String[]{"head", "Head", "bipedHead"});
        BONE_NAME_VARIANTS.put("body", new String[]{"body", "Body", "torso", "Torso", "bipedBody"});
        BONE_NAME_VARIANTS.put("bodyLower", new String[]{"bodyLower", "BodyLower", "torsoLower", "TorsoLower",
                "waist", "Waist", "lowerBody", "LowerBody"});

        // Arm bones
        BONE_NAME_VARIANTS.put("rightArm", new String[]{"rightArm", "RightArm", "bipedRightArm", "armRight", "ArmRight"});
        BONE_NAME_VARIANTS.put("leftArm", new String[]{"leftArm", "LeftArm", "bipedLeftArm", "armLeft", "ArmLeft"});
        BONE_NAME_VARIANTS.put("rightArmLower", new String[]{"rightArmLower", "RightArmLower", "rightForearm", "RightForearm",
                "rightElbow", "RightElbow"});
        BONE_NAME_VARIANTS.put("leftArmLower", new String[]{"leftArmLower", "LeftArmLower", "leftForearm", "LeftForearm",
                "leftElbow", "LeftElbow"});

        // Leg bones
        BONE_NAME_VARIANTS.put("rightLeg", new String[]{"rightLeg", "RightLeg", "bipedRightLeg", "legRight", "LegRight"});
        BONE_NAME_VARIANTS.put("leftLeg", new String[]{"leftLeg", "LeftLeg", "bipedLeftLeg", "legLeft", "LegLeft"});
        BONE_NAME_VARIANTS.put("rightLegLower", new String[]{"rightLegLower", "RightLegLower", "rightShin", "RightShin",
                "rightKnee", "RightKnee"});
        BONE_NAME_VARIANTS.put("leftLegLower", new String[]{"leftLegLower", "LeftLegLower", "leftShin", "LeftShin",
                "leftKnee", "LeftKnee"});
    }

    /**
     * Apply EmoteCraft animations to GeckoLib bones
     */
    public static void applyEmoteCraftAnimations(class_1657 entity, Map<String, CoreGeoBone> boneMap, float partialTick) {
        // Only a class_742 is passed to PlayerAnimationAccess, so any other entity returns without
        // its bones being touched.
        if (!(entity instanceof class_742 player)) {
            return;
        }

        try {
            // Get EmoteCraft animation layer
            var animationStack = PlayerAnimationAccess.getPlayerAnimLayer(player);
            // With no active emote this returns at once, and bones keep whatever values they
            // already had; nothing is reset here.
            if (animationStack == null || !animationStack.isActive()) {
                return;
            }

            // Setup animation state for current tick
            animationStack.setupAnim(partialTick);

            // Apply transforms to bones
            for (String emoteBoneName : EMOTE_BONES) {
                // Only the six bones in EMOTE_BONES are read directly. The lower bones are changed
                // only through the bend step in applyBoneTransform.
                applyBoneTransform(boneMap, emoteBoneName, animationStack, partialTick);
            }

        } catch (Exception e) {
            // The error is logged and swallowed so rendering goes on. This can log on every frame
            // for as long as the fault lasts.
            GeckoMythicClient.LOGGER.error("EmoteCraft integration error", e);

        }
    }

    /**
     * Apply transform to a specific bone
     */
    private static void applyBoneTransform(Map<String, CoreGeoBone> boneMap, String emoteBoneName,
                                           AnimationStack animationStack, float partialTick) {
        try {
            // Find corresponding GeckoLib bone(s)
            CoreGeoBone bone = findBone(boneMap, emoteBoneName);
            // A model that has none of the name variants for this bone skips it without any
            // message.
            if (bone == null) return;

            // Get default position for this bone (in pixels)
            float[] defaultPos = getDefaultPosition(emoteBoneName);

            // Apply position transform
            var position = animationStack.get3DTransform(
                    emoteBoneName,
                    TransformType.POSITION,
                    partialTick,
                    new Vec3f(defaultPos[0], defaultPos[1], defaultPos[2])
            );
            // The pivot default is passed in as the fallback, so an unanimated bone gives a zero
            // offset rather than jumping to its pivot.
            if (position != null) {
                // Convert from pixels to blocks
                float posXDiff = position.getX() - defaultPos[0];
                float posYDiff = position.getY() - defaultPos[1];
                float posZDiff = position.getZ() - defaultPos[2];

                // The offset from the pivot goes from pixels to blocks. For example, right arm
                // reported at (-5, 4, 0) gives a difference of (0, 2, 0) and a posY of 0.125.
                bone.setPosX(posXDiff / 16.0f);
                bone.setPosY(posYDiff / 16.0f);
                bone.setPosZ(posZDiff / 16.0f);
            }

            // Apply rotation transform
            var rotation = animationStack.get3DTransform(
                    emoteBoneName,
                    TransformType.ROTATION,
                    partialTick,
                    new Vec3f(0, 0, 0)
            );
            if (rotation != null) {
                // Apply inverted rotation
                bone.setRotX(  -rotation.getX());
                bone.setRotY(  -rotation.getY());
                bone.setRotZ(  -rotation.getZ());
            }

            // Apply bending
            if (!emoteBoneName.equals("head")) { // Don't bend head
                var bend = animationStack.get3DTransform(
                        emoteBoneName,
                        TransformType.BEND,
                        partialTick,
                        new Vec3f(0, 0, 0)
                );
                // A bend under 0.001 on both X and Y counts as none. The lower bone then keeps its
                // previous rotation and is not zeroed.
                if (bend != null && (Math.abs(bend.getX()) > 0.001f || Math.abs(bend.getY()) > 0.001f)) {

                    // The bend is applied to the matching lower bone
                    String lowerBoneName = emoteBoneName + "Lower";
                    if(emoteBoneName.equals("body")) lowerBoneName = "bodyLower";

                    CoreGeoBone lowerBone = findBone(boneMap, lowerBoneName);
                    if (lowerBone != null) {
                        // X is the bend axis angle and Y the bend amount. For the body, the amount
                        // is split between X and Z by that angle. For example, axis 0 gives rotX 0
                        // and rotZ equal to the full amount, since cos 0 = 1.
                        float bendAxis = -bend.getX(); //in radian
                        float bendHeight = bend.getY();

                        if(emoteBoneName.equals("body")) {
                            lowerBone.setRotX((float) (Math.sin(bendAxis) * bendHeight));
                            lowerBone.setRotZ((float) (Math.cos(bendAxis) * bendHeight));
                        } else if(emoteBoneName.equals("rightArm") || emoteBoneName.equals("leftArm")) {
                            // For arms, the bend is around the y-axis
                            lowerBone.setRotY(-bendHeight);
                        } else if(emoteBoneName.equals("rightLeg") || emoteBoneName.equals("leftLeg")){
                            // For legs, the bend is around the x-axis
                            lowerBone.setRotX(bendHeight);
                        }
                    }

                }
            }

        } catch (Exception e) {
            // Each bone has its own catch, so a failure on one bone doesn't stop the others from
            // being set.
            GeckoMythicClient.LOGGER.error("Failed to apply transform for " + emoteBoneName, e);
        }
    }

    /**
     * Get default position for bone (in pixels)
     */
    private static float[] getDefaultPosition(String emoteBoneName) {
        // Standard Minecraft player model positions
        return switch (emoteBoneName) {
            case "head" -> new float[]{0, 0, 0}; // Head pivot
            case "body", "torso" -> new float[]{0, 0, 0}; // Body pivot
            case "rightArm" -> new float[]{-5, 2, 0}; // Right arm pivot
            case "leftArm" -> new float[]{5, 2, 0}; // Left arm pivot
            case "rightLeg" -> new float[]{-1.9f, 12, 0.1f}; // Right leg pivot
            case "leftLeg" -> new float[]{1.9f, 12, 0.1f}; // Left leg pivot
            // Bones without an entry use the origin, so the reported position is applied as the
            // offset unchanged.
            default -> new float[]{0, 0, 0};
        };
    }

    /**
     * Find GeckoLib bone by EmoteCraft name, checking variants
     */
    private static CoreGeoBone findBone(Map<String, CoreGeoBone> boneMap, String emotecraftBoneName) {
        // A name without a variant list, such as "torso", never matches any bone.
        String[] variants = BONE_NAME_VARIANTS.get(emotecraftBoneName);
        if (variants == null) return null;

        // Try each variant
        for (String variant : variants) {
            // The first variant present wins. A model with both "head" and "Head" has only "head"
            // animated.
            CoreGeoBone bone = boneMap.get(variant);
            if (bone != null) {
                return bone;
            }
        }

        return null;
    }
}
