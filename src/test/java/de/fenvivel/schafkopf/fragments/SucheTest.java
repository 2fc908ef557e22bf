/*
 * Tests the two search inputs of the home page. The autocomplete field offers host names, searches
 * on the IME search action and is emptied by the cancel button. The action bar SearchView offers
 * one suggestion per query, searches exactly when a suggestion is clicked, searches by part of a
 * word when a query is submitted, and returns to this week's dates when closed. Expected rows come
 * from treffer, matched against the rows the list shows.
 */
package de.fenvivel.schafkopf.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.SearchView;

import de.fenvivel.schafkopf.App;
import de.fenvivel.schafkopf.R;
import de.fenvivel.schafkopf.Startseite;
import de.fenvivel.schafkopf.datasource.DataSupplier;
import de.fenvivel.schafkopf.datasource.obj.Termin;
import de.fenvivel.schafkopf.datasource.obj.TerminPlus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The search field and the action bar's SearchView on the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class SucheTest {

    private static List<TerminPlus> liste(Startseite startseite) {
        return App.zeilen((ListView) startseite.findViewById(R.id.list));
    }

    /**
     * The loaded dates whose host or place contains the text, or equals it.
     */
    private static List<TerminPlus> treffer(String text, boolean genau) {
        List<TerminPlus> treffer = new ArrayList<>();
        for (TerminPlus terminPlus : DataSupplier.getTermine()) {
            Termin termin = terminPlus.getTermin();
            String wirt = termin.wirt.toLowerCase(), ort = termin.ort.toLowerCase(), suche = text.toLowerCase();
            // genau selects equality over containment, both after lowercasing. For example, "mühl"
            // contained in "beim mühlbauer" matches, while an exact search for "falkenberg"
            // matches only a host or place with exactly that name.
            if (genau ? wirt.equals(suche) || ort.equals(suche) : wirt.contains(suche) || ort.contains(suche)) {
                treffer.add(terminPlus);
            }
        }
        return treffer;
    }

    private static List<String> vorschlaege(SearchView searchView) {
        List<String> vorschlaege = new ArrayList<>();
        // The cursor is read from its current position onward, so the helper expects a cursor not
        // yet moved.
        Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
        while (cursor.moveToNext()) {
            // Column index 1 holds the text shown for each suggestion.
            vorschlaege.add(cursor.getString(1));
        }
        return vorschlaege;
    }

    @Test
    public void suchfeldSuchtTeilwortUndAbbrechenZeigtAlle() {
        Startseite startseite = App.starten(null);
        AppCompatAutoCompleteTextView suche = startseite.findViewById(R.id.search);
        boolean wirtVorgeschlagen = false;
        for (int i = 0; i < suche.getAdapter().getCount(); i++) {
            // The field's adapter must offer a full host name among its entries.
            wirtVorgeschlagen |= "Zur Alten Schmiede".equals(suche.getAdapter().getItem(i));
        }
        assertTrue(wirtVorgeschlagen);

        suche.setText("schmiede");
        // onEditorAction with IME_ACTION_SEARCH triggers the search as the keyboard's search key
        // would.
        suche.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        App.warten(0);
        assertFalse(treffer("schmiede", false).isEmpty());
        assertEquals(treffer("schmiede", false), liste(startseite));

        startseite.findViewById(R.id.cancel_search).performClick();
        // Cancel must both empty the field and bring back every loaded date.
        assertEquals("", suche.getText().toString());
        assertEquals(DataSupplier.getTermine(), liste(startseite));
    }

    @Test
    public void searchViewSchlaegtVorSuchtUndStelltBeimSchliessenWiederHer() throws Exception {
        Startseite startseite = App.starten(null);
        StartseiteFragment fragment = (StartseiteFragment) startseite.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The SearchView is taken straight from the fragment's field. setIconified(false) expands
        // it so queries reach its listeners.
        SearchView searchView = fragment.mSearchView;
        searchView.setIconified(false);

        searchView.setQuery("Hackl", false);
        // Each partial query must produce exactly one suggestion, shown here through
        // List.toString.
        assertEquals("[Hackl-Zoigl]", vorschlaege(searchView).toString());
        searchView.setQuery("Falk", false);
        assertEquals("[Falkenberg]", vorschlaege(searchView).toString());

        // a suggestion searches for exactly that place
        ((SearchView.OnSuggestionListener) ReflectionHelpers.getField(searchView, "mOnSuggestionListener")).onSuggestionClick(0);
        App.warten(0);
        assertEquals(treffer("Falkenberg", true), liste(startseite));

        // submitting searches for the part of a word
        searchView.setQuery("mühl", true);
        App.warten(0);
        assertEquals(treffer("mühl", false), liste(startseite));

        // closing goes back to this week's dates
        searchView.setQuery("", false);
        // The query is emptied before the close button is clicked. The 900 ms wait then lets the
        // week's dates load.
        searchView.findViewById(R.id.search_close_btn).performClick();
        App.warten(900);
        List<String> woche = new ArrayList<>();
        for (Termin termin : App.termineDieserWoche()) {
            woche.add(termin.key);
        }
        List<String> gezeigt = new ArrayList<>();
        for (TerminPlus terminPlus : liste(startseite)) {
            gezeigt.add(terminPlus.getTermin().key);
        }
        // Rows are compared by key, so equal dates count even when they are different objects.
        assertEquals(woche, gezeigt);
    }
}
