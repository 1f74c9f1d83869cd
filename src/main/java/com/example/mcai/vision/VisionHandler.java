/*
 * Registers four hotkeys and checks them at the end of every client tick: two ask about a
 * screenshot with a translated prompt, and two hand off to InventoryQuery and CrosshairQuery. For
 * a screenshot, trigger takes PNG bytes on the client thread. A background task then scales them
 * to vision_resolution, wraps them in a base64 data URL and passes that to ChatHandler.ask. The
 * key fields are set by register, so the getters return null before it runs.
 */
package com.example.mcai.vision;

import com.example.mcai.ConfigManager;
import com.example.mcai.client.ChatHandler;
import com.example.mcai.client.CrosshairQuery;
import com.example.mcai.client.InventoryQuery;
import com.example.mcai.util.ClientChat;
import com.example.mcai.util.Lang;
import com.example.mcai.util.VisionResolution;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1011;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

/**
 * The mod's hotkeys: ask about a screenshot (V), analyse the build in it (G), ask about the
 * inventory (I) and ask what the crosshair is on (R).
 */
public final class VisionHandler {

    private static class_304 visionKey;
    private static class_304 buildKey;
    private static class_304 pickKey;
    private static class_304 whatKey;

    private VisionHandler() {}

    public static void register() {
        visionKey = bind("key.mcai.vision", GLFW.GLFW_KEY_V);
        buildKey = bind("key.mcai.build", GLFW.GLFW_KEY_G);
        pickKey = bind("key.mcai.pick", GLFW.GLFW_KEY_I);
        whatKey = bind("key.mcai.what", GLFW.GLFW_KEY_R);

        // Runs on the client thread, which trigger needs for reading the screen.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (visionKey.method_1436()) trigger(Lang.tr("mcai.vision.prompt"));
            while (buildKey.method_1436()) trigger(Lang.tr("mcai.build.prompt"));
            while (pickKey.method_1436()) InventoryQuery.trigger(null);
            while (whatKey.method_1436()) CrosshairQuery.trigger();
        });
    }

    private static class_304 bind(String translationKey, int code) {
        return KeyBindingHelper.registerKeyBinding(
                new class_304(translationKey, class_3675.class_307.field_1668, code, "category.mcai"));
    }

    public static class_304 visionKeyBinding() {
        return visionKey;
    }

    public static class_304 buildKeyBinding() {
        return buildKey;
    }

    public static class_304 pickKeyBinding() {
        return pickKey;
    }

    public static class_304 whatKeyBinding() {
        return whatKey;
    }

    /**
     * Asks the prompt about a screenshot. The framebuffer is read on the client thread; shrinking
     * and encoding happen off it.
     */
    public static void trigger(String prompt) {
        class_310 client = class_310.method_1551();
        // Returns without a message when either field is null.
        if (client.field_1724 == null || client.field_1687 == null) return;
        ConfigManager.ConfigData config = ConfigManager.getInstance().get();
        // Read here on the client thread; with no settings loaded, the screenshot goes at its own
        // size.
        String resolution = config == null ? "original" : config.visionResolution;
        byte[] png;
        // The screenshot object is closed once its PNG bytes are taken; only the byte array
        // reaches the background task.
        try (class_1011 screenshot = class_318.method_1663(client.method_1522())) {
            png = screenshot.method_24036();
        } catch (IOException e) {
            ClientChat.sendLiteral(Lang.tr("mcai.vision.failed", e.toString()));
            return;
        }
        // Runs on the common fork-join pool; ask itself sends the request asynchronously and posts
        // chat lines back through the client.
        CompletableFuture.runAsync(() -> {
            try {
                String dataUrl = "data:image/png;base64," + Base64.getEncoder().encodeToString(shrink(png, resolution));
                // The prompt is both the question and the history note, so the history keeps only
                // that text.
                ChatHandler.ask(prompt, prompt, dataUrl);
            } catch (IOException | RuntimeException e) {
                ClientChat.sendLiteral(Lang.tr("mcai.vision.failed", e.toString()));
            }
        });
    }

    /** Scales the PNG down to the option's height, keeping its aspect; it is never enlarged. */
    private static byte[] shrink(byte[] png, String resolution) throws IOException {
        String option = VisionResolution.normalize(resolution);
        if (option.equals("original")) {
            return png;
        }
        // Drops the trailing p: "720p" gives 720.
        int height = Integer.parseInt(option.substring(0, option.length() - 1));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        // An image no taller than the target is sent as its original bytes, with no re-encode.
        if (image.getHeight() <= height) {
            return png;
        }
        // Keeps the aspect: 1920x1080 at 480p gives 1920 * 480 / 1080 = 853.3, rounded to 853. The
        // floor of 1 keeps a very narrow image from reaching zero width.
        int width = Math.max(1, Math.round(image.getWidth() * height / (float) image.getHeight()));
        // An RGB image with no alpha channel, so any transparency in the source is dropped.
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = scaled.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(image, 0, 0, width, height, null);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scaled, "png", out);
        return out.toByteArray();
    }
}
