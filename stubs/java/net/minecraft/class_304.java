// Stand-in for Minecraft's KeyBinding (class_304), not the game's class: counts the presses of its
// bound key.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private final String translationKey;
    private class_3675.class_306 boundKey;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.boundKey = type.method_1447(code);
        ALL.add(this);
    }

    /** What the game calls on a key press: every binding on that key counts one press. */
    public static void method_1420(class_3675.class_306 key) {
        for (class_304 binding : ALL) {
            if (binding.boundKey.equals(key)) {
                binding.timesPressed++;
            }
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
