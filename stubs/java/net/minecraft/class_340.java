// Stand-in for Minecraft's DebugHud (class_340), the F3 overlay; not the game's class.
package net.minecraft;

public class class_340 {
    private boolean shown;

    public boolean method_53536() {
        return shown;
    }

    /** Stand-in only: the stand-in game's "debug on|off". */
    public void show(boolean shown) {
        this.shown = shown;
    }
}
