/*
 * Applies a mixin to class_1297 that adds no members.
 */
package com.daldelin.geckomythicclient.mixins;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_1297.class)
public abstract class EntityMixin {
}
