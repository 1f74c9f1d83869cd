// Stand-in for Minecraft's BlockHitResult (class_3965), not the game's class. Aiming at nothing
// is a block hit of type MISS, as in the game.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2338 pos;

    public class_3965(boolean missed, class_2338 pos) {
        super(missed ? class_240.field_1333 : class_240.field_1332);
        this.pos = pos;
    }

    public class_2338 method_17777() {
        return pos;
    }
}
