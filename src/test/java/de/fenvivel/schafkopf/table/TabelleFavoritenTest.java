/*
 * Checks that the favourites table stores names and finds them regardless of letter case, but only
 * as whole names, and that deleting one name leaves the others in place.
 */
package de.fenvivel.schafkopf.table;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The favourites table that the lists, widgets and the notification ask.
 */
@RunWith(RobolectricTestRunner.class)
public class TabelleFavoritenTest {

    @Test
    public void favoritMerkenFindenUndLoeschenOhneGrossKlein() {
        TabelleFavoriten favoriten = new TabelleFavoriten(RuntimeEnvironment.getApplication());
        favoriten.WriteToDatabase("Zum Lindenwirt");
        favoriten.WriteToDatabase("Beim Forstner");

        assertTrue(favoriten.isFavorit("Zum Lindenwirt"));
        assertTrue(favoriten.isFavorit("zum lindenwirt"));
        // Part of a stored name doesn't count as a favourite.
        assertFalse(favoriten.isFavorit("Lindenwirt"));

        // The name given here differs in case from the stored one and must still remove it.
        favoriten.DeleteEntry("zum Lindenwirt");
        assertFalse(favoriten.isFavorit("Zum Lindenwirt"));
        assertTrue(favoriten.isFavorit("Beim Forstner"));
    }
}
