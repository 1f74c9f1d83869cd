package com.example.mcai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest {
    private static List<String> started;

    @BeforeAll
    static void start() throws Exception {
        started = Play.start(null);
    }

    @Test
    void firstStartReportsReadyAndWritesTheDefaults() {
        assertEquals(List.of("[host] ready"), started);
        JsonObject config = Play.config();
        assertEquals("https://api.deepseek.com/v1", config.get("api_url").getAsString());
        assertEquals(4, config.get("history_turns").getAsInt());
        assertEquals(6, config.get("danger_health").getAsInt());
        assertEquals("[\"cost\",\"budget\",\"peak\",\"model\",\"cache\",\"balance\"]",
                config.get("avatar_bubble_items").toString());
        assertTrue(config.has("avatar_offset_x"));
    }

    @Test
    void aFileIsReadUnderItsSnakeCaseNames() throws Exception {
        Files.writeString(Play.configFile(), "{\"history_turns\": 7, \"token_date\": \"2024-05-01\"}");
        ConfigManager.getInstance().load();
        assertEquals(7, ConfigManager.getInstance().get().historyTurns);
        assertEquals(LocalDate.of(2024, 5, 1), ConfigManager.getInstance().get().tokenDate);
        // model is absent from the written file, so it keeps its default value.
        assertEquals("deepseek-flash", ConfigManager.getInstance().get().model);
    }

    @Test
    void anUnreadableFileGivesTheDefaultsAndIsKept() throws Exception {
        Files.writeString(Play.configFile(), "{ not json");
        ConfigManager.getInstance().load();
        assertEquals(4, ConfigManager.getInstance().get().historyTurns);
        // The broken text is still on disk as written, so loading never overwrote it with the
        // defaults.
        assertEquals("{ not json", Files.readString(Play.configFile()));
    }
}
