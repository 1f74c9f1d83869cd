// Stand-in for Minecraft's TextFieldWidget (class_342), not the game's class: keeps its text, its
// limit and its placeholder, takes typed characters and Backspace while focused, and tells its
// listener of each change. It is drawn as what its render text provider returns.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Consumer;

public class class_342 extends class_339 {
    private static final int BACKSPACE = 259;
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> listener;
    private BiFunction<String, Integer, class_5481> provider =
            (shown, first) -> class_5481.method_30747(shown, class_2583.field_24360);

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            changed(text.substring(0, maxLength));
        }
    }

    public void method_1852(String text) {
        changed(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    public String method_1882() {
        return text;
    }

    /**
     * The placeholder is dropped in this stub, so an empty field shows nothing, while Minecraft's
     * text field can draw the placeholder when its text is empty.
     */
    public void method_47404(class_2561 placeholder) {
    }

    public void method_1863(Consumer<String> listener) {
        this.listener = listener;
    }

    public void method_1854(BiFunction<String, Integer, class_5481> provider) {
        this.provider = provider;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!field_22764 || !method_25370()) {
            return false;
        }
        // A typed character always goes to the end of the text here, as there is no cursor, while
        // Minecraft inserts it at the cursor.
        if (text.length() < maxLength) {
            changed(text + chr);
        }
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22764 || !method_25370() || keyCode != BACKSPACE) {
            return false;
        }
        if (!text.isEmpty()) {
            changed(text.substring(0, text.length() - 1));
        }
        return true;
    }

    private void changed(String next) {
        text = next;
        if (listener != null) {
            listener.accept(next);
        }
    }

    @Override
    protected String kind() {
        return "field";
    }

    @Override
    protected String shown() {
        return provider.apply(text, 0).string();
    }
}
