/*
 * Exercises CallDownloadServicePro through Robolectric: a push broadcast carrying a key under "t"
 * must start the service with an action built from that key, and each action's effect is then
 * checked in preferences and in the block list. A local HttpServer serves a fixed byte body and
 * honours a Range header, so the download can be shown to continue a ".download" partial file and
 * to end with exactly one notification. Both push and download funnel into runDownloadService,
 * which builds the IntentService and idles every looper for several rounds so that work handed
 * between threads settles before the assertions run.
 */
package com.yo.callblocker.pro;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.yo.callblocker.pro.backup.CallBlockManager;
import com.yo.callblocker.pro.util.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B7: pushes reach CallDownloadServicePro's actions; its download resumes a partial file. */
public class PushDownloadTest extends AppTestCase {

    @Before
    public void runTasksInPlace() {
        // Runs each AsyncTask body at once on the thread that executes it, so no separate executor
        // has to be drained before asserting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void pushKeysReachTheDownloadServiceActions() {
        Context context = context();
        // The raw "cmb_pref" preferences are read directly because remove_ads_dialog and like_menu
        // are checked by key rather than through PrefStore getters.
        SharedPreferences prefs = context.getSharedPreferences("cmb_pref", 0);
        // like_menu is set true first so that the later assertFalse proves "like.stop" turned it
        // off, instead of just reading a default.
        PrefStore.setLikeMenu(context, true);

        // Each push clears earlier started-service records and asserts its own started action, so
        // every key is checked in isolation.
        push("premium.added");
        push("banner.ads");
        push("remove.ads");
        push("like.stop");
        push("google.analytic.send");

        assertTrue(PrefStore.isStrategicDialog(context));
        assertTrue(PrefStore.isAdsNeedsToShow(context));
        assertTrue(PrefStore.isInterstitialShow(context));
        assertTrue(prefs.getBoolean("remove_ads_dialog", false));
        assertFalse(prefs.getBoolean("like_menu", true));

        CallBlockManager rules = CallBlockManager.getInstance();
        // The entry for another number must not answer a lookup for +15550100.
        addBlock("+15550199", "Unknown", true, true);
        assertNull(rules.getBlockItem(context, "+15550100"));
        // Adding the block alone is not expected to make getBlockItem find it; the lookup stays
        // null until a "create.map" push has the service rebuild its mapping.
        addBlock("+15550100", "Unknown", true, true);
        assertNull(rules.getBlockItem(context, "+15550100"));
        push("create.map");
        assertEquals("+15550100", rules.getBlockItem(context, "+15550100").getCaller());
    }

    @Test
    public void downloadResumesAPartialFileAndPostsItsNotifications() throws Exception {
        // Byte i holds i truncated to a byte, so the content repeats every 256 bytes and any write
        // at a wrong offset breaks the array comparison.
        final byte[] body = new byte[50000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        // Port 0 lets the OS pick a free port, which is read back from getAddress when building
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/promo.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Strips every non-digit from the Range header, so "bytes=20000-" yields 20000; with
            // no header the body is served from offset 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // A ranged request gets 206 and the remaining length, otherwise 200 and the full
            // length; with 20000 bytes already on disk that is 30000 bytes.
            exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, body.length - from);
            }
        });
        server.start();
        // storage() mounts the shadow external storage and registers free space before the target
        // path under it is built.
        File file = new File(storage(), "YoCallBlockerPro/promo.apk");
        file.getParentFile().mkdirs();
        // Writes the first 20000 bytes to the ".download" sibling of the target; the final file
        // must hold all 50000 bytes in order, so restarting from zero onto the partial or
        // duplicating the prefix fails the comparison.
        try (FileOutputStream partial = new FileOutputStream(file.getPath() + ".download")) {
            partial.write(body, 0, 20000);
        }
        try {
            download("http://127.0.0.1:" + server.getAddress().getPort() + "/promo.apk");
        } finally {
            // Stopped in finally so a failing download does not leave the server running.
            server.stop(0);
        }

        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        // notice() also asserts that exactly one notification was posted, so progress
        // notifications must not remain alongside the completion one.
        Notification done = notice();
        assertEquals(context().getString(R.string.download_complete), done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(done.getSmallIcon());
        // The tap intent must carry the downloaded file's path under "url" and "2" under "type".
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(file.getPath(), open.getStringExtra("url"));
        assertEquals("2", open.getStringExtra("type"));
    }

    @Test
    public void failedDownloadSaysSo() throws Exception {
        // Binds a socket on an OS-chosen local port and closes it at once, leaving a port that was
        // free a moment ago with nothing listening, so the connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        // Called only for its side effects, mounted state and free space, so the failure comes
        // from the connection rather than from storage checks.
        storage();
        download("http://127.0.0.1:" + port + "/promo.apk");
        // The single notification left after the failure must carry error_download as its text.
        assertEquals(context().getString(R.string.error_download), notice().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void destroyedServiceEndsItsWorkerThread() throws Exception {
        // Loopers that already exist are recorded so the service's new worker looper can be told
        // apart from them.
        List<Looper> before = new ArrayList<Looper>(ShadowLooper.getAllLoopers());
        IntentServiceController<CallDownloadServicePro> service = Robolectric.buildIntentService(CallDownloadServicePro.class).create();
        Thread worker = null;
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Keeps the looper that is new and whose thread is named "DownloadService"; if none
            // matches, worker stays null and the join below throws, failing the test.
            worker = !before.contains(looper) && "DownloadService".equals(looper.getThread().getName()) ? looper.getThread() : worker;
        }
        service.destroy();
        // Waits up to five seconds for the worker thread to exit after destroy.
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    private File storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1000 total, free and available blocks for the external storage directory so
        // any free-space query sees room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        return Environment.getExternalStorageDirectory();
    }

    private void download(String url) {
        // The action, the "url" extra and the "filename" extra are what the service receives for a
        // download request.
        Intent download = new Intent("download.com.yo.callblocker.pro.PromotionCallNSmsBlocker");
        download.setClass(context(), CallDownloadServicePro.class);
        download.putExtra("url", url);
        download.putExtra("filename", "promo");
        runDownloadService(download);
    }

    private Notification notice() {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Fails unless exactly one notification is posted, so callers can rely on getting the only
        // one.
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    /** A push as Google Play services delivers it; the service it starts is run as the system would. */
    private void push(String key) {
        // Without clearing, getNextStartedService could return a service started by an earlier
        // push.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("t", key);
        // Sent as an ordered broadcast with no required permission; the main looper is idled next
        // so the receiver actually runs.
        context().sendOrderedBroadcast(push, null);
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The started service's action is the key prefixed with "android.com.yo.callblocker.pro.",
        // e.g. "create.map" becomes "android.com.yo.callblocker.pro.create.map".
        assertEquals("android.com.yo.callblocker.pro." + key, started.getAction());
        runDownloadService(started);
    }

    /** Starts the service; its worker thread hands on to its download thread, which hands on to the main thread. */
    private void runDownloadService(Intent intent) {
        // Creates the service, then delivers the intent through startCommand with flags 0 and
        // start id 1.
        Robolectric.buildIntentService(CallDownloadServicePro.class, intent).create().startCommand(0, 1);
        // Three rounds because work passes from one looper to the next; one pass can idle a looper
        // before another posts to it, and the looper list is re-read each round to include threads
        // created meanwhile.
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }
}
