package com.example.mcai.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * The conversation's last question/answer turns, kept in memory and sent before each new question.
 */
public final class HistoryStore {

    /** One answered question. */
    public record Turn(String question, String answer) {}

    private static final Deque<Turn> TURNS = new ArrayDeque<>();
    /**
     * Matches the default history_turns until setMaxTurns is called.
     */
    private static int maxTurns = 4;

    private HistoryStore() {}

    /** Zero or less keeps no turns; lowering the limit drops the oldest. */
    public static synchronized void setMaxTurns(int turns) {
        maxTurns = Math.max(0, turns);
        trim();
    }

    public static synchronized List<Turn> turns() {
        // A copy, so callers can iterate without holding the lock.
        return List.copyOf(TURNS);
    }

    public static synchronized void record(String question, String answer) {
        // Added before trimming, so with a limit of 0 the new turn is dropped at once.
        TURNS.addLast(new Turn(question, answer));
        trim();
    }

    /**
     * Callers hold the lock.
     */
    private static void trim() {
        while (TURNS.size() > maxTurns) {
            TURNS.removeFirst();
        }
    }
}
