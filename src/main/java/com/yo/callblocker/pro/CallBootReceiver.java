/*
 * Reacts to system broadcasts. After a boot or reboot it restarts the blocking service when its
 * saved status is on. When the user unlocks the device, a background task counts unread blocked
 * calls and messages. That task then shows a summary notification, or cancels it when there is
 * nothing to report. The context and the notification text are kept in fields and shared by
 * onReceive, the background task and its completion callback.
 */
package com.yo.callblocker.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.yo.callblocker.pro.backup.CallBlocker;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.util.PrefStore;

public class CallBootReceiver extends BroadcastReceiver {

    private Context context;
    private String notificationText = "";

    @Override
    public void onReceive(Context ctx, Intent intent) {
        context = ctx;
        // Both BOOT_COMPLETED and REBOOT lead to the same service start, gated by the saved
        // service status.
        if (intent != null && context != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")
                || intent.getAction().equals("android.intent.action.REBOOT")
                ) {
            if (PrefStore.isServiceStatus(context))
                context.startService(new Intent(context, CallBlockageServicePro.class));
        }else if (intent != null && context != null && intent.getAction().equals("android.intent.action.USER_PRESENT")){
            scheduleBlockedCountTask();
        }
    }

    private BlockedCountTask loadTask;
    /**
     * Any earlier count task held by this receiver instance is cancelled before a new one starts,
     * so only the latest result posts a notification.
     */
    private void scheduleBlockedCountTask(){
        if (loadTask != null){
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new BlockedCountTask();
        loadTask.execute();

    }

    /**
     * Picks one of three formats: calls only, calls and messages, or messages only. For example, 3
     * calls and 2 messages give the combined string filled with 3 and 2. With both counts at zero
     * or notifications turned off, the text stays empty.
     */
    private void buildNotificationText(Context context){
        try {
            if (!PrefStore.isShowNotification(context))
                return;

            int callCount = CallRecordStore.countUnreadByType(context, "call");
            int messageCount = CallRecordStore.countUnreadByType(context, "message");
            if (callCount > 0) {
                notificationText = String.format(context.getString(R.string.noti_call_blocked), callCount);
                if (messageCount > 0) {
                    notificationText = String.format(context.getString(R.string.noti_call_sms_blocked), callCount, messageCount);
                }
            }else if (messageCount > 0) {
                notificationText = String.format(context.getString(R.string.noti_sms_blocked), messageCount);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The database counts run in doInBackground, off the main thread. onPostExecute then posts or
     * cancels the notification on the main thread.
     */
    private class BlockedCountTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            buildNotificationText(context);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (context != null) {
                super.onPostExecute(result);
                // Empty text means notifications are off or nothing unread was found, so any
                // earlier summary is removed.
                if (!TextUtils.isEmpty(notificationText)){
                    CallBlocker.getInstance().showBlockedNotification(context, notificationText, true);
                }else {
                    CallBlocker.getInstance().cancelNotification(context);
                }
            }
        }
    }
}
