/*
 * Turns raw text lists into Termin and Wirt objects, gives each a key, indexes them by normalised
 * host name and logs data that does not match. The constructor fills the host list and map first
 * and then the date list and map, and validateData needs both. It adds an inactive placeholder
 * host for each unknown host of a date, marks that host's dates inactive, and then logs hosts that
 * have no dates. unifyKey is the normalisation used for every lookup here and in DataSupplier.
 */
package de.fenvivel.schafkopf.datasource;

import de.fenvivel.schafkopf.datasource.log.Logger;
import de.fenvivel.schafkopf.datasource.obj.Termin;
import de.fenvivel.schafkopf.datasource.obj.Wirt;

import java.util.ArrayList;
import java.util.TreeMap;

public class DataParser {

    /**
     * The lists keep parse order, the maps use unifyKey keys, and termineMap groups dates by host.
     */
    ArrayList<Termin> termine = new ArrayList<>();
    ArrayList<Wirt> wirte = new ArrayList<>();
    TreeMap<String, Wirt> wirteMap = new TreeMap<>();
    TreeMap<String, ArrayList<Termin>> termineMap = new TreeMap<>();

    TermineHandler termineHandler;
    WirteHandler wirteHandler;

    public DataParser(ArrayList<String> rawTermineList, ArrayList<String> rawWirteList) {
        termineHandler = new TermineHandler(rawTermineList);
        wirteHandler = new WirteHandler(rawWirteList);

        for (Wirt wirt: wirteHandler.getWirte()) {
            // Hardcode-fix zum Namen
            wirt.name = wirt.name.replace(wirt.city,"").trim();

            String key = unifyKey(wirt.name);
            wirt.key = key;
            wirte.add(wirt);
            // Hosts with the same key replace each other in the map, but the list keeps both.
            wirteMap.put(key, wirt);
        }

        for(Termin termin : termineHandler.getTermine()) {
            String key = unifyKey(termin.wirt);

            // key: start date and end date reversed, followed by the unified host key
            String[] datumAnfang = termin.datumAnfang.split("\\.");
            String[] datumEnde = termin.datumEnde.split("\\.");
            String uniqueKey = "";
            // Start "DD.MM.YYYY" gives "YYYY_MM_DD_". The end parts get no separator ("YYYYMMDD"),
            // so the key reads "YYYY_MM_DD_YYYYMMDD_key" and sorts by start date first.
            for(int i = datumAnfang.length-1; i >= 0; i--) {
                uniqueKey += datumAnfang[i]+"_";
            }
            for(int i = datumEnde.length-1; i >= 0; i--) {
                uniqueKey += datumEnde[i];
            }
            uniqueKey += "_"+key;
            termin.key = uniqueKey;

            termine.add(termin);

            // The first date of a host creates that host's list.
            if (!termineMap.containsKey(key)) {
                termineMap.put(key, new ArrayList<Termin>());
            }
            termineMap.get(key).add(termin);
        }

        validateData();
    }
    
    private void validateData() {

        ArrayList<String> terminErrors = new ArrayList<>();
        ArrayList<Termin> termine = termineHandler.getTermine();
        for (int i = 0; i < termine.size(); i++) {
            Termin currentTermin = termine.get(i);
            String currentKey = unifyKey(currentTermin.wirt);

            if(currentTermin.wirt.contains("Post")){
                currentTermin.wirt = currentTermin.wirt+" ";
                currentTermin.wirt = currentTermin.wirt.trim();
            }

            // Reports each unknown key only once, and skips host names containing "fest" and dates
            // whose special is set.
            if (!wirteMap.containsKey(currentKey) && !terminErrors.contains(currentKey) && !currentTermin.wirt.matches(".*fest.*") && currentTermin.special == null) {
                if (terminErrors.isEmpty()){
                    Logger.printLine("Fehlender Wirt für Termine:");
                }
                Logger.printLine(" - "+currentTermin.wirt);

                Wirt wirt = new Wirt();
                wirt.active = false;
                wirt.name = currentTermin.wirt;
                wirt.key = currentKey;
                wirteMap.put(currentKey, wirt);
                wirte.add(wirt);
                terminErrors.add(currentKey);
            }
        }

        // Deactivates every date of each unknown host, not only the first one found.
        for (String key: terminErrors) {
            for (int i = 0; i < termineMap.get(key).size(); i++) {
                termineMap.get(key).get(i).active = false;
            }
        }
        terminErrors.clear();



        // terminErrors is reused here only so that the heading is printed once.
        for (String key: wirteMap.keySet()) {
            String currentKey = unifyKey(key);
            if (!termineMap.containsKey(currentKey)) {
                if (terminErrors.isEmpty()){
                    Logger.printLine("Wirte ohne Termine:");
                }
                Logger.printLine(" - "+key);
                terminErrors.add(key);
            }
        }
    }

    /**
     * A leading space lets an article at the start match. Example: "Zum Roten Ochsen Zoigl"
     * becomes "roten ochsen zoigl" after lower-casing and article removal. It ends in "zoigl", so
     * that is removed, and then the spaces are stripped, giving "rotenochsen".
     */
    public static String unifyKey(String key) {
        String formattedKey = (" "+key.trim()).toLowerCase()
                .replace(" zum "," ")
                .replace(" zur "," ")
                .replace(" beim "," ")
                .replace(" bei ", " ")
                .replace(" am ", " ")
                .replace(" an ", " ")
                .replace(" in der ", " ")
                .replace(" der ", " ")
                .replace(" die ", " ")
                .replace(" das ", " ")
                .replace(" im ", " ")
                .trim();
        // Only names ending in "zoigl" go through this step, and it then removes every occurrence
        // of "zoigl". "zoiglstube" and "zoiglstubn" are handled on the next line.
        if (formattedKey.matches(".*zoigl")) {
            formattedKey = formattedKey.replace("zoigl", "");
        }
        formattedKey = formattedKey.replace("zoiglstube", "")
                .replace("zoiglstubn", "");
        formattedKey = formattedKey.replace("schweinmühle", "schweinemühle");
        formattedKey = formattedKey.replaceAll("[',\"\\- \\/\\\\]","").trim();
        return  formattedKey;
    }

    public ArrayList<Termin> getTermine() {
        return termine;
    }

    public ArrayList<Wirt> getWirte() {
        return wirte;
    }

    /**
     * Returns null when no host has the unified key.
     */
    public Wirt getWirtByTermin(Termin termin) {
        return wirteMap.get(unifyKey(termin.wirt));
    }

    public ArrayList<Termin> getTermineByWirt(Wirt wirt) {
        return termineMap.get(unifyKey(wirt.name));
    }

}
