package com.example.mcai;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import standin.AiServer;
import standin.Game;

/**
 * The stand-in game, started once in this test JVM (Surefire forks one JVM per test class) in a new
 * game folder, and stand-in AI services whose request lines are collected.
 */
final class Play {
    /**
     * Everything the game and the AI services print collects here until lines() drains it.
     */
    private static final ByteArrayOutputStream GAME_OUT = new ByteArrayOutputStream();
    private static final ByteArrayOutputStream AI_OUT = new ByteArrayOutputStream();
    static Path dir;
    private static Game game;

    private Play() {}

    /** Starts the game with config/mcai.json holding the given JSON (none when null); returns what it printed. */
    static List<String> start(String config) throws Exception {
        // A new folder for each start, so the config and options files begin fresh.
        dir = Files.createTempDirectory("mcai-game");
        if (config != null) {
            Files.createDirectories(configFile().getParent());
            Files.writeString(configFile(), config);
        }
        // Autoflush, so each printed line is in the buffer before command returns.
        game = new Game(dir, new PrintStream(GAME_OUT, true, StandardCharsets.UTF_8));
        return lines(GAME_OUT);
    }

    /** Runs the commands; returns what the game printed. */
    static List<String> run(String... commands) {
        for (String command : commands) {
            game.command(command);
        }
        return lines(GAME_OUT);
    }

    /** Waits up to five seconds, running queued tasks, until a printed line contains the text. */
    static List<String> until(String text) {
        List<String> seen = new ArrayList<>();
        // 100 tries of "wait 50" give five seconds; each wait also runs queued tasks.
        for (int i = 0; i < 100 && seen.stream().noneMatch(line -> line.contains(text)); i++) {
            seen.addAll(run("wait 50"));
        }
        return seen;
    }

    /** A stand-in AI service on a free port; its request lines go to {@link #requests()}. */
    static String ai(long delayMillis, String key) throws IOException {
        // Port 0 lets the system pick a free port.
        AiServer server = new AiServer(0, 100.0, delayMillis, key, new PrintStream(AI_OUT, true, StandardCharsets.UTF_8));
        // The path holds "deepseek", which the balance lookup needs.
        return "http://127.0.0.1:" + server.port() + "/deepseek/v1";
    }

    /** The request lines the AI services printed since the last call. */
    static List<String> requests() {
        return lines(AI_OUT);
    }

    static Path configFile() {
        return dir.resolve("config/mcai.json");
    }

    static JsonObject config() {
        try {
            return JsonParser.parseString(Files.readString(configFile())).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<String> lines(ByteArrayOutputStream out) {
        // ByteArrayOutputStream's writes lock the stream itself, so holding that lock keeps a line
        // a service thread prints from slipping in between toString and reset.
        synchronized (out) {
            String text = out.toString(StandardCharsets.UTF_8);
            out.reset();
            // An empty buffer gives an empty list, not the [""] that split would give.
            return text.isEmpty() ? List.of() : List.of(text.split("\n"));
        }
    }
}
