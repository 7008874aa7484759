/*
 * Turns loosely formatted date strings into Dates and Dates into fixed text layouts. It also reads
 * Calendar fields, does calendar arithmetic, compares days, breaks down durations and converts UTC
 * text to another zone. Parsing runs through convertToDate, which walks the lazily built, shared
 * pattern list from dateFormats under the class lock and keeps the first match with a plausible
 * year. Each string-taking formatter parses with convertToDate and then formats, handing back the
 * input when parsing yields nothing. The field getters and add helpers get a fresh Calendar from
 * getCalendarInstance on each call, so no Calendar state is shared between calls.
 */
package com.fenrotix.mitigation.util;

import android.widget.DatePicker;
import android.widget.TimePicker;

import com.fenrotix.mitigation.util.string.StringUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Static date helpers. Dates are read and written in the device's default time zone and locale,
 * because every Calendar and SimpleDateFormat here is created with the defaults, except the UTC
 * parser in convertUTCToLocalTime.
 */
public class DateUtil {
    /**
     * Null until the first dateFormats call, then the one list reused by every parse; it is only
     * written inside that synchronized method, so it is built once.
     */
    private static List<SimpleDateFormat> _dateFormats = null;

    // This method contains multiple type of date formats.
    public static synchronized List<SimpleDateFormat> dateFormats() {
        // The null check and the build happen under the class lock, so concurrent first callers
        // cannot create two lists; convertToDate holds the same lock and re-enters it here.
        if (_dateFormats == null) {
            _dateFormats = new ArrayList<SimpleDateFormat>();
            // SimpleDateFormat is lenient by default, and parse(String) ignores trailing text, so
            // a 24-hour pattern would drop the " PM" of "2020-03-04 02:15:00 PM". The 12-hour
            // patterns with the marker come first and give 14:15; text without a marker fails
            // them and falls through.
            _dateFormats.add(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a"));
            _dateFormats.add(new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a"));
            _dateFormats.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
            _dateFormats.add(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"));
            _dateFormats.add(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss"));
            _dateFormats.add(new SimpleDateFormat("yyyy/MM/dd hh:mm:ss"));
            _dateFormats.add(new SimpleDateFormat("MM-dd-yyyy hh:mm:ss a"));
            _dateFormats.add(new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a"));
            _dateFormats.add(new SimpleDateFormat("MM-dd-yyyy hh:mm a"));
            _dateFormats.add(new SimpleDateFormat("MM/dd/yyyy hh:mm a"));
            _dateFormats.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss a"));
            _dateFormats.add(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a"));
            _dateFormats.add(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss"));
            _dateFormats.add(new SimpleDateFormat("yyyy:MM:dd hh:mm:ss"));
            _dateFormats.add(new SimpleDateFormat("MM-dd-yyyy HH:mm:ss"));
            _dateFormats.add(new SimpleDateFormat("MM-dd-yyyy hh:mm:ss"));
            _dateFormats.add(new SimpleDateFormat("MM/dd/yyyy HH:mm"));
            _dateFormats.add(new SimpleDateFormat("MM/dd/yyyy hh:mm"));
            _dateFormats.add(new SimpleDateFormat("MM-dd-yyyy HH:mm"));
            _dateFormats.add(new SimpleDateFormat("MM-dd-yyyy hh:mm"));
            _dateFormats.add(new SimpleDateFormat("M/dd/yyyy hh:mm:ss a"));
            _dateFormats.add(new SimpleDateFormat("dd.M.yyyy hh:mm:ss a"));
            // Date-only patterns sit after the timed patterns of the same layout: parse stops
            // after the year, so "M/dd/yyyy" placed earlier would take "03/04/2020 02:15 PM" as
            // midnight and drop the time.
            _dateFormats.add(new SimpleDateFormat("M/dd/yyyy"));
            _dateFormats.add(new SimpleDateFormat("dd.M.yyyy"));
            _dateFormats.add(new SimpleDateFormat("dd.MMM.yyyy"));
            _dateFormats.add(new SimpleDateFormat("dd-MMM-yyyy"));
            _dateFormats.add(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss a"));
            _dateFormats.add(new SimpleDateFormat("dd MMMM yy, hh:mm a"));
            _dateFormats.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS"));
            _dateFormats.add(new SimpleDateFormat("MM-dd-yyyy"));
        }
        return _dateFormats;
    }// dateFormats method ends

    /**
     * Null input returns null. Patterns are tried in list order, and the first result whose year
     * is 1950 or later wins. If none reaches 1950, the last successful parse is returned. If
     * nothing parses, the result is null. The list and its SimpleDateFormats are shared and not
     * thread-safe, so building and parsing hold the class lock.
     */
    public static synchronized Date convertToDate(String dateStr) {
        if (dateStr == null)
            return null;

        // Not reset inside the loop: a pattern that throws leaves the previous success in place,
        // which is how the last successful parse becomes the fallback result.
        Date stDate = null;

        // Try each known format until one yields a plausible year
        for (SimpleDateFormat sdf : dateFormats()) {
            try {
                // A pattern that does not fit throws ParseException, which is swallowed so the
                // next pattern is tried.
                stDate = sdf.parse(dateStr);
            } catch (Throwable t) {

            }

            // Date.getYear counts from 1900. The year floor rejects misreads of other layouts:
            // "03-04-2020 02:15:00 PM" fits the first pattern with year 3 and day 2020 rolled over
            // leniently, giving a year far below 1950, so the loop goes on until "MM-dd-yyyy
            // hh:mm:ss a" reads it as 4 March 2020 14:15.
            if (stDate != null && (stDate.getYear() + 1900) >= 1950) {
                break;
            }
        }

        return stDate;
    }

    /**
     * Every getter and add helper gets its own Calendar from here, set to the given instant in the
     * default zone; nothing is cached between calls.
     */
    static Calendar getCalendarInstance(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * field is a Calendar field constant such as Calendar.MINUTE, read in the default zone.
     */
    static int get(Date date, int field) {
        return getCalendarInstance(date).get(field);
    }

    public static int getDay(Date date) {
        return get(date, Calendar.DATE);
    }

    /**
     * Calendar.MONTH is zero-based, so March reads as 2 and is returned as 3.
     */
    public static int getMonth(Date date) {
        return get(date, Calendar.MONTH) + 1;
    }

    public static int getYear(Date date) {
        return get(date, Calendar.YEAR);
    }

    /**
     * HOUR_OF_DAY runs 0 to 23: 2:15 PM gives 14.
     */
    public static int getHour(Date date) {
        return get(date, Calendar.HOUR_OF_DAY);
    }

    public static int getSeconds(Date date) {
        return get(date, Calendar.SECOND);
    }

    /**
     * Calendar.HOUR is the 12-hour field, 0 to 11, so 2:15 PM gives 2, the same as 2:15 AM.
     */
    public static int getTotalHour(Date date) {
        return get(date, Calendar.HOUR);
    }

    public static int getMinute(Date date) {
        return get(date, Calendar.MINUTE);
    }

    public static int getMillisecond(Date date) {
        return get(date, Calendar.MILLISECOND);
    }

    /**
     * Calendar.add carries into larger fields and clamps the day when a month is too short: 31
     * January plus one MONTH gives 28 or 29 February, and a negative amount moves backwards.
     */
    public static Date add(Date date, int field, int amount) {
        Calendar calendar = getCalendarInstance(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static Date addHours(Date date, int numberOfHours) {
        return add(date, Calendar.HOUR, numberOfHours);
    }

    public static Date addDays(Date date, int numberOfDays) {
        return add(date, Calendar.DATE, numberOfDays);
    }

    /**
     * The second argument is a count of months: addMonth(d, 1) moves d one calendar month on.
     */
    public static Date addMonth(Date date, int numberOfDays) {
        return add(date, Calendar.MONTH, numberOfDays);
    }

    public static Date addYears(Date date, int numberOfYears) {
        return add(date, Calendar.YEAR, numberOfYears);
    }

    public static Date addMinutes(Date date, int minutes) {
        return add(date, Calendar.MINUTE, minutes);
    }

    public static Date addSeconds(Date date, int seconds) {
        return add(date, Calendar.SECOND, seconds);
    }

    /**
     * Pads value on the left to exactly offsetSize characters: offsetSize copies of offsetStr go
     * before the number and only the last offsetSize characters are kept. With value 7, size 2 and
     * "0", the text "007" becomes "07"; value 123 becomes "23", since wider numbers are cut from
     * the left; size 0 gives an empty string.
     */
    public static String appendLeftOffset(int value, int offsetSize,
                                          String offsetStr) {
        String str = "";
        for (int i = 0; i < offsetSize; i++) {
            str += offsetStr;
        }
        str = str + value;
        String str2 = str;
        str = str2.substring(str2.length() - offsetSize);
        return str;
    }//public static String appendLeftOffset ends


    /**
     * Builds "yyyy-MM-dd HH:mm:ss" from the field getters, so the parts are read in the default
     * zone; 2:05:09 PM on 4 March 2020 gives "2020-03-04 14:05:09". The year is not padded.
     */
    public static String formatTo24Hours(Date dateTime) {
        String dtDate = getYear(dateTime) + "-"
                + appendLeftOffset(getMonth(dateTime), 2, "0") + "-"
                + appendLeftOffset(getDay(dateTime), 2, "0");
        String tmTime = appendLeftOffset(getHour(dateTime), 2, "0") + ":"
                + appendLeftOffset(getMinute(dateTime), 2, "0") + ":"
                + appendLeftOffset(getSeconds(dateTime), 2, "0");
        String date = dtDate + " " + tmTime;
        return date;
    }

    /**
     * Same layout as formatTo24Hours(Date) with the seconds always written as "00": 14:05:09 gives
     * "2020-03-04 14:05:00".
     */
    public static String formatTo24HoursZeroScsFormatted(Date dateTime) {
        String dtDate = getYear(dateTime) + "-"
                + appendLeftOffset(getMonth(dateTime), 2, "0") + "-"
                + appendLeftOffset(getDay(dateTime), 2, "0");
        String tmTime = appendLeftOffset(getHour(dateTime), 2, "0") + ":"
                + appendLeftOffset(getMinute(dateTime), 2, "0") + ":"
                + appendLeftOffset(0, 2, "0");
        String date = dtDate + " " + tmTime;
        return date;
    }

    public static String formatTo24HoursHHMM(Date dateTime) {
        String dtDate = getYear(dateTime) + "-"
                + appendLeftOffset(getMonth(dateTime), 2, "0") + "-"
                + appendLeftOffset(getDay(dateTime), 2, "0");
        String tmTime = appendLeftOffset(getHour(dateTime), 2, "0") + ":"
                + appendLeftOffset(getMinute(dateTime), 2, "0");
        String date = dtDate + " " + tmTime;
        return date;
    }

    /**
     * Reads the pickers instead of a Date: DatePicker months are zero-based and get +1, TimePicker
     * hours come as 0 to 23, and seconds are fixed at "00".
     */
    public static String formatTo24Hours(DatePicker dp, TimePicker tp) {
        String dtDate = dp.getYear() + "-"
                + appendLeftOffset(dp.getMonth() + 1, 2, "0") + "-"
                + appendLeftOffset(dp.getDayOfMonth(), 2, "0");
        String tmTime = appendLeftOffset(tp.getCurrentHour(), 2, "0") + ":"
                + appendLeftOffset(tp.getCurrentMinute(), 2, "0") + ":"
                + appendLeftOffset(0, 2, "0");
        String date = dtDate + " " + tmTime;
        return date;
    }

    /**
     * Gives "MM/dd/yyyy hh:mm" plus AM/PM marker, e.g. "03/04/2020 02:15 PM"; a null date gives ""
     * and a formatting failure falls back to Date.toString.
     */
    public static String formatTo12Hrs(Date date) {
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
            try {
                return sdf.format(date);
            } catch (Throwable e) {
                e.printStackTrace();
                return date.toString();
            }
        } else
            return "";
    }

    /**
     * Layout "MM-dd-yyyy hh:mm:ss" with marker; defReturnVal is returned both for a null date and
     * when formatting throws.
     */
    public static String formatTo12Hours(Date date, String defReturnVal) {
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "MM-dd-yyyy hh:mm:ss aa");
            try {
                return sdf.format(date);
            } catch (Throwable e) {
                e.printStackTrace();
                return defReturnVal;
            }
        } else
            return defReturnVal;
    }

    //This Method is returns date and time with out seconds.
    public static String formatTo12HoursHideSeconds(Date date) {
        // With hh and no marker, 2:15 PM and 2:15 AM both print as "03-04-2020 02:15".
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy hh:mm");
            try {
                return sdf.format(date);
            } catch (Throwable e) {
                e.printStackTrace();
                return "";
            }
        } else
            return "";
    }

    public static String formatTo12HoursHideSeconds2(Date date) {
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy hh:mm aa");
            try {
                return sdf.format(date);
            } catch (Throwable e) {
                e.printStackTrace();
                return "";
            }
        } else
            return "";
    }



    /**
     * Same output as formatTo12Hours(Date, String), with "" in place of the default value.
     */
    public static String formatTo12Hours(Date date) {
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "MM-dd-yyyy hh:mm:ss aa");
            try {
                return sdf.format(date);
            } catch (Throwable e) {
                e.printStackTrace();
                return "";
            }
        } else
            return "";
    }

    //formatTo12Hours ends

    public static String formatTo12Hours(String dateStr) {
        // Parses with convertToDate and passes the input as the fallback, so "2020-03-04 14:15:00"
        // becomes "03-04-2020 02:15:00 PM" and unparseable text comes back as is.
        return formatTo12Hours(convertToDate(dateStr), dateStr);
    }

    /**
     * Steps from sDate by one unit of the Calendar field intervalId while the current point is
     * before endDate, and counts the stepped-to dates for which rule.include is true. sDate itself
     * is never tested, and the last step may land on or past endDate and is still tested: days
     * from Monday 00:00 to Wednesday 12:00 test Tuesday, Wednesday 00:00 and Thursday 00:00. If
     * sDate is not before endDate the result is 0.
     */
    public static int interval(Date sDate, Date endDate, DateRule rule,
                               int intervalId) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(sDate);
        Date toDate = calendar.getTime();
        int count = 0;

        while (toDate.before(endDate)) {
            calendar.add(intervalId, 1);
            toDate = calendar.getTime();

            if (rule.include(toDate))
                count++;
        }

        return count;
    }

    /**
     * Month and day only, as "MM/dd"; the input is returned when it cannot be parsed.
     */
    public static String formatToDate(String dateStr) {
        return formatToDate(convertToDate(dateStr), dateStr);
    }

    public static String formatToHhMm(String dateStr) {
        // Input that StringUtil.isEmpty rejects skips parsing and is returned as is.
        if (!StringUtil.isEmpty(dateStr)) {
            Date date = convertToDate(dateStr);
            try {
                // hh:mm has no marker, so 14:15 prints as "02:15".
                SimpleDateFormat newFormat = new SimpleDateFormat("hh:mm");
                // When convertToDate finds no match the Date is null, formatting it throws, and
                // the catch lets the original string be returned.
                final String str = newFormat.format(date);
                return str;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        return dateStr;
    }

    public static String formatToHhMm2(String dateStr) {
        if (!StringUtil.isEmpty(dateStr)) {
            Date date = convertToDate(dateStr);
            try {
                // Adds the marker: 14:15 prints as "02:15 PM".
                SimpleDateFormat newFormat = new SimpleDateFormat("hh:mm a");
                final String str = newFormat.format(date);
                return str;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        return dateStr;
    }

    /**
     * A string that convertToDate cannot parse is returned unchanged. Output is "MM-dd HH:mm" on a
     * 24-hour clock, without the year.
     */
    public static String formatToMMDDYYYYHhMm(String dateStr) {
        if (!StringUtil.isEmpty(dateStr)) {
            Date date = convertToDate(dateStr);
            if (date == null)
                return dateStr;
            // The deprecated Date getters read in the default zone; getMonth is zero-based, hence
            // +1, and getHours is 0 to 23, so "2020-03-04 02:15:00 PM" gives "03-04 14:15".
            int month = date.getMonth() + 1;
            int day = date.getDate();
            String strDate = month < 10 ? "0" + month : String
                    .valueOf(month);
            strDate += "-"
                    + (day < 10 ? "0" + day : String
                    .valueOf(day));
            strDate += " "
                    + (date.getHours() < 10 ? "0" + date.getHours() : String
                    .valueOf(date.getHours()));
            strDate += ":"
                    + (date.getMinutes() < 10 ? "0" + date.getMinutes()
                    : String.valueOf(date.getMinutes()));
            return strDate;
        }

        return dateStr;
    }

    public static String formatToDate(Date date, String defReturnVal) {
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");

            try {
                return sdf.format(date);
            } catch (Throwable e) {
                e.printStackTrace();
                return defReturnVal;
            }
        } else
            return defReturnVal;
    }

    /**
     * "MM/dd HH:mm" on a 24-hour clock, e.g. "03/04 14:15"; "" for null.
     */
    public static String formatToDateTime(Date date) {
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
            try {
                return sdf.format(date);
            } catch (Throwable e) {
                e.printStackTrace();
                return "";
            }
        } else
            return "";
    }

    /**
     * Time only with marker, e.g. "02:15 PM"; the String overload below passes its input as
     * defReturnVal.
     */
    public static String formatTo12HoursTime(Date date, String defReturnVal) {
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
            try {
                return sdf.format(date);
            } catch (Throwable e) {
                e.printStackTrace();
                return defReturnVal;
            }
        } else
            return defReturnVal;
    }

    public static String formatTo12HoursTime(String dateStr) {
        return formatTo12HoursTime(convertToDate(dateStr), dateStr);
    }

    /**
     * Date part only as "yyyy-MM-dd"; unlike most formatters here, a null date or a failure gives
     * null, not an empty string.
     */
    public static String formatToYmdDate(Date date) {
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            try {
                return sdf.format(date);
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        } else
            return null;
    }

    public static String formatTomdy(Date date) {
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
            try {
                return sdf.format(date);
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        } else
            return null;
    }

    /**
     * Current instant as "MM-dd-yyyy hh:mm:ss" plus marker in the default zone, e.g. "03-04-2020
     * 02:15:00 PM".
     */
    public static String getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        long currentMilis = cal.getTimeInMillis();
        currentMilis = cal.getTimeInMillis();
        return DateUtil.formatTo12HoursWithSeconds(new Date(currentMilis), "");
    }

    public static String formatTo12HoursWithSeconds(Date date, String defReturnVal) {
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "MM-dd-yyyy hh:mm:ss aa");
            try {
                return sdf.format(date);
            } catch (Throwable e) {
                e.printStackTrace();
                return defReturnVal;
            }
        } else {
            return defReturnVal;
        }
    }

    /**
     * True only when date1 lies on an earlier calendar day than date2 in the default zone; the
     * time of day does not count, so 23:00 and 08:00 of the same day give false.
     */
    public static boolean isBeforeDay(Date date1, Date date2) {
        if ((date1 == null) || (date2 == null)) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return isBeforeDay(cal1, cal2);
    }

    /**
     * Each calendar's fields are read in its own zone, so two calendars for one instant in
     * different zones can fall on different days.
     */
    public static boolean isBeforeDay(Calendar cal1, Calendar cal2) {
        if ((cal1 == null) || (cal2 == null)) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        // Compare era, then year, then day of year
        if (cal1.get(0) < cal2.get(0)) {
            return true;
        }
        if (cal1.get(0) > cal2.get(0)) {
            return false;
        }
        if (cal1.get(1) < cal2.get(1)) {
            return true;
        }
        if (cal1.get(1) > cal2.get(1)) {
            return false;
        }

        // Day of year decides only once era and year match, so 31 December against 1 January of
        // the next year is settled by the year, not by 365 versus 1.
        return cal1.get(6) < cal2.get(6);
    }

    public static Date getCurrentDateObject() {
        Calendar cal = Calendar.getInstance();
        long currentMilis = cal.getTimeInMillis();
        currentMilis = cal.getTimeInMillis();

        return new Date(currentMilis);
    }

    /**
     * Moves givenDate by day days, with a negative count going back, and formats the result as
     * "yyyy-MM-dd HH:mm:ss", keeping the time: 2020-02-28 10:00 plus 2 gives "2020-03-01
     * 10:00:00".
     */
    public static String getDate(Date givenDate, int day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(givenDate);
        cal.add(Calendar.DAY_OF_MONTH, day);

        long time = cal.getTimeInMillis();
        Date afterAddingDays = new Date(time);
        return DateUtil.formatToYearMonthDate(afterAddingDays, "");
    }

    //this mehod is used to convert current/given date to yyyy-mm-dd hh:mm:ss format
    public static String formatToYearMonthDate(Date date, String defReturnVal) {
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                return sdf.format(date);
            } catch (Throwable e) {
                e.printStackTrace();
                return defReturnVal;
            }
        } else {
            return defReturnVal;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm" without seconds; defReturnVal for null or a formatting failure.
     */
    public static String formatToYMTHHMM(Date date, String defReturnVal) {
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                return sdf.format(date);
            } catch (Throwable e) {
                e.printStackTrace();
                return defReturnVal;
            }
        } else {
            return defReturnVal;
        }
    }

    // Reformats a date string as "dd MMMM yy, hh:mm a"; returns the input unchanged on failure
    public static String fomatToDayMonthYear(String dateInString) {
        Date date;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "dd MMMM yy, hh:mm a");
            // An unparseable or null input makes convertToDate return null; formatting that throws
            // and is caught, so the original text, null included, is returned.
            date = convertToDate(dateInString);
            dateInString = formatter.format(date);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return dateInString;
    }

    /**
     * Returns only the seconds left after whole days, hours and minutes are taken off, so 0 to 59:
     * 3,725,500 ms is 1 h, 2 min and 5.5 s, giving 5. Negative input gives 0.
     */
    public static long getDurationSeconds(long duration) {
        if (duration < 0)
            return 0;

        long days = TimeUnit.MILLISECONDS.toDays(duration);
        duration -= TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        duration -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        duration -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);

        return seconds;
    }

    /**
     * Writes non-zero days, hours and minutes, each with a plural word and a trailing space;
     * seconds are left out. 3,725,500 ms gives "1 Hours 2 Minutes ", and anything under a minute
     * or negative gives "".
     */
    public static String getDurationBreakdown(long duration) {
        if (duration < 0)
            return "";

        long days = TimeUnit.MILLISECONDS.toDays(duration);
        duration -= TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        duration -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        duration -= TimeUnit.MINUTES.toMillis(minutes);

        StringBuilder sb = new StringBuilder(64);
        if (days > 0)
            sb.append(days).append(" Days ");

        if (hours > 0)
            sb.append(hours).append(" Hours ");

        if (minutes > 0)
            sb.append(minutes).append(" Minutes ");

        return (sb.toString());
    }

    /**
     * Orders by year, then month, then day; equal triples give false. No range check is made, so
     * month numbering only has to match between the two dates.
     */
    public static boolean isBeforeDay(int year1, int month1, int day1,
                                      int year2, int month2, int day2) {
        if ((year1 < year2)
                || (year1 == year2 && (month1 < month2
                || (month1 == month2 && day1 < day2)))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses a fresh default-zone Calendar, so the name is the default zone's; getDisplayName()
     * gives its long standard-time name in the default locale whatever instant is passed.
     */
    public static String getTimeZone(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getTimeZone().getDisplayName();
    }

    /***
     * This method converts a UTC format to user's local time zone date
     * @param utcTimeDate
     * @param dateFormat
     * @return Converted formatted date to the current local time zone
     */
    public static String convertUTCToLocalTime(String utcTimeDate, DateFormat dateFormat) {
        if (StringUtil.isEmpty(utcTimeDate))
            return null;


        String actualUTCString = utcTimeDate;
        // Cuts everything from the last dot and puts back a literal Z, dropping fractional
        // seconds: "2020-03-04T14:15:00.123Z" becomes "2020-03-04T14:15:00Z". Text without a dot,
        // or with one only at the start, is used as is.
        int nPos = utcTimeDate.lastIndexOf(".");
        if (nPos > 0) {
            actualUTCString = utcTimeDate.substring(0, nPos) + "Z";
        }


        Date dateStr = null;
        // The Z in the pattern is literal text, so the zone comes from setTimeZone and the fields
        // are read as UTC. Text that does not match is logged and leads to a null return.
        SimpleDateFormat StringToDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        StringToDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            dateStr = StringToDateFormat.parse(actualUTCString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Output zone and layout are those of the caller's dateFormat; with a default-zone "HH:mm"
        // formatter on a device at UTC+2, 14:15 UTC prints as "16:15".
        if (dateStr != null)
            return dateFormat.format(dateStr);
        else
            return null;
    }
}
