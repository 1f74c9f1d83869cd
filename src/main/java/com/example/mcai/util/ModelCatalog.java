package com.example.mcai.util;

/**
 * How a model is shown to the player.
 */
public final class ModelCatalog {

    private ModelCatalog() {}

    public static String describe(String model) {
        // Null or blank shows the translated "unknown", and other names are shown trimmed.
        return model == null || model.isBlank() ? Lang.tr("mcai.value.unknown") : model.trim();
    }
}
