package de.fenvivel.schafkopf;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import de.fenvivel.schafkopf.datasource.obj.TerminPlus;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Starts the app the way the launcher does and waits for its list to settle.
 */
public class App {

    /**
     * Runs LoadingScreenActivity with the given intent (null: as the launcher starts it) and the
     * Startseite it opens.
     */
    public static Startseite starten(Intent intent) {
        LoadingScreenActivity loading = Robolectric.buildActivity(LoadingScreenActivity.class, intent).setup().get();
        warten(0);
        Intent weiter = shadowOf(loading).getNextStartedActivity();
        Startseite startseite = Robolectric.buildActivity(Startseite.class, weiter).setup().visible().get();
        // the home list fills itself on the spinners' callbacks, or on its 700 ms retry
        warten(900);
        return startseite;
    }

    /**
     * Lets real time pass for the app's own threads and runs what they hand to the main thread.
     */
    public static void warten(long millis) {
        long ende = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < ende);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<TerminPlus> zeilen(ListView liste) {
        List<TerminPlus> zeilen = new ArrayList<>();
        for (int i = 0; i < liste.getAdapter().getCount(); i++) {
            zeilen.add((TerminPlus) liste.getAdapter().getItem(i));
        }
        return zeilen;
    }
}
