/*
 * Checks two launch paths through App.starten. Without an intent, the home list must show exactly
 * this week's dates, compared by key and in order. With a "wirtshausname" extra, the detail dialog
 * for that host must be showing.
 */
package de.fenvivel.schafkopf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import de.fenvivel.schafkopf.datasource.obj.Termin;
import de.fenvivel.schafkopf.datasource.obj.TerminPlus;
import de.fenvivel.schafkopf.dialogs.DialogDetail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The launcher loads the bundled data and opens Startseite with this week's dates.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherZeigtDieTermineDieserWoche() throws Exception {
        // The expected keys are collected before the start, in the order App.termineDieserWoche
        // returns them; comparing the two lists with assertEquals also checks order and
        // duplicates.
        List<String> erwartet = new ArrayList<>();
        for (Termin termin : App.termineDieserWoche()) {
            erwartet.add(termin.key);
        }

        Startseite startseite = App.starten(null);

        List<String> gezeigt = new ArrayList<>();
        for (TerminPlus terminPlus : App.zeilen((ListView) startseite.findViewById(R.id.list))) {
            gezeigt.add(terminPlus.getTermin().key);
        }
        assertEquals(erwartet, gezeigt);
    }

    @Test
    public void widgetZeileOeffnetDenWirt() {
        // The dialog's name field must show this extra's value unchanged.
        Intent intent = new Intent().putExtra("wirtshausname", "Beim Forstner");

        App.starten(intent);

        // If the latest dialog is not a DialogDetail, the cast throws and the test fails there.
        DialogDetail dialog = (DialogDetail) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Beim Forstner", ((TextView) dialog.findViewById(R.id.detail_name)).getText().toString());
    }
}
