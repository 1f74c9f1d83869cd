/*
 * Drives the mod's question paths end to end. Game commands go through Play, the game prints chat
 * lines, and the local AI services print one line per request they receive. Three services are
 * started once: one answers at once, one delays each reply by 1500 ms, and one takes only the key
 * "secret". Each test points config.apiUrl at one of them. Before each test the history is emptied
 * and capped at four, the URL is reset, and leftover request lines are drained so that onlyRequest
 * and noRequest see only that test's traffic.
 */
package com.example.mcai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mcai.util.HistoryStore;
import com.example.mcai.util.PricingCatalog;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Asking the assistant, against the stand-in AI service. */
class AskTest {
    private static String plain;
    private static String slow;
    private static String locked;

    @BeforeAll
    static void start() throws Exception {
        // All three services print into the same request buffer read by Play.requests, so a test
        // sees requests from whichever service its URL points at.
        plain = Play.ai(0, null);
        slow = Play.ai(1500, null);
        locked = Play.ai(0, "secret");
        // The avatar is hidden so that its one-time no-image hint, which AvatarTest shows
        // appearing on a tick, stays out of the chat lines compared exactly below.
        Play.start("{\"avatar_visible\": false}");
    }

    @BeforeEach
    void freshWorldAndHistory() {
        // A limit of zero drops every kept turn, as lowering the limit drops the oldest; four then
        // restores the cap the tests start from.
        HistoryStore.setMaxTurns(0);
        HistoryStore.setMaxTurns(4);
        ConfigManager.getInstance().update(config -> config.apiUrl = plain);
        // Puts a player in the world; the requests call that follows discards any request lines
        // left by an earlier test, including late ones.
        Play.run("join", "tick");
        Play.requests();
    }

    private static List<String> ask(String... commands) {
        // The commands' own output is dropped and only the lines printed while waiting are
        // returned, so element 0 is normally the answer line.
        Play.run(commands);
        return Play.until("[AI]");
    }

    /** The one request the service got since the last look, with nothing else. */
    private static String onlyRequest() {
        List<String> requests = Play.requests();
        // Reading drains the buffer, so the next call sees only later requests; the list itself is
        // the failure message.
        assertEquals(1, requests.size(), requests.toString());
        return requests.get(0);
    }

    private static void noRequest() {
        // The 200 ms wait gives a wrongly sent request time to arrive before the buffer is checked
        // for emptiness.
        Play.run("wait 200");
        assertEquals(List.of(), Play.requests());
    }

    @Test
    void whatAtABlockNamesItsNameIdAndCoordinates() {
        // R asks about what the player looks at; the service echoes the question text and the turn
        // count, which is why the answer starts with the block's name.
        List<String> chat = ask("look block minecraft:oak_log 3 65 -2", "press R", "tick");
        assertTrue(chat.get(0).startsWith("[chat] [AI] deepseek-flash heard \"What is this block: Oak Log"), chat.toString());
        assertTrue(onlyRequest().contains("Oak Log (minecraft:oak_log) at 3 65 -2"));
    }

    @Test
    void whatAtALivingMobNamesItsIdAndRoundedHealth() {
        ask("mob minecraft:zombie 3 13.5", "look mob 1", "press R", "tick");
        // Health 13.5 out of 20 must appear as 14, so half values round up.
        assertTrue(onlyRequest().contains("Zombie (minecraft:zombie), health 14/20"));
    }

    @Test
    void whatAtNothingAnswersLocally() {
        assertEquals(List.of("[chat] [mcAI] You are not looking at anything."), Play.run("look none", "press R", "tick"));
        noRequest();
    }

    @Test
    void theInventoryQuestionListsEachStackAndHistoryKeepsOnlyTheNote() {
        List<String> chat = ask("item minecraft:oak_log 12", "item minecraft:torch 3", "press I", "tick");
        assertTrue(chat.get(0).startsWith("[chat] [AI]"));
        // The logged request escapes newlines as \n: one "- Name xCount" line per stack, in the
        // order given, then the question.
        assertTrue(onlyRequest().contains("text=\"My inventory:\\n- Oak Log x12\\n- Torch x3\\nWhat can I make with these"));
        String question = "What can I make with these, and what should I do next?";
        // History keeps a short marker plus the question instead of the whole item list.
        assertEquals("(about my inventory) " + question, HistoryStore.turns().get(0).question());
    }

    @Test
    void anEmptyInventoryAnswersLocally() {
        assertEquals(List.of("[chat] [mcAI] Your inventory is empty."), Play.run("press I", "tick"));
        noRequest();
    }

    @Test
    void aChatQuestionStaysOffTheServerAndIsAnswered() {
        // Spaces after the prefix are trimmed and the prefix matches regardless of case; no [sent]
        // line means the message never went to the server.
        List<String> chat = ask("chat !AI   how do I make a torch?");
        assertEquals("[chat] [AI] deepseek-flash heard \"how do I make a torch?\" with 0 earlier turn(s).", chat.get(0));
        assertTrue(chat.stream().noneMatch(line -> line.startsWith("[sent]")));
    }

    @Test
    void laterQuestionsCarryTheKeptTurnsUpToTheLimit() {
        HistoryStore.setMaxTurns(1);
        // With a limit of one, the second and third questions each carry one earlier turn, and
        // after the third only "third?" is kept.
        assertTrue(ask("chat !ai first?").get(0).endsWith("with 0 earlier turn(s)."));
        assertTrue(ask("chat !ai second?").get(0).endsWith("with 1 earlier turn(s)."));
        assertTrue(ask("chat !ai third?").get(0).endsWith("with 1 earlier turn(s)."));
        assertEquals("third?", HistoryStore.turns().get(0).question());
    }

    @Test
    void theSameQuestionAgainComesFromTheCache() {
        ask("chat !ai what is redstone?");
        onlyRequest();
        List<String> again = Play.run("chat !ai what is redstone?");
        // The repeat is answered within the same run call, marked (cached), and noRequest proves
        // no request went out.
        assertEquals(List.of("[chat] [AI] (cached) deepseek-flash heard \"what is redstone?\" with 0 earlier turn(s)."), again);
        noRequest();
    }

    @Test
    void thePrefixAloneShowsHowToAsk() {
        assertEquals(List.of("[chat] [mcAI] Ask with: !ai <question>"), Play.run("chat !ai"));
        // Only text that starts with the prefix is taken; "hello !ai" goes to the server
        // unchanged.
        assertEquals(List.of("[sent] hello !ai"), Play.run("chat hello !ai"));
    }

    @Test
    void aRemoteEndpointWithoutAKeySaysSoAndSendsNothing() {
        // A host off this machine needs a key, and none is set here, so the error is shown before
        // anything is sent.
        ConfigManager.getInstance().update(config -> config.apiUrl = "https://api.deepseek.example/v1");
        assertEquals(List.of("[chat] [mcAI] No API key is set. Add one in the settings (Mod Menu)."),
                Play.run("chat !ai anyone there?"));
        noRequest();
    }

    @Test
    void aRefusalShowsItsStatus() {
        ConfigManager.getInstance().update(config -> config.apiUrl = locked);
        Play.run("chat !ai let me in");
        // The locked service refuses a request without its key, and the status code is reported in
        // chat.
        assertEquals(List.of("[chat] [mcAI] The service answered with status 401."), Play.until("[chat]"));
    }

    @Test
    void escapeCancelsTheRequestInPlayAndInThePauseMenu() {
        ConfigManager.getInstance().update(config -> config.apiUrl = slow);
        // The 1500 ms reply is cancelled once in play and once with the pause menu open; the 2000
        // ms wait afterwards proves no late answer is printed.
        for (String where : List.of("tick", "pause")) {
            List<String> out = Play.run("chat !ai slow one", where, "keydown ESCAPE", "tick", "keyup ESCAPE", "tick");
            assertEquals(List.of("[chat] [mcAI] Request cancelled."),
                    out.stream().filter(line -> line.startsWith("[chat]")).toList());
            assertEquals(List.of(), Play.run("wait 2000", "tick"));
        }
        Play.run("key 256");
    }

    @Test
    void escapeWithNothingInFlightDoesNothing() {
        assertEquals(List.of(), Play.run("keydown ESCAPE", "tick", "keyup ESCAPE", "tick"));
    }

    @Test
    void eachReplyAddsItsTokensAndCostToTodayAndANewDayStartsFromZero() {
        ConfigManager.getInstance().update(config -> {
            // Yesterday's date with nonzero totals checks that the first reply starts a new day
            // instead of adding to 999 tokens and 5.0.
            config.tokenDate = LocalDate.now().minusDays(1);
            config.dailyTokens = 999;
            config.dailyCostYuan = 5.0D;
        });
        ask("chat !ai count me");
        int[] first = tokens();
        ask("chat !ai count me too");
        int[] second = tokens();
        JsonObject config = Play.config();
        double rate = PricingCatalog.isPeakHour() ? 1.0D : 0.5D;
        // Cost is 2 per million prompt tokens plus 8 per million completion tokens, halved
        // off-peak; for example, 100 prompt and 50 completion tokens at peak cost (200 + 400) /
        // 1,000,000 = 0.0006.
        double cost = ((first[0] + second[0]) * 2.0D + (first[1] + second[1]) * 8.0D) / 1_000_000D * rate;
        assertEquals(LocalDate.now().toString(), config.get("token_date").getAsString());
        // The total holds only the two replies' tokens, so the 999 from the day before was
        // dropped.
        assertEquals(first[0] + first[1] + second[0] + second[1], config.get("daily_tokens").getAsInt());
        assertEquals(cost, config.get("daily_cost_yuan").getAsDouble(), 1e-12);
    }

    /** {prompt, completion} tokens of the one request answered since the last look. */
    private static int[] tokens() {
        // The service logs each answered request as tokens=P+C.
        Matcher m = Pattern.compile("tokens=(\\d+)\\+(\\d+)").matcher(onlyRequest());
        assertTrue(m.find());
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }
}
