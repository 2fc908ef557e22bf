/*
 * Reads Termine out of text files, one entry per CRLF-separated line, and keeps them in date
 * order. For each existing file the raw text is extracted, parsed line by line into Termin
 * objects, checked against format rules and re-sorted. Entries from several files accumulate in
 * the same list. Static helpers sort any Termin list by start and end date and count the days
 * between two dd.mm.yyyy dates, by default against today. Lines that do not fit the expected shape
 * are logged and skipped rather than failing the whole file.
 */
package de.fenvivel.schafkopf.datasource;

import de.fenvivel.schafkopf.datasource.helper.FileHelper;
import de.fenvivel.schafkopf.datasource.log.Logger;
import de.fenvivel.schafkopf.datasource.obj.Termin;
import de.fenvivel.schafkopf.datasource.rawdata.TermineRawTextExtractor;
import de.fenvivel.schafkopf.handler.DateHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class TermineHandler {
    private ArrayList<Termin> termine;
    /**
     * Indexed Monday first; both weekday mappings below turn Calendar's Sunday-first numbering
     * into an index here.
     */
    private final String[] daysOfWeek = {"Mo", "Di", "Mi", "Do", "Fr", "Sa", "So"};


    public TermineHandler(String filePath) {
        termine = new ArrayList<>();

        initTermine(new ArrayList<>(Arrays.asList(filePath)));
    }

    public TermineHandler(ArrayList<String> filePaths) {
        termine = new ArrayList<>();

        initTermine(filePaths);
    }


    /**
     * Missing files are only logged; validation and sorting run on the whole list after each file,
     * so earlier entries are checked and sorted again.
     */
    private void initTermine(ArrayList<String> filePaths) {
        for (String filePath : filePaths) {
            if (FileHelper.fileExists(filePath)) {
                TermineRawTextExtractor trte = new TermineRawTextExtractor(filePath);
                parseTermine(trte.getText());
                validateData();
                termine = sortDates(termine);
            } else
                Logger.printLine("Provided file does not exist: " + filePath);
        }
    }

    /**
     * A single-day line reads date, two-letter weekday, Wirt, comma, Ort and an optional bracketed
     * note; a range line has the start date, a dash, the end date, a weekday range such as Xx -
     * Yy, then the same tail.
     */
    private void parseTermine(String s) {
        String[] lines = s.split("\r\n");
        for (String line : lines) {
            Termin termin = new Termin();
            // Removing the first dd.mm.yyyy shows whether the line had a date; the start date is
            // then taken from the first ten characters, so it must open the line.
            String preString = line.replaceFirst("[0-9][0-9]\\.[0-9][0-9]\\.[0-9]{4}", "");


            if(preString.length() < line.length()){
                termin.datumAnfang = line.substring(0, 10);
            }

            preString = preString.trim();
            String endElements = preString;


            // An empty line, or one that is only a date, holds no entry.
            if(preString.isEmpty())
                continue;

            // A remainder that does not start with a dash is a single-day entry.
            if(!String.valueOf(preString.charAt(0)).equals("-")){
                Calendar cal = Calendar.getInstance();

                try {
                    cal.setTime(DateFormat.getDateInstance(DateFormat.SHORT, Locale.GERMAN).parse(termin.datumAnfang));
                } catch (ParseException e) {
                    Logger.printLine("Failed to parse calendar date " + termin.datumAnfang + " from dataset: " + line);
                    e.printStackTrace();
                    continue;
                }
                // DAY_OF_WEEK starts at Sunday = 1, daysOfWeek starts at Monday
                termin.dayStart = daysOfWeek[(cal.get(Calendar.DAY_OF_WEEK) + 5) % daysOfWeek.length];
                // Drops the two-letter weekday from the text; dayStart above comes from the date
                // instead, e.g. Sunday 1 gives (1+5)%7 = 6, So, and Monday 2 gives 0, Mo.
                endElements = preString.replaceFirst("[A-Z][a-z]", "");

            } else {
                // Removing the dash and following blanks puts the end date at the start of the
                // remainder.
                preString = preString.replaceFirst("\\-[ \t]*", "");

                termin.datumEnde = preString.substring(0, 10);

                preString = preString.replaceFirst("[0-9][0-9]\\.[0-9][0-9]\\.[0-9]{4}", "");
                preString = preString.trim();

                // The weekday range must be present and is removed; its letters are not compared
                // with the dates.
                if(preString.length() > preString.replaceFirst("[A-Z][a-z][ \t]*\\-[ \t]*[A-Z][a-z]", "").length())
                    preString = preString.replaceFirst("[A-Z][a-z][ \t]*\\-[ \t]*[A-Z][a-z]", "");
                else {
                    Logger.printLine("No day range found for entry: " + line);
                    continue;
                }
                endElements = preString;
                Calendar cal = Calendar.getInstance();

                try {
                    // This parse only rejects bad dates; dayStart and dayEnd come from
                    // DateHelper.getDate.
                    cal.setTime(DateFormat.getDateInstance(DateFormat.SHORT, Locale.GERMAN).parse(termin.datumAnfang));
                } catch (ParseException e) {
                    Logger.printLine("Failed to parse calendar date " + termin.datumAnfang + " from dataset: " + line);
                    continue;
                }
                int day = DateHelper.getDate(termin.datumAnfang).get(Calendar.DAY_OF_WEEK);
                // Same mapping as in the single-day branch: Monday 2 gives 0 and Sunday 1 gives
                // the last index, 6.
                int mappedDay = day > 1 ? day - 2 : daysOfWeek.length - 1;
                termin.dayStart = daysOfWeek[mappedDay];

                try {
                    cal.setTime(DateFormat.getDateInstance(DateFormat.SHORT, Locale.GERMAN).parse(termin.datumEnde));
                } catch (ParseException e) {
                    Logger.printLine("Failed to parse calendar date " + termin.datumEnde + " from dataset: " + line);
                    continue;
                }
                day = DateHelper.getDate(termin.datumEnde).get(Calendar.DAY_OF_WEEK);
                mappedDay = day > 1 ? day - 2 : daysOfWeek.length - 1;
                termin.dayEnd = daysOfWeek[mappedDay];
            }


            endElements = endElements.trim();
            // The wirt is the text before the first comma, the ort follows it.
            if(!endElements.contains(",")) {
                Logger.printLine("No place found for entry: " + line);
                continue;
            }
            termin.wirt = endElements.substring(0, endElements.indexOf(","));

            // replace removes every occurrence of the Wirt text followed by a comma, not just the
            // first.
            endElements = endElements.replace(termin.wirt + ",", "");
            endElements = endElements.trim();
            // The bracket check runs on the whole line; the note runs from the first ( to the end
            // of the remainder with ) removed, and replaceFirst strips from the first ( to the
            // last ) because .* is greedy.
            if (line.contains("(")) {
                termin.special = endElements.substring(endElements.indexOf("("), endElements.length());
                termin.special = termin.special.replace(")", "");
                termin.special = termin.special.trim();
                endElements = endElements.replaceFirst("\\(.*\\)", "");
                endElements = endElements.trim();
            }
            termin.ort = endElements;

            // Single-day entries get their start date and weekday as end values, so start and end
            // are equal for them.
            if(termin.datumEnde == null || termin.datumEnde.length() < 10)
                termin.datumEnde = termin.datumAnfang;

            if(termin.dayEnd == null || termin.dayEnd.isEmpty())
                termin.dayEnd = termin.dayStart;


            // contains compares with Termin.equals, so repeats are dropped only as far as equals
            // recognises them.
            if(!termine.contains(termin))
                termine.add(termin);

        }
    }

    /**
     * Removes entries whose start date is not dd.mm.yyyy, whose weekday is not an upper-case
     * letter followed by a lower-case one, or whose Wirt or Ort is empty; null end values pass.
     * i-- keeps the element shifted into the freed slot from being skipped.
     */
    private void validateData() {
        for (int i = 0; i < termine.size(); i++) {
            Termin t = termine.get(i);
            boolean valid = true;
            if (t.datumAnfang == null || !t.datumAnfang.matches("([0-9]{2}\\.){2}[0-9]{4}"))
                valid = false;
            if (t.datumEnde != null && !t.datumEnde.matches("([0-9]{2}\\.){2}[0-9]{4}"))
                valid = false;
            if (t.dayStart == null || !t.dayStart.matches("[A-Z][a-z]"))
                valid = false;
            if (t.dayEnd != null &&  !t.dayEnd.matches("[A-Z][a-z]"))
                valid = false;
            if (t.wirt == null || t.wirt.isEmpty())
                valid = false;
            if (t.ort == null || t.ort.isEmpty())
                valid = false;
            if (!valid) {
                termine.remove(i);
                i--;
                Logger.printLine("Removed Termin date: ");
            }
        }
    }

    private void setDateInformation(ArrayList<Termin> termine) {
        setDateInformation(termine, null);
    }
    public static void setDateInformation(ArrayList<Termin> termine, String today) {
        for (int i = 0; i < termine.size(); i++) {
            Termin t = termine.get(i);
            daysBetween(t.datumAnfang, today);
            if(t.datumEnde != null)
                daysBetween(t.datumEnde, today);
        }
    }

    /**
     * Fills a TreeMap from start time to a TreeMap from end time to Termin, so reading both out in
     * key order yields order by start, then end. An entry whose start or end fails to parse is
     * left out; an empty start bucket adds nothing. Returns a new list and leaves the input
     * unchanged.
     */
    public static ArrayList<Termin> sortDates(ArrayList<Termin> termine) {
        Map<Long, TreeMap<Long, Termin>> timeSorter = new TreeMap<>();

        for (int i = 0; i < termine.size(); i++) {
            Termin t = termine.get(i);
            Date dateD;

            try {
                dateD = DateFormat.getDateInstance(DateFormat.SHORT, Locale.GERMAN).parse(t.datumAnfang);
            } catch (ParseException e) {
                e.printStackTrace();
                continue;
            }
            Long date = dateD.getTime();
            if (!timeSorter.containsKey(date))
                timeSorter.put(date, new TreeMap<>());

            try {
                // A missing end date sorts like a one-day entry.
                dateD = DateFormat.getDateInstance(DateFormat.SHORT, Locale.GERMAN).parse(t.datumEnde != null ? t.datumEnde : t.datumAnfang);
            } catch (ParseException e) {
                e.printStackTrace();
                continue;
            }
            Long dateEnde = dateD.getTime();
            // Entries with equal start and end keep their input order, since each later one gets a
            // key 1 ms higher.
            while (timeSorter.get(date).containsKey(dateEnde)){
                dateEnde ++; // bump the key so entries with the same start and end date are all kept
            }

            timeSorter.get(date).put(dateEnde, t);
        }

        ArrayList<Termin> termineSorted = new ArrayList<>();
        for (Long dateA : timeSorter.keySet()) {
            TreeMap<Long, Termin> innerSorter = timeSorter.get(dateA);
            for (Long dateE : innerSorter.keySet()) {
                Termin t = innerSorter.get(dateE);
                termineSorted.add(t);

            }
        }
        return termineSorted;
    }

    /**
     * Returns the handler's own list, not a copy.
     */
    public ArrayList<Termin> getTermine() {
        return termine;
    }




    public static int daysBetween(String d1) {
        return daysBetween(d1, null);
    }

    /**
     * Returns d1 minus d2 in days, both as dd.mm.yyyy, so the result is positive when d1 is later;
     * a null d2 means today.
     */
    public static int daysBetween(String d1, String d2) {
        Calendar cal1 = Calendar.getInstance();
        String[] dayMonthYear = d1.split("\\.");
        // Calendar months are zero-based
        cal1.set(Integer.parseInt(dayMonthYear[2]), Integer.parseInt(dayMonthYear[1]) - 1, Integer.parseInt(dayMonthYear[0]));

        Calendar cal2 = Calendar.getInstance();
        // Today is formatted and split like an argument, so both calendars are built the same way.
        dayMonthYear = d2 != null ? d2.split("\\.") : new SimpleDateFormat("dd.MM.yyyy").format(Calendar.getInstance().getTime()).split("\\.");
        cal2.set(Integer.parseInt(dayMonthYear[2]), Integer.parseInt(dayMonthYear[1]) - 1, Integer.parseInt(dayMonthYear[0]));

        Calendar t1 = (Calendar) cal1.clone();
        Calendar t2 = (Calendar) cal2.clone();
        // Within one year the difference of the day-of-year numbers is the answer; the time of day
        // set by getInstance plays no part.
        if(t1.get(Calendar.YEAR) == t2.get(Calendar.YEAR))
            return t1.get(Calendar.DAY_OF_YEAR) - t2.get(Calendar.DAY_OF_YEAR);

        // Swaps so t1 is the later year, and turns the sign back when d1 is the earlier one.
        int sign = 1;
        if (t2.get(Calendar.YEAR) > t1.get(Calendar.YEAR)) {
            Calendar help = t1;
            t1 = t2;
            t2 = help;
            sign = -1;
        }

        int daysBetween = 0;
        // calc keeps the later date's day-of-year before the loop moves t1 back.
        int calc = t1.get(Calendar.DAY_OF_YEAR);

        // Each step moves t1 one year back and adds that year's length (365 or 366), summing the
        // years from t2's year up to the year before t1's.
        while (t1.get(Calendar.YEAR) > t2.get(Calendar.YEAR)) {
            t1.add(Calendar.YEAR, -1);
            daysBetween += t1.getActualMaximum(Calendar.DAY_OF_YEAR);
        }

        // Example: t2 on day 365 of a 365-day year and t1 on day 1 of the next year give 365 - 365
        // + 1 = 1.
        return sign * (daysBetween - t2.get(Calendar.DAY_OF_YEAR) + calc);
    }
}
