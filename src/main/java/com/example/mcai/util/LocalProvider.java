package com.example.mcai.util;

import java.net.URI;
import java.util.Locale;

/**
 * A service on this machine (a local model server) needs no API key.
 */
public final class LocalProvider {

    /** Sent to a server on this machine when no key is set; such servers ignore it. */
    private static final String PLACEHOLDER_KEY = "local";

    private LocalProvider() {}

    /** True when the endpoint is not on this machine and no key is set. */
    public static boolean requiresApiKey(String apiUrl, String apiKey) {
        return !isThisMachine(apiUrl) && (apiKey == null || apiKey.isBlank());
    }

    /**
     * A set key is trimmed. The placeholder is used only for a blank or null key.
     */
    public static String effectiveApiKey(String apiUrl, String apiKey) {
        return apiKey == null || apiKey.isBlank() ? PLACEHOLDER_KEY : apiKey.trim();
    }

    /**
     * Only loopback names count as this machine. "localhost:11434" has no scheme, so it has no
     * host here and is treated as remote.
     */
    private static boolean isThisMachine(String apiUrl) {
        String host;
        try {
            host = URI.create(apiUrl == null ? "" : apiUrl.trim()).getHost();
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        // getHost keeps an IPv6 address in brackets, hence "[::1]". Any 127.x.x.x counts, for
        // example 127.0.0.1.
        return host.equals("localhost") || host.matches("127(\\.\\d{1,3}){3}") || host.equals("[::1]") || host.equals("::1");
    }
}
