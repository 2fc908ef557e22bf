/*
 * Drives the admin page's buttons through App.seite and checks their effects. Loading data parses
 * the bundled PDFs off the main thread, shows an alert when done, fills and stores a log, saves
 * the date and host files and writes dates into Firestore month collections. Checking dates lists
 * days that have no opening time, and writing a message posts a notification for this week's
 * favourites. Leaving the page while places are still being looked up must still end with the host
 * file written.
 */
package de.fenvivel.schafkopf.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import de.fenvivel.schafkopf.App;
import de.fenvivel.schafkopf.R;
import de.fenvivel.schafkopf.Startseite;
import de.fenvivel.schafkopf.datasource.helper.FileHelper;
import de.fenvivel.schafkopf.datasource.obj.Termin;
import de.fenvivel.schafkopf.handler.SharedPreferencesHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The admin page's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminFragmentTest {

    @Test
    public void datenLadenParstDiePdfsUndSpeichertDieTermine() throws Exception {
        Startseite startseite = App.seite(R.id.nav_admin);

        startseite.findViewById(R.id.daten_laden).performClick();
        Dialog dialog = null;
        // Parsing finishes later, so the test polls up to 300 times with 100 ms waits, about 30
        // seconds, until an AlertDialog is showing.
        for (int i = 0; i < 300 && dialog == null; i++) {
            App.warten(100);
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
                dialog = ShadowDialog.getLatestDialog();
            }
        }

        assertEquals("Parsing beendet", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        String log = ((TextView) startseite.findViewById(R.id.log)).getText().toString();
        // Log lines end in CR LF; the first section lists hosts named by dates but not found, the
        // second lists host keys that have no dates.
        assertTrue(log, log.contains("Fehlender Wirt für Termine:\r\n - Beim Hofmann\r\n"));
        assertTrue(log, log.contains("Wirte ohne Termine:\r\n - kellerwirt\r\n"));
        // The same log text is stored in preferences under the key "log".
        assertEquals(log, new SharedPreferencesHandler(startseite).getString("log", null));

        String pfad = FileHelper.getAppFilePath(startseite);
        Termin[] termine = new ObjectMapper().readValue(new File(pfad + "/termine_asset.txt"), Termin[].class);
        // Thirteen dates, the same count that TermineHandlerTest reads from this PDF.
        assertEquals(13, termine.length);
        List<String> januar = new ArrayList<>();
        for (DocumentSnapshot document : FirebaseFirestore.getInstance().collection("termine/2027/01").get().getResult()) {
            januar.add(document.getId());
        }
        // Ids have the form yyyy_MM_dd_yyyyMMdd_key, start then end, so 2027_01_06_20270110 runs
        // from 06.01.2027 to 10.01.2027.
        assertTrue(januar.toString(), januar.contains("2027_01_06_20270110_forstner"));
        assertTrue(januar.toString(), januar.contains("2027_01_23_20270127_hackl"));
        assertTrue(new File(pfad + "/wirte_asset.txt").isFile());
    }

    @Test
    public void checkTermineNenntTageOhneOeffnungszeit() {
        Startseite startseite = App.seite(R.id.nav_admin);

        startseite.findViewById(R.id.check_termine).performClick();

        // Beim Mühlbauer opens 11.12.-14.12.2026, Fr to Mo, but has no time for Mondays
        assertEquals("\nBeim Mühlbauer: Mo", ((TextView) startseite.findViewById(R.id.log)).getText().toString());
    }

    @Test
    public void nachrichtSchreibenMeldetDieFavoritenDieserWoche() throws Exception {
        Startseite startseite = App.seite(R.id.nav_admin);
        App.alleWirteAlsFavoriten(startseite);

        startseite.findViewById(R.id.nachricht_schreiben).performClick();

        int meldungen = shadowOf((NotificationManager) startseite.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
        // There must be one notification when any favourite opens this week and none otherwise;
        // every host was made a favourite first, so the count covers all of this week's new dates.
        assertEquals(App.neueTermineDieserWoche() > 0 ? 1 : 0, meldungen);
    }

    @Test
    public void seiteVerlassenWaehrendDieOrteNochAbgefragtWerden() throws Exception {
        Startseite startseite = App.seite(R.id.nav_admin);
        String pfad = FileHelper.getAppFilePath(startseite);
        // The host file is deleted first, so the final check passes only if it is written again
        // after the page has been left.
        new File(pfad + "/wirte_asset.txt").delete();

        startseite.findViewById(R.id.daten_laden).performClick();
        // the log shows once the PDFs are parsed; the geocoder's replies are handled after it
        TextView log = startseite.findViewById(R.id.log);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Stepping the main looper one task at a time, sleeping 1 ms when it is idle, for up to
        // 30,000 rounds stops right when the log gets text, before later tasks run.
        for (int i = 0; i < 30000 && log.getText().length() == 0; i++) {
            if (looper.isIdle()) {
                Thread.sleep(1);
            } else {
                looper.runOneTask();
            }
        }
        // Leaves for the dates page here, then waits up to 300 × 100 ms for the host file to
        // appear.
        shadowOf(startseite).clickMenuItem(R.id.nav_termine);
        for (int i = 0; i < 300 && !new File(pfad + "/wirte_asset.txt").isFile(); i++) {
            App.warten(100);
        }

        assertTrue(new File(pfad + "/wirte_asset.txt").isFile());
    }
}
