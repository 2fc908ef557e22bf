/*
 * Checks the weekly reminder from both ends. A fresh start must schedule a repeating alarm aimed
 * at SingleAlarmManager. Delivering that alarm in a new process must post at most one notification
 * and schedule the next alarm. Both tests read the alarm back through wecker, which looks at
 * Robolectric's shadow AlarmManager.
 */
package de.fenvivel.schafkopf.alarm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import de.fenvivel.schafkopf.App;
import de.fenvivel.schafkopf.LoadingScreenActivity;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The weekly alarm and its notification about this week's favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleAlarmManagerTest {

    /**
     * Only the earliest pending alarm is returned, so each test relies on the reminder being the
     * alarm due next.
     */
    private static ShadowAlarmManager.ScheduledAlarm wecker(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    @Test
    public void ersterStartStelltDenWochenwecker() {
        App.starten(null);

        ShadowAlarmManager.ScheduledAlarm wecker = wecker(RuntimeEnvironment.getApplication());
        // The alarm's PendingIntent must target the receiver class; getSavedIntent recovers the
        // intent it was built from.
        assertEquals(SingleAlarmManager.class.getName(), shadowOf(wecker.operation).getSavedIntent().getComponent().getClassName());
        // The interval must be seven days: 7 × 86,400,000 ms = 604,800,000 ms.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, wecker.getIntervalMs());
        // The trigger time is read in the default time zone, so the weekday and hour are checked
        // as local time: Tuesday, hour 18.
        Calendar zeit = Calendar.getInstance();
        zeit.setTimeInMillis(wecker.getTriggerAtMs());
        assertEquals(Calendar.TUESDAY, zeit.get(Calendar.DAY_OF_WEEK));
        assertEquals(18, zeit.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void weckerImNeuenProzessMeldetDieFavoritenUndStelltDenNaechsten() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        App.alleWirteAlsFavoriten(context);
        // The expected count is taken first, after every host has been made a favourite, and only
        // then is App.neuerProzess called, so the receiver must arrive at the same count on its
        // own.
        int anzahl = App.neueTermineDieserWoche();
        App.neuerProzess();

        // onReceive is called directly with an explicit intent for the receiver class.
        new SingleAlarmManager().onReceive(context, new Intent(context, SingleAlarmManager.class));

        List<Notification> meldungen = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        if (anzahl == 0) {
            assertTrue(meldungen.isEmpty());
        } else {
            assertEquals(1, meldungen.size());
            // The title's wording depends on the count: 1 gives "1 Favorit öffnet diese Woche",
            // and 3 gives "3 deiner Favoriten öffnen diese Woche".
            assertEquals(anzahl + (anzahl != 1 ? " deiner Favoriten öffnen" : " Favorit öffnet") + " diese Woche",
                    meldungen.get(0).extras.getString(Notification.EXTRA_TITLE));
            // Tapping the notification must open LoadingScreenActivity; the target is recovered
            // from the notification's PendingIntent.
            Intent antippen = shadowOf(meldungen.get(0).contentIntent).getSavedIntent();
            assertEquals(LoadingScreenActivity.class.getName(), antippen.getComponent().getClassName());
        }
        ShadowAlarmManager.ScheduledAlarm naechster = wecker(context);
        assertEquals(SingleAlarmManager.class.getName(), shadowOf(naechster.operation).getSavedIntent().getComponent().getClassName());
        // The next alarm must lie more than six days ahead, so an alarm set again for the same
        // moment or a nearby day fails the test.
        assertTrue(naechster.getTriggerAtMs() - System.currentTimeMillis() > AlarmManager.INTERVAL_DAY * 6);
    }
}
