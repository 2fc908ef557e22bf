/*
 * Exports the bundled date and host data as JSON files in the app's file directory and rewrites
 * the Firestore version document. upload constructs a DataSupplier, whose onCompleted starts an
 * asynchronous read of the version collection and then serialises the static lists straight away.
 * The toasts report only the two file writes; the Firestore write finishes later and shows no
 * message. Each export unwraps the Plus objects and writes the plain objects as one JSON array.
 */
package de.fenvivel.schafkopf.datasource;

import android.content.Context;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import de.fenvivel.schafkopf.database.FirebaseHelper;
import de.fenvivel.schafkopf.datasource.helper.FileHelper;
import de.fenvivel.schafkopf.datasource.obj.Termin;
import de.fenvivel.schafkopf.datasource.obj.TerminPlus;
import de.fenvivel.schafkopf.datasource.obj.Version;
import de.fenvivel.schafkopf.datasource.obj.Wirt;
import de.fenvivel.schafkopf.datasource.obj.WirtPlus;

import java.util.ArrayList;

public class DataJsonUploader {

    /**
     * Passed to DataSupplier, FileHelper and Toast.
     */
    Context context;
    public DataJsonUploader(Context context) {
        this.context = context;
    }

    public void upload()
    {

        // The DataSupplier constructor loads the data and calls onCompleted synchronously, so
        // everything below runs during construction.
        new DataSupplier(context) {
            @Override
            protected void onCompleted() {
                new FirebaseHelper(true) {
                    @Override
                    protected void onDataRead(String documentName, Object data) {
                        // Only the document named VERSION or the one fixed document id is acted
                        // on; every other document in the collection is ignored.
                        if (documentName.equals(VERSION) || documentName.equals("2pyyewMuLuqLjfWYEDJx")) {
                            // readFromCollection passes the raw field map, which Jackson turns
                            // into a Version.
                            Version version = new ObjectMapper().convertValue(data, Version.class);
                            // Writes to collection VERSION under the id VERSION, so a document
                            // found under the other id is copied to that id.
                            addDocument(VERSION, VERSION, version);

                        }
                    }
                    @Override
                    protected void onDataWritten(String documentName) {
                    }
                    @Override
                    protected void onListRead(String collection, ArrayList<Object> data) {
                    }
                    @Override
                    protected void onFinish(String collection) {

                    }
                    @Override
                    protected void onError(String collection, Exception e) {

                    }
                }.readFromCollection(FirebaseHelper.VERSION);

                // Each export returns null when Jackson or the file write throws, so the returned
                // path alone decides which toast is shown.
                if (termineToJson() != null) {
                    Toast.makeText(context, "Termine upload erfolgreich", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Termine konnten nicht upgeloaded werden", Toast.LENGTH_LONG).show();
                }

                if (wirteToJson() != null) {
                    Toast.makeText(context, "Wirte Upload erfolgreich", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Wirte konnten nicht upgeloaded werden", Toast.LENGTH_LONG).show();
                }

            }
        };

    }

    /**
     * Copies each TerminPlus's Termin into an array in list order, writes it to <app file
     * path>/termine_1.0.txt and returns that path, or null on failure.
     */
    private String termineToJson() {
        ArrayList<TerminPlus> termine = DataSupplier.getTermine();
        String filePath = null;
        ObjectWriter ow = new ObjectMapper().writer();
        try {

            Termin[] terminArray = new Termin[termine.size()];
            int i = 0;
            for (TerminPlus terminPlus: termine) {
                terminArray[i] = terminPlus.getTermin();
                i += 1;
            }

            String json = ow.writeValueAsString(terminArray);
            try {
                FileHelper.writeToFile(FileHelper.getAppFilePath(context)+"/termine_"+FirebaseHelper.COMPATIBLE_VERSION+".txt", json);
                // Assigned only after writeToFile returns, so a failed write leaves the result
                // null.
                filePath = FileHelper.getAppFilePath(context)+"/termine_"+FirebaseHelper.COMPATIBLE_VERSION+".txt";
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Does the same as termineToJson for hosts and writes wirte_1.0.txt.
     */
    private String wirteToJson() {
        ArrayList<WirtPlus> wirte = DataSupplier.getWirte();
        ObjectWriter ow = new ObjectMapper().writer();
        String filePath = null;
        try {

            Wirt[] wirteArray = new Wirt[wirte.size()];
            int i = 0;
            for (WirtPlus wirtPlus: wirte) {
                wirteArray[i] = wirtPlus.getWirt();
                i += 1;
            }

            String json = ow.writeValueAsString(wirteArray);
            try {
                FileHelper.writeToFile(FileHelper.getAppFilePath(context)+"/wirte_"+FirebaseHelper.COMPATIBLE_VERSION+".txt", json);
                filePath = FileHelper.getAppFilePath(context)+"/wirte_"+FirebaseHelper.COMPATIBLE_VERSION+".txt";
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return filePath;
    }
}
