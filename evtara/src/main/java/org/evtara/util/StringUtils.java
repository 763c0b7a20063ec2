package org.evtara.util;

import java.util.UUID;

public class StringUtils {

    /**
     * A new unique id of 32 hex digits.
     */
    public static String getHashId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static String trimLeadingTrailingSpaces(String text) {
        return text == null ? null : text.trim();
    }

    /**
     * Trims the text and strips the quote from both of its ends: "\"r1\"" gives r1.
     */
    public static String stripNTrim(String text, String quote) {
        String stripped = text.trim();
        if (stripped.startsWith(quote)) {
            stripped = stripped.substring(quote.length());
        }
        if (stripped.endsWith(quote)) {
            stripped = stripped.substring(0, stripped.length() - quote.length());
        }
        return stripped.trim();
    }
}
