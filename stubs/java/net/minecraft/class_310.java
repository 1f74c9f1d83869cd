// Stand-in for Minecraft's MinecraftClient (class_310), not the game's class: the client that the
// stand-in game in stubs/ drives. Tasks from other threads, and those sent with method_18858, wait in
// a queue for the game loop.
package net.minecraft;

import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import standin.Host;

public class class_310 implements Executor {
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public class_239 field_1765;
    public final class_312 field_1729 = new class_312();
    public final class_327 field_1772 = new class_327();
    public final class_315 field_1690;
    public final class_329 field_1705 = new class_329();
    private final class_1041 window;
    private final int guiScale;
    private final class_340 debugHud = new class_340();
    private final class_1144 soundManager = new class_1144();
    private final class_1060 textureManager = new class_1060();
    private final class_276 framebuffer;
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310(Path gameDir, int width, int height, int guiScale) {
        this.window = new class_1041(width, height);
        this.guiScale = guiScale;
        this.framebuffer = new class_276(width, height);
        this.field_1690 = new class_315(gameDir.resolve("options.txt"));
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_340 method_53526() {
        return debugHud;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_276 method_1522() {
        return framebuffer;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        // With no world the game opens the title screen instead.
        if (screen == null) {
            Host.print("[screen] closed");
            return;
        }
        Host.print("[screen] opened " + screen.getClass().getSimpleName());
        screen.method_25423(this, scaledWidth(), scaledHeight());
    }

    /** On the client thread a task runs at once, as in the game; from elsewhere it is queued. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** Queues the task for the game loop, from any thread. */
    public void method_18858(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks (stand-in only: the game loop's part). */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public int scaledWidth() {
        // Rounds down; the game rounds up: 855 at scale 2 gives 427, not 428.
        return window.method_4480() / guiScale;
    }

    public int scaledHeight() {
        return window.method_4507() / guiScale;
    }
}
