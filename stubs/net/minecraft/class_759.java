// Stand-in for the game's HeldItemRenderer (class_759): only handed on to renderers, which draw nothing here.
package net.minecraft;

public class class_759 {
}
