package com.example.mcai.util;

import com.example.mcai.ConfigManager;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Answers to text questions, so that a question asked again of the same model needs no request.
 * The least recently used answer goes first once response_cache_size is reached.
 */
public final class ResponseCache {

    /** In access order, so the first entry is the least recently used. */
    private static final LinkedHashMap<String, String> ANSWERS = new LinkedHashMap<>(16, 0.75F, true);

    private ResponseCache() {}

    /** The remembered answer, or null; always null while response_cache is off. */
    public static synchronized String get(String model, String question) {
        ConfigManager.ConfigData config = ConfigManager.getInstance().get();
        // Turning the cache off leaves the stored answers in place, unused.
        return config != null && config.responseCache ? ANSWERS.get(key(model, question)) : null;
    }

    public static synchronized void put(String model, String question, String answer) {
        ConfigManager.ConfigData config = ConfigManager.getInstance().get();
        if (config == null || !config.responseCache) {
            return;
        }
        // With access order, putting a question again also moves it to the newest end.
        ANSWERS.put(key(model, question), answer);
        Iterator<String> oldest = ANSWERS.keySet().iterator();
        // Evicts from the least recently used end. A size of 0 or less removes everything,
        // including the answer just added.
        while (ANSWERS.size() > Math.max(0, config.responseCacheSize)) {
            oldest.next();
            oldest.remove();
        }
    }

    public static synchronized int size() {
        return ANSWERS.size();
    }

    private static String key(String model, String question) {
        // For example, "m\nq" for model "m" and question "q".
        return model + '\n' + question;
    }
}
