package com.example.mcai.util;

import java.util.List;

/**
 * Chooses the API key to send: the primary one, else the first backup.
 */
public final class ApiKeyManager {

    /** The chosen key; empty when none is set. */
    public record PickedKey(String key) {}

    private ApiKeyManager() {}

    /**
     * Null and blank keys are skipped, and the chosen key is trimmed. The key is never null, and
     * an empty one means none was found.
     */
    public static PickedKey pick(String primary, List<String> backups) {
        if (primary != null && !primary.isBlank()) {
            return new PickedKey(primary.trim());
        }
        if (backups != null) {
            for (String backup : backups) {
                if (backup != null && !backup.isBlank()) {
                    return new PickedKey(backup.trim());
                }
            }
        }
        return new PickedKey("");
    }
}
