/*
 * Loads Wirte and Termine from two bundled JSON asset files into static lists and maps that every
 * instance shares and that the static getters read. The constructor does all the work
 * synchronously. It parses both files with Jackson and keys each Wirt by its unified name. It then
 * sorts the Termine by date, drops repeats and any Termin whose key matches no Wirt, sets
 * completed and calls onCompleted. The getters return the live static collections, so a later
 * instance replaces what earlier callers see.
 */
package de.fenvivel.schafkopf.datasource;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.fenvivel.schafkopf.datasource.obj.Termin;
import de.fenvivel.schafkopf.datasource.obj.TerminPlus;
import de.fenvivel.schafkopf.datasource.obj.Wirt;
import de.fenvivel.schafkopf.datasource.obj.WirtPlus;
import de.fenvivel.schafkopf.handler.AssetHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public abstract class DataSupplierAsset {
    static ArrayList<TerminPlus> termine = new ArrayList<>();
    static ArrayList<WirtPlus> wirte = new ArrayList<>();

    /**
     * Keyed by DataParser.unifyKey of the Wirt name; Termin keys are looked up here as they are,
     * so they must already be in unified form to match.
     */
    static Map<String, WirtPlus> wirteMap = new TreeMap<>();
    /**
     * Keyed by Termin key; a key can map to an empty list when all of its Termine were repeats or
     * had no matching Wirt.
     */
    static Map<String, ArrayList<TerminPlus>> termineMap = new TreeMap<>();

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

    /**
     * Returns null when no Termin was ever grouped under that Wirt's unified name.
     */
    public static ArrayList<TerminPlus> getTermineByWirt(WirtPlus w) {
        return termineMap.get(DataParser.unifyKey(w.getWirt().name));
    }

    public static ArrayList<TerminPlus> getTermineByWirtName(String name) {
        return termineMap.get(DataParser.unifyKey(name));
    }



    public DataSupplierAsset(Context context) {
        this.context = context;
        completed = false;

        AssetHandler asHandler = new AssetHandler(this.context);
        String terminString = asHandler.auslesen("termine_asset.txt");
        String wirteString = asHandler.auslesen("wirte_asset.txt");

        ObjectMapper mapper = new ObjectMapper();
        try {
            Wirt[] wirteAsset = mapper.readValue(wirteString, Wirt[].class);
            Termin[] termineAsset = mapper.readValue(terminString, Termin[].class);

            // Clearing happens only after both files have parsed, so a JSON read failure leaves
            // the previous data in place.
            termine.clear();
            wirte.clear();
            wirteMap.clear();
            termineMap.clear();

            for (Wirt w : wirteAsset) {
                WirtPlus wp = new WirtPlus(w);
                wp.getWirt().key = DataParser.unifyKey(w.name);
                wirte.add(wp);
                wirteMap.put(wp.getWirt().key, wp);
            }


            // sorted and checked for duplicates
            ArrayList<Termin> toSort = new ArrayList<>();
            for (Termin t : termineAsset) {
                toSort.add(t);
            }
            // sortDates skips entries with unparsable dates, so those Termine never reach the
            // lists.
            toSort = TermineHandler.sortDates(toSort);

            HashMap<String, String> alreadyDone = new HashMap<>();

            for (Termin te : toSort) {
                // Start date, end date and key joined by underscores, so the same Wirt on the same
                // dates counts once; a null end date shows as the text null.
                String doneKey = "" + te.datumAnfang + "_" + te.datumEnde + "_" + te.key;
                TerminPlus tp = new TerminPlus(te);
                // The list is created before the repeat and Wirt checks, so the key is present in
                // termineMap even when nothing gets added to it.
                if (!termineMap.containsKey(te.key)) {
                    ArrayList<TerminPlus> al = new ArrayList<>();
                    termineMap.put(te.key, al);
                }

                // skips doubled list entries
                if (!alreadyDone.containsKey(doneKey)) {
                    WirtPlus wirtPlus = getWirtByTermin(tp);
                    if (wirtPlus != null) {
                        tp.getTermin().wirt = wirtPlus.getWirt().name; // use the Wirt's name as the Termin's wirt
                        termine.add(tp);
                        termineMap.get(te.key).add(tp);
                    }
                }

                alreadyDone.put(doneKey, "");
            }


            completed = true;
            // onCompleted runs inside this constructor, before a subclass's field initializers and
            // constructor body have run, so an override cannot rely on state set there.
            onCompleted();
        } catch (Exception e) {
            // On failure completed stays false and onCompleted is not called; an exception after
            // the clears leaves the collections partly filled.
            e.printStackTrace();
            Toast.makeText(context, "Fehler beim Laden der Dateien", Toast.LENGTH_LONG).show();
            Log.e("Zoigl - DataSupplAsset", "Wirte oder Termine konnten nicht von Json gelsen werden");
        }
    }
}
