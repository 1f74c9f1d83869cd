// Stand-in for Minecraft's ClientPlayerEntity (class_746), not the game's class.
package net.minecraft;

public class class_746 extends class_1309 {
    private final class_1661 inventory = new class_1661();

    public class_746(double x, double y, double z) {
        super(new class_1299(class_2960.method_60655("minecraft", "player")), "Player", x, y, z, 20F);
    }

    public class_1661 method_31548() {
        return inventory;
    }
}
