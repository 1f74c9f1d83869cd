// Stand-in for Minecraft's KeyBinding (class_304), not the game's class: counts the presses of its
// bound key. As in the game, a press reaches a binding through a map from key to binding, one
// binding a key; setting a key leaves the map alone until method_1426 rebuilds it.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private static final Map<class_3675.class_306, class_304> KEY_TO_BINDING = new HashMap<>();
    private final String translationKey;
    private class_3675.class_306 boundKey;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.boundKey = type.method_1447(code);
        ALL.add(this);
        KEY_TO_BINDING.put(boundKey, this);
    }

    /** What the game calls on a key press: the binding the map holds for that key counts one press. */
    public static void method_1420(class_3675.class_306 key) {
        class_304 binding = KEY_TO_BINDING.get(key);
        if (binding != null) {
            binding.timesPressed++;
        }
    }

    /** Rebuilds the map from each binding's bound key. */
    public static void method_1426() {
        KEY_TO_BINDING.clear();
        for (class_304 binding : ALL) {
            KEY_TO_BINDING.put(binding.boundKey, binding);
        }
    }

    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    public boolean method_1415() {
        return boundKey.method_1444() < 0;
    }

    public class_2561 method_16007() {
        return class_2561.method_43470(class_3675.name(boundKey.method_1444()));
    }

    public void method_1422(class_3675.class_306 key) {
        this.boundKey = key;
    }

    static List<class_304> all() {
        return ALL;
    }

    String translationKey() {
        return translationKey;
    }

    int boundCode() {
        return boundKey.method_1444();
    }
}
