/*
 * Checks WirtPlus.getOpeningTimes, which finds a weekday in the semicolon-separated openingTimes
 * and returns the text after it. A day with nothing after it, a day not listed and a host without
 * opening times all give an empty string, not null.
 */
package de.fenvivel.schafkopf.datasource.obj;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The opening times per weekday that the rows, the widgets and "Check Termine" read.
 */
public class WirtPlusTest {

    @Test
    public void oeffnungszeitenJeWochentag() {
        Wirt wirt = new Wirt();
        wirt.openingTimes = "Mo 18 Uhr;Fr 17-23 Uhr;Feiertag ab 10 Uhr;Sa";
        WirtPlus wirtPlus = new WirtPlus(wirt);

        assertEquals("18 Uhr", wirtPlus.getOpeningTimes("Mo"));
        assertEquals("17-23 Uhr", wirtPlus.getOpeningTimes("Fr"));
        // The whole rest after the day is returned, so "Feiertag ab 10 Uhr" gives "ab 10 Uhr".
        assertEquals("ab 10 Uhr", wirtPlus.getOpeningTimes("Feiertag"));
        assertEquals("", wirtPlus.getOpeningTimes("Sa"));
        assertEquals("", wirtPlus.getOpeningTimes("Di"));
        assertEquals("", new WirtPlus(new Wirt()).getOpeningTimes("Mo"));
    }
}
