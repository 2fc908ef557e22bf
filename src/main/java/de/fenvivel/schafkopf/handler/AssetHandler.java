/*
 * Reads bundled assets either as UTF-8 text or as a byte-for-byte copy into the app's file
 * directory. Both paths share one buffered copy loop. A failure is logged, and auslesen then
 * returns "" while the copy simply ends.
 */
package de.fenvivel.schafkopf.handler;

import android.content.Context;
import android.util.Log;

import de.fenvivel.schafkopf.datasource.helper.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the files bundled in the app's assets.
 */
public class AssetHandler {

    Context context;

    public AssetHandler(Context context) {
        this.context = context;
    }

    /**
     * Returns the asset's text, or "" when it can't be read.
     */
    public String auslesen(String name) {
        // try-with-resources closes the asset stream on success and on failure alike.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            kopieren(in, out);
            // Decoding happens only after every byte has been collected, so a multi-byte UTF-8
            // character split across two 8192-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e("Zoigl - AssetHandler", "Asset " + name + " konnte nicht gelesen werden", e);
            return "";
        }
    }

    /**
     * Copies the asset byte for byte to FileHelper.getAppFilePath(context) + "/" + name.
     */
    public void copyAssetToInternalStorage(String name) {
        // The target directory must already exist; otherwise opening the output throws, and the
        // error is only logged.
        try (InputStream in = context.getAssets().open(name);
             OutputStream out = new FileOutputStream(FileHelper.getAppFilePath(context) + "/" + name)) {
            kopieren(in, out);
        } catch (IOException e) {
            Log.e("Zoigl - AssetHandler", "Asset " + name + " konnte nicht kopiert werden", e);
        }
    }

    private static void kopieren(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int gelesen;
        // read returns -1 at the end of the stream, and only the bytes actually read are written.
        // A 10000-byte asset is copied as 8192 bytes, then 1808.
        while ((gelesen = in.read(buffer)) != -1) {
            out.write(buffer, 0, gelesen);
        }
    }
}
