package com.example.mcai.util;

import java.net.http.HttpClient;
import java.time.Duration;

/**
 * The one HTTP client that every request goes through.
 */
public final class ApiClient {

    /**
     * Shared, so every request uses one client. Only connecting is limited, to 10 seconds.
     */
    public static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    private ApiClient() {}
}
