// Stand-in for GeckoLib's CoreGeoBone: a model bone's visibility, position and rotation.
package software.bernie.geckolib.core.animatable.model;

public interface CoreGeoBone {
    String getName();

    void setHidden(boolean hidden);

    void setPosX(float value);

    void setPosY(float value);

    void setPosZ(float value);

    void setRotX(float value);

    void setRotY(float value);

    void setRotZ(float value);
}
