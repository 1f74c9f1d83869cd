/*
 * Turns chat lines that start with the prefix into commands or questions, and sends each question
 * as one asynchronous POST to the configured chat-completions endpoint. ask picks a key, answers
 * from ResponseCache when it can, and builds the body from the system prompt, the HistoryStore
 * turns and the question. answer handles the reply on the client thread: it shows the reply,
 * records token usage, adds the turn to the history and caches text answers. RequestController
 * tracks each request so that it can be cancelled while in flight.
 */
package com.example.mcai.client;

import com.example.mcai.ConfigManager;
import com.example.mcai.util.ApiClient;
import com.example.mcai.util.ApiKeyManager;
import com.example.mcai.util.ClientChat;
import com.example.mcai.util.HistoryStore;
import com.example.mcai.util.Lang;
import com.example.mcai.util.LocalProvider;
import com.example.mcai.util.RequestController;
import com.example.mcai.util.ResponseCache;
import com.example.mcai.util.TokenStats;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_310;

/**
 * Sends questions to the assistant's OpenAI-compatible chat endpoint and shows the replies in
 * chat. Chat messages that start with the chat prefix are the mod's commands and never reach the
 * server.
 */
public final class ChatHandler {

    /**
     * Used when chat_prefix is null or blank, or when the settings are not loaded yet.
     */
    private static final String DEFAULT_PREFIX = "!ai";

    private ChatHandler() {}

    public static void register() {
        ClientSendMessageEvents.ALLOW_CHAT.register(ChatHandler::onChat);
    }

    /** Returns false for the mod's own messages, which keeps them from being sent. */
    private static boolean onChat(String message) {
        ConfigManager.ConfigData config = ConfigManager.getInstance().get();
        String prefix = config == null || config.chatPrefix == null || config.chatPrefix.isBlank()
                ? DEFAULT_PREFIX : config.chatPrefix;
        // Compared without regard to case and with no separator needed, so with the prefix !ai
        // both "!AI hi" and "!aihi" give the text "hi".
        if (!message.regionMatches(true, 0, prefix, 0, prefix.length())) {
            return true;
        }
        String text = message.substring(prefix.length()).trim();
        String lower = text.toLowerCase(Locale.ROOT);
        // Tested before the general avatar branch, which would otherwise take "avatar edit" as a
        // path.
        if (lower.equals("avatar edit")) {
            class_310 client = class_310.method_1551();
            // Queued for the game loop: the chat screen closes itself right after this send.
            client.method_18858(() -> client.method_1507(new AvatarEditScreen(null)));
        } else if (lower.equals("avatar") || lower.startsWith("avatar ")) {
            // Cut from the original-case text so the path keeps its case: "avatar Pics/Me.png"
            // gives "Pics/Me.png", and a bare "avatar" gives an empty path for the validator to
            // judge.
            setAvatarImage(text.substring("avatar".length()).trim());
        } else if (text.isEmpty()) {
            ClientChat.sendLiteral(Lang.tr("mcai.cmd.usage", prefix));
        } else {
            ask(text);
        }
        return false;
    }

    private static void setAvatarImage(String path) {
        String problem = AvatarWidget.validateImagePath(path);
        if (problem != null) {
            ClientChat.sendLiteral(problem);
            return;
        }
        String image = AvatarWidget.normalizeImagePath(path);
        // update writes the file at once, so the new image survives a restart.
        ConfigManager.getInstance().update(config -> config.avatarImage = image);
        ClientChat.sendLiteral(Lang.tr("mcai.cmd.avatar_set", image));
    }

    public static void ask(String question) {
        ask(question, null, null);
    }

    /**
     * Asks the assistant without blocking the client thread.
     *
     * @param historyNote what the history keeps instead of the question, or null for the question.
     * @param imageDataUrl a screenshot as {@code data:image/png;base64,...}, or null.
     */
    public static void ask(String question, String historyNote, String imageDataUrl) {
        ConfigManager.ConfigData config = ConfigManager.getInstance().get();
        // Null until ConfigManager.load has run.
        if (config == null) {
            ClientChat.sendLiteral(Lang.tr("mcai.chat.no_config"));
            return;
        }
        if (config.apiUrl == null || config.apiUrl.isBlank()) {
            ClientChat.sendLiteral(Lang.tr("mcai.chat.no_url"));
            return;
        }
        // A remote URL with no primary key takes the first non-blank backup. Otherwise the trimmed
        // primary key is used, or, for a localhost URL with no key, the placeholder that
        // LocalProvider sends.
        String key = LocalProvider.requiresApiKey(config.apiUrl, config.apiKey)
                ? ApiKeyManager.pick(config.apiKey, config.backupApiKeys).key()
                : LocalProvider.effectiveApiKey(config.apiUrl, config.apiKey);
        // Empty only for a remote URL with neither a primary key nor a usable backup.
        if (key.isEmpty()) {
            ClientChat.sendLiteral(Lang.tr("mcai.chat.no_key"));
            return;
        }
        // Read once and carried into answer, so the reply is billed and cached under the model it
        // was sent to, even if the setting changes in the meantime.
        String model = config.model;
        // Screenshots differ every time, so only text questions are looked up and remembered.
        String cached = imageDataUrl == null ? ResponseCache.get(model, question) : null;
        if (cached != null) {
            ClientChat.sendLiteral(Lang.tr("mcai.chat.reply_cached", cached));
            return;
        }
        HttpRequest request;
        // A malformed URL, a scheme other than http or https, or a key with characters a header
        // cannot hold each throw IllegalArgumentException here; it is shown in chat instead of
        // escaping the chat event.
        try {
            request = HttpRequest.newBuilder(URI.create(endpoint(config.apiUrl)))
                    .header("Content-Type", "application/json")
                    .header("Authorization", "Bearer " + key)
                    .POST(HttpRequest.BodyPublishers.ofString(body(model, question, imageDataUrl).toString()))
                    .build();
        } catch (IllegalArgumentException e) {
            ClientChat.sendLiteral(Lang.tr("mcai.chat.error_failed", e.getMessage()));
            return;
        }
        class_310 client = class_310.method_1551();
        CompletableFuture<HttpResponse<String>> call = ApiClient.HTTP.sendAsync(request,
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // The reply is handled on the client thread, where a cancel also happens, so a request
        // cancelled before its reply is handled never shows it. Cancelling also stops the call.
        CompletableFuture<Void> reply = call.handleAsync((response, error) -> {
            if (error != null) {
                // The failure may come wrapped in CompletionException; its cause is what gets
                // shown.
                Throwable cause = error instanceof CompletionException && error.getCause() != null
                        ? error.getCause() : error;
                ClientChat.sendLiteral(Lang.tr("mcai.chat.error_failed", cause.toString()));
            } else {
                answer(response, model, question, historyNote, imageDataUrl);
            }
            return null;
        }, client);
        // After a normal reply the call is already done, so this cancel changes nothing.
        reply.whenComplete((result, error) -> call.cancel(true));
        RequestController.track(reply);
    }

    private static void answer(HttpResponse<String> response, String model, String question,
                               String historyNote, String imageDataUrl) {
        // Any other status, including other 2xx codes, is reported by its number alone.
        if (response.statusCode() != 200) {
            ClientChat.sendLiteral(Lang.tr("mcai.chat.error_status", response.statusCode()));
            return;
        }
        String answer;
        JsonObject usage;
        try {
            JsonObject root = JsonParser.parseString(response.body()).getAsJsonObject();
            // Expects choices[0].message.content; a missing or wrongly typed part throws and is
            // reported below.
            answer = root.getAsJsonArray("choices").get(0).getAsJsonObject()
                    .getAsJsonObject("message").get("content").getAsString();
            // Null when the reply has no usage object, which skips the token count.
            usage = root.getAsJsonObject("usage");
        } catch (RuntimeException e) {
            ClientChat.sendLiteral(Lang.tr("mcai.chat.error_failed", e.toString()));
            return;
        }
        ClientChat.sendLiteral(Lang.tr("mcai.chat.reply", answer));
        if (usage != null) {
            TokenStats.record(model, usage.get("prompt_tokens").getAsInt(), usage.get("completion_tokens").getAsInt());
        }
        // Only text enters the history; for a screenshot the note replaces the question, so later
        // requests never resend the image.
        HistoryStore.record(historyNote != null ? historyNote : question, answer);
        if (imageDataUrl == null) {
            // Keyed by model and question, so the same question asked of another model is not
            // served from here.
            ResponseCache.put(model, question, answer);
        }
    }

    /** api_url may name the chat endpoint itself or the API's base. */
    private static String endpoint(String apiUrl) {
        // Trims blanks and trailing slashes before checking: "base/v1/" becomes
        // "base/v1/chat/completions", while "base/v1/chat/completions/" only loses its slash.
        String url = apiUrl.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url.endsWith("/chat/completions") ? url : url + "/chat/completions";
    }

    /** The system prompt, the kept turns, then the question, with the screenshot where there is one. */
    private static JsonObject body(String model, String question, String imageDataUrl) {
        JsonArray messages = new JsonArray();
        // The system prompt comes from the language file, so it follows the game's language.
        messages.add(message("system", Lang.tr("mcai.chat.system")));
        // turns() returns a copy, oldest first; each turn becomes a user message followed by an
        // assistant message.
        for (HistoryStore.Turn turn : HistoryStore.turns()) {
            messages.add(message("user", turn.question()));
            messages.add(message("assistant", turn.answer()));
        }
        if (imageDataUrl == null) {
            messages.add(message("user", question));
        } else {
            // With a screenshot, the user content is an array of a text part and an image_url part
            // instead of a plain string.
            JsonObject text = new JsonObject();
            text.addProperty("type", "text");
            text.addProperty("text", question);
            JsonObject url = new JsonObject();
            url.addProperty("url", imageDataUrl);
            JsonObject image = new JsonObject();
            image.addProperty("type", "image_url");
            image.add("image_url", url);
            JsonArray parts = new JsonArray();
            parts.add(text);
            parts.add(image);
            JsonObject user = new JsonObject();
            user.addProperty("role", "user");
            user.add("content", parts);
            messages.add(user);
        }
        JsonObject body = new JsonObject();
        body.addProperty("model", model);
        body.add("messages", messages);
        return body;
    }

    private static JsonObject message(String role, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("role", role);
        message.addProperty("content", content);
        return message;
    }
}
