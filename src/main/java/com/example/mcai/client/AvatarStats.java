/*
 * Builds the avatar bubble's status lines, one localized line per recognized key in
 * config.avatarBubbleItems, in a fixed order regardless of list order. The "balance" item calls
 * refreshBalance, which queues at most one HTTP request at a time on a single daemon thread. It
 * skips the request while one is running or while a value younger than 60 seconds exists. The
 * worker publishes its result through the volatile statics balance, balanceFetchedAt and
 * balanceLoading, which lines() and the accessors read on the caller's thread. A failed or
 * unparseable fetch leaves the previous balance in place.
 */
package com.example.mcai.client;

import com.example.mcai.ConfigManager;
import com.example.mcai.util.ApiClient;
import com.example.mcai.util.ApiKeyManager;
import com.example.mcai.util.Lang;
import com.example.mcai.util.LocalProvider;
import com.example.mcai.util.ModelCatalog;
import com.example.mcai.util.PersonaCatalog;
import com.example.mcai.util.PricingCatalog;
import com.example.mcai.util.ResponseCache;
import com.example.mcai.util.TokenStats;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AvatarStats {
    /**
     * A successful balance is reused for 60 seconds before refreshBalance queues another request.
     */
    private static final long BALANCE_TTL_MILLIS = 60_000L;
    // single-thread daemon pool
    private static final ExecutorService BALANCE_EXECUTOR = Executors
            .newSingleThreadExecutor(runnable -> {
                // Daemon so a pending request does not keep the JVM alive. A single thread means
                // requests run one after another.
                Thread thread = new Thread(runnable, "mcai-balance-worker");
                thread.setDaemon(true);
                return thread;
            });

    /**
     * Null until the first successful parse, and never reset to null afterwards.
     */
    private static volatile Double balance = null;
    /**
     * Updated only on a successful parse, so failures do not restart the 60-second window.
     */
    private static volatile long balanceFetchedAt = 0L;
    /**
     * Set on the caller thread before the task is queued and cleared in the worker's finally
     * block, so an exception cannot leave it stuck at true.
     */
    private static volatile boolean balanceLoading = false;

    private AvatarStats() {
    }

    /** 按用户选定的项目（avatarBubbleItems）拼出气泡的统计行，一项都没有时给一句提示 */
    public static List<String> lines() {
        ConfigManager.ConfigData config = ConfigManager.getInstance().get();
        if (config == null) {
            return List.of();
        }
        // A null or empty list yields no item lines, so the line_none hint is added at the end.
        List<String> wanted = config.avatarBubbleItems == null ? List.of() : config.avatarBubbleItems;
        List<String> out = new ArrayList<>();
        if (wanted.contains("cost")) {
            out.add(Lang.tr("mcai.avatar.line_cost", formatMoney(TokenStats.todayCost()), TokenStats.todayTotal()));
        }
        if (wanted.contains("budget")) {
            // A budget of zero or less counts as off. With budget 10 and spent 2.5, remain is 7.50
            // and percent is 25. With spent 12, remain floors at 0.00 while percent reads 120,
            // since the percentage is not capped.
            if (config.dailyBudgetYuan > 0.0D) {
                double spent = TokenStats.todayCost();
                double remain = Math.max(0.0D, config.dailyBudgetYuan - spent);
                int percent = (int) Math.round(spent / config.dailyBudgetYuan * 100.0D);
                out.add(Lang.tr("mcai.avatar.line_budget", formatMoney(remain), percent));
            } else {
                out.add(Lang.tr("mcai.avatar.line_budget_off"));
            }
        }
        if (wanted.contains("peak")) {
            boolean peak = PricingCatalog.isPeakHour();
            String key = peak ? "mcai.avatar.line_peak_on" : "mcai.avatar.line_peak_off";
            out.add(Lang.tr(key, formatDuration(PricingCatalog.untilTransition())));
        }
        if (wanted.contains("model")) {
            out.add(Lang.tr("mcai.avatar.line_model",
                    ModelCatalog.describe(config.model), PersonaCatalog.describe(config.persona)));
        }
        if (wanted.contains("cache")) {
            out.add(Lang.tr("mcai.avatar.line_cache", ResponseCache.size()));
        }
        if (wanted.contains("balance")) {
            // When the endpoint fails supportsBalance, a not-available line replaces any network
            // call.
            if (!supportsBalance(config)) {
                out.add(Lang.tr("mcai.avatar.line_balance_na"));
            } else {
                // The refresh only queues work and returns immediately, so this call shows the
                // previous value. Loading with no value shows the loading line, no value after a
                // finished attempt shows unknown, and an existing value is shown even while a
                // reload runs.
                refreshBalance(config);
                Double value = balance;
                if (balanceLoading && value == null) {
                    out.add(Lang.tr("mcai.avatar.line_balance_loading"));
                } else if (value == null) {
                    out.add(Lang.tr("mcai.avatar.line_balance_unknown"));
                } else {
                    out.add(Lang.tr("mcai.avatar.line_balance", formatMoney(value)));
                }
            }
        }
        if (out.isEmpty()) {
            out.add(Lang.tr("mcai.avatar.line_none"));
        }
        return out;
    }

    /** 缓存的当前余额，尚未取到返回 null */
    public static Double balance() {
        return balance;
    }

    /** 当前是否有余额请求正在进行 */
    public static boolean balanceLoading() {
        return balanceLoading;
    }

    private static boolean supportsBalance(ConfigManager.ConfigData config) {
        // A null URL becomes an empty string, which fails the substring test.
        String url = config.apiUrl == null ? "" : config.apiUrl.toLowerCase(Locale.ROOT);
        return url.contains("deepseek");
    }

    /** 由 chat/completions 端点推出同服务的余额端点 */
    private static String balanceEndpoint(String apiUrl) {
        String base = apiUrl == null ? "" : apiUrl.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        int v1beta = base.indexOf("/v1beta");
        if (v1beta >= 0) {
            base = base.substring(0, v1beta);
        }
        int v1 = base.indexOf("/v1");
        if (v1 >= 0) {
            base = base.substring(0, v1);
        }
        return base + "/user/balance";
    }

    /** 后台异步拉取余额，取到后 60 秒内不重复拉取，不阻塞渲染 */
    private static void refreshBalance(ConfigManager.ConfigData config) {
        // Returns early while a request is in flight or the cached value is still fresh.
        if (balanceLoading) {
            return;
        }
        long now = System.currentTimeMillis();
        if (balance != null && now - balanceFetchedAt < BALANCE_TTL_MILLIS) {
            return;
        }
        // The key and endpoint are computed on the caller thread before queuing, so the worker
        // uses a snapshot and later config edits do not affect a request already queued.
        String key = LocalProvider.requiresApiKey(config.apiUrl, config.apiKey)
                ? ApiKeyManager.pick(config.apiKey, config.backupApiKeys).key()
                : LocalProvider.effectiveApiKey(config.apiUrl, config.apiKey);
        String endpoint = balanceEndpoint(config.apiUrl);
        balanceLoading = true;
        BALANCE_EXECUTOR.execute(() -> {
            try {
                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(endpoint))
                        .timeout(Duration.ofSeconds(15))
                        .header("Accept", "application/json")
                        .header("Authorization", "Bearer " + key)
                        .GET()
                        .build();
                HttpResponse<String> response = ApiClient.HTTP.send(request,
                        HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
                // Only a 200 response with a parsable body updates the cache; any other status
                // silently keeps the old value.
                if (response.statusCode() == 200) {
                    Double parsed = parseBalance(response.body());
                    if (parsed != null) {
                        balance = parsed;
                        balanceFetchedAt = System.currentTimeMillis();
                    }
                }
            } catch (Throwable ignored) {
                // 网络/解析失败：保留原有余额，不把错误文本写入气泡
            } finally {
                balanceLoading = false;
            }
        });
    }

    /**
     * Expects an object holding a "balance_infos" array. It returns the first entry whose currency
     * equals CNY ignoring case, otherwise the first object entry, otherwise null. Any parse
     * exception also yields null.
     */
    private static Double parseBalance(String body) {
        try {
            JsonElement parsed = JsonParser.parseString(body);
            if (!parsed.isJsonObject()) {
                return null;
            }
            JsonObject root = parsed.getAsJsonObject();
            if (!root.has("balance_infos") || !root.get("balance_infos").isJsonArray()) {
                return null;
            }
            JsonArray infos = root.getAsJsonArray("balance_infos");
            JsonObject fallback = null;
            for (JsonElement element : infos) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject info = element.getAsJsonObject();
                // A missing or JSON-null currency is treated as an empty string, so that entry can
                // still serve as the fallback.
                String currency = info.has("currency") && !info.get("currency").isJsonNull()
                        ? info.get("currency").getAsString() : "";
                if ("CNY".equalsIgnoreCase(currency)) {
                    return readBalance(info);
                }
                if (fallback == null) {
                    fallback = info;
                }
            }
            return fallback == null ? null : readBalance(fallback);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Double readBalance(JsonObject info) {
        // If the chosen entry lacks total_balance, the result is null with no retry on another
        // entry. Reading the value via getAsString accepts both a JSON string and a JSON number.
        if (!info.has("total_balance") || info.get("total_balance").isJsonNull()) {
            return null;
        }
        String raw = info.get("total_balance").getAsString();
        try {
            return Double.parseDouble(raw.trim());
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    private static String formatMoney(double value) {
        // Negative values print as 0.00, and Locale.ROOT keeps a dot as the decimal separator.
        return String.format(Locale.ROOT, "%.2f", Math.max(0.0D, value));
    }

    private static String formatDuration(Duration duration) {
        // 125 minutes gives "2h 5min", 45 gives "45min", and a negative duration gives "0min".
        long totalMinutes = Math.max(0L, duration.toMinutes());
        long hours = totalMinutes / 60L;
        long minutes = totalMinutes % 60L;
        if (hours <= 0L) {
            return minutes + "min";
        }
        return hours + "h " + minutes + "min";
    }
}
