// Stand-in for Minecraft's Language (class_2477), not the game's class: the texts of the loaded
// language files, read from assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class class_2477 {
    private static final class_2477 INSTANCE = new class_2477();
    private final Map<String, String> texts = new HashMap<>();

    public static class_2477 method_10517() {
        return INSTANCE;
    }

    /** A key with no text gives the key itself, as in the game. */
    public String method_4679(String key) {
        return texts.getOrDefault(key, key);
    }

    public boolean method_4678(String key) {
        return texts.containsKey(key);
    }

    /** What the game does on resource load for one namespace (stand-in only). */
    public static void load(String namespace) throws IOException {
        String name = "/assets/" + namespace + "/lang/en_us.json";
        try (InputStream in = class_2477.class.getResourceAsStream(name)) {
            if (in == null) {
                return;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            json.entrySet().forEach(entry -> INSTANCE.texts.put(entry.getKey(), entry.getValue().getAsString()));
        }
    }
}
