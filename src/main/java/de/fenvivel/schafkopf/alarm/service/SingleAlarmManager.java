/*
 * Shows a notification naming the favourite hosts that have dates this week, then books the next
 * run. onReceive rebuilds the shared pendingIntent on the instance the system delivers to, calls
 * createNotification, and then calls setDailyAlarm with today's weekday at 18:30, so the alarm
 * repeats once a week. Each scheduling method cancels through that same pendingIntent before it
 * sets a new alarm. createNotification reads DataSupplier's static lists and loads them first if
 * no load has completed.
 */
package de.fenvivel.schafkopf.alarm.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import de.fenvivel.schafkopf.Startseite;
import de.fenvivel.schafkopf.datasource.DataSupplier;
import de.fenvivel.schafkopf.datasource.TermineHandler;
import de.fenvivel.schafkopf.datasource.obj.Termin;
import de.fenvivel.schafkopf.datasource.obj.TerminPlus;
import de.fenvivel.schafkopf.notification.NotificationHandler;
import de.fenvivel.schafkopf.table.TabelleFavoriten;

import java.text.SimpleDateFormat;
import java.util.Calendar;

// Receives the weekly alarm, shows the favourites notification and schedules the next alarm
public class SingleAlarmManager extends BroadcastReceiver {
    /**
     * Used for the AlarmManager lookup and for toasts; only the Context constructor and onReceive
     * set it, so after the no-argument constructor it stays null.
     */
    Context activity;
    /**
     * Built by the Context constructor, and by onReceive on an instance the system creates to
     * deliver the broadcast.
     */
    PendingIntent pendingIntent;

    /**
     * Lets the system create the receiver; both fields stay null until onReceive runs.
     */
    public SingleAlarmManager() {  }


    public SingleAlarmManager(Context context) {
        activity = context;
        Intent myIntent = new Intent(context, SingleAlarmManager.class);
        // The same explicit intent with request code 0 gives a PendingIntent equal to the one
        // onReceive builds, so cancelAlarm on any instance matches an alarm that another instance
        // set.
        pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity = context;
        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, SingleAlarmManager.class), 0);
        createNotification(context);

        // Passing today's weekday makes setDailyAlarm's offset 7, e.g. Tuesday (3) gives 7 - 3 + 3
        // = 7, so the next run falls on the same weekday next week at 18:30.
        Calendar calendar = Calendar.getInstance();
        setDailyAlarm(context , calendar.get(Calendar.DAY_OF_WEEK), 18 ,30 );
    }


    /**
     * Counts dates that fall in the week, belong to a favourite host and have a daysBetween result
     * of at least -1, joining the host names with ", ". Returns false only when an exception is
     * thrown and true even when nothing is shown.
     */
    public static boolean createNotification(Context context)  {
        try{
            // The alarm can start a process in which nothing has loaded the data yet.
            if (!DataSupplier.isCompleted()) {
                // onCompleted is empty because constructing the object is enough to fill the
                // static lists.
                new DataSupplier(context) {
                    @Override
                    protected void onCompleted() {
                    }
                };
            }
            TabelleFavoriten db = new TabelleFavoriten(context);
            int count = 0;
            String details = "";
            for (TerminPlus terminPlus: DataSupplier.getTermine()) {
                Termin termin = terminPlus.getTermin();
                if (terminPlus.isWoche() && db.isFavorit(termin.wirt)){
                    if (TermineHandler.daysBetween(termin.datumAnfang) >= -1) {
                        count += 1;
                        // The first name gets no separator, so hosts A then B give "A, B".
                        details += (details.equals("")) ? termin.wirt : ", " + termin.wirt;
                    }
                }
            }


            if(count > 0) {
                // A count of 1 picks the singular phrase, and any other count picks the plural.
                String title = count + ((count != 1) ? " deiner Favoriten öffnen" : " Favorit öffnet") + " diese Woche";
                String bottom = count + " Zoigl Favoriten öffnen diese Woche";
                NotificationHandler.startNotification(context, title , details, bottom, true);
            }   else {
                String macAddres = Startseite.getMacAddr();
                // With no matches, a toast appears only when getMacAddr returns this fixed value;
                // otherwise nothing is shown.
                if(macAddres != null && macAddres.equals("02:00:5e:00:53:01")) {
                    Toast.makeText(context, "Keine Favoriten-Termine verfügbar", Toast.LENGTH_LONG).show();
                }
            }

            return true;

        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    public void setRepeatingAlarm(Context context, int interval) {
        cancelAlarm(context);
        // Reads the activity field rather than the parameter, so it needs an instance built with a
        // Context or one that has received a broadcast.
        AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        if (alarm != null) {
            alarm.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), interval, pendingIntent);
        }
        Toast.makeText(activity, "Alarm set for every " + interval + " msec", Toast.LENGTH_SHORT).show();
    }

    public void setDailyAlarm(Context context, int weekDay, int hour, int minute) {
        cancelAlarm(context);
        AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int currentDay = c.get(Calendar.DAY_OF_WEEK);
        // Days until the target weekday, always 1 to 7. Friday (6) to Monday (2): 6 - 2 >= 0, so 7
        // - 6 + 2 = 3. Friday to Saturday (7) gives 1, and the same day gives 7, so today is never
        // chosen.
        int diff = (currentDay-weekDay>=0) ? 7 - currentDay + weekDay  :  weekDay-currentDay;
        // Calendar is lenient by default, so a day of the year past the year's end rolls into the
        // next year.
        c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + diff);
        c.set(Calendar.HOUR_OF_DAY, hour);
        // Seconds and milliseconds keep their current values.
        c.set(Calendar.MINUTE, minute);

        long firstMillis = c.getTimeInMillis();

        // 7 × 86,400,000 = 604,800,000 ms.
        long MILLS_IN_WEEK = AlarmManager.INTERVAL_DAY * 7;
        if (alarm != null) {
            alarm.setInexactRepeating(AlarmManager.RTC, firstMillis, MILLS_IN_WEEK, pendingIntent);
        }

        SimpleDateFormat simpleDate =  new SimpleDateFormat("dd.MM.yyyy HH:mm");
        String strDt = simpleDate.format(c.getTime());
        Log.v("Alarm Manager", "Alarm was set for " + strDt + " within intervall " + MILLS_IN_WEEK + "ms");
    }

    /**
     * Does nothing when context or pendingIntent is null, and uses the Context it is given rather
     * than the field.
     */
    public void cancelAlarm(Context context) {
        if (context != null) {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarm != null && pendingIntent != null) {
                alarm.cancel(pendingIntent);
            }
        }
    }
}
