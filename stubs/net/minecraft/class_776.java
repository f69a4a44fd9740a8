// Stand-in for the game's BlockRenderManager (class_776): only handed on to renderers, which draw nothing here.
package net.minecraft;

public class class_776 {
}
