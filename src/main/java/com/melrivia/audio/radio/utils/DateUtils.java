package com.melrivia.audio.radio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utilities for date parsing and formatting.
 */
public class DateUtils {

    //
    // FORMATS
    //
    public static final String FORMAT_CLIENT_DISPLAY_DATE = "HH:mm"; // Display time format.
    public static final String FORMAT_CLIENT_DB_DATE = "yyyy-MM-dd'T'HH:mm:ss"; // Database internal date format.

    /**
     * Format date according to given date format.
     */
    public static String format(Date date, String targetFormatString) {
        // A new formatter per call, because SimpleDateFormat keeps mutable state and is not safe
        // to share between threads; it uses the default locale and time zone.
        SimpleDateFormat df = new SimpleDateFormat(targetFormatString);
        return df.format(date);
    }

    /**
     * Parses with one pattern and re-formats with another, e.g. from FORMAT_CLIENT_DB_DATE to
     * FORMAT_CLIENT_DISPLAY_DATE keeps only hour and minute. Unlike parseDateFromString, this
     * throws on bad input.
     */
    public static String convertDateFormat(String originalDateString, String originalFormatString, String targetFormatString) throws ParseException {
        SimpleDateFormat dfOriginal = new SimpleDateFormat(originalFormatString);
        Date date = dfOriginal.parse(originalDateString);
        SimpleDateFormat dfTarget = new SimpleDateFormat(targetFormatString);

        return dfTarget.format(date);
    }

    /**
     * Parse Date instance from the string. Returns null if the string cannot be parsed.
     */
    public static Date parseDateFromString(String date, String format) {
        Date date1;
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        try {
            date1 = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // Callers must null-check; failure is only logged.
            date1 = null;
        }
        return date1;
    }

}
