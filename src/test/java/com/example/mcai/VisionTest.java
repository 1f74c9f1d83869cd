package com.example.mcai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Screenshot questions and danger alerts, in order: the alert's state carries between tests. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VisionTest {
    private static final String DANGER = "text=\"I am in danger: my health is low and hostile mobs are near.";

    @BeforeAll
    static void start() throws Exception {
        // The 2 second cooldown is the span that the wait 2100 in the sixth test outlasts.
        Play.start("{\"api_url\": \"" + Play.ai(0, null) + "\", \"avatar_visible\": false, "
                + "\"vision_resolution\": \"360p\", \"danger_alert\": true, \"danger_cooldown_seconds\": 2}");
    }

    /** The request the key or tick sent, once its reply is in chat. */
    private static String request(String... commands) {
        Play.run(commands);
        List<String> chat = Play.until("[AI]");
        assertTrue(chat.stream().anyMatch(line -> line.startsWith("[chat] [AI]")), chat.toString());
        List<String> requests = Play.requests();
        assertEquals(1, requests.size(), requests.toString());
        return requests.get(0);
    }

    private static void nothingSent(String... commands) {
        Play.run(commands);
        assertEquals(List.of(), Play.run("wait 300"));
        assertEquals(List.of(), Play.requests());
    }

    @Test
    @Order(1)
    void outsideAWorldTheKeysDoNothing() {
        // No join has happened yet, so neither key nor the tick sends anything.
        nothingSent("press V", "press G", "tick");
    }

    @Test
    @Order(2)
    void theScreenshotGoesAsAPngPartWithTheKeysPromptShrunkToTheResolution() {
        Play.run("join");
        String sent = request("press V", "tick");
        // The screenshot is 854x480, the size the third test keeps at original; 360p scales it by
        // 360/480 = 0.75, so the width 854 * 0.75 = 640.5 comes out as 641.
        assertTrue(sent.contains("image=641x360"), sent);
        assertTrue(sent.contains("text=\"Describe what is on my screen"));
    }

    @Test
    @Order(3)
    void theBuildKeyNeverEnlargesAndOriginalKeepsTheSize() {
        for (String resolution : List.of("720p", "original")) {
            ConfigManager.getInstance().update(config -> config.visionResolution = resolution);
            String sent = request("press G", "tick");
            // 720p would enlarge the 480-high screenshot, so both settings send it at its own
            // 854x480.
            assertTrue(sent.contains("image=854x480"), sent);
            assertTrue(sent.contains("text=\"Analyse the build or redstone circuit in this screenshot"));
        }
    }

    @Test
    @Order(4)
    void aPassiveMobOrAFarHostileSendsNothing() {
        // The cow is passive and the zombie at distance 30 is out of range, so health 5 alone
        // raises no alert.
        nothingSent("join", "health 5", "mob minecraft:cow 3", "mob minecraft:zombie 30", "tick");
    }

    @Test
    @Order(5)
    void absorptionCountsTowardHealth() {
        // 4 health plus 3 absorption makes 7, above the default danger_health of 6, so nothing is
        // sent.
        nothingSent("join", "mob minecraft:zombie 10", "health 4 3", "tick");
    }

    @Test
    @Order(6)
    void theAlertGoesOutOncePerDropAndNotAgainBeforeTheCooldown() {
        assertTrue(request("health 4", "tick").contains(DANGER));
        // Health stays low, so this drop is not new: later ticks send nothing, even after the wait
        // 2100 outlasts the 2 second cooldown.
        nothingSent("tick", "wait 2100", "tick");
        // Going back to 20 re-arms the alert, and the cooldown has run out, so the next drop to 5
        // sends one request.
        assertTrue(request("health 20", "tick", "health 5", "tick").contains(DANGER));
        // This drop comes right after the last alert, inside the 2 second cooldown, so nothing is
        // sent.
        nothingSent("health 20", "tick", "health 5", "tick");
    }
}
