// Stand-in for Minecraft's PositionedSoundInstance (class_1109), not the game's class.
package net.minecraft;

public class class_1109 {
    final class_3414 sound;

    private class_1109(class_3414 sound) {
        this.sound = sound;
    }

    /**
     * Pitch ignored here.
     */
    public static class_1109 method_47978(class_6880<class_3414> sound, float pitch) {
        return new class_1109(sound.value);
    }
}
