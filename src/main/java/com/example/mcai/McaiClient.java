/*
 * Starts the mod on the client: loads the settings, applies history_turns as the limit on kept
 * turns, then registers the chat hook, the hotkeys and the other client handlers.
 */
package com.example.mcai;

import com.example.mcai.client.AvatarWidget;
import com.example.mcai.client.ChatHandler;
import com.example.mcai.client.DangerWatch;
import com.example.mcai.client.RequestCancelKey;
import com.example.mcai.util.HistoryStore;
import com.example.mcai.vision.VisionHandler;

import net.fabricmc.api.ClientModInitializer;

/**
 * The mod's client entrypoint.
 */
public final class McaiClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        ConfigManager config = ConfigManager.getInstance();
        config.load();
        // Needs the load above, since get returns null before it.
        HistoryStore.setMaxTurns(config.get().historyTurns);
        ChatHandler.register();
        VisionHandler.register();
        AvatarWidget.register();
        DangerWatch.register();
        RequestCancelKey.register();
    }
}
