// Stand-in for Minecraft's Mouse (class_312), not the game's class: the pointer in window pixels
// and whether the game holds it.
package net.minecraft;

public class class_312 {
    private double x;
    private double y;
    private boolean locked = true;

    public boolean method_1613() {
        return locked;
    }

    public double method_1603() {
        return x;
    }

    public double method_1604() {
        return y;
    }

    /** Stand-in only: the stand-in game moves and frees the pointer. */
    public void set(double x, double y, boolean locked) {
        this.x = x;
        this.y = y;
        this.locked = locked;
    }
}
