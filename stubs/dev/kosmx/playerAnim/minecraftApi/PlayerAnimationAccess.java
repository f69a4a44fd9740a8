// Stand-in for PlayerAnimator's PlayerAnimationAccess: each client player's animation stack.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.Map;
import java.util.WeakHashMap;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import net.minecraft.class_742;

public final class PlayerAnimationAccess {
    private static final Map<class_742, AnimationStack> stacks = new WeakHashMap<>();

    /**
     * Stacks are kept in a weak map keyed by player here, while PlayerAnimator keeps each stack on
     * the player object.
     */
    public static synchronized AnimationStack getPlayerAnimLayer(class_742 player) {
        return stacks.computeIfAbsent(player, p -> new AnimationStack());
    }
}
