/*
 * Formats message and thread timestamps to follow the device's date order and its 12 or 24 hour
 * setting. It finds the date order by formatting a fixed sample date with the system short format
 * and comparing where the day, month and year digits land. That order picks one of the fixed
 * patterns, which formatDate adjusts for the hour setting before formatting through
 * SimpleDateFormat instances cached per pattern. It also converts between UTC and local
 * milliseconds with Joda-Time and renders media durations as minutes and seconds.
 */
package com.zalvidor.messaging.msgcommon;

import android.content.Context;
import android.text.format.DateFormat;

import com.zalvidor.cs.internal.messaging.model.MsiMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.Duration;

public class DateUtil {

    private DateUtil() {

    }

    /**
     * Keyed by the pattern after the 12/24-hour rewrite, so each distinct pattern builds one
     * formatter that every later call reuses.
     */
    private static final Map<String, SimpleDateFormat> DATE_FORMATTERS = new HashMap<String, SimpleDateFormat>();

    private static final String MONTH_DAY_YEAR_DATE_FORMAT = "MMM dd yyyy";
    private static final String DAY_MONTH_YEAR_DATE_FORMAT = "dd MMM yyyy";
    private static final String YEAR_MONTH_DAY_DATE_FORMAT = "yyyy MMM dd";
    private static final String MONTH_DAY_DATE_FORMAT = "MMM dd";
    private static final String DAY_MONTH_DATE_FORMAT = "dd MMM";
    private static final String MONTH_DAY_TIME_DATE_FORMAT = "MMM dd, hh:mm a";
    private static final String DAY_MONTH_TIME_DATE_FORMAT = "dd MMM, hh:mm a";
    
    /**
     * Each digit occurs in only one field of the sample date, so its index shows where that field
     * sits in the formatted text.
     */
    private static final String UNIQUE_DIGIT_IN_DAY_OF_SAMPLE_DATE = "3";
    
    private static final String UNIQUE_DIGIT_IN_MONTH_OF_SAMPLE_DATE = "2";
    
    private static final String UNIQUE_DIGIT_IN_YEAR_OF_SAMPLE_DATE = "7";
    
    // 3 Feb 1970: day, month and year each contain a digit that appears nowhere else in the date
    private static final Long SAMPLE_DATE_03_02_1970 = 2869200000L;
    
    /**
     * Example: "03/02/1970" has 3 at index 1, before 2 at index 4, so the day comes first;
     * "2/3/70" gives false.
     */
    private static boolean isDayBeforeMonthInSystemFormatDate(Context context) {
        String sampleDate = DateFormat.getDateFormat(context).format(new Date(SAMPLE_DATE_03_02_1970));
        return sampleDate.indexOf(UNIQUE_DIGIT_IN_DAY_OF_SAMPLE_DATE) < sampleDate
                .indexOf(UNIQUE_DIGIT_IN_MONTH_OF_SAMPLE_DATE);
    }
    
    /**
     * Compares the year digit 7 with the month digit 2. For example, "1970-02-03" has 7 at index
     * 2, before 2 at index 6.
     */
    private static boolean isYearBeforeMonthInSystemFormatDate(Context context) {
        String sampleDate = DateFormat.getDateFormat(context).format(new Date(SAMPLE_DATE_03_02_1970));
        return sampleDate.indexOf(UNIQUE_DIGIT_IN_YEAR_OF_SAMPLE_DATE) < sampleDate.indexOf(UNIQUE_DIGIT_IN_MONTH_OF_SAMPLE_DATE);
    }
    
    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    /**
     * Uses the length of the given date's year, not the current one: 365 days give 31,536,000,000
     * ms and a leap year gives 31,622,400,000 ms.
     */
    public static long getMillisInYear(Date now) {

        Calendar calender = Calendar.getInstance();
        calender.setTime(now);
        int daysInYear = calender.getActualMaximum(Calendar.DAY_OF_YEAR);
        return 86400000L * daysInYear;
    }

    public static String getTimeDateFormat(Date date, Context context) {
        return DateFormat.getTimeFormat(context).format(date);
    }

    public static String getTimeDayMonthDateFormat(Date date, Context context) {
        return isDayBeforeMonthInSystemFormatDate(context)
                ? formatDate(date, context, DAY_MONTH_TIME_DATE_FORMAT)
                : formatDate(date, context, MONTH_DAY_TIME_DATE_FORMAT);
    }

    /**
     * In 24-hour mode hh becomes HH and the a marker is dropped, so "MMM dd, hh:mm a" becomes "MMM
     * dd, HH:mm " with a trailing space. In 12-hour mode H becomes h, which changes none of the
     * current patterns.
     */
    private static String formatDate(Date date, Context context, String dateFormat) {
        dateFormat = is24HourFormat(context) ? dateFormat.replace("h", "H").replace("a", "") : dateFormat.replace("H",
                "h");
        return getFormatter(dateFormat).format(date);
    }

    public static String getDayMonthDateFormat(Date date, Context context) {
        return isDayBeforeMonthInSystemFormatDate(context) 
                ? formatDate(date, context, DAY_MONTH_DATE_FORMAT)   
                : formatDate(date, context, MONTH_DAY_DATE_FORMAT);
    }

    /**
     * The year check runs first, so a year-first system format wins over a day-first one.
     */
    public static String getDayMonthYearDateFormat(Date date, Context context) {
        String dateFormat = MONTH_DAY_YEAR_DATE_FORMAT;
        if (isYearBeforeMonthInSystemFormatDate(context)) {
            dateFormat = YEAR_MONTH_DAY_DATE_FORMAT;
        } else if (isDayBeforeMonthInSystemFormatDate(context)) {
            dateFormat = DAY_MONTH_YEAR_DATE_FORMAT;
        }
        return formatDate(date, context, dateFormat);
    }

    private static SimpleDateFormat getFormatter(String dateFormat) {
        if (!DATE_FORMATTERS.containsKey(dateFormat)) {
            DATE_FORMATTERS.put(dateFormat, new SimpleDateFormat(dateFormat));
        }
        return DATE_FORMATTERS.get(dateFormat);
    }

    /**
     * Dates strictly later than 24 hours before now show only the time. Older dates choose between
     * two date patterns using a window one year long, measured by the length of the given date's
     * own year.
     */
    public static String getTimeForThread(Date now, Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        Date oneDayAgo = new Date(currentTimeMillis - 86400000);
        String dateFormat;
        if (now.after(oneDayAgo)) {
            dateFormat = getTimeDateFormat(now, context);
        } else {
            Date oneYearAgo = new Date(currentTimeMillis - getMillisInYear(now));
            if (now.after(oneYearAgo)) {
                dateFormat = getDayMonthYearDateFormat(now, context);
            } else {
                dateFormat = getDayMonthDateFormat(now, context);
            }
        }
        return dateFormat;
    }
    
    /**
     * Same cut-offs as getTimeForThread; only the branch for dates outside the year window
     * differs, and it adds the time of day.
     */
    public static String getTimeForMessage(Date now, Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        Date oneDayAgo = new Date(currentTimeMillis - 86400000);
        String dateFormat;
        if (now.after(oneDayAgo)) {
            dateFormat = getTimeDateFormat(now, context);
        } else {
            Date oneYearAgo = new Date(currentTimeMillis - getMillisInYear(now));
            if (now.after(oneYearAgo)) {
                dateFormat = getDayMonthYearDateFormat(now, context);
            } else {
                dateFormat = getTimeDayMonthDateFormat(now, context);
            }
        }
        return dateFormat;
    }

    /**
     * A zero sent date counts as unset, so the message's own date is used instead. The UTC value
     * is shifted by the default zone's offset before formatting.
     */
    public static String getTimeForMessage(MsiMessage message, Context context) {
        long utcTime = message.getDateSent();
        if (0L == utcTime) {
            utcTime = message.getDate();
        }
        long localTimeFromUTC = getLocalTimeFromUTC(utcTime);// converting UTC time into local time
        return getTimeForMessage(new Date(localTimeFromUTC), context);
    }

    /**
     * Reads dateTime as wall-clock time in timeZone and subtracts that zone's offset. With strict
     * set to false, a time inside a daylight-saving gap is adjusted rather than rejected.
     */
    public static long getUTCDate(long dateTime, TimeZone timeZone) {
        DateTimeZone dateTimeZone = DateTimeZone.forTimeZone(timeZone);
        return dateTimeZone.convertLocalToUTC(dateTime, false);
    }

    public static long getUTCDate() {
        DateTimeZone dateTimeZone = DateTimeZone.forTimeZone(TimeZone.getDefault());
        return dateTimeZone.convertLocalToUTC(System.currentTimeMillis(), false);
    }

    public static long getLocalTimeFromUTC(final long timeUTC) {
        DateTimeZone zone = DateTimeZone.getDefault();
        return zone.convertUTCToLocal(timeUTC);
    }

    /**
     * Minutes are not wrapped at 60: 125,000 ms gives "02:05" and 3,700,000 ms gives "61:40".
     */
    public static String getMediaDurationTimeFormat(long time) {
        Duration duration = new Duration(time);
        int seconds = (int) duration.getStandardSeconds() % 60;
        int minutes = (int) duration.getStandardMinutes();
        StringBuilder formatBuilder = new StringBuilder();
        if (minutes < 10) {
            formatBuilder.append('0');
        }
        formatBuilder.append(minutes).append(':');
        if (seconds < 10) {
            formatBuilder.append('0');
        }
        formatBuilder.append(seconds);
        return formatBuilder.toString();
    }
    
}
