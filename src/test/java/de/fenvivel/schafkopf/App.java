package de.fenvivel.schafkopf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.fenvivel.schafkopf.datasource.DataSupplier;
import de.fenvivel.schafkopf.datasource.obj.Termin;
import de.fenvivel.schafkopf.datasource.obj.TerminPlus;
import de.fenvivel.schafkopf.datasource.obj.Wirt;
import de.fenvivel.schafkopf.table.TabelleFavoriten;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
        // setup runs create, start and resume. warten(0) then runs the posted runnable, which
        // starts Startseite.
        LoadingScreenActivity loading = Robolectric.buildActivity(LoadingScreenActivity.class, intent).setup().get();
        warten(0);
        Intent weiter = shadowOf(loading).getNextStartedActivity();
        // Startseite is built from the forwarded intent, so it sees the same extras. visible
        // attaches the window so the views lay out.
        Startseite startseite = Robolectric.buildActivity(Startseite.class, weiter).setup().visible().get();
        // the home list fills itself on the spinners' callbacks, or on its 700 ms retry
        warten(900);
        return startseite;
    }

    /**
     * Starts the app and opens the page of the given navigation item.
     */
    public static Startseite seite(int navigation) {
        Startseite startseite = starten(null);
        // clickMenuItem goes through onOptionsItemSelected. The page's commit is asynchronous,
        // hence warten(0).
        shadowOf(startseite).clickMenuItem(navigation);
        warten(0);
        return startseite;
    }

    /**
     * Installs another app with one activity that takes the filter's intents.
     */
    public static void installiereApp(Context context, String paket, IntentFilter filter) {
        ComponentName app = new ComponentName(paket, paket + ".Start");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(app);
        // Implicit intents only match filters that carry CATEGORY_DEFAULT, so resolveActivity
        // would not find the app without it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /**
     * The widget providers that an update broadcast went to.
     */
    public static Set<String> aktualisierteWidgets(Context context) {
        Set<String> widgets = new HashSet<>();
        // These are all broadcasts since the test began. Update broadcasts are expected to name
        // their provider, or getComponent is null.
        for (Intent intent : shadowOf((Application) context.getApplicationContext()).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
                widgets.add(intent.getComponent().getClassName());
            }
        }
        return widgets;
    }

    /**
     * Adds a one-day date of today at Beim Forstner to the loaded dates.
     */
    public static TerminPlus terminHeuteBeimForstner() {
        return terminBeimForstner(Calendar.getInstance());
    }

    /**
     * Adds a one-day date on the given day at Beim Forstner to the loaded dates.
     */
    public static TerminPlus terminBeimForstner(Calendar tag) {
        Termin termin = new Termin();
        // Same format as the bundled data. Start and end are equal, so it is one day.
        termin.datumAnfang = termin.datumEnde = new SimpleDateFormat("dd.MM.yyyy").format(tag.getTime());
        termin.wirt = "Beim Forstner";
        termin.ort = "Windischeschenbach";
        TerminPlus terminPlus = new TerminPlus(termin);
        // Added to DataSupplier's static list, so it stays until neuerProzess clears it.
        DataSupplier.getTermine().add(terminPlus);
        return terminPlus;
    }

    /**
     * Lets real time pass for the app's own threads and runs what they hand to the main thread.
     */
    public static void warten(long millis) {
        // Real time is used because the app's threads are not paused with Robolectric's looper.
        // Idling every 20 ms runs their posted work while waiting.
        long ende = System.currentTimeMillis() + millis;
        // do-while: even warten(0) idles, sleeps once and idles again.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < ende);
        // Runs whatever was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<TerminPlus> zeilen(ListView liste) {
        List<TerminPlus> zeilen = new ArrayList<>();
        for (int i = 0; i < liste.getAdapter().getCount(); i++) {
            // The cast fails if the adapter holds anything but TerminPlus.
            zeilen.add((TerminPlus) liste.getAdapter().getItem(i));
        }
        return zeilen;
    }

    /**
     * The bundled dates that the user sees as this week's: begun by today + 7 days and not yet
     * over, read straight from the asset file, each date once.
     */
    public static List<Termin> termineDieserWoche() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        Calendar heute = Calendar.getInstance();
        // Formatting and parsing back cuts the time to 00:00 in the default time zone.
        heute.setTime(format.parse(format.format(heute.getTime())));
        Calendar inSiebenTagen = (Calendar) heute.clone();
        inSiebenTagen.add(Calendar.DAY_OF_YEAR, 7);
        List<Termin> woche = new ArrayList<>();
        Set<String> schluessel = new HashSet<>();
        for (Termin termin : new ObjectMapper().readValue(new File("src/main/assets/termine_asset.txt"), Termin[].class)) {
            // Both bounds are inclusive. schluessel.add is false for a key already seen, so each
            // date is kept once, the first time.
            if (!format.parse(termin.datumAnfang).after(inSiebenTagen.getTime()) && !format.parse(termin.datumEnde).before(heute.getTime())
                    && schluessel.add(termin.key)) {
                woche.add(termin);
            }
        }
        return woche;
    }

    /**
     * Empties DataSupplier's static data, as in a process that has loaded nothing yet.
     */
    public static void neuerProzess() throws Exception {
        DataSupplier.getTermine().clear();
        DataSupplier.getWirte().clear();
        // completed is private and static, so it is reached by reflection and set with a null
        // target.
        Field completed = DataSupplier.class.getDeclaredField("completed");
        completed.setAccessible(true);
        completed.set(null, false);
    }

    public static void alleWirteAlsFavoriten(Context context) throws Exception {
        TabelleFavoriten favoriten = new TabelleFavoriten(context);
        for (Wirt wirt : new ObjectMapper().readValue(new File("src/main/assets/wirte_asset.txt"), Wirt[].class)) {
            favoriten.WriteToDatabase(wirt.name);
        }
    }

    /**
     * How many of this week's dates the favourites notification counts: those that began
     * yesterday at the earliest.
     */
    public static int neueTermineDieserWoche() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        Calendar gestern = Calendar.getInstance();
        gestern.add(Calendar.DAY_OF_YEAR, -1);
        // Yesterday at 00:00, so dates beginning yesterday or later are counted.
        gestern.setTime(format.parse(format.format(gestern.getTime())));
        int anzahl = 0;
        for (Termin termin : termineDieserWoche()) {
            if (!format.parse(termin.datumAnfang).before(gestern.getTime())) {
                anzahl++;
            }
        }
        return anzahl;
    }
}
