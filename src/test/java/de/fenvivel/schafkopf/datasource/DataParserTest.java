/*
 * Pins down unifyKey on sample spellings. Case, surrounding spaces, leading words such as "Zum",
 * "Zur", "Beim" or "Zoiglstube Am", a "Zoigl" part after a hyphen or a space, and inner spaces all
 * fold into one lowercase key.
 */
package de.fenvivel.schafkopf.datasource;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * unifyKey, through which dates find their hosts.
 */
public class DataParserTest {

    @Test
    public void schreibweisenEinesWirtsGebenDenselbenSchluessel() {
        assertEquals("lindenwirt", DataParser.unifyKey("Zum Lindenwirt"));
        assertEquals("lindenwirt", DataParser.unifyKey(" lindenwirt "));
        assertEquals("anger", DataParser.unifyKey("Zoiglstube Am Anger"));
        assertEquals("hackl", DataParser.unifyKey("Hackl-Zoigl"));
        assertEquals("hackl", DataParser.unifyKey("Hackl Zoigl"));
        assertEquals("altenschmiede", DataParser.unifyKey("Zur Alten Schmiede"));
        // Spelling variants map to one key as well: "Schweinmühle" after "Beim" becomes
        // "schweinemühle".
        assertEquals("schweinemühle", DataParser.unifyKey("Beim Schweinmühle"));
        // A name that is only "Zoiglkeller" keeps the whole word as its key.
        assertEquals("zoiglkeller", DataParser.unifyKey("Zoiglkeller"));
    }
}
