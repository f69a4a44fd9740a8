// Stand-in for the game's TextRenderer (class_327): a fixed-width font that keeps what was drawn.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joml.Matrix4f;

public class class_327 {
    private static final int GLYPH_WIDTH = 6;

    private final List<String> drawn = new CopyOnWriteArrayList<>();

    public int method_27525(class_2561 text) {
        // Here every char counts as six pixels, while the game's TextRenderer measures each
        // glyph's own width.
        return text.getString().length() * GLYPH_WIDTH;
    }

    public int method_30882(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            class_4597 vertexConsumers, boolean seeThrough, int backgroundColor, int light) {
        drawn.add(text.getString());
        return (int) x + method_27525(text);
    }

    public List<String> getDrawn() {
        return drawn;
    }
}
