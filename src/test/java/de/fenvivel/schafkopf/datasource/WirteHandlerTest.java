package de.fenvivel.schafkopf.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import de.fenvivel.schafkopf.datasource.helper.FileHelper;
import de.fenvivel.schafkopf.datasource.obj.Wirt;
import de.fenvivel.schafkopf.handler.AssetHandler;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The hosts that WirteHandler reads from the bundled PDF, their opening times above all.
 */
@RunWith(RobolectricTestRunner.class)
public class WirteHandlerTest {

    /**
     * The bundled PDF copied to app storage, where the admin page parses it.
     */
    static String pdf(String name) {
        Context context = RuntimeEnvironment.getApplication();
        PDFBoxResourceLoader.init(context);
        new AssetHandler(context).copyAssetToInternalStorage(name);
        return FileHelper.getAppFilePath(context) + "/" + name;
    }

    @Test
    public void wirteMitOeffnungszeitenAusBereichenUndListen() {
        Map<String, Wirt> wirte = new HashMap<>();
        for (Wirt wirt : new WirteHandler(pdf("wirte.pdf")).getWirte()) {
            wirte.put(wirt.name, wirt);
        }
        assertEquals(7, wirte.size());

        Wirt forstner = wirte.get("Beim Forstner");
        assertEquals("Mi ab 17 Uhr;Do ab 17 Uhr;Fr ab 17 Uhr;Sa ab 10 Uhr;So ab 10 Uhr", forstner.openingTimes);
        assertEquals("92670 Windischeschenbach Waldstraße 20 Hans Forstner 09681 555",
                forstner.plz + " " + forstner.city + " " + forstner.street + " " + forstner.owner + " " + forstner.phone);
        assertEquals("Mo ab 17 Uhr;Di ab 17 Uhr;Mi ab 17 Uhr;Sa ab 10 Uhr;So ab 10 Uhr", wirte.get("Hackl-Zoigl").openingTimes);
        assertEquals("Fr 17-23 Uhr;Sa 10-23 Uhr;So 10-22 Uhr", wirte.get("Beim Mühlbauer").openingTimes);
        assertEquals("www.lindenwirt-zoigl.de", wirte.get("Zum Lindenwirt").website);
        // without an owner line the street follows the name
        Wirt keller = wirte.get("Zum Kellerwirt");
        assertNull(keller.owner);
        assertEquals("Kellerweg 1 95685 Sa ab 14 Uhr", keller.street + " " + keller.plz + " " + keller.openingTimes);
    }
}
