// Stand-in for Minecraft's SoundManager (class_1144), not the game's class: a played sound is
// printed.
package net.minecraft;

import standin.Host;

public class class_1144 {
    public void method_4873(class_1109 sound) {
        Host.print("[sound] " + sound.sound.id);
    }
}
