// Stand-in for the game's PlayerEntityModel (class_591).
package net.minecraft;

public class class_591<T extends class_1309> extends class_583<T> {
}
