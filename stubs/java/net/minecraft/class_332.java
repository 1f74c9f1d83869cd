// Stand-in for Minecraft's DrawContext (class_332), not the game's class. Nothing is drawn: each
// call is printed as a "[draw]" line, at the position the matrix stack gives it. A quiet context
// prints nothing (the stand-in game renders quietly before it hands input to a screen).
package net.minecraft;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import standin.Host;

public class class_332 {
    private final int width;
    private final int height;
    private final boolean printing;
    private final class_4587 matrices = new class_4587();

    public class_332(int width, int height, boolean printing) {
        this.width = width;
        this.height = height;
        this.printing = printing;
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }

    public class_4587 method_51448() {
        return matrices;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        int[] from = matrices.place(x1, y1);
        int[] to = matrices.place(x2, y2);
        print(String.format("fill %d,%d,%d,%d #%08X", from[0], from[1], to[0], to[1], color));
    }

    public void method_49601(int x, int y, int width, int height, int color) {
        print("border " + at(x, y, width, height));
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int textureWidth, int textureHeight) {
        print("texture " + texture + " " + at(x, y, width, height));
    }

    public int method_25303(class_327 renderer, String text, int x, int y, int color) {
        int[] p = matrices.place(x, y);
        print("text \"" + text + "\" " + p[0] + "," + p[1]);
        return x + renderer.method_1727(text);
    }

    public int method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        return method_25303(renderer, text.getString(), x, y, color);
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_27535(renderer, text, centerX - renderer.method_27525(text) / 2, y, color);
    }

    /**
     * The scissor calls do nothing in this stub, so no later drawing is cut off, unlike
     * Minecraft's DrawContext, which clips what is drawn to the rectangle until the scissor is
     * disabled.
     */
    public void method_44379(int x1, int y1, int x2, int y2) {
    }

    public void method_44380() {
    }

    /**
     * Only the tooltip's lines are printed here, and x, y and the data are ignored, while
     * Minecraft draws the tooltip box next to the given position.
     */
    public void method_51437(class_327 renderer, List<class_2561> lines, Optional<?> data, int x, int y) {
        print("tooltip " + lines.stream().map(line -> "\"" + line.getString() + "\"")
                .collect(Collectors.joining(" | ")));
    }

    /** A widget draws itself through this (stand-in only). */
    void widget(String kind, String label, int x, int y, int width, int height) {
        print("widget " + kind + " \"" + label + "\" " + at(x, y, width, height));
    }

    private String at(int x, int y, int width, int height) {
        int[] p = matrices.place(x, y);
        int[] s = matrices.size(width, height);
        return p[0] + "," + p[1] + " " + s[0] + "\u00d7" + s[1];
    }

    private void print(String call) {
        if (printing) {
            Host.print("[draw] " + call);
        }
    }
}
