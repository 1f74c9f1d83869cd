package com.example.mcai.util;

/**
 * How a persona is shown to the player: its translated name where the language has one.
 */
public final class PersonaCatalog {

    private PersonaCatalog() {}

    public static String describe(String persona) {
        if (persona == null || persona.isBlank()) {
            return Lang.tr("mcai.value.unknown");
        }
        String id = persona.trim();
        // For example, "default" is looked up as "mcai.persona.default". The bare id is shown when
        // there is no text.
        String key = "mcai.persona." + id;
        return Lang.has(key) ? Lang.tr(key) : id;
    }
}
