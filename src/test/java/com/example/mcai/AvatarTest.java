/*
 * Walks the HUD avatar through one shared game in a fixed order: no image, setting one by chat
 * command, drawing, the hover tooltip, the Q squash, the stats bubble and the edit screen. A 32x16
 * PNG and a text file posing as an image are made once. Tests run by @Order, and each relies on
 * state the earlier ones left: the saved image path, the bottom_left corner at scale 1.0, and the
 * empty bubble item list. Running one test alone or reordering them breaks the later assertions.
 */
package com.example.mcai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The avatar, step by step as a player meets it: its state carries from one test to the next. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AvatarTest {
    private static final String HINT = "[chat] [mcAI] No avatar image is set. Set one with: !ai avatar <path to a PNG>";
    private static Path png;

    @BeforeAll
    static void start() throws Exception {
        String ai = Play.ai(0, null);
        // The 100.0 that Play.ai passes to the service appears later in the bubble as Balance
        // ¥100.00.
        Play.start("{\"api_url\": \"" + ai + "\"}");
        png = Play.dir.resolve("face.png");
        // An empty 32x16 image has a 2:1 aspect that every draw size below keeps: 64x32 at scale 1
        // and 96x48 at 1.5.
        ImageIO.write(new BufferedImage(32, 16, BufferedImage.TYPE_INT_ARGB), "png", png.toFile());
        Files.writeString(Play.dir.resolve("face.txt"), "not an image");
        Play.run("join");
    }

    /** HUD frames until the image is loaded and drawn. */
    private static List<String> frame() {
        // Up to 100 HUD frames 20 ms apart, about two seconds, are tried because the image may not
        // be drawn on the first frame.
        for (int i = 0; i < 100; i++) {
            List<String> lines = Play.run("hud");
            if (lines.stream().anyMatch(line -> line.startsWith("[draw] texture"))) {
                return lines;
            }
            Play.run("wait 20");
        }
        throw new AssertionError("the avatar was never drawn");
    }

    private static List<String> bubble() {
        // B opens the bubble, one HUD frame is captured, and B again closes it, so each call
        // leaves the bubble shut for the next.
        Play.run("press B", "tick");
        List<String> lines = Play.run("hud");
        Play.run("press B", "tick");
        return lines;
    }

    @Test
    @Order(1)
    void withNoImageOneHintAppearsOnceWithoutTheHud() {
        List<String> out = new ArrayList<>(Play.run("debug on"));
        // Across ten ticks the only printed line is the hint, so it is shown once and nothing else
        // is printed while no image is set.
        for (int i = 0; i < 10; i++) {
            out.addAll(Play.run("tick", "wait 20"));
        }
        assertEquals(List.of(HINT), out);
        Play.run("debug off");
    }

    @Test
    @Order(2)
    void theImageCommandChecksTheFileAndSavesThePathWithoutQuotes() {
        String missing = Play.dir.resolve("none.png").toString();
        // Both bad paths are rejected before saving, which leaves avatarImage empty; the good path
        // is quoted to show that quotes are stripped from the saved value.
        assertEquals(List.of("[chat] [mcAI] File not found: " + missing), Play.run("chat !ai avatar " + missing));
        String text = Play.dir.resolve("face.txt").toString();
        assertEquals(List.of("[chat] [mcAI] Not a PNG file: " + text), Play.run("chat !ai avatar " + text));
        assertEquals("", ConfigManager.getInstance().get().avatarImage);
        assertEquals(List.of("[chat] [mcAI] Avatar image set: " + png),
                Play.run("chat !ai avatar \"" + png + "\""));
        assertEquals(png.toString(), Play.config().get("avatar_image").getAsString());
    }

    @Test
    @Order(3)
    void theHudDrawsItAtItsCornerSizedByScaleAndAspect() {
        List<String> first = frame();
        // The texture is registered at its pixel size and drawn at the bottom left of the 427x240
        // screen: y = 240 - 32 = 208.
        assertTrue(first.contains("[texture] registered mcai:avatar_widget 32\u00d716"), first.toString());
        assertTrue(first.contains("[draw] texture mcai:avatar_widget 0,208 64\u00d732"));
        ConfigManager.getInstance().update(config -> {
            config.avatarCorner = "top_right";
            config.avatarOffsetX = 5;
            config.avatarOffsetY = 6;
            config.avatarScale = 1.5D;
        });
        // Top right with offsets 5 and 6 at scale 1.5 draws 96x48 at x = 427 - 96 - 5 = 326, y =
        // 6.
        assertEquals(List.of("[draw] texture mcai:avatar_widget 326,6 96\u00d748"), Play.run("hud"));
        ConfigManager.getInstance().update(config -> {
            config.avatarCorner = "bottom_left";
            config.avatarOffsetX = 0;
            config.avatarOffsetY = 0;
            config.avatarScale = 1.0D;
        });
        assertEquals(List.of(), Play.run("debug on", "hud", "debug off"));
    }

    @Test
    @Order(4)
    void thePointerOverItShowsTheTwoLineTooltip() {
        // Pointer 10,220 is inside the 64x32 image at 0,208; the two tooltip lines are drawn 10
        // apart above it, and at 200,100 the frame holds only the texture draw.
        List<String> over = Play.run("mouse 10 220", "hud");
        assertTrue(over.contains("[draw] text \"Click: stats bubble\" 6,181"), over.toString());
        assertTrue(over.contains("[draw] text \"Drag: move\" 6,191"));
        assertEquals(1, Play.run("mouse 200 100", "hud").size());
    }

    @Test
    @Order(5)
    void qClicksAndSquashesItThenItSpringsBack() {
        // Holding Q plays a click; by the third frame the height has dropped from 32 into the
        // twenties, and x may go negative as the width changes.
        List<String> down = Play.run("keydown Q", "hud", "hud", "hud");
        assertEquals("[sound] minecraft:ui.button.click", down.get(0));
        assertTrue(down.get(3).matches("\\[draw] texture mcai:avatar_widget -?\\d+,\\d+ \\d+\u00d72\\d"), down.get(3));
        List<String> up = new ArrayList<>(Play.run("keyup Q"));
        // Fifteen frames after release are enough to spring back to 64x32 at 0,208; the trailing
        // loop below lets the silent squash settle before the next test.
        for (int i = 0; i < 15; i++) {
            up.addAll(Play.run("hud"));
        }
        assertEquals("[sound] minecraft:ui.button.click", up.get(0));
        assertEquals("[draw] texture mcai:avatar_widget 0,208 64\u00d732", up.get(up.size() - 1));
        ConfigManager.getInstance().update(config -> config.avatarSound = false);
        assertTrue(Play.run("keydown Q", "hud").get(0).startsWith("[draw] texture"));
        Play.run("keyup Q");
        for (int i = 0; i < 15; i++) {
            Play.run("hud");
        }
    }

    @Test
    @Order(6)
    void theBubbleShowsTheSixItemsAndTheBalanceOnceLoaded() {
        // A budget of 10 with 2.50 spent gives 7.50 left and 25% used; tokenDate set to today
        // keeps these figures from being zeroed.
        ConfigManager.getInstance().update(config -> {
            config.dailyBudgetYuan = 10.0D;
            config.tokenDate = LocalDate.now();
            config.dailyTokens = 1234;
            config.dailyCostYuan = 2.5D;
        });
        String lines = String.join("\n", bubble());
        assertTrue(lines.contains("text \"Today: \u00a52.50, 1234 tokens\""), lines);
        assertTrue(lines.contains("text \"Budget: \u00a57.50 left (25% used)\""));
        assertTrue(lines.matches("(?s).*text \"(Peak prices; off-peak|Off-peak prices; peak) in (\\d+h )?\\d+min\".*"));
        assertTrue(lines.contains("text \"Model: deepseek-flash, persona: Default\""));
        assertTrue(lines.contains("text \"Cache: 0 answers\""));
        assertTrue(lines.contains("text \"Balance: loading\u2026\""));
        // A budget of 0 turns it off; the bubble is reopened every 50 ms, up to 100 times, until
        // the balance from the service replaces the loading text.
        ConfigManager.getInstance().update(config -> config.dailyBudgetYuan = 0.0D);
        for (int i = 0; i < 100 && lines.contains("Balance: loading"); i++) {
            Play.run("wait 50");
            lines = String.join("\n", bubble());
        }
        assertTrue(lines.contains("text \"Budget: off\""), lines);
        assertTrue(lines.contains("text \"Balance: \u00a5100.00\""), lines);
    }

    @Test
    @Order(7)
    void anEndpointOtherThanDeepseekHasNoBalance() {
        String url = Play.config().get("api_url").getAsString();
        // The test service's URL has /deepseek/ in its path and this one does not, so the bubble
        // says no balance is available; the old URL is restored for later tests.
        ConfigManager.getInstance().update(config -> config.apiUrl = "http://127.0.0.1:1/v1");
        assertTrue(bubble().contains("[draw] text \"Balance: not available\" 72,225"));
        ConfigManager.getInstance().update(config -> config.apiUrl = url);
    }

    @Test
    @Order(8)
    void withNoItemsChosenTheBubbleSaysSo() {
        // An empty item list leaves a single fallback line in the bubble.
        ConfigManager.getInstance().update(config -> config.avatarBubbleItems = List.of());
        assertTrue(bubble().contains("[draw] text \"No stats chosen (Bubble items)\" 72,212"));
    }

    @Test
    @Order(9)
    void theEditScreenMovesItTogglesTheBubbleAndDoneSaves() {
        // Dragging from 30,220 to 400,20 snaps the avatar to top_right with offsets 0 and 8, saved
        // at once; clicking it toggles the bubble, still empty from test 8, and the click at
        // 213,225 closes the screen. The HUD then draws at x = 427 - 64 = 363, y = 8.
        List<String> opened = Play.run("chat !ai avatar edit", "tick", "screen");
        assertEquals("[screen] opened AvatarEditScreen", opened.get(0));
        assertTrue(opened.contains("[draw] texture mcai:avatar_widget 0,208 64\u00d732"));
        Play.run("drag 30 220 400 20");
        JsonObject config = Play.config();
        assertEquals("top_right", config.get("avatar_corner").getAsString());
        assertEquals(0, config.get("avatar_offset_x").getAsInt());
        assertEquals(8, config.get("avatar_offset_y").getAsInt());
        assertTrue(Play.run("click 390 20", "screen").stream().anyMatch(line -> line.contains("No stats chosen")));
        assertEquals(List.of("[screen] closed"), Play.run("click 213 225"));
        assertTrue(Play.run("hud").contains("[draw] texture mcai:avatar_widget 363,8 64\u00d732"));
    }
}
