// Stand-in for the game's ItemRenderer (class_918): only handed on to renderers, which draw nothing here.
package net.minecraft;

public class class_918 {
}
