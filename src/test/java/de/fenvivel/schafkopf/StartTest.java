package de.fenvivel.schafkopf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.fenvivel.schafkopf.datasource.obj.Termin;
import de.fenvivel.schafkopf.datasource.obj.TerminPlus;
import de.fenvivel.schafkopf.dialogs.DialogDetail;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 1: the launcher loads the bundled data and opens Startseite with this week's dates.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherZeigtDieTermineDieserWoche() throws Exception {
        // this week as the user sees it: begun by today + 7 days and not yet over
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        Calendar heute = Calendar.getInstance();
        heute.setTime(format.parse(format.format(heute.getTime())));
        Calendar inSiebenTagen = (Calendar) heute.clone();
        inSiebenTagen.add(Calendar.DAY_OF_YEAR, 7);
        List<String> erwartet = new ArrayList<>();
        for (Termin termin : new ObjectMapper().readValue(new File("src/main/assets/termine_asset.txt"), Termin[].class)) {
            if (!format.parse(termin.datumAnfang).after(inSiebenTagen.getTime()) && !format.parse(termin.datumEnde).before(heute.getTime())) {
                erwartet.add(termin.key);
            }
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
        Intent intent = new Intent().putExtra("wirtshausname", "Beim Forstner");

        App.starten(intent);

        DialogDetail dialog = (DialogDetail) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Beim Forstner", ((TextView) dialog.findViewById(R.id.detail_name)).getText().toString());
    }
}
