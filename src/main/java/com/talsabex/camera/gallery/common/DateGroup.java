/*
 * Wraps a Calendar in the default time zone so that gallery items can be grouped. isSameDay and
 * isSameMonth compare calendar fields, isWithinDays counts whole days back from a reference
 * moment, and the labels format the moment for headings. setTime lets one instance move to each
 * item in turn.
 */
package com.talsabex.camera.gallery.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A moment compared by calendar day and month, for grouping gallery items by date.
 */
public class DateGroup {
    private final Calendar calendar = Calendar.getInstance();

    public DateGroup(long millis) {
        calendar.setTimeInMillis(millis);
    }

    public void setTime(long millis) {
        calendar.setTimeInMillis(millis);
    }

    public long getTime() {
        return calendar.getTimeInMillis();
    }

    public boolean isSameDay(DateGroup other) {
        // The year and month check comes first, so the 5th of two different months never match.
        return isSameMonth(other) && calendar.get(Calendar.DAY_OF_MONTH) == other.calendar.get(Calendar.DAY_OF_MONTH);
    }

    public boolean isSameMonth(DateGroup other) {
        return calendar.get(Calendar.YEAR) == other.calendar.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == other.calendar.get(Calendar.MONTH);
    }

    /**
     * True when this day lies less than days calendar days before now's day (or on it).
     */
    public boolean isWithinDays(DateGroup now, int days) {
        // Midnight to midnight is 24 hours except on clock-change days. Adding 12 hours before the
        // whole-day division rounds both 23 and 25 hours to one day, where plain division would
        // give 0 for 23 hours. With days = 7, a dayDiff from 0 to 6 passes.
        long dayDiff = (startOfDay(now.calendar) - startOfDay(calendar) + 12 * 3600000L) / 86400000L;
        return dayDiff >= 0 && dayDiff < days;
    }

    private static long startOfDay(Calendar source) {
        // The Calendar is cloned so that the caller's Calendar keeps its time.
        Calendar day = (Calendar) source.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /**
     * The day's name, e.g. "Monday": one label per day within a week.
     */
    public String getWeekLabel() {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * The month, e.g. "March 2024": one label per month.
     */
    public String getDateLabel() {
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime());
    }
}
