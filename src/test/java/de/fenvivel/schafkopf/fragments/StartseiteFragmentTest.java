package de.fenvivel.schafkopf.fragments;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;

import de.fenvivel.schafkopf.App;
import de.fenvivel.schafkopf.R;
import de.fenvivel.schafkopf.Startseite;
import de.fenvivel.schafkopf.datasource.DataSupplier;
import de.fenvivel.schafkopf.datasource.obj.Termin;
import de.fenvivel.schafkopf.datasource.obj.TerminPlus;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 2: the filters of the home list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartseiteFragmentTest {

    @Test
    public void datumZeigtHeutigeEintagestermine() {
        Startseite startseite = App.starten(null);
        Termin heute = new Termin();
        heute.datumAnfang = heute.datumEnde = new SimpleDateFormat("dd.MM.yyyy").format(Calendar.getInstance().getTime());
        heute.wirt = "Beim Forstner";
        heute.ort = "Windischeschenbach";
        TerminPlus heutePlus = new TerminPlus(heute);
        DataSupplier.getTermine().add(heutePlus);

        ((Spinner) startseite.findViewById(R.id.spinner1)).setSelection(0);
        App.warten(0);

        assertTrue(App.zeilen((ListView) startseite.findViewById(R.id.list)).contains(heutePlus));
    }
}
