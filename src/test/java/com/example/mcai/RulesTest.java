/*
 * Checks the small rules the question and HUD paths depend on, one per test, by calling them
 * directly rather than through game commands: option normalizing, when a key is needed, key
 * choice, history trimming, the answer cache, pricing, daily totals and display names. The game is
 * started once with no config file, so ConfigManager begins from its defaults. Config changes made
 * through update carry over to other tests in the class, and the cache test turns the cache back
 * on at its end.
 */
package com.example.mcai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcai.util.ApiKeyManager;
import com.example.mcai.util.HistoryStore;
import com.example.mcai.util.LocalProvider;
import com.example.mcai.util.ModelCatalog;
import com.example.mcai.util.PersonaCatalog;
import com.example.mcai.util.PricingCatalog;
import com.example.mcai.util.ResponseCache;
import com.example.mcai.util.TokenStats;
import com.example.mcai.util.VisionResolution;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on, each with its edges. */
class RulesTest {

    @BeforeAll
    static void start() throws Exception {
        Play.start(null);
    }

    @Test
    void visionResolutionTakesAKnownOptionIgnoringCaseAndBlanksElseOriginal() {
        // Surrounding blanks and letter case are ignored; an unknown option and null both fall
        // back to original.
        assertEquals("720p", VisionResolution.normalize(" 720P "));
        assertEquals("original", VisionResolution.normalize("1080p"));
        assertEquals("original", VisionResolution.normalize(null));
    }

    @Test
    void onlyAnEndpointOffThisMachineNeedsAKey() {
        assertFalse(LocalProvider.requiresApiKey("http://localhost:11434/v1", ""));
        assertFalse(LocalProvider.requiresApiKey("http://127.0.0.5/v1", null));
        assertFalse(LocalProvider.requiresApiKey("http://[::1]:8080/v1", " "));
        assertTrue(LocalProvider.requiresApiKey("https://api.deepseek.com/v1", " "));
        assertTrue(LocalProvider.requiresApiKey("https://127.0.0.1.example.com/v1", ""));
        assertFalse(LocalProvider.requiresApiKey("https://api.deepseek.com/v1", "sk-1"));
        // effectiveApiKey trims a given key and supplies a non-blank one for a local host that has
        // none.
        assertEquals("sk-1", LocalProvider.effectiveApiKey("http://localhost/v1", " sk-1 "));
        assertFalse(LocalProvider.effectiveApiKey("http://localhost/v1", "").isBlank());
    }

    @Test
    void theKeyIsThePrimaryElseTheFirstBackupThatIsNotBlank() {
        // The trimmed primary wins if not blank; otherwise backups are scanned in order, skipping
        // null and blank entries, and with neither the key is empty.
        assertEquals("sk-a", ApiKeyManager.pick(" sk-a ", List.of("sk-b")).key());
        assertEquals("sk-c", ApiKeyManager.pick("", Arrays.asList(null, " ", "sk-c", "sk-d")).key());
        assertEquals("", ApiKeyManager.pick(null, null).key());
    }

    @Test
    void historyKeepsTheLastTurnsAndLoweringTheLimitDropsTheOldest() {
        // Four records under a limit of three keep b, c and d; lowering the limit to one keeps
        // only the newest, and a negative limit empties the history.
        HistoryStore.setMaxTurns(3);
        for (String question : List.of("a", "b", "c", "d")) {
            HistoryStore.record(question, question.toUpperCase());
        }
        assertEquals(List.of("b", "c", "d"), HistoryStore.turns().stream().map(HistoryStore.Turn::question).toList());
        HistoryStore.setMaxTurns(1);
        assertEquals("D", HistoryStore.turns().get(0).answer());
        HistoryStore.setMaxTurns(-1);
        assertEquals(List.of(), HistoryStore.turns());
    }

    @Test
    void theCacheHoldsAnswersPerModelDropsTheLeastRecentlyUsedAndStopsWhenOff() {
        // With room for two, reading q1 makes it recent, so adding q3 evicts q2; the model is part
        // of the key, so another model misses.
        ConfigManager.getInstance().update(config -> config.responseCacheSize = 2);
        ResponseCache.put("m", "q1", "a1");
        ResponseCache.put("m", "q2", "a2");
        assertEquals("a1", ResponseCache.get("m", "q1"));
        ResponseCache.put("m", "q3", "a3");
        assertEquals(2, ResponseCache.size());
        assertNull(ResponseCache.get("m", "q2"));
        assertNull(ResponseCache.get("other", "q1"));
        // With the cache off, get returns null and put adds nothing, so the size stays 2.
        ConfigManager.getInstance().update(config -> config.responseCache = false);
        assertNull(ResponseCache.get("m", "q1"));
        ResponseCache.put("m", "q4", "a4");
        assertEquals(2, ResponseCache.size());
        ConfigManager.getInstance().update(config -> config.responseCache = true);
    }

    @Test
    void deepseekModelsCostTwoAndEightYuanPerMillionAtPeakAndHalfOffPeak() {
        // A million prompt and a million completion tokens cost 2 + 8 = 10 at peak and 5 off-peak;
        // the model name matches regardless of case, and other models cost nothing.
        double rate = PricingCatalog.isPeakHour() ? 1.0D : 0.5D;
        assertEquals(10.0D * rate, PricingCatalog.costYuan("DeepSeek-chat", 1_000_000, 1_000_000), 1e-9);
        assertEquals(0.0D, PricingCatalog.costYuan("llama3", 1_000_000, 1_000_000));
        Duration until = PricingCatalog.untilTransition();
        // The time to the next price change is never negative and never more than 16 hours.
        assertTrue(!until.isNegative() && until.compareTo(Duration.ofHours(16)) <= 0, until.toString());
    }

    @Test
    void todaysFiguresAreZeroWhileTheStoredDateIsAnotherDay() {
        // A stored date of yesterday makes today's tokens and cost read as zero even though the
        // stored totals are not.
        ConfigManager.getInstance().update(config -> {
            config.tokenDate = LocalDate.now().minusDays(1);
            config.dailyTokens = 500;
            config.dailyCostYuan = 1.5D;
        });
        assertEquals(0, TokenStats.todayTotal());
        assertEquals(0.0D, TokenStats.todayCost());
    }

    @Test
    void modelsAndPersonasShowTheirNameOrUnknown() {
        // Models show their trimmed id; personas map default to Default and pass other names
        // through; blank or null gives Unknown.
        assertEquals("deepseek-chat", ModelCatalog.describe(" deepseek-chat "));
        assertEquals("Unknown", ModelCatalog.describe(" "));
        assertEquals("Default", PersonaCatalog.describe("default"));
        assertEquals("pirate", PersonaCatalog.describe("pirate"));
        assertEquals("Unknown", PersonaCatalog.describe(null));
    }
}
