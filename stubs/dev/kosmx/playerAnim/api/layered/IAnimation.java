// Stand-in for PlayerAnimator's IAnimation: one animation layer, as an emote mod supplies it.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

public interface IAnimation {
    boolean isActive();

    void setupAnim(float tickDelta);

    /** The bone's transform of this type, given what the layers below it gave. */
    Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0);
}
