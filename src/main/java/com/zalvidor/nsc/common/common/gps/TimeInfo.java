/*
 * Reads date and time fields and formats timestamps, either for the instant held in its calendar
 * or for a given millisecond time. The no-argument constructor snapshots the current time, so
 * later calls report that moment and not the time of each call. Field getters and formatting reset
 * the calendar's time zone before reading. Formatting reuses one SimpleDateFormat whose zone and
 * pattern are set on each call.
 */
package com.zalvidor.nsc.common.common.gps;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeInfo
{
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DATE_FORMAT_WITH_UTC_SUFFIX = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String UTC = "UTC";

    private Calendar calendar;
    /**
     * Its pattern is replaced on every format call, so its initial pattern is only a starting
     * value.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat(DATE_FORMAT);

    public TimeInfo() {
       calendar = GregorianCalendar.getInstance();
    }

    public TimeInfo(GregorianCalendar calendar) {
        this.calendar = calendar;
    }
    
    public int getYear() {
        return getUTCCalendarField(Calendar.YEAR);
    }

    public int getMonth() {
        // Calendar months start at 0, so January reads as 1.
        return getUTCCalendarField(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return getUTCCalendarField(Calendar.DAY_OF_MONTH);
    }

    public int getHour() {
        // HOUR runs 0 to 11, and adding 12 in the afternoon gives 0 to 23; 3 PM reads 3 and
        // becomes 15.
        int hour = getUTCCalendarField(Calendar.HOUR);
        if (getUTCCalendarField(Calendar.AM_PM) == Calendar.PM) {
            hour += 12;
        }
        return hour;
    }

    public int getMinute() {
        return getUTCCalendarField(Calendar.MINUTE);
    }

    public int getSecond() {
        return getUTCCalendarField(Calendar.SECOND);
    }

    public String getFormattedLocalTime() {

        return getFormattedTime(TimeZone.getDefault());

    }

    public String getFormattedUTCTime() {

        return getFormattedTime(TimeZone.getTimeZone(UTC));
    }

    public String getFormattedUTCTime(Long gpsTime) {

        return gpsTime != null ? getFormattedTime(TimeZone.getTimeZone(UTC), gpsTime) : getFormattedTime(TimeZone.getTimeZone(UTC));
    }

    private String getFormattedTime(TimeZone timeZone, Long gpsTiem){

        timeFormat.setTimeZone(timeZone);
        // Only the zone whose ID is exactly UTC gets the literal Z suffix; any other zone,
        // including the default one, gets the plain pattern.
        if(timeZone != null && UTC.equals(timeZone.getID())){
            timeFormat.applyPattern(DATE_FORMAT_WITH_UTC_SUFFIX);
        }
        else{
            timeFormat.applyPattern(DATE_FORMAT);
        }

       return timeFormat.format(new Date(gpsTiem));
    }

    private String getFormattedTime(TimeZone timeZone){

        calendar.setTimeZone(timeZone);
        // Changing the zone does not move the instant, so the millis passed on are the same for
        // local and UTC output.
        return getFormattedTime(timeZone,calendar.getTimeInMillis());
    }

    private int getUTCCalendarField(int field) {
        // Every field getter reads in UTC and leaves the calendar set to UTC.
        this.calendar.setTimeZone(TimeZone.getTimeZone(UTC));
        return this.calendar.get(field);
    }


}
