// The stand-in game in stubs/, not Minecraft: it plays the host (Minecraft 1.21.1 with Fabric and
// Mod Menu) for the mod. It reads the mod's fabric.mod.json and language file from the class path,
// creates the client (854x480 pixels, GUI scale 2), calls each client entrypoint, prints
// "[host] ready", then carries out one typed command a line (see shared/HOST.md and the README).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Drives the mod from typed lines: the constructor loads the mod's metadata and language, builds
 * the client, runs each client entrypoint and only then loads options, and main feeds each stdin
 * line to command until input ends or a line reads quit. command splits a line into words and the
 * trimmed rest, and run picks the action by the first word; a RuntimeException or interrupt prints
 * an error line and the loop goes on. Screen actions use the screen open when the command began,
 * and look mob counts mobs from 1 since the last join.
 */
public final class Game {
    private static final int GUI_SCALE = 2;
    private static final Set<String> HOSTILE = Set.of("minecraft:zombie", "minecraft:skeleton",
            "minecraft:creeper", "minecraft:spider");

    private final class_310 client;
    private final String modMenuEntrypoint;
    private final List<class_1309> mobs = new ArrayList<>();
    private double mouseX;
    private double mouseY;
    private boolean cursorLocked = true;

    public Game(Path gameDir, PrintStream out) throws Exception {
        Host.output(out);
        JsonObject mod;
        try (InputStream in = Game.class.getResourceAsStream("/fabric.mod.json")) {
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        class_2477.load(mod.get("id").getAsString());
        FabricLoader.getInstance().setGameDir(gameDir);
        client = new class_310(gameDir, 854, 480, GUI_SCALE);
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (var entry : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(entry.getAsString())).onInitializeClient();
        }
        // As in the game, options.txt is read after the entrypoints have registered their bindings.
        client.field_1690.load();
        JsonArray modMenu = entrypoints.getAsJsonArray("modmenu");
        modMenuEntrypoint = modMenu == null ? null : modMenu.get(0).getAsString();
        Host.print("[host] ready");
    }

    public static void main(String[] args) throws Exception {
        Game game = new Game(Path.of("").toAbsolutePath(), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            game.command(line);
        }
        System.exit(0);
    }

    /** Carries out one command; one it can't read gives an error line. */
    public void command(String line) {
        String[] words = line.trim().split("\\s+");
        String rest = line.trim().substring(words[0].length()).trim();
        try {
            run(words, rest);
        } catch (RuntimeException | InterruptedException e) {
            Host.print("[host] error in \"" + line.trim() + "\": " + e);
        }
    }

    private void run(String[] w, String rest) throws InterruptedException {
        class_437 screen = client.field_1755;
        switch (w[0]) {
            case "", "#" -> { }
            case "join" -> join();
            case "health" -> client.field_1724.setHealth(Float.parseFloat(w[1]),
                    w.length > 2 ? Float.parseFloat(w[2]) : 0F);
            case "mob" -> mob(w[1], Double.parseDouble(w[2]), w.length > 3 ? Float.parseFloat(w[3]) : 20F);
            case "item" -> client.field_1724.method_31548().add(new class_1799(shownName(w[1]), Integer.parseInt(w[2])));
            case "look" -> look(w);
            case "press" -> press(class_3675.code(w[1]));
            case "keydown", "keyup" -> class_3675.hold(class_3675.code(w[1]), w[0].equals("keydown"));
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
                    // Only END_CLIENT_TICK fires here, after queued tasks run; on the real client
                    // Fabric also fires START_CLIENT_TICK at the start of each tick, so a START
                    // handler never runs under this host.
                    client.runTasks();
                    ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
                }
            }
            case "wait" -> {
                Thread.sleep(Long.parseLong(w[1]));
                client.runTasks();
            }
            case "hud" -> HudRenderCallback.EVENT.invoker().onHudRender(
                    new class_332(client.scaledWidth(), client.scaledHeight(), true), () -> 1F);
            case "mouse" -> movePointer(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
            case "cursor" -> {
                cursorLocked = w[1].equals("locked");
                movePointer(mouseX, mouseY);
            }
            case "debug" -> client.method_53526().show(w[1].equals("on"));
            case "chat" -> {
                // Only ALLOW_CHAT is called here, and a line starting with a slash is still chat;
                // in Fabric the MODIFY_CHAT, CHAT and CHAT_CANCELED events also fire, and the game
                // routes slash lines to the command events instead.
                if (ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(rest)) {
                    Host.print("[sent] " + rest);
                }
                // The chat screen closes itself after it sends (setScreen(null)), which closes any
                // screen opened during the send. The chat screen itself isn't printed.
                if (client.field_1755 != null) {
                    client.method_1507(null);
                }
            }
            case "modmenu" -> client.method_1507(((ModMenuApi) create(modMenuEntrypoint))
                    .getModConfigScreenFactory().create(new ModsScreen()));
            case "pause" -> client.method_1507(new class_433(true));
            case "screen" -> render(screen, true);
            case "click" -> {
                double x = Double.parseDouble(w[1]);
                double y = Double.parseDouble(w[2]);
                pointAt(screen, x, y);
                screen.method_25402(x, y, 0);
                screen.method_25406(x, y, 0);
            }
            case "drag" -> {
                double x1 = Double.parseDouble(w[1]);
                double y1 = Double.parseDouble(w[2]);
                double x2 = Double.parseDouble(w[3]);
                double y2 = Double.parseDouble(w[4]);
                pointAt(screen, x1, y1);
                screen.method_25402(x1, y1, 0);
                pointAt(screen, x2, y2);
                screen.method_25403(x2, y2, 0, x2 - x1, y2 - y1);
                render(screen, false);
                screen.method_25406(x2, y2, 0);
            }
            case "scroll" -> {
                double x = Double.parseDouble(w[1]);
                double y = Double.parseDouble(w[2]);
                pointAt(screen, x, y);
                screen.method_25401(x, y, 0, Double.parseDouble(w[3]));
            }
            case "type" -> {
                render(screen, false);
                rest.chars().forEach(c -> screen.method_25400((char) c, 0));
            }
            case "key" -> {
                render(screen, false);
                screen.method_25404(Integer.parseInt(w[1]), 0, 0);
            }
            default -> Host.print("[host] can't read: " + String.join(" ", w));
        }
    }

    private void join() {
        class_746 player = new class_746(0, 64, 0);
        client.field_1724 = player;
        client.field_1687 = new class_638();
        client.field_1765 = new class_3965(true, new class_2338(0, 64, 0));
        mobs.clear();
        Host.print("[host] joined a world");
    }

    private void mob(String id, double distance, float health) {
        class_1299 type = new class_1299(identifier(id));
        class_1309 mob = HOSTILE.contains(type.id().toString())
                ? new class_1588(type, shownName(id), distance, 64, 0, health)
                : new class_1309(type, shownName(id), distance, 64, 0, health);
        client.field_1687.spawn(mob);
        mobs.add(mob);
    }

    private void look(String[] w) {
        switch (w[1]) {
            case "block" -> {
                class_2338 pos = new class_2338(Integer.parseInt(w[3]), Integer.parseInt(w[4]), Integer.parseInt(w[5]));
                client.field_1687.setBlock(pos, new class_2248(identifier(w[2]), shownName(w[2])));
                client.field_1765 = new class_3965(false, pos);
            }
            case "mob" -> client.field_1765 = new class_3966(mobs.get(Integer.parseInt(w[2]) - 1));
            default -> client.field_1765 = new class_3965(true, new class_2338(0, 64, 0));
        }
    }

    /** With a screen open a key goes to the screen; otherwise to the key bindings. */
    private void press(int code) {
        if (client.field_1755 != null) {
            render(client.field_1755, false);
            client.field_1755.method_25404(code, 0, 0);
        } else {
            class_304.method_1420(class_3675.class_307.field_1668.method_1447(code));
        }
    }

    /** The pointer in GUI coordinates; the mouse keeps window pixels. */
    private void movePointer(double x, double y) {
        mouseX = x;
        mouseY = y;
        client.field_1729.set(x * GUI_SCALE, y * GUI_SCALE, cursorLocked);
    }

    /** The game draws a frame before input reaches a screen; this one prints nothing. */
    private void pointAt(class_437 screen, double x, double y) {
        movePointer(x, y);
        render(screen, false);
    }

    private void render(class_437 screen, boolean printing) {
        screen.method_25394(new class_332(client.scaledWidth(), client.scaledHeight(), printing),
                (int) mouseX, (int) mouseY, 1F);
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("entrypoint " + className, e);
        }
    }

    private static class_2960 identifier(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? class_2960.method_60655("minecraft", id)
                : class_2960.method_60655(id.substring(0, colon), id.substring(colon + 1));
    }

    /** minecraft:oak_log is shown as "Oak Log". */
    private static String shownName(String id) {
        String path = identifier(id).toString().replaceFirst("^[^:]*:", "");
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) {
            if (!word.isEmpty()) {
                name.append(name.length() == 0 ? "" : " ")
                        .append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
            }
        }
        return name.toString();
    }

    /** The plain "Mods" screen that Mod Menu opens a mod's settings from. */
    static final class ModsScreen extends class_437 {
        ModsScreen() {
            super(class_2561.method_43470("Mods"));
        }
    }
}
