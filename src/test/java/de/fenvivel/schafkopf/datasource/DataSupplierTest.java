/*
 * Checks DataSupplier and two related loaders. The first test builds a DataSupplier from the
 * bundled data and compares its static lists with the raw asset file read by Jackson. It expects
 * one entry per distinct key, sorted by start date, with every date's host among the loaded hosts.
 * The second test seeds Firestore with two hosts and their dates, runs DataSupplierOld and
 * DataSupplier_save twice and checks that their static results hold each date once.
 */
package de.fenvivel.schafkopf.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.firestore.FirebaseFirestore;

import de.fenvivel.schafkopf.datasource.obj.Termin;
import de.fenvivel.schafkopf.datasource.obj.TerminPlus;
import de.fenvivel.schafkopf.datasource.obj.Wirt;
import de.fenvivel.schafkopf.datasource.obj.WirtPlus;
import de.fenvivel.schafkopf.handler.DateHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How DataSupplier loads the bundled data: each date once, sorted, under its host's own name.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSupplierTest {

    @Test
    public void jederTerminEinmalSortiertUndBeimWirt() throws Exception {
        // The instance is not kept: constructing it triggers the load, and the results are read
        // through the static getters.
        new DataSupplier(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onCompleted() {
            }
        };

        // The path is relative to the working directory the tests run in.
        Termin[] gebuendelt = new ObjectMapper().readValue(new File("src/main/assets/termine_asset.txt"), Termin[].class);
        Set<String> schluessel = new HashSet<>();
        for (Termin termin : gebuendelt) {
            schluessel.add(termin.key);
        }
        // the bundle lists a date that spans the turn of the year twice
        assertTrue(gebuendelt.length > schluessel.size());
        // The loaded count equals the number of distinct keys, so a key that appears twice in the
        // asset is loaded once.
        assertEquals(schluessel.size(), DataSupplier.getTermine().size());

        Set<String> namen = new HashSet<>();
        for (WirtPlus wirt : DataSupplier.getWirte()) {
            namen.add(wirt.getWirt().name);
        }
        for (int i = 0; i < DataSupplier.getTermine().size(); i++) {
            Termin termin = DataSupplier.getTermine().get(i).getTermin();
            // The host name is the failure message, so a failure names the unmatched host.
            assertTrue(termin.wirt, namen.contains(termin.wirt));
            // A start date may not come before the previous one; equal dates pass, so the order is
            // non-decreasing.
            assertFalse(i > 0 && DateHelper.getDate(termin.datumAnfang).before(DateHelper.getDate(DataSupplier.getTermine().get(i - 1).getTermin().datumAnfang)));
        }
        // Two spellings of one host must return equal lists, and a lookup by a variant spelling
        // returns the host under its stored name, which its dates also carry.
        assertEquals(DataSupplier.getTermineByWirtName("Zum Lindenwirt"), DataSupplier.getTermineByWirtName("Lindenwirt"));
        assertEquals("Hackl-Zoigl", DataSupplier.getWirtByName("Hackl Zoigl").getWirt().name);
        for (TerminPlus terminPlus : DataSupplier.getTermineByWirtName("Hackl Zoigl")) {
            assertEquals("Hackl-Zoigl", terminPlus.getTermin().wirt);
        }
    }

    @Test
    public void offlineLaderMeldenSichFertigUndZaehlenJedenTerminEinmal() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The month collection path has the form termine/yyyy/MM for the current month, for
        // example termine/2027/01 in January 2027.
        String monat = "termine/" + new SimpleDateFormat("yyyy/MM").format(Calendar.getInstance().getTime());
        for (String name : new String[] {"Beim Ersten", "Beim Zweiten"}) {
            Wirt wirt = new Wirt();
            wirt.name = name;
            db.collection("wirte").document(name).set(wirt);
            Termin termin = new Termin();
            // Start and end share one string and both hosts get the same date, so only the host
            // tells the two dates apart.
            termin.datumAnfang = termin.datumEnde = "01.01.2027";
            termin.wirt = name;
            // The key is built with unifyKey, as for the bundled data.
            termin.key = DataParser.unifyKey(name);
            db.collection("termine").document(name).set(termin);
            db.collection(monat).document(name).set(termin);
        }

        // a second load, as when the screen is recreated
        Context context = RuntimeEnvironment.getApplication();
        // Two rounds: counts of 2 and 1 afterwards show that a second load does not add the dates
        // again.
        for (int laden = 0; laden < 2; laden++) {
            new DataSupplierOld(context) {
                @Override
                protected void onCompleted() {
                }
            };
            new DataSupplier_save(context);
            // Idling the main looper runs the callbacks posted so far before the next round
            // starts.
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(DataSupplierOld.isCompleted());
        assertEquals(2, DataSupplierOld.getTermine().size());
        assertEquals(1, DataSupplierOld.getTermineByWirtName("Beim Ersten").size());
        assertEquals(1, DataSupplier_save.getTermineByWirtName("Beim Zweiten").size());
    }
}
