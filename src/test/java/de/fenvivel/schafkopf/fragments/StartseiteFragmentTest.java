/*
 * Exercises the filters above the home list. The first spinner picks a filter kind and the second
 * its value; the date picker chooses a single day; the checkbox limits the list to favourite
 * hosts. One test also covers leaving the page while an empty-list retry is still pending.
 * Expected rows are computed from DataSupplier.getTermine() and compared, order included, with the
 * rows the ListView holds, read through App.zeilen.
 */
package de.fenvivel.schafkopf.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import de.fenvivel.schafkopf.App;
import de.fenvivel.schafkopf.R;
import de.fenvivel.schafkopf.Startseite;
import de.fenvivel.schafkopf.datasource.DataSupplier;
import de.fenvivel.schafkopf.datasource.obj.Termin;
import de.fenvivel.schafkopf.datasource.obj.TerminPlus;
import de.fenvivel.schafkopf.handler.DateHelper;
import de.fenvivel.schafkopf.table.TabelleFavoriten;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The filters of the home list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartseiteFragmentTest {

    private static List<TerminPlus> liste(Startseite startseite) {
        return App.zeilen((ListView) startseite.findViewById(R.id.list));
    }

    /**
     * App.warten(0) runs after the selection, so the caller reads the list only after the
     * selection's work has been processed.
     */
    private static void waehle(Startseite startseite, int spinner, int position) {
        ((Spinner) startseite.findViewById(spinner)).setSelection(position);
        App.warten(0);
    }

    /**
     * The loaded dates that cover the given day.
     */
    private static List<TerminPlus> termineAm(Calendar tag) {
        List<TerminPlus> termine = new ArrayList<>();
        for (TerminPlus terminPlus : DataSupplier.getTermine()) {
            Termin termin = terminPlus.getTermin();
            // Both bounds are inclusive. A date running from the 3rd to the 5th matches the 3rd,
            // the 4th and the 5th, but not the 6th.
            if (!DateHelper.getDate(termin.datumAnfang).after(tag) && !DateHelper.getDate(termin.datumEnde).before(tag)) {
                termine.add(terminPlus);
            }
        }
        return termine;
    }

    @Test
    public void datumZeigtHeutigeEintagestermine() {
        Startseite startseite = App.starten(null);
        TerminPlus heutePlus = App.terminHeuteBeimForstner();

        waehle(startseite, R.id.spinner1, 0);

        assertTrue(liste(startseite).contains(heutePlus));
    }

    @Test
    public void wocheHeuteUndAlle() {
        Startseite startseite = App.starten(null);

        waehle(startseite, R.id.spinner2, 0);
        // Only the second spinner is moved here, with the first left as the page started. Index 0
        // must then show exactly the dates that cover today.
        assertEquals(termineAm(DateHelper.getDateNow()), liste(startseite));

        waehle(startseite, R.id.spinner1, 3);
        // Index 3 on the first spinner must show every loaded date in loaded order, since
        // List.equals compares position by position.
        assertEquals(DataSupplier.getTermine(), liste(startseite));
    }

    @Test
    public void monatZeigtDieTermineDesGewaehltenMonats() {
        Startseite startseite = App.starten(null);

        waehle(startseite, R.id.spinner1, 2);

        Spinner monate = startseite.findViewById(R.id.spinner2);
        // If the month spinner offers nothing, the expected month falls back to the current
        // month's name from DateHelper.months.
        String monat = monate.getCount() > 0 ? (String) monate.getSelectedItem() : DateHelper.months.get(Calendar.getInstance().get(Calendar.MONTH));
        int erwartet = 0;
        for (TerminPlus terminPlus : DataSupplier.getTermine()) {
            Termin termin = terminPlus.getTermin();
            // A date belongs to the month if either its start or its end falls in it. A date from
            // late January to early February therefore counts for both months; the year is not
            // compared.
            boolean imMonat = monat.equals(DateHelper.months.get(DateHelper.getDate(termin.datumAnfang).get(Calendar.MONTH)))
                    || monat.equals(DateHelper.months.get(DateHelper.getDate(termin.datumEnde).get(Calendar.MONTH)));
            // Each loaded date is checked both ways: it must be present when it is in the month
            // and absent when it is not. The size check below then rules out extra rows.
            assertEquals(imMonat, liste(startseite).contains(terminPlus));
            erwartet += imMonat ? 1 : 0;
        }
        assertEquals(erwartet, liste(startseite).size());
    }

    @Test
    public void datumsauswahlEndetAmLetztenTerminUndZeigtDenTag() {
        Startseite startseite = App.starten(null);
        waehle(startseite, R.id.spinner1, 0);
        // The picker's maximum is expected to match the end day of the last loaded date. Only the
        // day of the year is compared, so the year and time of day play no part.
        Termin letzter = DataSupplier.getTermine().get(DataSupplier.getTermine().size() - 1).getTermin();

        startseite.findViewById(R.id.datum_layout).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar ende = DateHelper.getDate(letzter.datumEnde);
        assertEquals(ende.get(Calendar.DAY_OF_YEAR), dateOf(dialog.getDatePicker().getMaxDate()).get(Calendar.DAY_OF_YEAR));
        Calendar tag = DateHelper.getDate(letzter.datumAnfang);
        // Picking the start day of the last date and confirming with the positive button must
        // filter to the dates covering that day.
        dialog.updateDate(tag.get(Calendar.YEAR), tag.get(Calendar.MONTH), tag.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.warten(0);

        assertEquals(termineAm(tag), liste(startseite));
        // The label shows the chosen day in the same text form as datumAnfang.
        assertEquals(letzter.datumAnfang, ((android.widget.TextView) startseite.findViewById(R.id.datum_text)).getText().toString());
    }

    private static Calendar dateOf(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    @Test
    public void nurFavoritenFiltertUndBleibtGespeichert() {
        Startseite startseite = App.starten(null);
        // The host is stored as a favourite before the filter runs, so the favourites-only list is
        // not empty.
        new TabelleFavoriten(startseite).WriteToDatabase("Beim Mühlbauer");
        waehle(startseite, R.id.spinner1, 3);

        ((CheckBox) startseite.findViewById(R.id.checkbox_nur_favoriten)).setChecked(true);
        App.warten(0);

        assertFalse(liste(startseite).isEmpty());
        for (TerminPlus terminPlus : liste(startseite)) {
            assertEquals("Beim Mühlbauer", terminPlus.getTermin().wirt);
        }
        // The count has to equal all of that host's dates, so no favourite date is dropped.
        assertEquals(DataSupplier.getTermineByWirtName("Beim Mühlbauer").size(), liste(startseite).size());
        // A freshly started Startseite must come up with the checkbox still checked, which shows
        // the choice is stored outside the activity.
        assertTrue(((CheckBox) App.starten(null).findViewById(R.id.checkbox_nur_favoriten)).isChecked());
    }

    @Test
    public void monatBietetAuchDieMonateDesNaechstenJahres() {
        Startseite startseite = App.starten(null);
        // The shared date list is cleared and refilled with one date today and one eleven months
        // later. Reopening Termine then makes the page read the new list.
        DataSupplier.getTermine().clear();
        App.terminHeuteBeimForstner();
        Calendar spaeter = Calendar.getInstance();
        spaeter.add(Calendar.MONTH, 11);
        App.terminBeimForstner(spaeter);
        shadowOf(startseite).clickMenuItem(R.id.nav_termine);
        App.warten(900);

        waehle(startseite, R.id.spinner1, 2);

        Spinner monate = startseite.findViewById(R.id.spinner2);
        List<Object> angeboten = new ArrayList<>();
        for (int i = 0; i < monate.getCount(); i++) {
            angeboten.add(monate.getItemAtPosition(i));
        }
        // The month spinner must list exactly one entry, the month of the later date.
        assertEquals(Arrays.asList(DateHelper.months.get(spaeter.get(Calendar.MONTH))), angeboten);
    }

    @Test
    public void seiteVerlassenBevorDieLeereListeNochmalGefiltertWird() {
        List<Throwable> fehler = new ArrayList<>();
        Thread.UncaughtExceptionHandler vorher = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions reaching the default handler are collected rather than lost. The previous
        // handler is restored in finally so other tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> fehler.add(e));
        try {
            Startseite startseite = App.starten(null);
            // without favourites the list stays empty, so the spinner tries again after 700 ms
            ((CheckBox) startseite.findViewById(R.id.checkbox_nur_favoriten)).setChecked(true);
            waehle(startseite, R.id.spinner1, 3);
            shadowOf(startseite).clickMenuItem(R.id.nav_schafkopf);
            // The 900 ms wait outlasts the 700 ms retry, which then fires after the page has been
            // swapped for the Schafkopf page.
            App.warten(900);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(vorher);
        }
        // Comparing with an empty list makes a failure print every collected exception.
        assertEquals(new ArrayList<Throwable>(), fehler);
    }
}
