package com.example.mcai.util;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Locale;

/**
 * DeepSeek's prices. It bills at half price off-peak, from 16:30 to 00:30 UTC; the rest of the day
 * is peak.
 */
public final class PricingCatalog {

    private static final LocalTime OFF_PEAK_START = LocalTime.of(16, 30);
    /**
     * The off-peak window wraps past midnight, so its end is earlier in the day than its start.
     */
    private static final LocalTime OFF_PEAK_END = LocalTime.of(0, 30);
    /** Yuan per million tokens at peak. */
    private static final double PROMPT_PRICE = 2.0D;
    private static final double COMPLETION_PRICE = 8.0D;

    private PricingCatalog() {}

    public static boolean isPeakHour() {
        return isPeak(LocalTime.now(ZoneOffset.UTC));
    }

    /** How long until peak turns to off-peak, or back. */
    public static Duration untilTransition() {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        // At 10:00 this gives 16:30 the same day, which is 6h30m away. At 20:00, 00:30 today has
        // already passed, so the next line moves it on a day, giving 4h30m.
        ZonedDateTime next = now.with(isPeak(now.toLocalTime()) ? OFF_PEAK_START : OFF_PEAK_END);
        // Off-peak in the evening changes at 00:30 on the next day.
        if (!next.isAfter(now)) {
            next = next.plusDays(1);
        }
        return Duration.between(now, next);
    }

    /** The cost in yuan of one call at the present rate; models with no known price cost nothing. */
    public static double costYuan(String model, int promptTokens, int completionTokens) {
        // Any model whose lower-cased name contains "deepseek" gets these prices.
        if (model == null || !model.toLowerCase(Locale.ROOT).contains("deepseek")) {
            return 0.0D;
        }
        double rate = isPeakHour() ? 1.0D : 0.5D;
        // Example at peak: 1,000 prompt and 500 completion tokens cost (2,000 + 4,000) / 1,000,000
        // = 0.006 yuan, and 0.003 off-peak.
        return (promptTokens * PROMPT_PRICE + completionTokens * COMPLETION_PRICE) / 1_000_000D * rate;
    }

    private static boolean isPeak(LocalTime time) {
        // Peak is 00:30 inclusive to 16:30 exclusive. 16:30 itself is already off-peak.
        return !time.isBefore(OFF_PEAK_END) && time.isBefore(OFF_PEAK_START);
    }
}
