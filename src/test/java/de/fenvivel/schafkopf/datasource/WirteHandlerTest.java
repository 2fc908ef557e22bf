/*
 * Checks how WirteHandler parses host PDFs into Wirt objects. Two helpers put input into app
 * storage: pdf copies a bundled asset, and pdfMitZeilen writes a one-page PDF from given text
 * lines. The tests map the hosts by name and compare address fields and the semicolon-separated
 * opening times. They cover day ranges, day lists, words between day and time, a times-only line,
 * a missing owner line and a heading with a short postcode.
 */
package de.fenvivel.schafkopf.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import de.fenvivel.schafkopf.datasource.helper.FileHelper;
import de.fenvivel.schafkopf.datasource.obj.Wirt;
import de.fenvivel.schafkopf.handler.AssetHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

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
        // PDFBox on Android must be initialised with a context before it reads or writes
        // documents.
        PDFBoxResourceLoader.init(context);
        // The asset is copied into the same app files directory that the returned path points
        // into.
        new AssetHandler(context).copyAssetToInternalStorage(name);
        return FileHelper.getAppFilePath(context) + "/" + name;
    }

    /**
     * A PDF in app storage that holds the given lines of text.
     */
    static String pdfMitZeilen(String name, String... zeilen) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        PDFBoxResourceLoader.init(context);
        String pfad = FileHelper.getAppFilePath(context) + "/" + name;
        try (PDDocument dokument = new PDDocument()) {
            PDPage seite = new PDPage();
            dokument.addPage(seite);
            // Text starts 56 points from the left and 740 up on the default letter-size page, with
            // a 15-point leading, so each newLine moves one line down.
            try (PDPageContentStream text = new PDPageContentStream(dokument, seite)) {
                text.beginText();
                text.setFont(PDType1Font.HELVETICA, 11);
                text.setLeading(15);
                text.newLineAtOffset(56, 740);
                for (String zeile : zeilen) {
                    // The standard Helvetica font encodes WinAnsi characters, which include the
                    // umlauts used in the lines.
                    text.showText(zeile);
                    text.newLine();
                }
                text.endText();
            }
            // Saving inside the try writes the file before the document is closed.
            dokument.save(pfad);
        }
        return pfad;
    }

    @Test
    public void wirteMitOeffnungszeitenAusBereichenUndListen() {
        Map<String, Wirt> wirte = new HashMap<>();
        for (Wirt wirt : new WirteHandler(pdf("wirte.pdf")).getWirte()) {
            wirte.put(wirt.name, wirt);
        }
        // Hosts are mapped by name, so a repeated name would overwrite its entry and lower this
        // count.
        assertEquals(7, wirte.size());

        Wirt forstner = wirte.get("Beim Forstner");
        // Opening times come out as one "day time" entry per day, joined by semicolons in weekday
        // order.
        assertEquals("Mi ab 17 Uhr;Do ab 17 Uhr;Fr ab 17 Uhr;Sa ab 10 Uhr;So ab 10 Uhr", forstner.openingTimes);
        assertEquals("92670 Windischeschenbach Waldstraße 20 Hans Forstner 09681 555",
                forstner.plz + " " + forstner.city + " " + forstner.street + " " + forstner.owner + " " + forstner.phone);
        assertEquals("Mo ab 17 Uhr;Di ab 17 Uhr;Mi ab 17 Uhr;Sa ab 10 Uhr;So ab 10 Uhr", wirte.get("Hackl-Zoigl").openingTimes);
        // Times may be ranges such as 17-23 as well as "ab" start times.
        assertEquals("Fr 17-23 Uhr;Sa 10-23 Uhr;So 10-22 Uhr", wirte.get("Beim Mühlbauer").openingTimes);
        assertEquals("www.lindenwirt-zoigl.de", wirte.get("Zum Lindenwirt").website);
        // without an owner line the street follows the name
        Wirt keller = wirte.get("Zum Kellerwirt");
        assertNull(keller.owner);
        // The fields are joined with spaces: a missing owner stays null instead of taking the
        // street line.
        assertEquals("Kellerweg 1 95685 Sa ab 14 Uhr", keller.street + " " + keller.plz + " " + keller.openingTimes);
    }

    @Test
    public void oeffnungszeitenInDerUeberschriftOhneTageUndMitWoertern() throws Exception {
        Map<String, Wirt> wirte = new HashMap<>();
        for (Wirt wirt : new WirteHandler(pdfMitZeilen("wirte_zeiten.pdf",
                "Zoiglstuben",
                "Neuhaus (PLZ 926)",
                "Beim Kurz",
                "Kurzweg 1",
                "Öffnungszeiten: Sa ab 10 Uhr",
                "Falkenberg (PLZ 95685)",
                "Zum Tanzwirt",
                "Tanzgasse 1",
                "Öffnungszeiten: Fr Tanzabend ab 19 Uhr, So Mittagstisch rund um 12 Uhr",
                "Falkenberg (PLZ 95685)",
                "Zum Zeitwirt",
                "Zeitweg 2",
                "Öffnungszeiten:",
                "17-22 Uhr")).getWirte()) {
            wirte.put(wirt.name, wirt);
        }

        // the host under a heading whose postcode is too short is left out, not the file
        assertEquals(Set.of("Zum Tanzwirt", "Zum Zeitwirt"), wirte.keySet());
        // Words between the day and the time are kept, and a comma in the input separates the day
        // entries.
        assertEquals("Fr Tanzabend ab 19 Uhr;So Mittagstisch rund um 12 Uhr", wirte.get("Zum Tanzwirt").openingTimes);
        // A times line with no day names applies to all seven weekdays plus Feiertag, eight
        // entries in all.
        assertEquals("Mo 17-22 Uhr;Di 17-22 Uhr;Mi 17-22 Uhr;Do 17-22 Uhr;Fr 17-22 Uhr;Sa 17-22 Uhr;So 17-22 Uhr;Feiertag 17-22 Uhr",
                wirte.get("Zum Zeitwirt").openingTimes);
    }
}
