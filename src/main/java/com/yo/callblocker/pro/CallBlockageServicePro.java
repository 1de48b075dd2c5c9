/*
 * Keeps call monitoring running as a foreground service. On each start it shows an ongoing
 * notification, registers CallActionsReceiver for phone-state broadcasts, registers a contacts
 * observer once, starts the mapping task and schedules a repeating alarm. Lazily created static
 * instances of CallBlockManager, CallBlocker and BlockerConfig are shared with the receiver and
 * other classes through the getters. onDestroy and stopMonitoring undo the registrations.
 */
package com.yo.callblocker.pro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;

import com.yo.callblocker.pro.activity.HomeActivity;
import com.yo.callblocker.pro.backup.BlockerConfig;
import com.yo.callblocker.pro.backup.CallBlockManager;
import com.yo.callblocker.pro.backup.CallBlocker;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.LogHelper;
import com.yo.callblocker.pro.util.PrefStore;

public class CallBlockageServicePro extends Service {
    /**
     * The volatile modifier makes an instance created on one thread visible to other threads that
     * read these fields.
     */
    public static volatile BlockerConfig blockerConfig;
    public static volatile CallBlockManager callBlockManager;
    public static volatile CallBlocker blockManager;
    private CallActionsReceiver callReceiver;
    private ContactsObserver contactsObserver;
    private final String phoneStateAction = "android.intent.action.PHONE_STATE";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only when started.
        return null;
    }

    public static CallBlockManager getCallBlockManager() {
        if (callBlockManager == null) {
            callBlockManager = CallBlockManager.newInstance();
        }
        return callBlockManager;
    }

    public static CallBlocker getBlockManager() {
        if (blockManager == null) {
            blockManager = CallBlocker.create();
        }
        return blockManager;
    }

    public static BlockerConfig getBlockerConfig() {
        if (blockerConfig == null) {
            blockerConfig = BlockerConfig.createInstance();
        }
        return blockerConfig;
    }

    @Override
    public void onCreate() {
        CallBlocker.getInstance().initTelephony(this);
        // The receiver is created here but registered only in onStartCommand, so broadcasts reach
        // it only after a start command.
        this.callReceiver = new CallActionsReceiver();
    }

    public void showForegroundNotification() {
        Notification notification;
        // Both branches go foreground. With the preference on, the notification uses id 10000;
        // with it off, a minimal notification is built through the older getNotification call and
        // posted under id 0, which is then cancelled.
        if (PrefStore.isForegroundNotificationOn(this)) {
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity.class), 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(getString(R.string.service_running));
            builder.setContentIntent(contentIntent);
            builder.setSmallIcon(R.drawable.service_running_icon);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            builder.setOnlyAlertOnce(true);
            notification = builder.build();
            // stopForeground(true) in stopMonitoring removes this notification.
            startForeground(10000, notification);
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
            notification = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.service_running_icon).setTicker(getString(R.string.service_running)).setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.service_running)).setContentIntent(contentIntent).setAutoCancel(false).setOngoing(true).setOnlyAlertOnce(true).getNotification();
            notification.flags = Notification.FLAG_FOREGROUND_SERVICE | notification.flags;
            startForeground(0, notification);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
        }
    }

    @Override
    public void onDestroy() {
        // A failure while cancelling the alarm is swallowed, so the observer and receiver are
        // still unregistered.
        try {
            AppUtils.cancelRepeatingAlarm(this);
        } catch (Exception e) {
        }
        if (contactsObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(contactsObserver);
        }
        // stopMonitoring nulls callReceiver, so if monitoring was stopped first this check skips a
        // second unregister.
        if (this.callReceiver != null) {
            unregisterReceiver(this.callReceiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.debug("TEST", "onStartCommand");
        showForegroundNotification();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(phoneStateAction);
        // The filter accepts only the phone-state action and is given the largest int priority.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(this.callReceiver, intentFilter);
        // The observer is registered only once per service instance. The true argument also
        // delivers changes to URIs below the contacts URI.
        if (contactsObserver == null) {
            contactsObserver = new ContactsObserver();
            getApplicationContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
        }
        // The mapping task is started again on every start command, not just the first.
        getCallBlockManager().startMappingTask(this);
        try {
            // every two hours
            AppUtils.scheduleRepeatingAlarm(this, 7200000L);
        } catch (Exception e) {
        }
        LogHelper.debug("TEST", "scheduleMap START");
        // START_STICKY: if the system kills the service it recreates it and may call this
        // with a null intent.
        return START_STICKY;
    }

    @Override
    public boolean stopService(Intent intent) {
        LogHelper.debug("TEST", "stopService");
        // Only intents with the action string action.stop also run stopMonitoring; every intent is
        // still passed to the superclass.
        if (intent.getAction().equals("action.stop")) {
            stopMonitoring(this);
        }
        return super.stopService(intent);
    }

    /**
     * Unregisters the receiver once, since the field is then nulled. It leaves the foreground and
     * removes the notification, stops the service, then cancels tasks only if callBlockManager was
     * ever created.
     */
    public void stopMonitoring(Context context) {
        if (this.callReceiver != null) {
            unregisterReceiver(this.callReceiver);
            this.callReceiver = null;
        }
        stopForeground(true);
        stopSelf();
        if (callBlockManager != null) {
            callBlockManager.cancelAllTasks();
        }
    }

    private class ContactsObserver extends ContentObserver {
        public ContactsObserver() {
            // Passing a null Handler means onChange is not posted to the main thread but runs on a
            // binder thread.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Each contacts change starts only the contacts task type, not the full mapping run
            // started from onStartCommand.
            CallBlockageServicePro.getCallBlockManager().startMappingTaskOfType(CallBlockageServicePro.this, CallBlockManager.TaskType.TASK_CONTACTS.getValue());
        }
    }
}
