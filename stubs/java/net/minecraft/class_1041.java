// Stand-in for Minecraft's Window (class_1041), not the game's class: a size in pixels and a handle
// that no native window stands behind.
package net.minecraft;

public class class_1041 {
    private final int width;
    private final int height;

    class_1041(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Fixed; no GLFW window.
     */
    public long method_4490() {
        return 1L;
    }

    public int method_4480() {
        return width;
    }

    public int method_4507() {
        return height;
    }
}
