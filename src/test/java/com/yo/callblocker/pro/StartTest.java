/*
 * Covers startup and the splash screen's routing. The first two tests check what the Application
 * does when it starts: it copies the database with all four tables and starts the blocking
 * service, and a later start after the file was removed copies it again. The rest build
 * SplashActivity with chosen PrefStore flags and network state, move the clock forward three
 * seconds, and then read either the dialog it shows or the activity it starts. Two of those tests
 * also open the next screen to follow its button on to the store or to HomeActivity.
 */
package com.yo.callblocker.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.yo.callblocker.pro.activity.HomeActivity;
import com.yo.callblocker.pro.activity.SplashActivity;
import com.yo.callblocker.pro.activity.UpdatesActivity;
import com.yo.callblocker.pro.activity.WelcomeActivity;
import com.yo.callblocker.pro.database.DatabaseHelper;
import com.yo.callblocker.pro.util.PrefStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S1 app start and S2 launcher. */
public class StartTest extends AppTestCase {

    @Test
    public void applicationCopiesDatabaseAndStartsBlockingService() {
        Context context = context();
        // Relies on the Application having already started in the shared test setup; this test
        // only checks what that start left behind.
        assertTrue(context.getDatabasePath("yoblocker.db").exists());
        assertAllTables();
        // The first started service in the queue is the one checked; getNextStartedService removes
        // it from the queue, so a second call would return the next one.
        Intent service = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CallBlockageServicePro.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void nextStartCopiesAgainOverTheEmptyDatabaseOpenedAfterAFailedCopy() throws Exception {
        // Order matters: the database file is deleted first, DatabaseHelper.getInstance then runs
        // with no file on disk, and onCreate runs last, so the check is that onCreate's copy
        // restores every table over what getInstance left.
        clearSingletons();
        context().deleteDatabase("yoblocker.db");
        DatabaseHelper.getInstance(context());
        clearSingletons();
        ((CallBlockerProApplication) context()).onCreate();
        assertAllTables();
    }

    private void assertAllTables() {
        Set<String> tables = new HashSet<String>();
        Cursor cursor = DatabaseHelper.getInstance(context()).getDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        assertTrue(tables.toString(), tables.containsAll(java.util.Arrays.asList(
                "block_table", "call_message_table", "whitelist_table", "schedule_table")));
    }

    @Test
    public void refusedLicenceShowsUnlicensedDialog() {
        // With no licence flag set, the splash check is refused and the dialog offers three
        // buttons, each with its own text.
        AlertDialog dialog = startSplash();
        assertEquals(context().getString(R.string.unlicensed_dialog_body),
                shadowOf(dialog).getMessage().toString());
        assertEquals(context().getString(R.string.buy_now),
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals(context().getString(R.string.install_free),
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals(context().getString(R.string.install_call_sms_free),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(PrefStore.isValidLicense(context()));
    }

    @Test
    public void offlineShowsOkOnlyDialog() {
        ConnectivityManager connectivity =
                (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash treat the device as offline and show the retry
        // text instead of the refusal.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AlertDialog dialog = startSplash();
        assertEquals(context().getString(R.string.unlicensed_dialog_retry_body),
                shadowOf(dialog).getMessage().toString());
        // isShown is false for a button the dialog hides, so only the positive button is visible.
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEUTRAL).isShown());
    }

    @Test
    public void validLicenceOpensHome() {
        PrefStore.setValidLicense(context(), true);
        // Both flags are needed for Home; with a valid licence but first-user left as is, the
        // route goes to WelcomeActivity instead, as the last test shows.
        PrefStore.setFirstUser(context(), false);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void requiredUpdateOpensUpdatesWhichLeadsToTheStore() {
        PrefStore.setValidLicense(context(), true);
        // A mandatory value of 2 together with a message sends the splash to UpdatesActivity,
        // which receives the splash intent and shows that message.
        PrefStore.setMandatory(context(), 2);
        PrefStore.setUpdateMessage(context(), "Version 2 is out");
        Intent next = routeFromSplash();
        assertEquals(UpdatesActivity.class.getName(), next.getComponent().getClassName());
        Activity updates = Robolectric.buildActivity(UpdatesActivity.class, next).setup().get();
        assertEquals("Version 2 is out",
                ((TextView) updates.findViewById(R.id.message_textview)).getText().toString());
        updates.findViewById(R.id.update_button).performClick();
        // The update button opens the store page for this package as a market: URI and finishes
        // the screen.
        assertEquals("market://details?id=" + context().getPackageName(),
                shadowOf(updates).getNextStartedActivity().getDataString());
        assertTrue(updates.isFinishing());
    }

    @Test
    public void firstRunOpensWelcomeWhichLeadsHome() {
        PrefStore.setValidLicense(context(), true);
        Intent next = routeFromSplash();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        welcome.findViewById(R.id.start_button).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // Home's first-run tutorial still has to show.
        assertTrue(PrefStore.isFirstUser(context()));
    }

    private Intent routeFromSplash() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Moving the clock forward three seconds runs any messages the splash posted with a delay
        // up to that length; routing must finish the splash and start exactly the screen returned
        // here.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.get().isFinishing());
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    private AlertDialog startSplash() {
        // Same clock step as routeFromSplash, but the result here is the latest AlertDialog, which
        // must be showing when this returns.
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

}
