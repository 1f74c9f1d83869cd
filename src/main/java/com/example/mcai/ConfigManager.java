/*
 * Keeps one shared settings object for the client and persists it as pretty-printed JSON in
 * Fabric's config directory. load fills the live object from the file or from defaults, get hands
 * out that same object, and update runs a change on it and then rewrites the whole file. load and
 * update lock the singleton, so a change and its write never interleave with a reload, while get
 * reads the volatile field without the lock.
 */
package com.example.mcai;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the live settings and keeps them in {@code mcai.json} in Fabric's config folder.
 */
public final class ConfigManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("mcai-config");
    private static final ConfigManager INSTANCE = new ConfigManager();
    /**
     * snake_case names make the file's keys the same as ConfigScreen's row ids (apiKey is api_key).
     */
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(LocalDate.class, new LocalDateAdapter().nullSafe())
            .setPrettyPrinting()
            .create();

    /**
     * Volatile so that an object swapped in by load is seen by readers of get, which take no lock;
     * update mutates this object rather than replacing it.
     */
    private volatile ConfigData data;

    private ConfigManager() {}

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /** The live config; null only before the first load. */
    public ConfigData get() {
        return data;
    }

    /** Reads the file. A missing file gets the defaults written out; a broken one is left as it is. */
    public synchronized void load() {
        Path file = file();
        // A first start writes the defaults out; if that write fails, the defaults still stay in
        // memory.
        if (!Files.exists(file)) {
            data = new ConfigData();
            save();
            return;
        }
        try {
            ConfigData loaded = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), ConfigData.class);
            // Gson gives null for an empty file, which also means defaults. Keys absent from the
            // file keep their field initializers, since ConfigData is built through its
            // no-argument constructor.
            data = loaded == null ? new ConfigData() : loaded;
        } catch (IOException | RuntimeException e) {
            // Covers bad JSON and a bad date from the adapter. The defaults are not saved here, so
            // the file stays as it is until the next update writes over it.
            LOGGER.warn("[mcAI] could not read {}, using the defaults", file, e);
            data = new ConfigData();
        }
    }

    /** Applies the change to the live config and writes the file at once. */
    public synchronized void update(Consumer<ConfigData> change) {
        if (data == null) {
            load();
        }
        // If the change throws, whatever it already set stays in memory and nothing is written.
        change.accept(data);
        save();
    }

    private void save() {
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            // A failed write is only logged, so memory keeps the change while the file does not.
            Files.writeString(file, GSON.toJson(data), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("[mcAI] could not write {}", file, e);
        }
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("mcai.json");
    }

    /** Dates are kept as yyyy-MM-dd. */
    private static final class LocalDateAdapter extends TypeAdapter<LocalDate> {
        @Override
        public void write(JsonWriter out, LocalDate value) throws IOException {
            // nullSafe keeps null away from here, and a null token_date is left out of the file
            // because Gson skips nulls by default.
            out.value(value.toString());
        }

        @Override
        public LocalDate read(JsonReader in) throws IOException {
            // Any text not in ISO form throws, which load catches and answers with the defaults.
            return LocalDate.parse(in.nextString());
        }
    }

    /** Every setting, with its default. ConfigScreen shows each field as a row. */
    public static class ConfigData {
        // Connection
        public String apiKey = "";
        public String apiUrl = "https://api.deepseek.com/v1";
        public String apiProvider = "";
        public List<String> backupApiKeys = new ArrayList<>();
        public int retryMax = 0;

        // Model and mode
        public String model = "deepseek-flash";
        public List<String> availableModels = new ArrayList<>(List.of(model));
        public String mode = "chat";
        public List<String> availableModes = new ArrayList<>(List.of("chat", "vision"));
        /**
         * VisionHandler normalizes this value, so anything other than 360p, 480p or 720p sends the
         * screenshot at its own size.
         */
        public String visionResolution = "480p";
        public String persona = "default";
        public List<String> availablePersonas = new ArrayList<>(List.of("default"));
        public boolean showReasoning = false;
        public int reasoningMaxChars = 0;
        public boolean streaming = false;
        /**
         * ChatHandler matches this case-insensitively at the start of a message and uses !ai when
         * it is null or blank.
         */
        public String chatPrefix = "!ai";
        public String translateLang = "中文";

        // Cost
        public double dailyBudgetYuan = 0.0D;
        public double budgetWarnRatio = 0.0D;
        public boolean showRequestCost = false;
        public double dailyCostYuan = 0.0D;
        public int dailyTokens = 0;
        /**
         * Null until the first recorded call; TokenStats restarts the daily counts whenever a call
         * comes on another date.
         */
        public LocalDate tokenDate = null;

        // Context
        public int historyTurns = 4;
        public boolean responseCache = true;
        public int responseCacheSize = 32;
        public boolean envContext = false;
        public int envContextMaxMods = 0;
        public List<String> memories = new ArrayList<>();

        // Vision
        public boolean visionPreview = false;

        // Privacy and danger alerts
        public boolean privacyMask = false;
        public List<String> privacyMaskRegions = new ArrayList<>();
        public boolean dangerAlert = false;
        public int dangerHealth = 6;
        public double dangerRadius = 16.0D;
        public int dangerCooldownSeconds = 30;

        // Sound
        public boolean tts = false;
        public int ttsMaxChars = 0;

        // Notifications
        public boolean deathRecap = false;
        public String discordWebhook = "";

        // Avatar
        public boolean avatarVisible = true;
        public String avatarCorner = "bottom_left";
        public int avatarOffsetX = 0;
        public int avatarOffsetY = 0;
        public double avatarScale = 1.0D;
        public String avatarImage = "";
        public boolean avatarSound = true;
        /**
         * Every list field is a fresh ArrayList per instance, so no two instances share a list and
         * each list stays modifiable.
         */
        public List<String> avatarBubbleItems =
                new ArrayList<>(List.of("cost", "budget", "peak", "model", "cache", "balance"));

        // Miscellaneous
        public boolean recipeCache = false;
    }
}
