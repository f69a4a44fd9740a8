// Stand-in for the game's ClientPlayerInteractionManager (class_636): the reach distance.
package net.minecraft;

public class class_636 {
    /**
     * Fixed in this stub, unlike the game, which gives 5 in creative mode.
     */
    private final float reachDistance = 4.5f;

    public float method_2904() {
        return reachDistance;
    }
}
