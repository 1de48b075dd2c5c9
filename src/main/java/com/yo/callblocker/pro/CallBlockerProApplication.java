/*
 * Prepares the app's shared state once per process. onCreate first stores the application context
 * in a static field, then copies the bundled SQLite asset into yoblocker.db when that file is
 * missing or lacks block_table. It then builds the cipher, the store listing address and the
 * unknown label. Last, it runs initTask, which loads skins, telephony and settings, registers ads
 * and the passcode lock, and starts the blocking service when enabled. Other classes read these
 * statics through the getters, so they hold null until onCreate has run. Ads are released on low
 * memory or termination.
 */
package com.yo.callblocker.pro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.yo.callblocker.pro.activity.PasswordActivity;
import com.yo.callblocker.pro.backup.CallBlocker;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.crypto.StringCipher;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CallBlockerProApplication extends Application {
    /**
     * Set first in onCreate; every static getter and initTask read it, so none of them works
     * before onCreate.
     */
    private static Context appContext;
    private static StringCipher dataManager;
    private AdsProvider adsProvider;

    /**
     * Returns the flag last set by setForeground or clearForeground, and false until either is
     * called.
     */
    public static boolean isForeground(Activity callingClass) {
        return inForeground;
    }

    private static boolean inForeground;

    public static void setForeground(){
        inForeground = true;
    }

    public static void clearForeground(){
        inForeground = false;
    }

    private static boolean kitKatOrLater = false;
    public static StringCipher getDataManager(){
        return dataManager;
    }

    /**
     * The order matters: skins, telephony and settings are loaded before the service may start. It
     * reads appContext, so it must run after setAppContext.
     */
    Runnable initTask = new Runnable() {
        @Override
        public void run() {
            ThemeProvider.getInstance().reloadSkins(appContext);
            CallBlocker.getInstance().initTelephony(appContext);
            CallBlocker.getInstance().loadSettings(appContext);
            adsProvider = new AdsProvider(getApplicationContext());
            initPasswordLock();

            // The running-service check compares against the package name plus the service's
            // simple class name. The service starts only when it is not running and the saved
            // status is on.
            if (!AppUtils.isServiceRunning(appContext, appContext.getPackageName() + "." + CallBlockageServicePro.class.getSimpleName())) {
                if (PrefStore.isServiceStatus(appContext))
                    appContext.startService(new Intent(appContext, CallBlockageServicePro.class));
            }
        }
    };

    /**
     * Registers PasswordActivity as the lock screen and then exempts it, so showing the lock
     * screen does not itself trigger the lock.
     */
    private void initPasswordLock(){

            LockManager passcodeManager = LockManager.getInstance();
            passcodeManager.enableAppLock(appContext, PasswordActivity.class);
            passcodeManager.getAppLock().setLogoId(R.drawable.security_lock);
            passcodeManager.getAppLock().addIgnoredActivity(PasswordActivity.class);
    }

    /**
     * Nulling the field makes a second call a no-op, so onLowMemory followed by onTerminate
     * unregisters only once.
     */
    private void releaseAds(){
        if (adsProvider != null){
            adsProvider.unregister();
            adsProvider = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        releaseAds();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        releaseAds();
    }

    public static String getUnknownText() {
        return unknownText;
    }

    private static String unknownText;
    private static String storeUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        setAppContext(getApplicationContext());
        // The database file is put in place before initTask runs, so nothing started from there
        // finds an empty or missing database.
        copyDatabaseFromAssets();
        kitKatOrLater = AppUtils.isKitKatOrLater();

        dataManager = new StringCipher(appContext);

        // The listing address is built from the package name. Before onCreate, getStoreUrl returns
        // null and getShareText cannot build its text.
        storeUrl = "http://play.google.com/store/apps/details?id=" + appContext.getPackageName();
        unknownText = appContext.getResources().getString(R.string.unknown);

        // run() is called directly, so the whole init sequence runs synchronously on the thread
        // calling onCreate, not on a worker.
        initTask.run();

    }

    public static String getStoreUrl(){
        return storeUrl;
    }

    /**
     * Joins the localized share text and the store address with one space.
     */
    public static String getShareText(){
        return appContext.getString(R.string.share_text) + " " + storeUrl;
    }

    private static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Copies the asset vblocker.sqlite byte for byte into yoblocker.db, but only on first run or
     * when the existing file lacks block_table.
     */
    private void copyDatabaseFromAssets()
    {
        try
        {
            File filePath = getDatabasePath("yoblocker.db").getParentFile();

            // An empty yoblocker.db, as the helper opens after a failed copy, is copied over too.
            if (!new File(filePath, "yoblocker.db").exists() || !holdsBlockTable())
            {

                // deleteDatabase removes the old file together with its journal files, so no stale
                // journal is applied to the fresh copy.
                deleteDatabase("yoblocker.db");
                // On first run the databases directory may not exist yet; mkdir creates that
                // single level.
                filePath.mkdir();
                File out  = new File(filePath + "/yoblocker.db");
                if (!out.exists())
                    out.createNewFile();

                // try-with-resources closes both streams even when the copy fails, before the
                // outer catch deletes the partial file.
                try (InputStream inputStream = getResources().getAssets().open("vblocker.sqlite");
                     OutputStream outputStream = new FileOutputStream(out.getAbsolutePath()))
                {
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    // read returns -1 at the end of the asset, which ends the loop; each pass
                    // writes only the bytes actually read.
                    while ((bytesRead = inputStream.read(buffer)) > 0)
                    {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }
            }

        }
        catch (Exception e)
        {
            // a partial copy is removed, so the next start copies again
            getDatabasePath("yoblocker.db").delete();
        }
    }

    /** Whether yoblocker.db holds block_table, which only the copied asset brings. */
    private boolean holdsBlockTable()
    {
        // Opening read-only means the check can neither create the file nor alter it.
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(
                getDatabasePath("yoblocker.db").getPath(), null, SQLiteDatabase.OPEN_READONLY))
        {
            // Counts sqlite_master rows named block_table. A freshly copied asset gives 1 and so
            // true, while an empty database gives 0 and so false.
            return DatabaseUtils.queryNumEntries(database, "sqlite_master", "name = ?",
                    new String[]{"block_table"}) > 0;
        }
        catch (Exception e)
        {
            // A file that cannot be opened, for example a corrupt or half-written copy, counts as
            // lacking the table and so is copied over.
            return false;
        }
    }

}
