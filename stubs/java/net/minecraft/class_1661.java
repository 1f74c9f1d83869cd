// Stand-in for Minecraft's PlayerInventory (class_1661), not the game's class: 36 main slots, 4
// armour slots and the offhand.
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    private final class_1799[] slots = new class_1799[41];

    class_1661() {
        Arrays.fill(slots, class_1799.EMPTY);
    }

    public int method_5439() {
        return slots.length;
    }

    public class_1799 method_5438(int slot) {
        return slots[slot];
    }

    /** Stand-in only: puts a stack into the first empty slot. */
    public void add(class_1799 stack) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].method_7960()) {
                slots[i] = stack;
                return;
            }
        }
    }
}
