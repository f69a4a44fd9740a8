// Stand-in for GeckoLib's AnimationProcessor: the bones of one model, by name.
package software.bernie.geckolib.core.animation;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, ? extends CoreGeoBone> bones;

    /**
     * Bones come in as a ready map here, whereas GeckoLib's processor registers them from its
     * model.
     */
    public AnimationProcessor(Map<String, ? extends CoreGeoBone> bones) {
        this.bones = bones;
    }

    public Collection<CoreGeoBone> getRegisteredBones() {
        return Collections.unmodifiableCollection(bones.values());
    }

    public CoreGeoBone getBone(String boneName) {
        return bones.get(boneName);
    }
}
