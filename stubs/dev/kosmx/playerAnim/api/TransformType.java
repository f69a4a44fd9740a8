// Stand-in for PlayerAnimator's TransformType: which part of a bone's transform is asked for.
package dev.kosmx.playerAnim.api;

public enum TransformType {
    POSITION,
    ROTATION,
    BEND
}
