// Stand-in for GeckoLib's GeoReplacedEntityRenderer: processes the animatable's controllers for the
// rendered entity, then lets the model adjust its bones; draws nothing.
package software.bernie.geckolib.renderer;

import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class GeoReplacedEntityRenderer<E extends class_1297, T extends GeoAnimatable> extends class_897<E> {
    protected final GeoModel<T> model;
    protected final T animatable;

    public GeoReplacedEntityRenderer(class_5617.class_5618 renderManager, GeoModel<T> model, T animatable) {
        super(renderManager);
        this.model = model;
        this.animatable = animatable;
    }

    public T getAnimatable() {
        return animatable;
    }

    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public void method_3936(E entity, float entityYaw, float partialTick, class_4587 poseStack,
                            class_4597 bufferSource, int packedLight) {
        long instanceId = entity.method_5628();
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        AnimationState<T> state = new AnimationState<>(partialTick);
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(state);
        }
        // Bones get only what setCustomAnimations sets: no keyframes of the chosen animations are
        // applied, unlike GeckoLib, which animates the bones before drawing them.
        model.setCustomAnimations(animatable, instanceId, state);
    }
}
