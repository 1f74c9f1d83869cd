// Stand-in for Minecraft's Registries (class_7923), not the game's class.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_2248> field_41175 = new class_2378<>(block -> block.id);
    public static final class_2378<class_1299> field_41177 = new class_2378<>(class_1299::id);

    private class_7923() {}
}
