// Stand-in for the game's MatrixStack (class_4587): a stack of position matrices (field_20898).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> field_20898 = new ArrayDeque<>();

    public class_4587() {
        field_20898.add(new class_4665(new Matrix4f()));
    }

    public void method_22903() {
        field_20898.addLast(new class_4665(new Matrix4f(method_23760().positionMatrix)));
    }

    public void method_22909() {
        field_20898.removeLast();
    }

    public void method_22904(double x, double y, double z) {
        method_23760().positionMatrix.translate((float) x, (float) y, (float) z);
    }

    public void method_22905(float x, float y, float z) {
        method_23760().positionMatrix.scale(x, y, z);
    }

    public void method_22907(Quaternionf quaternion) {
        method_23760().positionMatrix.rotate(quaternion);
    }

    public class_4665 method_23760() {
        return field_20898.getLast();
    }

    /**
     * Holds only the position matrix, unlike the game's entry, which also keeps a normal matrix
     * that scale and rotate update.
     */
    public static final class class_4665 {
        final Matrix4f positionMatrix;

        class_4665(Matrix4f positionMatrix) {
            this.positionMatrix = positionMatrix;
        }

        public Matrix4f method_23761() {
            return positionMatrix;
        }
    }
}
