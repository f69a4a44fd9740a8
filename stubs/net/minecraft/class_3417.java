// Stand-in for the game's SoundEvents (class_3417): the one sound the mod plays.
package net.minecraft;

public class class_3417 {
    public static final class_3414 field_14625 = new class_3414(new class_2960("minecraft", "entity.player.attack.strong"));
}
