// Stand-in for the game's PlayerEntity (class_1657): a living entity with a player name.
package net.minecraft;

import java.util.UUID;

public class class_1657 extends class_1309 {
    private final String name;

    public class_1657(UUID uuid, String name) {
        super(class_1299.field_6097, uuid);
        this.name = name;
    }

    @Override
    public class_2561 method_5477() { return class_2561.method_43470(name); }
}
