// Stand-in for Minecraft's GameMenuScreen (class_433), the pause menu; not the game's class.
package net.minecraft;

public class class_433 extends class_437 {
    /**
     * showMenu is ignored; the game's menu adds its buttons only when it is true.
     */
    public class_433(boolean showMenu) {
        super(class_2561.method_43470("Game Menu"));
    }
}
