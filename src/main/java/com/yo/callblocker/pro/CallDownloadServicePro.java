/*
 * Handles intents by action string on the IntentService worker. The download action saves the URL
 * and file name, picks a notification id and sends message 1 to a separate handler thread. That
 * thread resolves the target file, builds a progress notification and starts DownloadTask. The
 * task fetches over HTTP into a ".download" temp file, resuming with a Range header, then renames
 * it and posts a notification that opens HomeActivity. Other actions only set preferences, send
 * analytics, set or cancel an alarm, or start the mapping task. The handler and the task share
 * state through instance fields.
 */
package com.yo.callblocker.pro;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.NotificationCompat;

import com.yo.callblocker.pro.activity.HomeActivity;
import com.yo.callblocker.pro.backup.AnalyticsTracker;
import com.yo.callblocker.pro.backup.CallBlockManager;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.LogHelper;
import com.yo.callblocker.pro.util.PrefStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class CallDownloadServicePro extends IntentService {

    private String downloadUrl;
    private String fileName;
    private int notificationId;
    private NotificationCompat.Builder notificationBuilder;
    private Notification notification;
    private NotificationManager notificationManager;
    private Looper workerLooper;
    private ServiceHandler serviceHandler;
    private DownloadTask downloadTask;
    private File targetFile;
    private File tempFile;
    /**
     * Holds the target path of the last successful download; null until one completes.
     */
    public static String lastDownloadPath;


    public CallDownloadServicePro(String name) {
        super(name);
    }

    /**
     * The system creates the service through this no-argument constructor, which names the worker
     * thread.
     */
    public CallDownloadServicePro() {
        super("DownloadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A separate HandlerThread at background priority, apart from the IntentService worker;
        // its looper is quit in onDestroy.
        HandlerThread thread = new HandlerThread("DownloadService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        workerLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(workerLooper);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ("download.com.yo.callblocker.pro.PromotionCallNSmsBlocker".equals(intent.getAction())) {
            downloadUrl = intent.getStringExtra("url");
            fileName = intent.getStringExtra("filename");
            // The current millisecond time is made non-negative as a long, then cast, so the int
            // keeps only the low 32 bits and may still be negative.
            notificationId = (int) Math.abs(System.currentTimeMillis());
            PrefStore.setNotifyId(this, notificationId + 1);
            // The URL and file name stay in fields until the handler reads them, so a later intent
            // can overwrite them before message 1 is handled.
            serviceHandler.sendEmptyMessage(1);
        }else if ("android.com.yo.callblocker.pro.premium.added".equals(intent.getAction())){
            PrefStore.setStrategicDialog(this, true);
        }else if ("android.com.yo.callblocker.pro.google.analytic.send".equals(intent.getAction())){
            AnalyticsTracker.getInstance().send(this);
        }else if ("android.com.yo.callblocker.pro.banner.ads".equals(intent.getAction())){
            PrefStore.setAdsNeedsToShow(this, true);
            PrefStore.setInterstitialShow(this, true);
        }else if ("android.com.yo.callblocker.pro.remove.ads".equals(intent.getAction())){
            LogHelper.debug("ACTION_REMOVE_ADS");
            // For 24 hours or fewer, the dialog flag is set and AppUtils.onMinuteChanged gets 120
            // 000 ms. Otherwise the flag is cleared and the alarm cancelled.
            if (PrefStore.getRemoveAdsHour(this) <= 24){
                PrefStore.setRemoveAdsDialog(this, true);
                // REMOVE ADS
                AppUtils.onMinuteChanged(this, 120 * 1000L);
            }else{
                PrefStore.setRemoveAdsDialog(this, false);
                AppUtils.cancelAlarm(this);
            }
        }else if ("android.com.yo.callblocker.pro.like.stop".equals(intent.getAction())){
            LogHelper.debug("ACTION_LIKE_TOGGLE_STOP");
            PrefStore.setLikeMenu(this, false);
        }else if ("android.com.yo.callblocker.pro.create.map".equals(intent.getAction())){
            LogHelper.debug("ACTION_CREATE_MAP");
            CallBlockManager.getInstance().startMappingTask(this);
        }
    }

    private void setupNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setContentTitle(fileName)
                .setContentText("Download in progress")
                .setSmallIcon(R.drawable.push_icon)
                .setTicker("Downloading...");
        notificationBuilder.setAutoCancel(true);
    }

    /**
     * Needs setupNotification to have run first, because it reads notificationBuilder. Any earlier
     * task is cancelled before the new one starts.
     */
    private void startDownload() {

        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        downloadTask = new DownloadTask();
        notification = notificationBuilder.getNotification();
        downloadTask.execute();
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // With a name that fails isPlainFileName, or when createExportFile returns
                    // null, the message ends here: no notification and no download.
                    targetFile = isPlainFileName(fileName) ? AppUtils.createExportFile(downloadUrl, fileName) : null;
                    if (targetFile != null){
                        // The temp file sits beside the target, so "a.pdf" downloads into
                        // "a.pdf.download".
                        tempFile = new File(targetFile + ".download");
                        setupNotification();
                        startDownload();
                    }
                    break;
            }
        }
    }

    /**
     * Accepts only a bare name with no directory part. "a.pdf" passes, "x/a.pdf" fails because
     * getName gives "a.pdf", and "." or ".." fail. A null name returns true and is passed on to
     * createExportFile.
     */
    private static boolean isPlainFileName(String name) {
        if (name == null) {
            return true;
        }
        return name.equals(new File(name).getName()) && !name.equals(".") && !name.equals("..");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // quitSafely lets messages already due finish, then ends the handler thread.
        workerLooper.quitSafely();
    }

    public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
        private AndroidHttpClient androidHttpClient;
        private HttpGet request;
        private HttpResponse response;
        /**
         * Taken from the first response's Content-Length, which is -1 when the server omits it; a
         * resumed request does not update it.
         */
        private long totalLength;
        /**
         * Bytes already in the temp file at resume time, added to this session's count when
         * computing percentage.
         */
        private long downloadedBytes;
        private RandomAccessFile output;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                androidHttpClient = AndroidHttpClient.newInstance("DownloadTaskUtil");

                request = new HttpGet(downloadUrl);
                response = androidHttpClient.execute(request);

                totalLength = response.getEntity().getContentLength();


                // A target of exactly the reported length counts as already downloaded, and the
                // task reports success without fetching.
                if (targetFile.exists() && totalLength == targetFile.length()) {
                    return true;
                } else if (tempFile.exists()) {
                    // resume a partial download from where the temp file ends
                    request.addHeader("Range", "bytes=" + tempFile.length() + "-");
                    downloadedBytes = tempFile.length();
                    // The first client is closed and a fresh one sends the same request, now
                    // carrying the Range header.
                    androidHttpClient.close();
                    androidHttpClient = AndroidHttpClient.newInstance("DownloadTaskUtil");
                    response = androidHttpClient.execute(request);
                }
                long freeStorage = AppUtils.getAvailableStorage();
                // Only the missing part must fit: with 1000 bytes total and 400 in the temp file,
                // 600 bytes of free storage are needed.
                if ((totalLength - tempFile.length()) > freeStorage) {
                    return false;
                }
                output = new ProgressWritingFile(tempFile, "rw");
                // onProgressUpdate reads only the first value, so this shows the percentage
                // already covered by the resumed bytes.
                publishProgress(0, (int) totalLength);
                InputStream inputStream = response.getEntity().getContent();
                if (inputStream != null && output != null) {
                    byte data[] = new byte[16384];
                    int size, progress = 0;
                    BufferedInputStream input = new BufferedInputStream(inputStream, 16384);

                    try {
                        // Seeking to the end appends new bytes after the partial content rather
                        // than overwriting it.
                        output.seek(output.length());

                        while ((size = inputStream.read(data)) != -1) {
                            output.write(data, 0, size);
                            progress += size;
                            // Connectivity is checked after every chunk. On loss the task fails
                            // but keeps the temp file, so a later run resumes from it.
                            if (!AppUtils.isNetworkConnected(CallDownloadServicePro.this)) {
                                return false;
                            }
                        }
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    } finally {
                        // Runs on every exit, including the early return on lost network, so the
                        // file and streams are always closed.
                        output.close();
                        input.close();
                        inputStream.close();
                    }
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            try {
                // With 400 bytes resumed, 300 written this session and 1000 total, this gives 70.
                // Any exception here is swallowed, so a failed update never stops the download.
                int percentage = (int) ((progress[0] + downloadedBytes) * 100 / totalLength);
                notificationBuilder.setProgress(100, percentage, false);
                notification = notificationBuilder.getNotification();
                notificationManager.notify(notificationId, notification);
            } catch (Exception e) {
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The HTTP client is closed only here, after the task has finished.
            if (androidHttpClient != null) {
                androidHttpClient.close();
                androidHttpClient = null;
            }

            String statusText = "";
            if (result) {
                // Renaming moves the completed temp file into place under the target name.
                tempFile.renameTo(targetFile);
                statusText = getResources().getString(R.string.download_complete);
            } else {
                statusText = getResources().getString(R.string.error_download);
            }
            // setProgress(0, 0, false) removes the progress bar and leaves only the status text.
            notification = notificationBuilder.setContentText(statusText).setProgress(0, 0, false).getNotification();
            if (result) {
                // On success, the status notification is replaced by one that opens HomeActivity
                // with the file path and type "2". Request code 0 with FLAG_UPDATE_CURRENT makes a
                // later download replace the extras of an earlier pending intent.
                Intent i = new Intent(CallDownloadServicePro.this, HomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                lastDownloadPath = targetFile.getPath();
                i.putExtra("url", lastDownloadPath.trim());
                i.putExtra("type", "2");
                PendingIntent contentIntent = PendingIntent.getActivity(CallDownloadServicePro.this, 0,
                        i, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                        CallDownloadServicePro.this);
                mBuilder.setSmallIcon(R.drawable.push_icon);
                mBuilder.setContentTitle(getString(R.string.download_complete));
                mBuilder.setContentText(getResources().getString(R.string.click_to_view));
                mBuilder.setContentIntent(contentIntent);
                notification = mBuilder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            }
            // The same id replaces the progress notification rather than adding a second one.
            notificationManager.notify(notificationId, notification);
        }

        // Reports the running total of written bytes as download progress
        private final class ProgressWritingFile extends RandomAccessFile {
            /**
             * Counts only bytes written through this instance, starting from 0 each session, never
             * the resumed bytes.
             */
            private int bytesWritten = 0;

            public ProgressWritingFile(File file, String mode)
                    throws FileNotFoundException {
                super(file, mode);
            }

            @Override
            public void write(byte[] buffer, int offset, int count)
                    throws IOException {
                super.write(buffer, offset, count);
                bytesWritten = bytesWritten + count;
                // Called from doInBackground, so each chunk schedules onProgressUpdate on the main
                // thread.
                publishProgress(bytesWritten);
            }
        }
    }
}
