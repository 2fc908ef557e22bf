/*
 * Checks the relative-day flags of TerminPlus against dates built from the current clock. tag
 * turns a day offset into a dd.MM.yyyy string. flags builds a date spanning two offsets and
 * encodes isHeute, isMorgen, isUebermorgen and isWoche as four letters, with a dash for each flag
 * that is false.
 */
package de.fenvivel.schafkopf.datasource.obj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

/**
 * The today, tomorrow, day-after and week flags that the lists and widgets filter on.
 */
public class TerminPlusTest {

    private static String tag(int abHeute) {
        Calendar tag = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over month and year ends, so offsets near New Year still
        // give valid dates.
        tag.add(Calendar.DAY_OF_YEAR, abHeute);
        return new SimpleDateFormat("dd.MM.yyyy").format(tag.getTime());
    }

    private static String flags(int von, int bis) {
        Termin termin = new Termin();
        termin.datumAnfang = tag(von);
        termin.datumEnde = tag(bis);
        TerminPlus t = new TerminPlus(termin);
        return (t.isHeute() ? "H" : "-") + (t.isMorgen() ? "M" : "-") + (t.isUebermorgen() ? "U" : "-") + (t.isWoche() ? "W" : "-");
    }

    @Test
    public void flagsRelativZuHeute() {
        assertEquals("H--W", flags(0, 0));
        assertEquals("-M-W", flags(1, 1));
        assertEquals("--UW", flags(2, 2));
        // A span from three days ago to the day after tomorrow covers today, tomorrow and the day
        // after, so all four flags are set.
        assertEquals("HMUW", flags(-3, 2));
        // The week reaches today plus seven: a date starting at +7 sets the week flag, while one
        // at +8 sets none.
        assertEquals("---W", flags(7, 9));
        assertEquals("----", flags(8, 8));
        // A span that ended yesterday sets no flag.
        assertEquals("----", flags(-5, -1));
    }

    @Test
    public void heuteAmTagOhneEndeNimmtDenAnfang() {
        Termin termin = new Termin();
        termin.datumAnfang = tag(0);
        // isHeute(Calendar) is given the reference day, set here to today at midnight.
        Calendar heute = Calendar.getInstance();
        heute.set(Calendar.HOUR_OF_DAY, 0);
        heute.set(Calendar.MINUTE, 0);
        heute.set(Calendar.SECOND, 0);
        heute.set(Calendar.MILLISECOND, 0);
        termin.datumEnde = termin.datumAnfang;
        TerminPlus mitEnde = new TerminPlus(termin);
        assertTrue(mitEnde.isHeute(heute));
        // The second check runs after the end date is cleared on the Termin passed to the
        // constructor.
        termin.datumEnde = null;
        assertTrue(mitEnde.isHeute(heute));
    }
}
