// Stand-in for Minecraft's ScreenshotRecorder (class_318), not the game's class: a screenshot is
// the blank framebuffer at the window's size.
package net.minecraft;

import java.awt.image.BufferedImage;

public final class class_318 {
    private class_318() {}

    public static class_1011 method_1663(class_276 framebuffer) {
        return new class_1011(new BufferedImage(framebuffer.width, framebuffer.height, BufferedImage.TYPE_INT_ARGB));
    }
}
