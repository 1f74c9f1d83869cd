package com.example.mcai.client;

import com.example.mcai.ConfigManager;
import com.example.mcai.util.Lang;
import com.example.mcai.vision.VisionHandler;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1588;
import net.minecraft.class_238;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Proactive danger alerts. Checks the player's health every client tick and,
 * when health drops to the threshold while live hostile mobs are nearby, fires
 * a vision request so the AI can warn the player.
 */
public final class DangerWatch {

    private DangerWatch() {}

    /**
     * Wall-clock time before which no new alert may fire; zero allows the first alert immediately.
     */
    private static long nextAllowedAt = 0L;
    private static boolean armed = true; // re-arms once health recovers above threshold

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(DangerWatch::tick);
    }

    private static void tick(class_310 client) {
        ConfigManager.ConfigData cfg = ConfigManager.getInstance().get();
        if (cfg == null || !cfg.dangerAlert) return;
        class_746 p = client.field_1724;
        if (p == null || client.field_1687 == null) return;

        // Absorption is added to health, so a player at 4 health with 4 absorption counts as 8.
        float health = p.method_6032() + p.method_6067();
        // Clamped to at least 1 so a zero or negative config value still allows alerts to fire.
        int threshold = Math.max(1, cfg.dangerHealth);

        if (health > threshold) { armed = true; return; } // healthy again -> re-arm
        if (!armed) return;                               // already warned for this drop
        long now = System.currentTimeMillis();
        if (now < nextAllowedAt) return;
        // The hostile check runs last because it scans the world, which costs more than the cheap
        // checks before it.
        if (!hasNearbyHostile(client, p, cfg.dangerRadius)) return;

        // Disarming before the request means one alert per drop, even if the cooldown is zero.
        armed = false;
        // Negative cooldowns are treated as zero; 30 seconds gives now + 30000 ms.
        nextAllowedAt = now + Math.max(0, cfg.dangerCooldownSeconds) * 1000L;
        VisionHandler.trigger(Lang.tr("mcai.danger.prompt"));
    }

    /** True if any loaded, live hostile mob is within {@code radius} blocks. */
    private static boolean hasNearbyHostile(class_310 client, class_746 p, double radius) {
        try {
            // The box grows around the player's bounding box by at least one block, even for a
            // radius of 0.
            class_238 box = p.method_5829().method_1014(Math.max(1.0, radius));
            List<class_1588> mobs = client.field_1687.method_8390(
                    class_1588.class, box, m -> m.method_5805());
            return !mobs.isEmpty();
        } catch (Throwable ignored) {
            return false;
        }
    }
}
