// Stand-in for Minecraft's InputUtil (class_3675), not the game's class: the keys held down, as
// the stand-in game's keydown and keyup set them, and GLFW's key names and codes.
package net.minecraft;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class class_3675 {
    private static final Set<Integer> DOWN = ConcurrentHashMap.newKeySet();
    private static final Map<String, Integer> NAMED = Map.ofEntries(
            Map.entry("SPACE", 32), Map.entry("ESCAPE", 256), Map.entry("ENTER", 257), Map.entry("TAB", 258),
            Map.entry("BACKSPACE", 259), Map.entry("RIGHT", 262), Map.entry("LEFT", 263), Map.entry("DOWN", 264),
            Map.entry("UP", 265), Map.entry("LEFT_SHIFT", 340), Map.entry("LEFT_CONTROL", 341));

    private class_3675() {}

    public static boolean method_15987(long handle, int code) {
        // The handle is ignored and the held set is read; the game asks GLFW about that window.
        return DOWN.contains(code);
    }

    /** Stand-in only: the physical state of a key. */
    public static void hold(int code, boolean down) {
        if (down) {
            DOWN.add(code);
        } else {
            DOWN.remove(code);
        }
    }

    /** Stand-in only: a GLFW key name (V, ESCAPE, F3) or a code, as a code. */
    public static int code(String name) {
        String upper = name.toUpperCase(Locale.ROOT);
        if (upper.length() == 1 && Character.isLetterOrDigit(upper.charAt(0))) {
            return upper.charAt(0);
        }
        if (upper.matches("F([1-9]|1[0-2])")) {
            return 289 + Integer.parseInt(upper.substring(1));
        }
        Integer named = NAMED.get(upper);
        return named != null ? named : Integer.parseInt(name);
    }

    static String name(int code) {
        if ((code >= 'A' && code <= 'Z') || (code >= '0' && code <= '9')) {
            return String.valueOf((char) code);
        }
        if (code >= 290 && code <= 301) {
            return "F" + (code - 289);
        }
        return NAMED.entrySet().stream().filter(entry -> entry.getValue() == code).map(Map.Entry::getKey)
                .findFirst().orElse(String.valueOf(code));
    }

    public enum class_307 {
        field_1668;

        public class_306 method_1447(int code) {
            return new class_306(code);
        }
    }

    public static final class class_306 {
        private final int code;

        class_306(int code) {
            this.code = code;
        }

        public int method_1444() {
            return code;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof class_306 key && key.code == code;
        }

        @Override
        public int hashCode() {
            return code;
        }
    }
}
