/*
 * Turns dates into display strings: a numeric Persian solar date such as 1402/01/05, a long form
 * built from Gregorian fields with weekday and month names, and localized relative "ago" text
 * measured against a server time kept in preferences. Both relative methods read
 * "pref_time_server" (falling back to PrefManager.DEFAULT_TIME) and "pref_language" from a fresh
 * PrefManager, and pass the language to a Translator that translates the string resource for each
 * unit. They test units from largest to smallest and return the first match, or an empty string
 * when none matches. The numeric date uses the inner PersianDate class, which needs a DateHelper
 * instance to exist.
 */
package com.mivanix.tickets.network;

import android.content.Context;

import com.mivanix.tickets.R;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateHelper {
    /**
     * PersianDate is an inner, non-static class, so a throwaway DateHelper is created only to
     * construct it. Month and day are zero-padded to two digits, so 1402/1/5 becomes 1402/01/05.
     */
    public static String formatPersianDate(Date date) {
        Locale locale = new Locale("en_US");
        DateHelper helper = new DateHelper();
        PersianDate persianCalendar = helper.new PersianDate(date);
        return String.valueOf(persianCalendar.year) + "/" + String.format(locale, "%02d", persianCalendar.month) + "/" +
                String.format(locale, "%02d", persianCalendar.day);
    }

    public static String formatPersianDateLong(Date date) {
        // Twelve month names indexed by Gregorian month minus one, and seven weekday names indexed
        // from Sunday.
        String[] months = {"\u0698\u0627\u0646\u0648\u06cc\u0647", "\u0641\u0648\u0631\u06cc\u0647",
                "\u0645\u0627\u0631\u0633", "\u0622\u0648\u0631\u06cc\u0644", "\u0645\u0650\u06cc",
                "\u0698\u0648\u0626\u0646", "\u062c\u0648\u0644\u0627\u06cc", "\u0622\u06af\u0648\u0633\u062a",
                "\u0633\u067e\u062a\u0627\u0645\u0628\u0631", "\u0627\u06a9\u062a\u0628\u0631",
                "\u0646\u0648\u0627\u0645\u0628\u0631", "\u062f\u0633\u0627\u0645\u0628\u0631"};
        String[] daysOfWeek = {"\u064a\u06a9\u0634\u0646\u0628\u0647", "\u062f\u0648\u0634\u0646\u0628\u0647",
                "\u0633\u0647 \u0634\u0646\u0628\u0647", "\u0686\u0647\u0627\u0631\u0634\u0646\u0628\u0647",
                "\u067e\u0646\u062c \u0634\u0646\u0628\u0647", "\u062c\u0645\u0639\u0647", "\u0634\u0646\u0628\u0647"};
        // Fields come from a Gregorian Calendar in the default time zone, not from PersianDate.
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH) + 1;
        int day = instance.get(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives an index of 0
        // to 6 into daysOfWeek.
        int weekDay = instance.get(Calendar.DAY_OF_WEEK) - 1;
        return daysOfWeek[weekDay] + " " + day + "/" + months[month - 1] + "/" + year;
    }

    public static String timeAgo(Date strDate, Context context) {

        // Each call builds its own PrefManager and Translator; a missing language preference is
        // passed as -1.
        PrefManager prefManager = new PrefManager(context);
        Translator stringer = new Translator(context, prefManager.getInt("pref_language", -1));


        Long serverTimeMillis = prefManager.getLong("pref_time_server", PrefManager.DEFAULT_TIME);
        Calendar serverCalendar = Calendar.getInstance();
        TimeZone timeZone = serverCalendar.getTimeZone();
        // The local zone offset at this moment is subtracted from the stored server time before
        // comparing; in a zone at UTC+3:30, 12,600,000 ms are taken off.
        int offset = timeZone.getOffset(serverCalendar.getTimeInMillis());
        serverCalendar.setTime(new Date(serverTimeMillis - offset));

        Calendar strCalendar = Calendar.getInstance();
        strCalendar.setTime(strDate);

        int months = serverCalendar.get(Calendar.MONTH) - strCalendar.get(Calendar.MONTH);

        long elapsed = serverCalendar.getTimeInMillis() - strCalendar.getTimeInMillis();
        // Whole days elapsed, truncated toward zero; y counts the full 365-day years among them.
        int diff = (int) TimeUnit.MILLISECONDS.toDays(elapsed);
        int y = diff / 365;
        int m;
        if (months * 30 > 6) {
            m = diff / 30;
        } else {
            m = diff / 31;
        }
        int d;
        if (m > 6) {
            d = diff % 30;
        } else {
            d = diff % 31;
        }

        // Minutes left after removing the whole days, split into hours and minutes: 1 day 2 h 40
        // min elapsed gives diff 1, h 2 and mm 40.
        int allDiff = (int) TimeUnit.MILLISECONDS.toMinutes(elapsed - TimeUnit.DAYS.toMillis(diff));
        int h = allDiff / 60;
        int mm = allDiff % 60;


        if (y > 0) {
            return y + " " + stringer.translate(context.getString(R.string.year_ago));
        } else if (y == 0 && m > 0) {
            return m + " " + stringer.translate(context.getString(R.string.month_ago));
        } else if (y == 0 && m == 0 && d > 0) {
            // d / 7 is integer division, so 7 to 13 days give 1 week, 14 to 20 give 2 and 21 to 27
            // give 3; anything else is reported in days.
            int week = Math.round(d / 7);
            if (week == 1) {
                return week + " " + stringer.translate(context.getString(R.string.week_ago));
            } else if (week == 2) {
                return week + " " + stringer.translate(context.getString(R.string.week_ago));
            } else if (week == 3) {
                return week + " " + stringer.translate(context.getString(R.string.week_ago));
            } else {
                return d + " " + stringer.translate(context.getString(R.string.day_ago));
            }
        } else if (y == 0 && m == 0 && d == 0 && h > 0) {
            return h + " " + stringer.translate(context.getString(R.string.hour_ago));
        } else if (y == 0 && m == 0 && d == 0 && h == 0 && mm > 0) {
            // Minutes 26 to 34 are shown as the half-hour string instead of a count.
            if ((35 > mm) && (mm > 25)) {
                return stringer.translate(context.getString(R.string.half_hour_ago));
            } else {
                return mm + " " + stringer.translate(context.getString(R.string.minute_ago));
            }
        } else if (y == 0 && m == 0 && d == 0 && h == 0 && mm <= 0) {
            // Zero or negative minutes, with every larger unit zero, read as now.
            return stringer.translate(context.getString(R.string.now_ago));
        }

        // Reached when a date a day or more after the server time leaves a negative day count that
        // no branch accepts.
        return "";
    }

    public static String timeAgoFromMillis(long strDate, Context context) {

        PrefManager prefManager = new PrefManager(context);
        Translator stringer = new Translator(context, prefManager.getInt("pref_language", -1));


        // Elapsed time is the raw difference from the stored server time, with no time zone
        // adjustment, unlike timeAgo.
        Long serverTimeMillis = prefManager.getLong("pref_time_server", PrefManager.DEFAULT_TIME);
        long timeElapsed = serverTimeMillis - strDate;
        // diff is whole days; hours and minutes are the remainders below one day and one hour, so
        // 26 h 5 min gives diff 1, hours 2 and minutes 5.
        long diff = TimeUnit.MILLISECONDS.toDays(timeElapsed);
        long hours = timeElapsed - TimeUnit.DAYS.toMillis(diff);
        hours = TimeUnit.MILLISECONDS.toHours(hours);
        long minutes = timeElapsed - TimeUnit.DAYS.toMillis(diff) - TimeUnit.HOURS.toMillis(hours);
        minutes = TimeUnit.MILLISECONDS.toMinutes(minutes);

        // Years and months are whole 365-day and 30-day blocks of diff: 400 days gives y 1, and 45
        // days gives m 1.
        int y = 0;
        try {
            y = Math.round(diff / 365);
        } catch (Exception e) {
        }
        int m = 0;
        try {
            m = Math.round(diff / 30);
        } catch (Exception e) {
        }

        if (y > 0) {
            return y + " " + stringer.translate(context.getString(R.string.year_ago));
        } else if (y == 0 && m > 0) {
            return m + " " + stringer.translate(context.getString(R.string.month_ago));
        } else if (y == 0 && m == 0 && diff > 0) {
            // As in timeAgo, weeks are whole 7-day blocks and only 1 to 3 weeks are shown as
            // weeks: 10 days gives 1 week, and 5 days gives 5 days.
            int week = Math.round(diff / 7);
            if (week == 1) {
                return week + " " + stringer.translate(context.getString(R.string.week_ago));
            } else if (week == 2) {
                return week + " " + stringer.translate(context.getString(R.string.week_ago));
            } else if (week == 3) {
                return week + " " + stringer.translate(context.getString(R.string.week_ago));
            } else {
                return diff + " " + stringer.translate(context.getString(R.string.day_ago));
            }
        } else if (y == 0 && m == 0 && diff == 0 && hours > 0) {
            return hours + " " + stringer.translate(context.getString(R.string.hour_ago));
        } else if (y == 0 && m == 0 && diff == 0 && hours == 0 && minutes > 0) {
            if ((35 > minutes) && (minutes > 25)) {
                return stringer.translate(context.getString(R.string.half_hour_ago));
            } else {
                return minutes + " " + stringer.translate(context.getString(R.string.minute_ago));
            }
        } else if (y == 0 && m == 0 && diff == 0 && hours == 0 && minutes <= 0) {
            return stringer.translate(context.getString(R.string.now_ago));
        }

        return "";
    }

    // Gregorian to Persian (solar) calendar conversion
    public class PersianDate {
        /**
         * Set by convert. month is 1-based, and year is the Gregorian year minus 621 or 622.
         */
        int day;
        int month;
        int year;

        public PersianDate(Date date) {
            convert(date);
        }

        /**
         * Reads the local-time year, month and day through Date's getters. The day of year is then
         * compared with the first day of the Persian year (day 79, or day 80 in years divisible by
         * 4 before 1996) to pick a branch.
         */
        public void convert(Date date) {
            int tempYear = date.getYear() + 1900;
            int month = date.getMonth() + 1;
            int day = date.getDate();
            date.getDay();
            // Days before each month in a common year and in a year treated as leap; index 2, for
            // example, is 59 (January plus February) or 60.
            int[] numArr = new int[]{0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
            int[] numArr2 = new int[]{0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};
            int tempDayOfYear;
            // Any year divisible by 4 takes the leap table.
            if (tempYear % 4 == 0) {
                tempDayOfYear = day + numArr2[month - 1];
                if (tempYear < 1996) {
                    day = 80;
                } else {
                    day = 79;
                }
                // From the first Persian day on, the first 186 days fill six 31-day months. For 20
                // March 2024 the day of year is 80 and day becomes 1, giving 1403/01/01.
                if (tempDayOfYear > day) {
                    day = tempDayOfYear - day;
                    if (day <= 186) {
                        // A remainder of zero means the last day of the previous month, so day 31
                        // gives month 1, day 31 rather than month 2, day 0.
                        if (day % 31 != 0) {
                            this.month = (day / 31 + 1);
                            this.day = (day % 31);
                        } else {
                            this.month = (day / 31);
                            this.day = 31;
                        }
                        this.year = tempYear - 621;
                    } else {
                        // Past 186 days the months have 30 days and count from 7.
                        day -= 186;
                        if (day % 30 != 0) {
                            this.month = (day / 30 + 7);
                            this.day = (day % 30);
                        } else {
                            this.month = (day / 30 + 6);
                            this.day = 30;
                        }
                        this.year = (tempYear - 621);
                    }
                } else {
                    // Before the Persian new year, the date falls in months 10 to 12 of the
                    // previous Persian year; adding the offset lines the Gregorian day of year up
                    // with those months.
                    tempDayOfYear += 10;
                    if (tempDayOfYear % 30 != 0) {
                        this.month = (tempDayOfYear / 30 + 10);
                        this.day = (tempDayOfYear % 30);
                    } else {
                        this.month = (tempDayOfYear / 30 + 9);
                        this.day = 30;
                    }
                    this.year = (tempYear - 622);
                }
            } else {
                // Common-year path with the same steps. 1 October 2023 has day of year 274; minus
                // 79 is 195 and minus 186 is 9, giving 1402/07/09.
                tempDayOfYear = day + numArr[month - 1];
                day = 79;
                if (tempDayOfYear > day) {
                    day = tempDayOfYear - day;
                    if (day <= 186) {
                        if (day % 31 != 0) {
                            this.month = (day / 31 + 1);
                            this.day = (day % 31);
                        } else {
                            this.month = (day / 31);
                            this.day = 31;
                        }
                        this.year = (tempYear - 621);
                    } else {
                        day -= 186;
                        if (day % 30 != 0) {
                            this.month = (day / 30 + 7);
                            this.day = (day % 30);
                        } else {
                            this.month = (day / 30 + 6);
                            this.day = 30;
                        }
                        this.year = (tempYear - 621);
                    }
                } else {
                    // The offset is 11 only after 1996 in a year one past a multiple of 4;
                    // otherwise it is 10. 15 January 2023 gives 15 + 10 = 25, so 1401/10/25.
                    if (tempYear <= 1996 || tempYear % 4 != 1) {
                        day = 10;
                    } else {
                        day = 11;
                    }
                    tempDayOfYear += day;
                    if (tempDayOfYear % 30 != 0) {
                        this.month = (tempDayOfYear / 30 + 10);
                        this.day = (tempDayOfYear % 30);
                    } else {
                        this.month = (tempDayOfYear / 30 + 9);
                        this.day = 30;
                    }
                    this.year = (tempYear - 622);
                }
            }
        }
    }
}
