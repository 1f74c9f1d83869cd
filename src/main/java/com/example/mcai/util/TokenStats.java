package com.example.mcai.util;

import com.example.mcai.ConfigManager;

import java.time.LocalDate;

/**
 * Today's tokens and cost, kept in the config (daily_tokens, daily_cost_yuan, token_date).
 */
public final class TokenStats {

    private TokenStats() {}

    /** Adds one answered call. The first call of a new day starts the counts from zero. */
    public static void record(String model, int promptTokens, int completionTokens) {
        // The system's local date, so the day changes at local midnight, not at the pricing
        // boundary, which is in UTC.
        LocalDate today = LocalDate.now();
        // Priced at the rate in force when the reply is handled.
        double cost = PricingCatalog.costYuan(model, promptTokens, completionTokens);
        // Every recorded call rewrites the config file.
        ConfigManager.getInstance().update(config -> {
            // A null token_date counts as a new day too.
            if (!today.equals(config.tokenDate)) {
                config.tokenDate = today;
                config.dailyTokens = 0;
                config.dailyCostYuan = 0.0D;
            }
            config.dailyTokens += promptTokens + completionTokens;
            config.dailyCostYuan += cost;
        });
    }

    /** Yuan spent today; 0 while the stored figures belong to another day. */
    public static double todayCost() {
        ConfigManager.ConfigData config = today();
        return config == null ? 0.0D : config.dailyCostYuan;
    }

    public static int todayTotal() {
        ConfigManager.ConfigData config = today();
        return config == null ? 0 : config.dailyTokens;
    }

    private static ConfigManager.ConfigData today() {
        ConfigManager.ConfigData config = ConfigManager.getInstance().get();
        // Figures from an earlier day read as zero, even though they stay stored until the next
        // call resets them.
        return config != null && LocalDate.now().equals(config.tokenDate) ? config : null;
    }
}
