/*
 * Applies a mixin to class_1309 that adds no members.
 */
package com.daldelin.geckomythicclient.mixins;

import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_1309.class)
public abstract class LivingEntityMixin {
}
