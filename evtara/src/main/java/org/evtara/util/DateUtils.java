/*
 * Formats and strictly parses dates with a new English-locale formatter on each call, since
 * SimpleDateFormat is not thread-safe.
 */
package org.evtara.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.evtara.exceptions.MtsException;

public class DateUtils {

    public static String getFormattedDate(Date date, String format) {
        // Month and day names come out in English whatever the default locale is.
        return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
    }

    /**
     * Parses the whole text strictly: 31-Feb-2015 or 05-Jan-2015x is refused.
     */
    public static Date parseDateFromString(String text, String format) throws MtsException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        simpleDateFormat.setLenient(false);
        ParsePosition parsePosition = new ParsePosition(0);
        Date date = simpleDateFormat.parse(text, parsePosition);
        // The ParsePosition form of parse returns null instead of throwing. The index check
        // refuses trailing text: with dd-MMM-yyyy, 05-Jan-2015x stops at index 11 of 12
        // characters.
        if (date == null || parsePosition.getIndex() != text.length()) {
            throw new MtsException("Unable to parse " + text + " as " + format, null);
        }
        return date;
    }
}
