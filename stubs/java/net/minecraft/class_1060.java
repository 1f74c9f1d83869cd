// Stand-in for Minecraft's TextureManager (class_1060), not the game's class: keeps what is
// registered.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import standin.Host;

public class class_1060 {
    private final Map<class_2960, class_1043> textures = new HashMap<>();

    public void method_4616(class_2960 id, class_1043 texture) {
        textures.put(id, texture);
        Host.print("[texture] registered " + id + " " + texture.image.method_4307() + "\u00d7"
                + texture.image.method_4323());
    }

    public void method_4615(class_2960 id) {
        if (textures.remove(id) != null) {
            Host.print("[texture] released " + id);
        }
    }
}
