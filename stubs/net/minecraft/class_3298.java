// Stand-in for the game's Resource (class_3298): a file found by the resource manager.
package net.minecraft;

import java.net.URL;

public record class_3298(URL url) {
}
