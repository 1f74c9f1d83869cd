package com.example.mcai.client;

import com.example.mcai.util.ClientChat;
import com.example.mcai.util.Lang;
import com.example.mcai.util.RequestController;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_433;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * Cancels an in-flight AI request when Escape is pressed during plain gameplay
 * or in the pause menu. Every other screen keeps Escape for "close", so typing
 * never cancels a reply.
 */
public final class RequestCancelKey {

    private RequestCancelKey() {}

    /**
     * Remembers the previous tick's key state so that a single press is detected only once.
     */
    private static boolean escapeWasDown = false;

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(RequestCancelKey::tick);
    }

    private static void tick(class_310 client) {
        // Resetting while idle keeps an Escape held from an earlier request from being counted as
        // a new press.
        if (!RequestController.isBusy()) {
            escapeWasDown = false;
            return;
        }

        class_437 screen = client.field_1755;
        // Only intercept gameplay and the pause menu; leave every other screen's Escape alone.
        boolean inGameLike = screen == null || screen instanceof class_433;
        if (!inGameLike) {
            // Cleared on other screens so that closing one with Escape doesn't trigger a cancel
            // when gameplay resumes.
            escapeWasDown = false;
            return;
        }

        boolean down;
        try {
            long handle = client.method_22683().method_4490();
            down = class_3675.method_15987(handle, GLFW.GLFW_KEY_ESCAPE);
        } catch (Throwable t) {
            // If the key state can't be read, the tick is skipped and the previous state is kept.
            return;
        }

        // Edge-triggered: one cancel per press, not per tick.
        if (down && !escapeWasDown) {
            // The message is only sent if a request was actually cancelled.
            if (RequestController.cancel()) {
                ClientChat.sendLiteral(Lang.tr("mcai.cmd.cancel_done"));
            }
        }
        escapeWasDown = down;
    }
}
