// Stand-in for Minecraft's RegistryEntry (class_6880), not the game's class.
package net.minecraft;

public class class_6880<T> {
    final T value;

    class_6880(T value) {
        this.value = value;
    }
}
