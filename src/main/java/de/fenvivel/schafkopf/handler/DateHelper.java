package de.fenvivel.schafkopf.handler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Dates of the "dd.MM.yyyy" form and German names of months and weekdays.
 */
public class DateHelper {

    /**
     * Indexed by Calendar.MONTH.
     */
    public static final List<String> months = Arrays.asList("Januar", "Februar", "März", "April", "Mai", "Juni",
            "Juli", "August", "September", "Oktober", "November", "Dezember");

    /**
     * Monday is 0.
     */
    public static final List<String> daysOfWeek = Arrays.asList("Mo", "Di", "Mi", "Do", "Fr", "Sa", "So");

    /**
     * Today at 00:00.
     */
    public static Calendar getDateNow() {
        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY, not HOUR, so afternoon times are reset as well.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * The day of a "dd.MM.yyyy" date at 00:00.
     */
    public static Calendar getDate(String date) {
        // The dot is escaped because split takes a regex. Fewer than three parts throw, and
        // non-digits throw NumberFormatException.
        String[] dayMonthYear = date.split("\\.");
        Calendar calendar = getDateNow();
        // The month is 1-based in the text: "03" gives Calendar index 2. Calendar is lenient, so
        // an impossible day rolls into the next month.
        calendar.set(Integer.parseInt(dayMonthYear[2]), Integer.parseInt(dayMonthYear[1]) - 1, Integer.parseInt(dayMonthYear[0]));
        return calendar;
    }

    /**
     * Maps "01" to "Januar" up to "12" to "Dezember".
     */
    public static Map<String, String> getMonthNamesDE() {
        // TreeMap keeps "01" to "12" in order, since zero-padded strings sort like the numbers.
        Map<String, String> names = new TreeMap<>();
        for (int i = 0; i < months.size(); i++) {
            names.put(String.format("%02d", i + 1), months.get(i));
        }
        return names;
    }

    /**
     * The public holidays of all of Germany in the given year, as "dd.MM.yyyy".
     */
    public static String[] getPublicHolidays(int year) {
        // Easter Sunday after Meeus/Jones/Butcher
        int a = year % 19, b = year / 100, c = year % 100, d = b / 4, e = b % 4;
        int f = (b + 8) / 25, g = (b - f + 1) / 3, h = (19 * a + b - d - g + 15) % 30;
        int i = c / 4, k = c % 4, l = (32 + 2 * e + 2 * i - h - k) % 7;
        int m = (a + 11 * h + 22 * l) / 451;
        int n = h + l - 7 * m + 114;
        Calendar ostern = getDateNow();
        // n / 31 is the month, 3 or 4, less 1 for Calendar. n % 31 + 1 is the day. For example, n
        // = 126 gives April 3.
        ostern.set(year, n / 31 - 1, n % 31 + 1);

        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        // Fixed holidays come first and the Easter-based ones after, so the array is not sorted by
        // date.
        List<String> holidays = new ArrayList<>(Arrays.asList("01.01." + year, "01.05." + year, "03.10." + year,
                "25.12." + year, "26.12." + year));
        // Karfreitag, Ostermontag, Christi Himmelfahrt, Pfingstmontag
        for (int offset : new int[]{-2, 1, 39, 50}) {
            Calendar tag = (Calendar) ostern.clone();
            // DAY_OF_YEAR carries across months, so Easter + 50 lands correctly in May or June.
            tag.add(Calendar.DAY_OF_YEAR, offset);
            holidays.add(format.format(tag.getTime()));
        }
        return holidays.toArray(new String[0]);
    }
}
