package com.example.mcai.util;

import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Chat lines that only the player sees.
 */
public final class ClientChat {

    private ClientChat() {}

    /** Replies arrive on other threads, so the line is added on the client thread. */
    public static void sendLiteral(String message) {
        class_310 client = class_310.method_1551();
        // Shown as literal text, so the message is not looked up as a translation key.
        client.execute(() -> client.field_1705.method_1743().method_1812(class_2561.method_43470(message)));
    }
}
