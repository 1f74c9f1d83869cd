// Stand-in for Minecraft's OrderedText (class_5481), not the game's class. string() is the
// stand-in's own way to read the text back for the recorded draw calls.
package net.minecraft;

public interface class_5481 {
    String string();

    static class_5481 method_30747(String text, class_2583 style) {
        return () -> text;
    }
}
