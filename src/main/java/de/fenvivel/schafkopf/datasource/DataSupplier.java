/*
 * Loads bundled JSON assets of hosts and dates into static lists and maps that every caller
 * shares, then signals the subclass through onCompleted. Each construction sets completed to false
 * and rebuilds the whole static state. If either asset fails to parse, the old contents remain,
 * because clearing happens only after both parses; in that case completed stays false and
 * onCompleted is not called. Dates are sorted and duplicates skipped, a date is kept only if its
 * host is known, and its host name is replaced by that host's stored name.
 */
package de.fenvivel.schafkopf.datasource;

import android.content.Context;
import android.util.Log;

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

public abstract class DataSupplier {

    /**
     * Static, so the alarm receiver and the uploader see the data loaded by any instance.
     */
    static ArrayList<TerminPlus> termine = new ArrayList<>();
    static ArrayList<WirtPlus> wirte = new ArrayList<>();
    static Map<String, WirtPlus> wirteMap = new TreeMap<>();
    static Map<String, ArrayList<TerminPlus>> termineMap = new TreeMap<>();
    static boolean completed = false;
    Context context;

    public DataSupplier(Context context) {
        completed = false;
        this.context = context;

        AssetHandler assetHandler = new AssetHandler(context);
        String terminJson = assetHandler.auslesen("termine_asset.txt");
        String wirteJson = assetHandler.auslesen("wirte_asset.txt");
        ObjectMapper mapper = new ObjectMapper();
        try {
            Wirt[] wirtsPlain = mapper.readValue(wirteJson, Wirt[].class);
            Termin[] termineArray = mapper.readValue(terminJson, Termin[].class);

            termine.clear();
            wirte.clear();
            wirteMap.clear();
            termineMap.clear();


            for(Wirt wirt: wirtsPlain) {
                WirtPlus wirtPlus = new WirtPlus(wirt);
                // The key is recomputed from the name rather than taken from the JSON.
                wirtPlus.getWirt().key = DataParser.unifyKey(wirt.name);
                wirte.add(wirtPlus);
                wirteMap.put(wirtPlus.getWirt().key, wirtPlus);

            }

            ArrayList<Termin> termineTMP = new ArrayList<>();


            for(Termin termin: termineArray) {
                termineTMP.add(termin);
            }
            // Sorting before removing duplicates means the copy that comes first in sort order is
            // kept.
            termineTMP = TermineHandler.sortDates(termineTMP);

            // keys of dates already seen, used to skip duplicates
            HashMap<String, String> tmpTermineMap = new HashMap<>();

            for(Termin termin: termineTMP) {
                // Key for spotting duplicates: start date, end date and the date's own key, joined
                // with "_".
                String termindKey = termin.datumAnfang+"_"+termin.datumEnde+"_"+termin.key;

                TerminPlus terminPlus = new TerminPlus(termin);
                String wirtName = DataParser.unifyKey(termin.wirt);
                // The list is created even when the date is dropped below, so a host can map to an
                // empty list.
                if(!termineMap.containsKey(wirtName)) {
                    termineMap.put(wirtName, new ArrayList<TerminPlus>());
                }

                if (!tmpTermineMap.containsKey(termindKey)) {
                    WirtPlus wirtTMP = getWirtByTermin(terminPlus);
                    if (wirtTMP != null) {
                        // Replaces the date's host name with the stored host's name, so later
                        // lookups and displays use the same spelling.
                        terminPlus.getTermin().wirt = wirtTMP.getWirt().name;
                        termine.add(terminPlus);
                        if (termineMap.containsKey(wirtName)) {
                            termineMap.get(wirtName).add(terminPlus);
                        }
                    }
                }
                // Recorded even when the date was dropped for an unknown host, so later copies are
                // skipped as well.
                tmpTermineMap.put(termindKey, "");
            }

            completed = true;
            onCompleted();

        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e("Zoigl - DataSupplAsset","Wirte oder Termine konnten nicht von Json gelsen werden");
        }


    }



    /**
     * False while a load is running and after a failed load.
     */
    public static boolean isCompleted() {
        return completed;
    }

    protected abstract void onCompleted();

    public static ArrayList<TerminPlus> getTermine() {
        return termine;
    }

    public static ArrayList<WirtPlus> getWirte() {
        return wirte;
    }

    /**
     * Returns null for a host that is not known.
     */
    public static WirtPlus getWirtByTermin(TerminPlus terminPlus) {
        return wirteMap.get(DataParser.unifyKey(terminPlus.getTermin().wirt));
    }
    public static WirtPlus getWirtByName(String wirtName) {
       return wirteMap.get(DataParser.unifyKey(wirtName));
    }

    public static ArrayList<TerminPlus> getTermineByWirt(WirtPlus wirtPlus) {
       return termineMap.get(DataParser.unifyKey(wirtPlus.getWirt().name));
    }

    public static ArrayList<TerminPlus> getTermineByWirtName(String wirtName) {
       return termineMap.get(DataParser.unifyKey(wirtName));
    }



}
