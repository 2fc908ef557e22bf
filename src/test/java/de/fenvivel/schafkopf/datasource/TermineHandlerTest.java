package de.fenvivel.schafkopf.datasource;

import static org.junit.Assert.assertEquals;

import de.fenvivel.schafkopf.datasource.obj.Termin;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * The rules of TermineHandler that the date lists rest on.
 */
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
        assertEquals("EBDCA", reihenfolge);
    }
}
