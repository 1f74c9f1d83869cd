/*
 * Builds a question about whatever the client's current crosshair hit points at and hands it to
 * ChatHandler.ask, or posts a local "nothing" chat line when there is no usable hit. trigger reads
 * the hit once, branches on its runtime type, and returns after the first branch that handles it.
 */
package com.example.mcai.client;

import com.example.mcai.util.ClientChat;
import com.example.mcai.util.Lang;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_7923;

/**
 * "What is this?" — identifies the block or entity the player is looking at and
 * asks the AI to explain it (name, id, coordinates).
 */
public final class CrosshairQuery {

    private CrosshairQuery() {}

    public static void trigger() {
        class_310 client = class_310.method_1551();
        // Without a player and a world there is nothing to look at, so the call does nothing and
        // sends no chat message.
        if (client.field_1724 == null || client.field_1687 == null) return;

        class_239 hit = client.field_1765;
        if (hit == null || hit.method_17783() == class_239.class_240.field_1333) {
            ClientChat.sendLiteral(Lang.tr("mcai.what.nothing"));
            return;
        }

        if (hit instanceof class_3965 bhr) {
            class_2338 pos = bhr.method_17777();
            class_2680 state = client.field_1687.method_8320(pos);
            class_2248 block = state.method_26204();
            String name = block.method_9518().getString();
            class_2960 id = class_7923.field_41175.method_10221(block);
            ChatHandler.ask(Lang.tr("mcai.what.block",
                    name, id.toString(), pos.method_10263(), pos.method_10264(), pos.method_10260()));
            return;
        }

        if (hit instanceof class_3966 ehr) {
            class_1297 entity = ehr.method_17782();
            String type = entity.method_5477().getString();
            class_2960 id = class_7923.field_41177.method_10221(entity.method_5864());
            // Living entities get the longer message with two extra values rounded by Math.round,
            // so 19.6 becomes 20 and 19.4 becomes 19.
            if (entity instanceof class_1309 living) {
                ChatHandler.ask(Lang.tr("mcai.what.entity_living",
                        type, id.toString(),
                        Math.round(living.method_6032()), Math.round(living.method_6063())));
            } else {
                ChatHandler.ask(Lang.tr("mcai.what.entity", type, id.toString()));
            }
            return;
        }

        // Reached only by a hit that is not a miss but is of neither handled type; it gets the
        // same local reply as a miss.
        ClientChat.sendLiteral(Lang.tr("mcai.what.nothing"));
    }
}
