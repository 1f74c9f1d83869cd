// Stand-in for Minecraft's Registry (class_2378), not the game's class: gives an entry's id.
package net.minecraft;

import java.util.function.Function;

public class class_2378<T> {
    private final Function<T, class_2960> ids;

    class_2378(Function<T, class_2960> ids) {
        this.ids = ids;
    }

    public class_2960 method_10221(T entry) {
        return ids.apply(entry);
    }
}
