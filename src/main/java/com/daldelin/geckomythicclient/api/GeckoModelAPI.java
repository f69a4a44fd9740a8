/*
 * Looks up a player's model wrapper by UUID in the mod's registry, parses that model's hitbox
 * cubes and turns the highest cube top into a head offset and a scale. Every method catches any
 * exception and returns a fallback instead: false, a Y of 1.8, or a scale of 1.0. getHeadOffset
 * and getModelScale call HitboxParser.parseHitboxes on every call.
 */
package com.daldelin.geckomythicclient.api;

import com.daldelin.geckomythicclient.GeckoMythicClient;
import com.daldelin.geckomythicclient.client.GeckoEntityWrapper;
import com.daldelin.geckomythicclient.hitbox.HitboxData;
import com.daldelin.geckomythicclient.hitbox.HitboxParser;

import net.minecraft.class_1657;
import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;

public class GeckoModelAPI {

    public static boolean hasModel(class_1657 player) {
        if (player == null) return false;
        try {
            GeckoMythicClient mod = GeckoMythicClient.getInstance();
            if (mod == null || mod.getModelRegistry() == null) return false;
            return mod.getModelRegistry().hasModel(player.method_5667());
        } catch (Exception e) {
            return false;
        }
    }

    @Nullable
    public static class_243 getHeadOffset(class_1657 player) {
        // A null player gives null here, while every other failure path gives the (0, 1.8, 0)
        // default.
        if (player == null) return null;

        try {
            GeckoMythicClient mod = GeckoMythicClient.getInstance();
            if (mod == null) return new class_243(0, 1.8, 0);

            GeckoEntityWrapper wrapper = mod.getModelRegistry().getWrapper(player.method_5667());
            if (wrapper == null) return new class_243(0, 1.8, 0);

            HitboxData hitboxData = HitboxParser.parseHitboxes(wrapper.getModelNamespace(), wrapper.getModelName());

            if (hitboxData != null && hitboxData.hasHitboxes()) {
                // The top of a cube is origin Y (field_1351) plus size Y. For example, origin 0.5
                // with size 1.6 gives 2.1. Because maxY starts at 0, cubes that lie wholly below
                // zero give an offset of 0.
                double maxY = 0.0;
                for (HitboxData.HitboxCube cube : hitboxData.getCubes()) {
                    double cubeTop = cube.origin.field_1351 + cube.size.field_1351;
                    maxY = Math.max(maxY, cubeTop);
                }
                return new class_243(0, maxY, 0);
            }

            return new class_243(0, 1.8, 0);

        } catch (Exception e) {
            return new class_243(0, 1.8, 0);
        }
    }

    public static float getModelScale(class_1657 player) {
        if (player == null) return 1.0f;

        try {
            GeckoMythicClient mod = GeckoMythicClient.getInstance();
            if (mod == null) return 1.0f;

            GeckoEntityWrapper wrapper = mod.getModelRegistry().getWrapper(player.method_5667());
            if (wrapper == null) return 1.0f;

            HitboxData hitboxData = HitboxParser.parseHitboxes(wrapper.getModelNamespace(), wrapper.getModelName());

            if (hitboxData == null || !hitboxData.hasHitboxes()) return 1.0f;

            // The height is the same highest cube top that getHeadOffset computes.
            double modelHeight = 0.0;
            for (HitboxData.HitboxCube cube : hitboxData.getCubes()) {
                double cubeTop = cube.origin.field_1351 + cube.size.field_1351;
                modelHeight = Math.max(modelHeight, cubeTop);
            }

            // Scale is measured against 1.8. A top of 2.7 gives 1.5, and a top of 0.9 gives 0.5.
            // If no cube reaches above zero, the height stays 0 and the scale is 0.
            return (float) (modelHeight / 1.8);

        } catch (Exception e) {
            return 1.0f;
        }
    }
}
