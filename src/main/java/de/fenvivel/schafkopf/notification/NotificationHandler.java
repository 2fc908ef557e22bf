package de.fenvivel.schafkopf.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import de.fenvivel.schafkopf.LoadingScreenActivity;
import de.fenvivel.schafkopf.R;
import de.fenvivel.schafkopf.application.Applikation;

/**
 * Klasse zur der Benachrichtigungserstellung
 *
 */
public class NotificationHandler {

    private final static String channelName = "Zoigl News";
    private final static String channelDescription = "Zoigl diese Woche";

    /**
     * Erstellt die Notification
     *
     * @param context   Context für den die Notification erstellt werden soll
     * @param title     Titel der Notification
     * @param text      Hauptteil der Notification
     * @param ticker    Text des Tickers in der Statusbar
     * @param sound     ob die Notification mit Ton abgespielt wird
     */
    public static void startNotification(Context context, String title, String text, String ticker,
                                         boolean sound) {
        // The channel must exist on Android O and later before notify, or the notification is not
        // shown there.
        initializationChannel(context);

        Intent resultIntent = new Intent(context, LoadingScreenActivity.class);
        // Tapping opens the loading screen in a fresh task and clears any task that is already
        // running.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 and no flags, so every notification reuses the same PendingIntent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                0,
                resultIntent,
                0
        );


        // The channel id is Applikation.TAG, which has to match the id registered in
        // initializationChannel.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, Applikation.TAG)
                .setSmallIcon(R.mipmap.zoigl)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(ticker)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(resultPendingIntent);

        if (sound)
        {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder.setSound(alarmSound);
        }

        // build and show the notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // A random id below 100000 lets several notifications stay side by side, but two of them
        // can collide and the later one then replaces the earlier.
        notificationManager.notify((int) (Math.random() * 100000), notificationBuilder.build());

    }

    private static void initializationChannel(Context context){
        // Notification channel has only to be registered once per app run
        // but calling this code again and again doesn't hurt..
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the channel importance outranks the builder priority set
            // above.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(Applikation.TAG, channelName, importance);
            channel.setDescription(channelDescription);
            // Register the channel with the system
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

}
