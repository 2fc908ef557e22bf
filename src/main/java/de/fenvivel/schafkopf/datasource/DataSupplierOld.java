/*
 * Fills static Wirt and Termin collections from two offline Firebase collections, wirte and
 * termine, through the callbacks of an anonymous FirebaseHelper. onListRead collects the raw
 * lists. onFinish counts finished reads, and at the second one it keys the Wirte by unified name
 * and drops Termine whose key matches no Wirt. It then groups the rest by key, sets completed and
 * calls onCompleted. Callers learn the result through onCompleted or by polling isCompleted.
 */
package de.fenvivel.schafkopf.datasource;

import android.content.Context;
import android.util.Log;

import de.fenvivel.schafkopf.database.FirebaseHelper;
import de.fenvivel.schafkopf.datasource.obj.Termin;
import de.fenvivel.schafkopf.datasource.obj.TerminPlus;
import de.fenvivel.schafkopf.datasource.obj.Wirt;
import de.fenvivel.schafkopf.datasource.obj.WirtPlus;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public abstract class DataSupplierOld {
    static ArrayList<TerminPlus> termine = new ArrayList<>();

    static ArrayList<WirtPlus> wirte = new ArrayList<>();

    static Map<String, WirtPlus> wirteMap = new TreeMap<>();
    static Map<String, ArrayList<TerminPlus>> termineMap = new TreeMap<>();

    /**
     * Counts onFinish calls on this instance, error paths included; the constructor starts two
     * reads, so a count of 2 triggers the assembly.
     */
    int quequeCounter = 0;

    Context context;

    static boolean completed = false;
    public static boolean isCompleted() {
        return completed;
    }

    abstract protected void onCompleted();

    public static ArrayList<TerminPlus> getTermine() {
        return termine;
    }

    public static ArrayList<WirtPlus> getWirte() {
        return wirte;
    }

    public static WirtPlus getWirtByTermin(TerminPlus t) {
        return wirteMap.get(t.getTermin().key);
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



    public DataSupplierOld(Context context) {
        this.context = context;
        completed = false;
        // The static data of an earlier load is dropped, so a new instance does not add it twice.
        termine.clear();
        // wirte is not cleared here; onListRead replaces it with a fresh list when the wirte
        // collection delivers data, otherwise the earlier list stays.
        wirteMap.clear();
        termineMap.clear();
        FirebaseHelper dbH = new FirebaseHelper(false) {
            @Override
            protected void onDataRead(String collectionName, Object data) {

            }

            @Override
            protected void onListRead(String collectionName, ArrayList<Object> dataList) {
                // A collection of zero or one items adds nothing at all.
                if (dataList.size() <= 1) {
                    Log.v("Zoigl Termine", "Zu wenig Daten für collection " + collectionName);
                    return;
                }

                // Any name containing termine is treated as Termin data; null entries are skipped
                // and the rest are cast to Termin, matching the class passed to
                // readOfflineCollection.
                if (collectionName.contains("termine")) {
                    for (Object o : dataList) {
                        if (o != null) {
                            TerminPlus t = new TerminPlus((Termin) o);
                            termine.add(t);
                        }
                    }
                } else {
                    if (collectionName.equals("wirte")) {
                        // Only active Wirte are kept, so inactive ones never reach wirteMap and
                        // their Termine are removed during assembly.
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
                // A failed read still advances the counter, so completion is not held up by it;
                // the data from the other collection is assembled alone.
                onFinish(collectionName);
            }

            @Override
            protected void onDataWritten(String collectionName) {

            }
            @Override
            protected void onFinish(String collectionName) {
                quequeCounter++;

                if (quequeCounter >= 2) {
                    for (WirtPlus w : wirte) {
                        String key = DataParser.unifyKey(w.getWirt().name);
                        // The unified key is written back into the Wirt, and it is the value
                        // Termin keys are matched against below.
                        w.getWirt().key = key;
                        wirteMap.put(key, w);
                    }

                    // remove termine without a matching wirt
                    for (int i = 0; i < termine.size(); i++) {
                        if(!wirteMap.containsKey(termine.get(i).getTermin().key)) {
                            Log.i("Zoigl - Datasupplier", "Kein wirt für key " + termine.get(i).getTermin().key);
                            // i-- makes up for the shift after remove, so the element that moved
                            // into slot i is checked as well.
                            termine.remove(i);
                            i--;
                        }
                    }
                    for (TerminPlus t : termine) {
                        String key = t.getTermin().key;
                        // Termine are grouped under their own key, which after the filter above
                        // always names a Wirt in wirteMap.
                        if (!termineMap.containsKey(key)) {
                            ArrayList<TerminPlus> al = new ArrayList<>();
                            termineMap.put(key, al);
                        }
                        termineMap.get(key).add(t);
                    }

                    completed = true;
                    // The qualified call reaches the supplier's own abstract onCompleted from
                    // inside the anonymous helper.
                    DataSupplierOld.this.onCompleted();
                }
            }
        };
        // wirte is requested first, but the assembly waits for both finish calls in whatever order
        // they arrive.
        dbH.readOfflineCollection("wirte", Wirt.class);
        dbH.readOfflineCollection("termine", Termin.class);
    }
}
