/*
 * Checks DataJsonUploader.upload against Firestore and app storage. The test seeds a version
 * document under a fixed id, runs the upload and calls App.warten(0) before checking. It reads the
 * written date and host files back with Jackson. It then looks for a document with id "version"
 * that carries the seeded message.
 */
package de.fenvivel.schafkopf.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import de.fenvivel.schafkopf.App;
import de.fenvivel.schafkopf.datasource.helper.FileHelper;
import de.fenvivel.schafkopf.datasource.obj.Termin;
import de.fenvivel.schafkopf.datasource.obj.Version;
import de.fenvivel.schafkopf.datasource.obj.Wirt;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The export writes the loaded dates and hosts and rewrites the version document.
 */
@RunWith(RobolectricTestRunner.class)
public class DataJsonUploaderTest {

    @Test
    public void uploadSchreibtTermineWirteUndVersion() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Version version = new Version();
        version.version = "1.3";
        version.message = "Neue Termine";
        // The seed sits under a fixed id other than "version", yet the loop below reads the
        // message from id "version", so the upload must write it there.
        FirebaseFirestore.getInstance().collection("version").document("2pyyewMuLuqLjfWYEDJx").set(version);

        new DataJsonUploader(context).upload();
        // Called before any result is read, so work queued by upload gets its turn first.
        App.warten(0);

        ObjectMapper mapper = new ObjectMapper();
        Termin[] termine = mapper.readValue(new File(FileHelper.getAppFilePath(context) + "/termine_1.0.txt"), Termin[].class);
        Wirt[] wirte = mapper.readValue(new File(FileHelper.getAppFilePath(context) + "/wirte_1.0.txt"), Wirt[].class);
        assertTrue(termine.length > 0);
        // The date file must hold exactly as many entries as DataSupplier has loaded; the host
        // file must hold exactly six.
        assertEquals(DataSupplier.getTermine().size(), termine.length);
        assertEquals(6, wirte.length);

        String neu = null;
        // getResult is read without waiting on the task, so the query must already be complete at
        // this point.
        for (DocumentSnapshot document : FirebaseFirestore.getInstance().collection("version").get().getResult()) {
            if (document.getId().equals("version")) {
                neu = document.toObject(Version.class).message;
            }
        }
        assertEquals("Neue Termine", neu);
    }
}
