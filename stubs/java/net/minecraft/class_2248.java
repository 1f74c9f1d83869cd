// Stand-in for Minecraft's Block (class_2248), not the game's class: an id and a shown name.
package net.minecraft;

public class class_2248 {
    final class_2960 id;
    private final String name;

    public class_2248(class_2960 id, String name) {
        this.id = id;
        this.name = name;
    }

    public class_5250 method_9518() {
        return class_2561.method_43470(name);
    }
}
