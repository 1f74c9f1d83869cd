/*
 * Drives the settings screen with clicks, typing and keys at fixed coordinates, then checks the
 * drawn lines and the saved config/mcai.json. Most tests open the screen fresh and use onRow to
 * narrow the rows with the search box, so the wanted row sits in the first slot at y 80; they
 * change it and then save with SAVE or leave. The game is started once with no config, and values
 * saved by one test carry into later tests in the class.
 */
package com.example.mcai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The settings screen as Mod Menu opens it. The screen is 427x240; rows start at y 70, 24 apart. */
class SettingsScreenTest {
    /**
     * The Save button; the cancel test clicks 350,215 beside it instead.
     */
    private static final String SAVE = "click 240 215";

    @BeforeAll
    static void start() throws Exception {
        Play.start(null);
        Play.run("join");
    }

    /** Commands that search for a row, act on it, then clear the search with Escape in the box. */
    private static String[] onRow(String query, String... actions) {
        // Clicking 100,30 focuses the search box; the second click refocuses it after the actions,
        // so the key that follows clears the search instead of reaching the screen.
        List<String> commands = new ArrayList<>(List.of("click 100 30", "type " + query));
        commands.addAll(List.of(actions));
        commands.addAll(List.of("click 100 30", "key 256"));
        return commands.toArray(String[]::new);
    }

    /** Whether a group header is drawn open (▼) or folded (▶). */
    private static String header(List<String> lines, String title) {
        // Header titles are drawn at x 38, and the arrow for a header is the line drawn just
        // before its title.
        int at = lines.indexOf(lines.stream().filter(l -> l.startsWith("[draw] text \"" + title + "\" 38,"))
                .findFirst().orElseThrow());
        return lines.get(at - 1).contains("\u25bc") ? "open" : "folded";
    }

    @Test
    void modMenuOpensTheGroupsWithConnectionAndModelOpen() {
        // Connection is open at the top; one scroll step brings Model into view, and scrolling far
        // down shows Avatar and Hotkeys folded.
        List<String> top = Play.run("modmenu", "screen");
        assertEquals("[screen] opened ConfigScreen", top.get(0));
        assertEquals("open", header(top, "Connection"));
        assertEquals("open", header(Play.run("scroll 100 100 -1", "screen"), "Model"));
        List<String> bottom = Play.run("scroll 100 100 -100", "screen");
        assertEquals("folded", header(bottom, "Avatar"));
        assertEquals("folded", header(bottom, "Hotkeys"));
        Play.run("key 256");
    }

    @Test
    void searchShowsOnlyMatchingRowsAndEscapeInTheBoxClearsIt() {
        // Searching opens the matching Avatar group even though it starts folded, and its first
        // row's label lands at y 77.
        List<String> found = Play.run("modmenu", "click 100 30", "type avatar", "screen");
        assertEquals("open", header(found, "Avatar"));
        assertTrue(found.contains("[draw] text \"Show the avatar\" 28,77"));
        assertFalse(found.stream().anyMatch(l -> l.contains("Connection") || l.contains("\"API key\"")));
        // Key 256 in the focused box empties the field, drawn blank at 379x20, and brings back
        // every group.
        List<String> cleared = Play.run("key 256", "screen");
        assertEquals("open", header(cleared, "Connection"));
        assertTrue(cleared.contains("[draw] widget field \"\" 24,24 379\u00d720"));
        Play.run("key 256");
    }

    @Test
    void aHeaderClickFoldsItsGroupAndTheWheelScrollsTheRows() {
        // The header at y 55 toggles its group; one scroll step then puts Endpoint URL in the
        // first row, with API key scrolled out of view.
        List<String> folded = Play.run("modmenu", "click 100 55", "screen");
        assertEquals("folded", header(folded, "Connection"));
        assertFalse(folded.stream().anyMatch(l -> l.contains("\"API key\"")));
        assertEquals("open", header(Play.run("click 100 55", "screen"), "Connection"));
        List<String> scrolled = Play.run("scroll 100 100 -1", "screen");
        assertFalse(scrolled.stream().anyMatch(l -> l.contains("\"API key\"")));
        assertTrue(scrolled.contains("[draw] text \"Endpoint URL\" 28,77"));
        Play.run("key 256");
    }

    @Test
    void saveWritesEachKindOfRowUnderSnakeCaseNames() {
        Play.run("modmenu");
        // Typing -x appends to the model, and the new model joins available_models after the old
        // one.
        Play.run(onRow("model", "click 300 80", "type -x"));
        // Backup keys are split on semicolons with blank pieces dropped.
        Play.run(onRow("backup_api_keys", "click 300 80", "type k1 ;; k2 ;"));
        Play.run(onRow("retry_max", "click 300 80", "key 259", "type 3"));
        // One click cycles vision_resolution to 720p, and the click at 360 on its row turns
        // danger_alert on.
        Play.run(onRow("vision_resolution", "click 300 80"));
        Play.run(onRow("danger_alert", "click 360 80"));
        Play.run(SAVE);
        JsonObject config = Play.config();
        assertEquals("deepseek-flash-x", config.get("model").getAsString());
        assertEquals("[\"deepseek-flash\",\"deepseek-flash-x\"]", config.get("available_models").toString());
        assertEquals("[\"k1\",\"k2\"]", config.get("backup_api_keys").toString());
        assertEquals(3, config.get("retry_max").getAsInt());
        assertEquals("720p", config.get("vision_resolution").getAsString());
        assertTrue(config.get("danger_alert").getAsBoolean());
    }

    @Test
    void aBlankUrlOrAnUneditedCostKeepsItsValueAndANumberIsClampedAndChatSaysTheKeyIsEmpty() {
        // The empty apiKey is what makes the save message say the key is empty.
        ConfigManager.getInstance().update(config -> {
            config.apiKey = "";
            config.dailyCostYuan = 0.125;
        });
        Play.run("modmenu");
        List<String> clear = new ArrayList<>(List.of("click 300 80"));
        // Forty presses of key 259 in the URL field leave it blank, and the save then falls back
        // to the default endpoint.
        clear.addAll(Collections.nCopies(40, "key 259"));
        Play.run(onRow("api_url", clear.toArray(String[]::new)));
        Play.run(onRow("history_turns", "click 300 80", "key 259", "type 25"));
        List<String> chat = Play.run(SAVE);
        assertEquals("https://api.deepseek.com/v1", Play.config().get("api_url").getAsString());
        // 25 for history_turns is clamped to 20, while the cost row, which was never edited, keeps
        // 0.125 exactly.
        assertEquals(20, Play.config().get("history_turns").getAsInt());
        assertEquals(0.125, Play.config().get("daily_cost_yuan").getAsDouble());
        assertEquals(List.of("[chat] [mcAI] Settings saved. The API key is empty.",
                "[chat] [mcAI] Ask with !ai <question>, or press R, I or V.", "[screen] opened ModsScreen"), chat);
    }

    @Test
    void theKeyShowsAsStarsUntilShowAndSaveChatsItMasked() {
        // The 19-character key shows as 19 stars until Show is clicked, after which that button
        // reads Hide.
        List<String> typed = Play.run("modmenu", "click 100 30", "type api_key", "click 250 80", "type sk-1234567890abcdef",
                "screen");
        assertTrue(typed.contains("[draw] widget field \"*******************\" 199,72 140\u00d720"));
        List<String> shown = Play.run("click 370 80", "screen");
        assertTrue(shown.contains("[draw] widget field \"sk-1234567890abcdef\" 199,72 140\u00d720"));
        assertTrue(shown.contains("[draw] widget button \"Hide\" 345,72 54\u00d720"));
        List<String> chat = Play.run(SAVE);
        // Chat shows the first 7 and last 4 characters around an ellipsis, while the file keeps
        // the whole key.
        assertEquals("[chat] [mcAI] Settings saved. API key: sk-1234\u2026cdef", chat.get(0));
        assertEquals("sk-1234567890abcdef", Play.config().get("api_key").getAsString());
    }

    @Test
    void cancelReturnsToTheParentAndWritesNothing() throws Exception {
        // The file is compared in full before and after, proving that cancel wrote nothing.
        String before = Files.readString(Play.configFile());
        Play.run("modmenu");
        List<String> out = new ArrayList<>(Play.run(onRow("history_turns", "click 300 80", "key 259", "type 9")));
        out.addAll(Play.run("click 350 215"));
        assertEquals("[screen] opened ModsScreen", out.get(out.size() - 1));
        assertEquals(before, Files.readString(Play.configFile()));
    }

    @Test
    void rebindTakesTheNextKeyAtOnceAndEscapeKeepsTheOldOne() throws Exception {
        // The first key.mcai row is rebound to H and the options are saved at once; a second
        // rebind is abandoned with Escape, keeping G, and no extra save appears.
        List<String> bound = Play.run("modmenu", "click 100 30", "type key.mcai", "click 350 80", "press H");
        assertEquals(List.of("[screen] opened ConfigScreen", "[options] saved"), bound);
        assertTrue(Files.readString(Play.dir.resolve("options.txt")).contains("key_key.mcai.vision:72"));
        List<String> kept = Play.run("click 350 104", "press ESCAPE", "screen", "key 256", "key 256");
        assertTrue(kept.contains("[draw] text \"H\" 275,77"));
        assertTrue(kept.contains("[draw] text \"G\" 275,101"));
        assertFalse(kept.contains("[options] saved"));
        // With no key and no backups, H now starts the vision request and reports the missing key,
        // while V no longer does.
        ConfigManager.getInstance().update(config -> {
            config.apiKey = "";
            config.backupApiKeys = List.of();
        });
        Play.run("press H", "tick");
        assertTrue(Play.until("[chat]").contains("[chat] [mcAI] No API key is set. Add one in the settings (Mod Menu)."));
        assertFalse(Play.run("press V", "tick", "wait 500").stream().anyMatch(line -> line.contains("API key")));
    }
}
