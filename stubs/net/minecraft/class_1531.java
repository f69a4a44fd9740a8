// Stand-in for the game's ArmorStandEntity (class_1531).
package net.minecraft;

import java.util.UUID;

public class class_1531 extends class_1309 {
    public class_1531(UUID uuid) {
        super(class_1299.field_6131, uuid);
    }
}
