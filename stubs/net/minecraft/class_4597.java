// Stand-in for the game's VertexConsumerProvider (class_4597): nothing is drawn here.
package net.minecraft;

/**
 * This stub has no getBuffer method, unlike the game's interface.
 */
public interface class_4597 {
}
