/*
 * Checks TermineHandler's static helpers and its PDF parser. sortDates must order by start and
 * then by end, keeping entries that compare equal in input order. daysBetween gives the first date
 * minus the second in days, across month, year and leap-day boundaries. Parsing the bundled PDF
 * must yield the expected Termin objects, and a generated PDF with no dates must yield none. The
 * helper termin builds a Termin with only its dates and host set.
 */
package de.fenvivel.schafkopf.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenvivel.schafkopf.datasource.obj.Termin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of TermineHandler that the date lists rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class TermineHandlerTest {

    private static Termin termin(String anfang, String ende, String wirt) {
        Termin termin = new Termin();
        termin.datumAnfang = anfang;
        termin.datumEnde = ende;
        termin.wirt = wirt;
        return termin;
    }

    @Test
    public void sortDatesOrdnetNachAnfangUndEndeUndBehaeltAlle() {
        // Dates are dd.MM.yyyy strings; E has no end date and starts earliest, so a null end must
        // not break the sort.
        ArrayList<Termin> termine = new ArrayList<>(Arrays.asList(
                termin("05.01.2027", "07.01.2027", "A"),
                termin("03.01.2027", "04.01.2027", "B"),
                termin("05.01.2027", "05.01.2027", "C"),
                termin("03.01.2027", "04.01.2027", "D"),
                termin("28.12.2026", null, "E")));

        ArrayList<Termin> sortiert = TermineHandler.sortDates(termine);

        String reihenfolge = "";
        for (Termin termin : sortiert) {
            reihenfolge += termin.wirt;
        }
        // EBDCA: E starts 28.12.2026; B and D share start and end and keep input order; C (ends
        // 05.01) precedes A (ends 07.01), both starting 05.01.2027.
        assertEquals("EBDCA", reihenfolge);
    }

    @Test
    public void daysBetweenZaehltVorUndZurueckAuchUeberDenJahreswechsel() {
        // The result is the first date minus the second: 10.01 minus 05.01 is 5, and swapping them
        // gives -5.
        assertEquals(5, TermineHandler.daysBetween("10.01.2027", "05.01.2027"));
        assertEquals(-5, TermineHandler.daysBetween("05.01.2027", "10.01.2027"));
        // Across the year: from 30.12.2026 to 02.01.2027 is 3 days.
        assertEquals(3, TermineHandler.daysBetween("02.01.2027", "30.12.2026"));
        assertEquals(-3, TermineHandler.daysBetween("30.12.2026", "02.01.2027"));
        // 2028 is a leap year, so from 28.02 to 01.03 passes 29.02 and counts 2.
        assertEquals(2, TermineHandler.daysBetween("01.03.2028", "28.02.2028"));
        // From 01.01.2028 to 02.01.2029 is 366 days for the leap year plus 1, giving 367.
        assertEquals(367, TermineHandler.daysBetween("02.01.2029", "01.01.2028"));
    }

    @Test
    public void pdfZeilenWerdenZuTerminen() {
        Map<String, Termin> termine = new HashMap<>();
        // Entries are keyed by start date plus host, so two dates with the same start and host
        // would collapse into one.
        for (Termin termin : new TermineHandler(WirteHandlerTest.pdf("termine.pdf")).getTermine()) {
            termine.put(termin.datumAnfang + " " + termin.wirt, termin);
        }
        assertEquals(13, termine.size());

        Termin anger = termine.get("17.12.2026 Zoiglstube Am Anger");
        // A null field concatenates as "null", so the trailing part checks that no special text
        // was set.
        assertEquals("20.12.2026 Do So Falkenberg null", anger.datumEnde + " " + anger.dayStart + " " + anger.dayEnd + " " + anger.ort + " " + anger.special);
        // a bracketed line belongs to the date above it
        Termin hackl = termine.get("16.12.2026 Hackl-Zoigl");
        // The opening bracket is removed before comparing, so the special text may or may not keep
        // it.
        assertEquals("16.12.2026 Mi Mi Mitterteich Weihnachtszoigl", hackl.datumEnde + " " + hackl.dayStart + " " + hackl.dayEnd + " " + hackl.ort + " " + hackl.special.replace("(", ""));
        // the year heading holds for the lines below it
        Termin lindenwirt = termine.get("01.01.2027 Lindenwirt");
        assertEquals("05.01.2027 Fr Di", lindenwirt.datumEnde + " " + lindenwirt.dayStart + " " + lindenwirt.dayEnd);
    }

    @Test
    public void einePdfOhneTermineGibtKeine() throws Exception {
        // A PDF holding only a year heading must give an empty list rather than an error.
        assertTrue(new TermineHandler(WirteHandlerTest.pdfMitZeilen("termine_leer.pdf", "Zoigltermine 2027")).getTermine().isEmpty());
    }
}
