/*
 * Runs the app's launch path without a device and dumps what the home screen shows. main runs this
 * class through JUnit and turns the result into the process exit status, so a calling build step
 * sees any failure. The single test starts the app and prints the action bar title and one line
 * per list row. It then draws the window's decor view into a bitmap and writes that bitmap as a
 * PNG.
 */
package de.fenvivel.schafkopf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import de.fenvivel.schafkopf.datasource.obj.Termin;
import de.fenvivel.schafkopf.datasource.obj.TerminPlus;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here (README: mvn test-compile exec:exec@start):
 * LoadingScreenActivity as the launcher starts it, then Startseite; prints the home list's rows
 * and saves the screen to target/startseite.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        // Each failure's full stack trace goes to stderr before exiting, so it stays in the run's
        // output.
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status mirrors the test result: 0 when every test passed, 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Startseite startseite = App.starten(null);
        System.out.println("Startseite: " + startseite.getSupportActionBar().getTitle());
        // App.zeilen yields the list's items as TerminPlus; each row prints host, place and the
        // start and end dates, separated by pipes.
        for (TerminPlus terminPlus : App.zeilen((ListView) startseite.findViewById(R.id.list))) {
            Termin termin = terminPlus.getTermin();
            System.out.println(termin.wirt + " | " + termin.ort + " | " + termin.datumAnfang + " - " + termin.datumEnde);
        }
        View bildschirm = startseite.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, so the activity must already be laid
        // out: createBitmap throws on a width or height of 0.
        Bitmap bild = Bitmap.createBitmap(bildschirm.getWidth(), bildschirm.getHeight(), Bitmap.Config.ARGB_8888);
        bildschirm.draw(new Canvas(bild));
        // The relative path resolves against the working directory, so target/ must exist there;
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/startseite.png")) {
            // The quality value of 100 has no effect for PNG, which is lossless.
            bild.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Bildschirm: target/startseite.png");
    }
}
