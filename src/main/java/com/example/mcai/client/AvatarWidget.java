package com.example.mcai.client;

import com.example.mcai.ConfigManager;
import com.example.mcai.util.ClientChat;
import com.example.mcai.util.Lang;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_340;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_4587;
import net.minecraft.class_9779;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Draggable floating mCAI avatar widget rendered to the HUD layer every frame.
 *
 * State is read, written, and persisted directly inside
 * {@link ConfigManager.ConfigData} as {@code avatarCorner} / {@code avatarOffsetX} /
 * {@code avatarOffsetY}, making the module fully self-contained with no external
 * position file.
 */
public final class AvatarWidget {

    private AvatarWidget() {}

    /** SLF4J logger for the avatar widget module. */
    private static final Logger LOGGER = LoggerFactory.getLogger("mcai-avatar");

    /** ID used when uploading the avatar image as a Minecraft dynamic texture. */
    private static final class_2960 TEXTURE_ID = class_2960.method_60655("mcai", "avatar_widget");

    /** Base avatar size in pixels before applying the configured scale. */
    private static final int BASE_SIZE = 64;

    /** Cursor travel threshold before a potential click is treated as a drag. */
    private static final float MIN_DRAG_DISTANCE = 4F;

    /** Keeps PNG file reads off the client/render thread. A single daemon worker preserves order. */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "mcai-avatar-loader");
        thread.setDaemon(true);
        return thread;
    });

    /** The image source currently represented by the uploaded Minecraft texture. */
    private static String textureSpec = null;
    /** True once the image has been uploaded; false while loading, missing, or unusable. */
    private static boolean textureReady = false;
    /** True after a user-configured image failed, preventing per-frame retry work until it changes. */
    private static boolean textureFailed = false;
    /** Background image bytes waiting to be uploaded on the client/render thread. */
    private static CompletableFuture<byte[]> pendingBytes = null;
    /** Source image dimensions used to preserve aspect ratio when drawing. */
    private static int texWidth = 1;
    private static int texHeight = 1;

    // ---- interaction state ----
    private static boolean leftWasDown = false;
    private static boolean dragging = false;
    private static double dragStartCursorX = 0;
    private static double dragStartCursorY = 0;
    private static int dragStartX = 0;
    private static int dragStartY = 0;
    private static int dragX = 0;
    private static int dragY = 0;
    /** Total drag distance since the last press; values below the threshold are clicks. */
    private static float dragDistance = 0F;

    // ---- widget state ----
    private static boolean bubbleOpen = false;
    private static List<String> bubbleLines = List.of();
    /** Last observed physical Q-key state, used for click edge detection. */
    private static boolean qWasDown = false;
    /** Current vertical squash factor: 1.0 is normal, below 1.0 is squashed. */
    private static float squash = 1F;
    private static float squashVelocity = 0F;
    /** Whether the cursor is over the avatar, used for the hover hint. */
    private static boolean hovered = false;

    /** Key binding that toggles the avatar stats speech bubble (default B). */
    private static class_304 bubbleKey;
    /** Whether the one-shot missing-image hint has already been shown this session. */
    private static boolean hintShown = false;

    /**
     * Register the avatar stats key binding and HUD callback during client initialization.
     */
    public static void register() {
        bubbleKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.mcai.avatar", class_3675.class_307.field_1668, GLFW.GLFW_KEY_B, "category.mcai"));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (bubbleKey.method_1436()) toggleBubble();
            hintOnce(client);
        });

        HudRenderCallback.EVENT.register(AvatarWidget::onHudRender);
    }

    /** If the configured image could not be loaded, show a one-time chat hint. */
    private static void hintOnce(class_310 client) {
        if (hintShown || client == null || client.field_1724 == null || client.field_1687 == null) return;
        ConfigManager.ConfigData config = ConfigManager.getInstance().get();
        if (config == null || !config.avatarVisible) return;
        // Loading from the tick as well lets the hint appear on a later tick even when the HUD has
        // not rendered the widget.
        ensureTexture(client, config);
        if (!textureFailed) {
            return;
        }
        // hintShown is set before sending, so a failing send cannot repeat the message every tick.
        hintShown = true;
        ClientChat.sendLiteral(Lang.tr("mcai.avatar.no_image"));
    }

    private static void onHudRender(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        if (client == null) return;

        ConfigManager.ConfigData config = ConfigManager.getInstance().get();
        if (config == null || !config.avatarVisible) return;
        if (client.field_1724 == null || client.field_1687 == null) return;

        // Hide the avatar while the debug overlay is shown.
        class_340 debugHud = client.method_53526();
        if (debugHud != null && debugHud.method_53536()) {
            return;
        }

        ensureTexture(client, config);
        // Resetting leftWasDown while hidden stops a button held during loading from being seen as
        // a fresh press edge later.
        if (!textureReady) { hovered = false; leftWasDown = false; return; }

        float deltaTicks = (tickCounter == null) ? 1F : tickCounter.method_60636();
        updateQState(client, config, deltaTicks);

        int screenW = context.method_51421();
        int screenH = context.method_51443();
        int[] size = computeDrawSize(config);
        int drawW = size[0];
        int drawH = size[1];
        int[] laid = layout(config, drawW, drawH, screenW, screenH);
        int curX = dragging ? dragX : laid[0];
        int curY = dragging ? dragY : laid[1];

        hovered = false;
        handleMouse(client, config, curX, curY, drawW, drawH, screenW, screenH);

        // Re-read the config because handleMouse() may write a new corner and offset.
        ConfigManager.ConfigData fresh = ConfigManager.getInstance().get();
        if (fresh != null) config = fresh;
        // The position is laid out again after handleMouse, because a drop that ended this frame
        // may have written a new corner and offset. Reusing the earlier values would draw one
        // frame at the stale position.
        int[] finalPos = dragging ? new int[]{dragX, dragY}
                : layout(config, drawW, drawH, screenW, screenH);
        curX = finalPos[0];
        curY = finalPos[1];

        drawAvatar(context, curX, curY, drawW, drawH);
        if (bubbleOpen) {
            drawBubble(context, client.field_1772, curX, curY, drawW, drawH, screenW, screenH);
        }
        if (hovered && !dragging) {
            drawTooltip(context, client.field_1772, curX, curY, drawH, screenW, screenH);
        }
    }

    private static void drawAvatar(class_332 context, int x, int y, int w, int h) {
        float sy = squash;
        // Widening by 2 - squash keeps the squash roughly area-preserving. For example, squash
        // 0.62 draws at 1.38x width and 0.62x height, and the sides flip when it overshoots above
        // 1.
        float sx = 2F - squash;
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        try {
            // The scale is applied about the widget centre, so squashing shrinks toward the middle
            // instead of the top-left corner.
            matrices.method_46416(x + w / 2F, y + h / 2F, 0F);
            matrices.method_22905(sx, sy, 1F);
            matrices.method_46416(-w / 2F, -h / 2F, 0F);
            context.method_25290(TEXTURE_ID,
                    0, 0, 0F, 0F, w, h, w, h);
        } finally {
            matrices.method_22909();
        }
    }

    private static void drawBubble(class_332 context, class_327 textRenderer,
                                   int avatarX, int avatarY, int avatarW, int avatarH,
                                   int screenW, int screenH) {
        List<String> lines = bubbleLines;
        if (lines.isEmpty()) lines = List.of(Lang.tr("mcai.avatar.bubble_empty"));

        int pad = 4;
        int lineHeight = textRenderer.field_2000 + 1;
        int textWidth = 0;
        for (String line : lines) textWidth = Math.max(textWidth, textRenderer.method_1727(line));
        int w = textWidth + pad * 2;
        int h = lines.size() * lineHeight + pad * 2 - 1;
        // The minimum width of 40 keeps a bubble with very short text readable.
        if (w < 40) w = 40;

        int x = avatarX + avatarW + 4;
        // If the bubble would run past the right edge, it flips to the avatar's left side, and is
        // then clamped to a 2-pixel margin. The Math.max keeps the clamp range valid on screens
        // narrower than the bubble.
        if (x + w > screenW - 2) x = avatarX - w - 4;
        x = class_3532.method_15340(x, 2, Math.max(2, screenW - w - 2));
        int y = class_3532.method_15340(avatarY, 2, Math.max(2, screenH - h - 2));

        context.method_25294(x, y, x + w, y + h, 0xC0101018);
        context.method_49601(x, y, w, h, 0xFF55FFFF);

        int textX = x + pad;
        int textY = y + pad;
        // The scissor clips text to the bubble box, and the finally block always pops it so later
        // HUD drawing is not clipped.
        context.method_44379(x, y, x + w, y + h);
        try {
            for (String line : lines) {
                context.method_25303(textRenderer, line, textX, textY, 0xFFFFFFFF);
                textY += lineHeight;
            }
        } finally {
            context.method_44380();
        }
    }

    private static void drawTooltip(class_332 context, class_327 textRenderer,
                                    int avatarX, int avatarY, int avatarH,
                                    int screenW, int screenH) {
        String line1 = Lang.tr("mcai.avatar.tip_click");
        String line2 = Lang.tr("mcai.avatar.tip_drag");
        int pad = 4;
        int w = Math.max(textRenderer.method_1727(line1), textRenderer.method_1727(line2)) + pad * 2;
        int h = (textRenderer.field_2000 + 1) * 2 + pad * 2 - 1;

        int x = class_3532.method_15340(avatarX, 2, Math.max(2, screenW - w - 2));
        int y = avatarY + avatarH + 4;
        // The tooltip goes below the avatar and flips above it when it would leave the screen.
        if (y + h > screenH - 2) y = avatarY - h - 4;
        y = class_3532.method_15340(y, 2, Math.max(2, screenH - h - 2));

        context.method_25294(x, y, x + w, y + h, 0xB0101018);
        context.method_49601(x, y, w, h, 0xFF55FFFF);
        context.method_25303(textRenderer, line1, x + pad, y + pad, 0xFFFFFFFF);
        context.method_25303(textRenderer, line2, x + pad, y + pad + textRenderer.field_2000 + 1, 0xFFAAAAAA);
    }

    // =================================================================
    //                          Layout and scaling
    // =================================================================

    /** Compute the avatar draw size from the configured scale, using BASE_SIZE as the base. */
    private static int[] computeDrawSize(ConfigManager.ConfigData config) {
        double scale = config.avatarScale;
        // NaN, infinite, zero or negative scales fall back to 1.0, and the result is clamped to
        // 0.25 to 4.0. The longest side is therefore between 16 and 256 pixels, with a floor of 8.
        if (!Double.isFinite(scale) || scale <= 0) scale = 1.0;
        scale = class_3532.method_15350(scale, 0.25, 4.0);
        int base = Math.max(8, (int) Math.round(BASE_SIZE * scale));
        // Preserve the source aspect ratio and bound the longest side by BASE_SIZE * scale.
        double aspect = (double) texWidth / Math.max(1, texHeight);
        int w, h;
        if (aspect >= 1.0) {
            w = base;
            h = Math.max(1, (int) Math.round(base / aspect));
        } else {
            h = base;
            w = Math.max(1, (int) Math.round(base * aspect));
        }
        return new int[]{w, h};
    }

    /** Return the resolved top-left coordinates for a configured corner and offset. */
    private static int[] layout(ConfigManager.ConfigData config, int w, int h,
                                int screenW, int screenH) {
        // An unknown or null corner string falls through to bottom_left in the switch.
        String corner = (config.avatarCorner == null) ? "bottom_left" : config.avatarCorner;
        int offX = config.avatarOffsetX;
        int offY = config.avatarOffsetY;
        int x, y;
        switch (corner) {
            case "top_left":     x = offX;                       y = offY; break;
            // Right and bottom offsets are measured inward from the far edge, matching how
            // snapToNearestCorner writes them.
            case "top_right":    x = screenW - w - offX;         y = offY; break;
            case "bottom_right": x = screenW - w - offX;         y = screenH - h - offY; break;
            default /* bottom_left */: x = offX;                 y = screenH - h - offY; break;
        }
        return new int[]{x, y};
    }

    // =================================================================
    //                            Input
    // =================================================================

    /** Whether avatar interaction should be active. It stays off while GUIs are open or the cursor is locked. */
    private static boolean interactionEnabled(class_310 client) {
        return client.field_1755 == null && !client.field_1729.method_1613();
    }

    /** Handle hover detection, drag tracking, and click detection. */
    private static void handleMouse(class_310 client, ConfigManager.ConfigData config,
                                    int x, int y, int w, int h, int screenW, int screenH) {
        long handle = client.method_22683().method_4490();
        boolean down;
        try {
            down = GLFW.glfwGetMouseButton(handle, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        } catch (Throwable t) {
            down = false;
        }

        int winW = Math.max(1, client.method_22683().method_4480());
        int winH = Math.max(1, client.method_22683().method_4507());
        // Window pixel coordinates are scaled to GUI coordinates. For example, a 1920-wide window
        // with a 480-wide scaled screen maps cursor x 960 to 240.
        double mouseX = client.field_1729.method_1603() * screenW / winW;
        double mouseY = client.field_1729.method_1604() * screenH / winH;
        // Bounds are half-open, so a cursor on the right or bottom edge pixel is outside.
        boolean inside = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        hovered = inside;

        // While a screen is open or the cursor is grabbed, an active drag is cancelled without
        // snapping. The button state is still tracked, so closing the screen with the button held
        // does not count as a new press.
        if (!interactionEnabled(client)) {
            dragging = false;
            leftWasDown = down;
            return;
        }

        // A press starts tracking only on the rising edge inside the widget. Holding the button
        // and then moving onto the avatar does not start a drag.
        if (down && !leftWasDown && inside) {
            dragging = true;
            dragStartCursorX = mouseX;
            dragStartCursorY = mouseY;
            dragStartX = x;
            dragStartY = y;
            dragX = x;
            dragY = y;
            dragDistance = 0F;
        } else if (down && dragging) {
            double dx = mouseX - dragStartCursorX;
            double dy = mouseY - dragStartCursorY;
            // The maximum distance reached is kept, not the current one, so moving away and back
            // to the start still counts as a drag rather than a click.
            dragDistance = Math.max(dragDistance, (float) Math.hypot(dx, dy));
            // While dragging, the widget is clamped fully on screen. Math.max(0, ...) keeps the
            // upper bound valid when the widget is larger than the screen.
            dragX = class_3532.method_15340(dragStartX + (int) Math.round(dx), 0, Math.max(0, screenW - w));
            dragY = class_3532.method_15340(dragStartY + (int) Math.round(dy), 0, Math.max(0, screenH - h));
        } else if (!down && leftWasDown && dragging) {
            dragging = false;
            if (dragDistance < MIN_DRAG_DISTANCE) {
                // Short press and release is a click: toggle the stats bubble.
                toggleBubble();
            } else {
                // Longer travel is a drag: persist the nearest corner and offset.
                snapToNearestCorner(dragX, dragY, w, h, screenW, screenH);
            }
        }
        leftWasDown = down;
    }

    /** Snap the dropped avatar to the nearest supported corner and write {@link ConfigManager.ConfigData}. */
    private static void snapToNearestCorner(int x, int y, int w, int h, int screenW, int screenH) {
        // The nearest corner is chosen from the widget centre against the screen midpoint. A
        // centre exactly on the midpoint goes to the left or top.
        boolean right = (x + w / 2D) > screenW / 2D;
        boolean bottom = (y + h / 2D) > screenH / 2D;
        String corner = (bottom ? "bottom" : "top") + "_" + (right ? "right" : "left");
        // The offset is measured from the chosen corner's edges and never negative. For example,
        // on a 480-wide screen a 64-wide widget at x 400 snaps right with offset 16.
        int offsetX = right ? Math.max(0, screenW - (x + w)) : Math.max(0, x);
        int offsetY = bottom ? Math.max(0, screenH - (y + h)) : Math.max(0, y);
        try {
            // A failure to persist is logged and swallowed, so a drop never breaks the render
            // loop. The widget then shows at the previously saved position.
            ConfigManager.getInstance().update(c -> {
                c.avatarCorner = corner;
                c.avatarOffsetX = offsetX;
                c.avatarOffsetY = offsetY;
            });
        } catch (Throwable t) {
            LOGGER.debug("[mcAI] failed to persist avatar position", t);
        }
    }

    // =================================================================
    //                       Speech bubble
    // =================================================================

    /** Open or close the stats bubble and capture AvatarStats lines on open. */
    public static void toggleBubble() {
        if (bubbleOpen) {
            bubbleOpen = false;
            bubbleLines = List.of();
            return;
        }
        try {
            // The stats lines are captured once when the bubble opens, so the bubble shows that
            // snapshot until it is closed and reopened. Null lines are dropped.
            List<String> lines = AvatarStats.lines();
            List<String> copy = new ArrayList<>();
            if (lines != null) {
                for (String line : lines) {
                    if (line != null) copy.add(line);
                }
            }
            // List.copyOf gives an unmodifiable list, so the render path can iterate it without
            // copying.
            bubbleLines = List.copyOf(copy);
        } catch (Throwable t) {
            LOGGER.debug("[mcAI] avatar bubble stats failed", t);
            bubbleLines = List.of();
        }
        bubbleOpen = true;
    }

    /**
     * Prepare the avatar texture for the given config.
     *
     * @param client Minecraft client used for texture reads.
     * @param config avatar config snapshot.
     */
    public static void prepare(class_310 client, ConfigManager.ConfigData config) {
        if (client == null || config == null) return;
        ensureTexture(client, config);
    }

    /** Return whether the avatar texture has been uploaded and is ready to render. */
    public static boolean isTextureReady() {
        return textureReady;
    }

    /**
     * Validate a user-supplied avatar image path without uploading it here.
     *
     * @param raw path that may have quotes or blank whitespace around it.
     * @return a user-facing error message, or null when validation passes.
     */
    public static String validateImagePath(String raw) {
        // A blank path is accepted and returns null, the same as a valid path, so clearing the
        // image passes validation.
        if (raw == null || raw.isBlank()) return null;
        String spec = raw.trim();
        // Surrounding double quotes, such as those from a pasted path, are stripped and the inner
        // text is trimmed again. A lone quote character is kept as-is.
        if (spec.length() >= 2 && spec.startsWith("\"") && spec.endsWith("\"")) {
            spec = spec.substring(1, spec.length() - 1).trim();
        }
        Path path;
        try {
            path = Path.of(spec);
        } catch (Throwable t) {
            return Lang.tr("mcai.cmd.avatar_bad_path", spec);
        }
        if (!Files.isRegularFile(path)) {
            return Lang.tr("mcai.cmd.avatar_not_found", spec);
        }
        // The .png check is on the name only and runs after the file-existence check. A missing
        // file therefore reports not-found even without the extension.
        if (!spec.toLowerCase(Locale.ROOT).endsWith(".png")) {
            return Lang.tr("mcai.cmd.avatar_not_png", spec);
        }
        return null;
    }

    /**
     * Normalize a user-supplied avatar image path before persisting it.
     *
     * @param raw input path.
     * @return normalized path string.
     */
    public static String normalizeImagePath(String raw) {
        if (raw == null) return "";
        String spec = raw.trim();
        if (spec.length() >= 2 && spec.startsWith("\"") && spec.endsWith("\"")) {
            spec = spec.substring(1, spec.length() - 1).trim();
        }
        return spec;
    }

    /**
     * Return the avatar draw size for the given config.
     *
     * @param config avatar config snapshot.
     * @return integer array of {width, height}.
     */
    public static int[] widgetSize(ConfigManager.ConfigData config) {
        return computeDrawSize(config);
    }

    /**
     * Return the layout position for the given config and sizes.
     *
     * @param config avatar config snapshot.
     * @param w widget width.
     * @param h widget height.
     * @param screenW screen width.
     * @param screenH screen height.
     * @return integer array of {x, y}.
     */
    public static int[] positionFor(ConfigManager.ConfigData config, int w, int h, int screenW, int screenH) {
        return layout(config, w, h, screenW, screenH);
    }

    /**
     * Render the avatar through the same draw path used by the HUD callback.
     *
     * @param context draw context.
     * @param textRenderer text renderer used for bubble text.
     * @param x widget x coordinate.
     * @param y widget y coordinate.
     * @param w widget width.
     * @param h widget height.
     * @param screenW screen width.
     * @param screenH screen height.
     */
    public static void renderWidget(class_332 context, class_327 textRenderer,
                                    int x, int y, int w, int h, int screenW, int screenH) {
        drawAvatar(context, x, y, w, h);
        if (bubbleOpen) {
            drawBubble(context, textRenderer, x, y, w, h, screenW, screenH);
        }
    }

    /**
     * Persist a dropped widget location by snapping it to the nearest corner.
     *
     * @param x dropped widget x coordinate.
     * @param y dropped widget y coordinate.
     * @param w widget width.
     * @param h widget height.
     * @param screenW screen width.
     * @param screenH screen height.
     */
    public static void savePosition(int x, int y, int w, int h, int screenW, int screenH) {
        snapToNearestCorner(x, y, w, h, screenW, screenH);
    }

    /**
     * Detect the physical Q-key edge and advance the squash/spring animation using
     * real frame time.
     */
    private static void updateQState(class_310 client, ConfigManager.ConfigData config, float deltaTicks) {
        boolean down;
        try {
            down = class_3675.method_15987(client.method_22683().method_4490(), GLFW.GLFW_KEY_Q);
        } catch (Throwable t) {
            down = false;
        }
        // The sound plays on both press and release, because any change of the physical key state
        // counts as an edge.
        if (down != qWasDown) {
            qWasDown = down;
            if (config.avatarSound) playClick(client);
        }
        // Tick delta is turned into seconds at 20 ticks per second and capped at 0.1 s. This keeps
        // a long frame hitch from making the spring jump or diverge.
        float dt = class_3532.method_15363(deltaTicks / 20F, 0F, 0.100F);
        float target = down ? 0.62F : 1F;
        // The spring pulls squash toward the target with stiffness 320. It is damped by
        // exp(-22*dt) each step, so at dt 0.05 the velocity is multiplied by about 0.33.
        squashVelocity += (target - squash) * 320F * dt;
        squashVelocity *= (float) Math.exp(-22.0 * dt);
        squash += squashVelocity * dt;
        // The clamp bounds overshoot so the drawn scale stays between 0.45 and 1.25 vertically,
        // and 0.75 to 1.55 horizontally.
        squash = class_3532.method_15363(squash, 0.45F, 1.25F);
    }

    /** Play the click sound. Any exception is contained because the sound is only an enhancement. */
    private static void playClick(class_310 client) {
        try {
            client.method_1483().method_4873(
                    class_1109.method_47978(class_3417.field_15015, 1F));
        } catch (Throwable t) {
            LOGGER.debug("[mcAI] avatar click sound failed", t);
        }
    }

    /**
     * Start loading a configured image file into [textureSpec] on a worker thread.
     * The upload happens on the client/render thread.
     * A blank or unreadable source keeps the widget hidden.
     */
    private static void ensureTexture(class_310 client, ConfigManager.ConfigData config) {
        // The spec is trimmed the same way as the comparison key. Paths differing only by
        // surrounding whitespace do not trigger a reload.
        String spec = (config.avatarImage == null) ? "" : config.avatarImage.trim();
        if (textureSpec == null || !textureSpec.equals(spec)) {
            // Configured image source changed. Release the previous texture and reload.
            releaseTexture(client);
            textureSpec = spec;
            textureFailed = false;
            // Changing the source invalidates any earlier load, because pendingBytes is replaced
            // and the old future is never read. The single-thread LOADER runs reads in submission
            // order, so a stale read cannot be uploaded after a newer one.
            pendingBytes = CompletableFuture.supplyAsync(() -> readBytes(spec), LOADER);
        }
        // A failed source is not retried every frame. textureFailed is cleared only when the
        // configured spec changes, which starts a new load.
        if (textureFailed || pendingBytes == null || !pendingBytes.isDone()) return;

        CompletableFuture<byte[]> future = pendingBytes;
        // Clearing the future before using its result means each completed load is uploaded at
        // most once. Later frames return early, either at the null check or because textureReady
        // is already set.
        pendingBytes = null;   // one-shot upload trigger

        byte[] bytes;
        try {
            bytes = future.get();
        } catch (Throwable t) {
            bytes = null;
        }
        // A blank spec reads as null and lands here, so an empty image setting marks the texture
        // failed and keeps the widget hidden.
        if (bytes == null || bytes.length == 0) {
            textureFailed = true;
            textureReady = false;
            LOGGER.debug("[mcAI] avatar image unavailable ({}), widget stays hidden",
                    spec.isEmpty() ? "builtin" : spec);
            return;
        }

        // Decode and upload the PNG bytes on the client/render thread.
        class_1011 image = null;
        try {
            image = class_1011.method_49277(bytes);
            texWidth = Math.max(1, image.method_4307());
            texHeight = Math.max(1, image.method_4323());
            class_1043 texture = new class_1043(image);
            // Nulling the local keeps the catch block from closing an image the texture now holds.
            // Without it, a failure in method_4616 would close the image a second time.
            image = null;   // ownership moves to the texture, including on registerTexture failure
            client.method_1531().method_4616(TEXTURE_ID, texture);
            textureReady = true;
            textureFailed = false;
        } catch (Throwable t) {
            // Failed decoding/uploading bytes returned by a user image, such as a corrupt PNG or
            // invalid dimensions. Fall back to a hidden widget instead of letting throwables in the render loop crash it.
            textureReady = false;
            textureFailed = true;
            if (image != null) {
                try { image.close(); } catch (Throwable ignored) {}
            }
            LOGGER.debug("[mcAI] avatar texture upload failed", t);
        }
    }

    /** Read image bytes from the optional filesystem path. Blank or unreadable sources return null. */
    private static byte[] readBytes(String spec) {
        if (spec == null || spec.isBlank()) return null;
        try {
            Path path = Path.of(spec);
            if (Files.isRegularFile(path)) {
                return Files.readAllBytes(path);
            }
            LOGGER.debug("[mcAI] configured avatar image not found: {}", spec);
        } catch (Throwable t) {
            LOGGER.debug("[mcAI] configured avatar image path is unusable: {}", spec, t);
        }
        return null;
    }

    /** Release the current Minecraft texture and reset the ready state and pending load. */
    private static void releaseTexture(class_310 client) {
        // Clearing pendingBytes drops interest in any in-flight read. Its result is discarded when
        // ensureTexture starts a new one.
        textureReady = false;
        pendingBytes = null;
        if (client == null) return;
        try {
            // Remove the avatar texture from the texture manager.
            client.method_1531().method_4615(TEXTURE_ID);
        } catch (Throwable t) {
            LOGGER.debug("[mcAI] failed to release avatar texture", t);
        }
    }
}
