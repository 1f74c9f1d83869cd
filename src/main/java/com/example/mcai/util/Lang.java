package com.example.mcai.util;

import java.util.Locale;

import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

/**
 * Player-facing text from the mod's language file.
 */
public final class Lang {

    private Lang() {}

    /** The current language's text for the key, formatted with args; a key with no text gives itself. */
    public static String tr(String key, Object... args) {
        // With arguments, String.format throws if the text's placeholders do not fit them.
        String text = class_2477.method_10517().method_4679(key);
        // Without arguments the text is used as it is, so a lone "%" in it stays harmless.
        return args.length == 0 ? text : String.format(Locale.ROOT, text, args);
    }

    public static class_5250 text(String key) {
        return class_2561.method_43471(key);
    }

    /**
     * True only when the current language has text for the key.
     */
    public static boolean has(String key) {
        return class_2477.method_10517().method_4678(key);
    }
}
