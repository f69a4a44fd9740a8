package com.daldelin.geckomythicclient.mixins;

import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Declares no members or injections, so the target class is left unchanged.
 */
@Mixin(class_634.class)
public abstract class ClientPlayNetworkHandlerMixin {
    // Empty - the packet blocking is done in ClientPlayNetworkHandlerMixin_Mount
    // which contains the getActualVehicleModel() helper method
}
