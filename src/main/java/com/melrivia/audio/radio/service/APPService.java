/*
 * Keeps the app's audio playback running in a foreground service. Each start command fetches the
 * shared AudioPlayer from YLEHomeMedia, sets its wake mode and posts an ongoing notification
 * titled with the app's label. Both notification builders use the same id, so calling either one
 * replaces the notification the service already shows. Binding is not supported.
 */
package com.melrivia.audio.radio.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.media.AudioPlayer;
import com.melrivia.audio.radio.media.YLEHomeMedia;
import com.melrivia.audio.radio.storage.ActivityTransmitParameters;
import com.melrivia.audio.radio.ui.activity.mainfragments.Main;
import com.melrivia.audio.radio.utils.DebugLog;

public class APPService extends Service{
    /**
     * Shared by both notification builders; because startForeground gets the same id, a later call
     * replaces the shown notification instead of adding a second one.
     */
    public static final int NOTIFACATION_ID = 1;
    public static final String ACTION_NOTIFICATION_TOUCHED = "notification touched";
    private AudioPlayer instance;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request, so a repeated start refreshes the player's wake mode and
        // rebuilds the notification.
        instance = YLEHomeMedia.getInstance();
        instance.setWakeMode(getApplicationContext());
        // labelRes is 0 when the manifest label is a literal string rather than a resource
        // reference, and getString throws for that id.
        int appLableIResID = getApplicationInfo().labelRes;
        String  appName = getResources().getString(appLableIResID);
        this.createNavigateToMainNotification( R.drawable.ic_notification,appName);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // commands.
        return null;
    }

    @Override
    public void onDestroy() {
        DebugLog.d(DebugLog.LOG_TAG_TEST,"---APPService.onDestroy");
        super.onDestroy();
    }

    public void createNavigateToMainNotification(int iconRsID, String contentTitle) {

        Intent notificationIntent = new Intent();
        notificationIntent.setClass(this, Main.class);
        // SINGLE_TOP together with CLEAR_TOP brings an existing Main back, dropping any activities
        // above it, instead of stacking a new instance.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Main receives 0 under the DEFAULT_TAB key when the notification opens it.
        notificationIntent.putExtra(ActivityTransmitParameters.DEFAULT_TAB, 0);
        // With request code 0 and FLAG_UPDATE_CURRENT, every call reuses one PendingIntent and
        // refreshes its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(iconRsID).setOngoing(true)
            .setContentIntent(contentIntent)
            .setContentTitle(contentTitle);

        Notification notification = notificationBuilder.build();
        // The ongoing flag keeps the notification from being swiped away while the service stays
        // in the foreground.
        startForeground(NOTIFACATION_ID, notification);
    }

    public void createSendingBroadcastNotification(int iconRsID, String contentTitle) {

        // Touching this notification sends an ACTION_NOTIFICATION_TOUCHED broadcast instead of
        // opening an activity, so any receiver for that action decides what happens.
        Intent notificationIntent = new Intent(ACTION_NOTIFICATION_TOUCHED);
        // Flags 0 mean a matching PendingIntent that already exists is reused unchanged.
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, NOTIFACATION_ID, notificationIntent, 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(iconRsID).setOngoing(true)
            .setContentIntent(contentIntent)
            .setContentTitle(contentTitle);

        Notification notification = notificationBuilder.build();
        startForeground(NOTIFACATION_ID, notification);
    }
}
