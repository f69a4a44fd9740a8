// Stand-in for the game's EntityModelLoader (class_5599): only handed on to renderers, which draw nothing here.
package net.minecraft;

public class class_5599 {
}
