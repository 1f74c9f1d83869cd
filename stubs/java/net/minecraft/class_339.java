// Stand-in for Minecraft's ClickableWidget (class_339), not the game's class: a box with a label
// that takes left clicks inside it while it is visible.
package net.minecraft;

public abstract class class_339 implements class_364 {
    public boolean field_22764 = true;
    private int x;
    private int y;
    private int width;
    private final int height;
    private class_2561 message;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_46421(int x) {
        this.x = x;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public void method_25358(int width) {
        this.width = width;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (field_22764) {
            context.widget(kind(), shown(), x, y, width, height);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        boolean inside = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        if (!field_22764 || button != 0 || !inside) {
            return false;
        }
        // No sound is played here, unlike Minecraft's ClickableWidget, which plays the button
        // click sound before onClick and also refuses clicks while the widget is not active.
        onClick();
        return true;
    }

    protected void onClick() {
    }

    protected abstract String kind();

    protected String shown() {
        return message.getString();
    }
}
