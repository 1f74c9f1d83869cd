// Stand-in for Minecraft's HostileEntity (class_1588), not the game's class.
package net.minecraft;

public class class_1588 extends class_1309 {
    public class_1588(class_1299 type, String name, double x, double y, double z, float health) {
        super(type, name, x, y, z, health);
    }
}
