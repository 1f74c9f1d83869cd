package com.example.mcai.util;

import java.util.List;

/**
 * The sizes a screenshot may be sent at: the height in pixels, or the screenshot's own size.
 */
public final class VisionResolution {

    /**
     * shrink reads the height from the text before the "p". New options must be "<digits>p" or
     * "original".
     */
    public static final List<String> OPTIONS = List.of("360p", "480p", "720p", "original");

    private VisionResolution() {}

    /** The option equal to the value, ignoring case and surrounding blanks; anything else is "original". */
    public static String normalize(String value) {
        String wanted = value == null ? "" : value.trim();
        for (String option : OPTIONS) {
            if (option.equalsIgnoreCase(wanted)) {
                return option;
            }
        }
        // For example, "1080p" or a null value becomes "original".
        return "original";
    }
}
