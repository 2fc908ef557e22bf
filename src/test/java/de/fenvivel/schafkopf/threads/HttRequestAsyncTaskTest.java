/*
 * Starts a request to a local port that nothing listens on, then checks that onFinished gets no
 * message and gets the German no-connection text as its error.
 */
package de.fenvivel.schafkopf.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.fenvivel.schafkopf.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What a failed request hands to onFinished.
 */
@RunWith(RobolectricTestRunner.class)
public class HttRequestAsyncTaskTest {

    @Test
    public void eineAbgewieseneVerbindungNenntIhrenGrund() {
        // Slot 0 takes the message and slot 1 the error. The anonymous subclass can only capture
        // final locals, so it writes its results into this array.
        final String[] ergebnis = new String[2];
        // nothing listens on this machine's port 1
        new HttRequestAsyncTask(RuntimeEnvironment.getApplication(), "http://localhost:1") {
            @Override
            protected void onFinished(String message, String error) {
                ergebnis[0] = message;
                ergebnis[1] = error;
            }
        }.execute();
        // The loop ends once an error is set or after 250 calls of App.warten(20), and if no error
        // arrives the asserts below fail.
        for (int i = 0; i < 250 && ergebnis[1] == null; i++) {
            App.warten(20);
        }

        assertNull(ergebnis[0]);
        assertEquals("Keine Verbindung zum Server möglich. Überprüfe deine Internetverbindung", ergebnis[1]);
    }
}
