/*
 * Builds static Wirt and Termin collections from offline Firebase data split by month: the wirte
 * collection plus one termine collection each for the previous, current and next month.
 * getNeededCollectionNames derives the month names from today's date, and the constructor starts
 * one read per name. onListRead gathers active Wirte and active Termine. After the fourth finished
 * read, onFinish keys the Wirte by unified name, gives each Termin a key built from its dates and
 * Wirt, and groups the Termine by unified Wirt name. Termine are not filtered against the Wirte
 * here.
 */
package de.fenvivel.schafkopf.datasource;

import android.content.Context;
import android.util.Log;

import de.fenvivel.schafkopf.database.FirebaseHelper;
import de.fenvivel.schafkopf.datasource.obj.Termin;
import de.fenvivel.schafkopf.datasource.obj.TerminPlus;
import de.fenvivel.schafkopf.datasource.obj.Wirt;
import de.fenvivel.schafkopf.datasource.obj.WirtPlus;
import de.fenvivel.schafkopf.handler.SharedPreferencesHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

public class DataSupplier_save {
    static ArrayList<TerminPlus> termine = new ArrayList<>();
    static ArrayList<WirtPlus> wirte = new ArrayList<>();

    static Map<String, WirtPlus> wirteMap = new TreeMap<>();
    static Map<String, ArrayList<TerminPlus>> termineMap = new TreeMap<>();

    /**
     * Counts finished reads, errors included; one wirte read plus three month reads make the 4
     * that onFinish waits for.
     */
    int quequeCounter = 0;

    Context context;

    static boolean completed = false;
    public static boolean isCompleted() {
        return completed;
    }

    public static ArrayList<TerminPlus> getTermine() {
        return termine;
    }

    public static ArrayList<WirtPlus> getWirte() {
        return wirte;
    }

    /**
     * Unlike the other suppliers, this looks up the Termin's unified wirt text, not its key.
     */
    public static WirtPlus getWirtByTermin(TerminPlus t) {
        return wirteMap.get(DataParser.unifyKey(t.getTermin().wirt));
    }

    public static WirtPlus getWirtByName(String name){
        return wirteMap.get(DataParser.unifyKey(name));
    }

    public static ArrayList<TerminPlus> getTermineByWirt(WirtPlus w) {
        return termineMap.get(DataParser.unifyKey(w.getWirt().name));
    }
    public static ArrayList<TerminPlus> getTermineByWirtName(String name) {
        return termineMap.get(DataParser.unifyKey(name));
    }


    /**
     * Returns names of the form year_two-digit-month for last, current and next month. alwaysTrue
     * forces all three; otherwise a name is left out when the SharedPreferences flag stored under
     * it is true, and last month is only included before the 10th day of the month.
     */
    public static ArrayList<String> getNeededCollectionNames(Context context, boolean alwaysTrue) {
        if (context == null) {
            Log.e("Zoigl Termine", "Context ist null");
            // With alwaysTrue set, every condition below short-circuits, so the handler built from
            // the null context is never asked for a flag.
            alwaysTrue = true;
        }
        SharedPreferencesHandler sph = new SharedPreferencesHandler(context);
        ArrayList<String> collectionNames = new ArrayList<>();
        Calendar date = Calendar.getInstance();

        int month = date.get(Calendar.MONTH);
        // Calendar.MONTH runs from 0 to 11: in January (0) last month wraps to 11 of the previous
        // year, and in December (11) next month wraps to 0 of the following year.
        int monthLast = month <= 0? 11: month-1;
        int monthNext = (month + 1) % 12;

        int year = date.get(Calendar.YEAR);
        int yearNext = monthNext == 0? year + 1: year;
        int yearLast = month <= 0? year - 1: year;

        // The +1 turns back to calendar months: in January of year Y the three names are (Y-1)_12,
        // Y_01 and Y_02.
        String colNameLast = "" + yearLast + "_" + String.format("%02d", monthLast + 1);
        String colNameNow = "" + year + "_" + String.format("%02d", month + 1);
        String colNameNext = "" + yearNext + "_" + String.format("%02d", monthNext + 1);

        if (alwaysTrue || (!sph.getBoolean(colNameLast, false) && date.get(Calendar.DAY_OF_MONTH) < 10))
            collectionNames.add(colNameLast);
        if (alwaysTrue || !sph.getBoolean(colNameNow, false))
            collectionNames.add(colNameNow);
        if (alwaysTrue || !sph.getBoolean(colNameNext, false))
            collectionNames.add(colNameNext);
        return collectionNames;
    }

    public DataSupplier_save(Context context) {
        this.context = context;
        completed = false;
        // The static data of an earlier load is dropped, so a new instance does not add it twice.
        termine.clear();
        wirteMap.clear();
        termineMap.clear();
        // Passing true always yields three names, so exactly four reads are started, which the
        // count of 4 in onFinish depends on.
        ArrayList<String> collectionNames = getNeededCollectionNames(context, true);

        FirebaseHelper dbH = new FirebaseHelper(false) {
            @Override
            protected void onDataRead(String collectionName, Object data) {

            }

            @Override
            protected void onListRead(String collectionName, ArrayList<Object> dataList) {
                // A collection of zero or one items adds nothing.
                if (dataList.size() <= 1) {
                    Log.v("Zoigl Termine", "Zu wenig Daten für collection " + collectionName);
                    return;
                }

                // Month collections are read as termine/year/month, so contains matches all of
                // them; inactive Termine are dropped here.
                if (collectionName.contains("termine")) {
                    for (Object o : dataList) {
                        if (o != null) {
                            TerminPlus t = new TerminPlus((Termin) o);
                            if (t.getTermin().active)
                                termine.add(t);
                        }
                    }
                } else {
                    if (collectionName.equals("wirte")) {
                        // Replaced with a fresh list holding only active Wirte; the constructor
                        // does not clear wirte, so without such a read the previous list stays.
                        wirte = new ArrayList<>();
                        for (Object o : dataList) {
                            if (o != null) {
                                WirtPlus w = new WirtPlus((Wirt) o);
                                if (w.getWirt().active)
                                    wirte.add(w);
                            }
                        }
                    } else {
                        Log.v("Zoigl Termine", "Unknown collection");
                    }
                }
            }

            @Override
            protected void onError(String collectionName, Exception ex) {
                ex.printStackTrace();
                // A failed read still counts, so completion does not wait for a collection that
                // failed.
                onFinish(collectionName);
            }

            @Override
            protected void onDataWritten(String collectionName) {

            }
            @Override
            protected void onFinish(String collectionName) {
                quequeCounter++;

                if (quequeCounter >= 4) {
                    for (WirtPlus w : wirte) {
                        Wirt wirt = w.getWirt();
                        // The unified key is stored back into the Wirt as well as used for the
                        // map.
                        String key = wirt.key = DataParser.unifyKey(wirt.name);
                        wirteMap.put(key, w);
                    }

                    for (TerminPlus t : termine) {
                        Termin termin = t.getTermin();
                        String cleanedWirtkey = DataParser.unifyKey(termin.wirt);
                        // Both dates are split at the dots and their parts appended in reverse, so
                        // a start a.b.c and an end d.e.f give c_b_a_f_e_d_, then a second
                        // underscore and the unified Wirt key follow.
                        String[] dateYear = termin.datumAnfang.split("\\.");
                        String dateStr = "";
                        for (int i = dateYear.length - 1; i >= 0; i--)
                            dateStr += dateYear[i] + "_";
                        dateYear = termin.datumEnde.split("\\.");
                        for (int i = dateYear.length - 1; i >= 0; i--)
                            dateStr += dateYear[i] + "_";
                        termin.key = dateStr + "_" + cleanedWirtkey;

                        // Grouping is by unified wirt text, matching getTermineByWirt; Termine
                        // whose Wirt is missing are kept.
                        if (!termineMap.containsKey(cleanedWirtkey)) {
                            ArrayList<TerminPlus> al = new ArrayList<>();
                            termineMap.put(cleanedWirtkey, al);
                        }
                        termineMap.get(cleanedWirtkey).add(t);
                    }

                    // Unlike the other suppliers there is no onCompleted callback; callers must
                    // poll isCompleted.
                    completed = true;
                }
            }
        };
        dbH.readOfflineCollection("wirte", Wirt.class);
        for (String collectionName : collectionNames) {
            dbH.readOfflineCollection("termine/" + collectionName.replace("_","/"), Termin.class);
        }
    }
}
