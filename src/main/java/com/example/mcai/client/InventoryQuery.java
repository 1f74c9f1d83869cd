package com.example.mcai.client;

import com.example.mcai.util.ClientChat;
import com.example.mcai.util.Lang;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_310;

/**
 * "Inventory-aware chat": snapshots every slot of the player's inventory and
 * asks the AI a question about it.
 */
public final class InventoryQuery {

    private InventoryQuery() {}

    public static void trigger(String extraQuestion) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;

        class_1661 inv = client.field_1724.method_31548();
        StringBuilder items = new StringBuilder();
        int kinds = 0;

        // Every slot is scanned, including armor and offhand, and each non-empty stack is listed
        // separately, so duplicates appear once per slot.
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_7960()) continue;
            kinds++;
            items.append("- ").append(s.method_7964().getString())
                    .append(" x").append(s.method_7947()).append('\n');
        }

        // With no items there is nothing to ask about, so the player gets a local message instead.
        if (kinds == 0) {
            ClientChat.sendLiteral(Lang.tr("mcai.inv.empty"));
            return;
        }

        // A null or blank question falls back to the default; otherwise the question is trimmed.
        String q = (extraQuestion != null && !extraQuestion.isBlank())
                ? extraQuestion.trim() : Lang.tr("mcai.inv.default_question");
        // The user-facing history shows the actual question, not the items dump.
        ChatHandler.ask(Lang.tr("mcai.inv.question", items.toString(), q),
                Lang.tr("mcai.inv.history_note", q), null);
    }
}
