// Stand-in for Minecraft's RenderTickCounter (class_9779), not the game's class.
package net.minecraft;

public interface class_9779 {
    float method_60636();
}
