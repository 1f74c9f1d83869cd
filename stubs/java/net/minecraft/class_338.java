// Stand-in for Minecraft's ChatHud (class_338), not the game's class: each line is printed.
package net.minecraft;

import standin.Host;

public class class_338 {
    public void method_1812(class_2561 message) {
        Host.print("[chat] " + message.getString());
    }
}
