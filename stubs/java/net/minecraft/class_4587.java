// Stand-in for Minecraft's MatrixStack (class_4587), not the game's class: translation and scale
// in the screen's plane, which is all the mod uses.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    private final Deque<float[]> saved = new ArrayDeque<>();
    /** {translate x, translate y, scale x, scale y} */
    private float[] current = {0F, 0F, 1F, 1F};

    public void method_22903() {
        saved.push(current.clone());
    }

    public void method_22909() {
        current = saved.pop();
    }

    /**
     * z is dropped; the game's stack keeps a full 3D matrix.
     */
    public void method_46416(float x, float y, float z) {
        current[0] += x * current[2];
        current[1] += y * current[3];
    }

    public void method_22905(float x, float y, float z) {
        current[2] *= x;
        current[3] *= y;
    }

    /** Where a point lands on the screen (stand-in only). */
    int[] place(float x, float y) {
        return new int[]{Math.round(current[0] + x * current[2]), Math.round(current[1] + y * current[3])};
    }

    /** How large a width and a height are drawn (stand-in only). */
    int[] size(float width, float height) {
        return new int[]{Math.round(width * Math.abs(current[2])), Math.round(height * Math.abs(current[3]))};
    }
}
