package com.example.mcai.util;

import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The requests in flight, so that the player can cancel them.
 */
public final class RequestController {

    /**
     * Concurrent, because requests are added on the asking thread and removed on whichever thread
     * completes them.
     */
    private static final Set<CompletableFuture<?>> IN_FLIGHT = ConcurrentHashMap.newKeySet();

    private RequestController() {}

    /** Counts the request as in flight until it ends, however it ends. */
    public static void track(CompletableFuture<?> request) {
        IN_FLIGHT.add(request);
        // A cancelled future also completes, so cancel() removes entries too.
        request.whenComplete((result, error) -> IN_FLIGHT.remove(request));
    }

    public static boolean isBusy() {
        return !IN_FLIGHT.isEmpty();
    }

    /** Cancels every request in flight; true when there was one to cancel. */
    public static boolean cancel() {
        boolean cancelled = false;
        for (CompletableFuture<?> request : IN_FLIGHT) {
            // cancel returns false for a request that has already finished, so only live ones
            // count. The set may shrink during this loop.
            cancelled |= request.cancel(true);
        }
        return cancelled;
    }
}
