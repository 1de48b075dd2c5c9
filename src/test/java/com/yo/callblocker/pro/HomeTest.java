/*
 * Drives HomeActivity under Robolectric through its tabs and badges, service switch, drawer menu,
 * share dialog, stored-flag dialogs, back-button prompts and pushed intents. Each test seeds
 * preferences or the call store first, starts Home with startHome, clicks views directly and reads
 * started intents, services and dialogs from the shadows. Before each test AsyncTasks are set to
 * run their work inline, so looper idling is the only step needed before results show. The static
 * helpers are package-visible so other screen tests can reuse them.
 */
package com.yo.callblocker.pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.yo.callblocker.pro.activity.HomeActivity;
import com.yo.callblocker.pro.activity.SearchActivity;
import com.yo.callblocker.pro.activity.SettingsActivity;
import com.yo.callblocker.pro.activity.ThemeActivity;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.lib.CustomDrawerLayout;
import com.yo.callblocker.pro.model.SmsMessage;
import com.yo.callblocker.pro.util.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H1 Home, H2 share, H3 Home dialogs and pushed links. */
public class HomeTest extends AppTestCase {

    /**
     * The link every share text must end with, joined to the message by " - " in the share dialog
     * and by a space in the Settings chooser.
     */
    private static final String STORE_URL = "http://play.google.com/store/apps/details?id=com.yo.callblocker.pro";

    @Before
    public void runTasksInPlace() {
        // AsyncTasks run their background part at once; their results reach the screen when the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every test here starts Home as a user who is not new.
        PrefStore.setFirstUser(context(), false);
    }

    @Test
    public void homeShowsTabsBadgesAndRefreshesBothListsOnBroadcasts() {
        // One stored call for the blocked number gives a count of 1, both on the Calls tab badge
        // and on that number's blacklist row.
        addBlock("5551234", "Alice Spam", true, true);
        addCall("5551234", "Alice Spam", "call", "10:00:00:000");
        HomeActivity home = startHome().get();
        assertEquals(context().getString(R.string.actionbar_app_name),
                home.getSupportActionBar().getTitle().toString().trim());
        assertEquals("Blacklist", tabText(home, 0, R.id.tab_view_title));
        assertEquals("Calls", tabText(home, 1, R.id.tab_view_title));
        assertEquals("1", tabText(home, 1, R.id.count_notifications));
        assertEquals("1", rowText((ListView) home.findViewById(R.id.blacklist_view), 0, R.id.block_unread_count_textview));

        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        // The second call goes straight into the store, so the screen can only learn of it through
        // the broadcast that follows.
        addCall("5551234", "Alice Spam", "call", "11:00:00:000");
        home.sendBroadcast(new Intent("yoblocker.intent.action.MESSAGE_DB_UPDATED"));
        // The broadcast's refresh reaches the views only once the main looper runs its queued
        // work.
        idle();
        assertEquals("2", tabText(home, 1, R.id.count_notifications));
        assertEquals(2, rows((ListView) home.findViewById(R.id.call_list_view)));
        assertEquals("2", rowText((ListView) home.findViewById(R.id.blacklist_view), 0, R.id.block_unread_count_textview));

        // The first back press only returns the pager to the first tab; the second one finishes
        // the activity.
        home.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void serviceSwitchTurnsBlockingOffAndOn() {
        HomeActivity home = startHome().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Clears the services recorded during setup, so the started service read after the second
        // click comes from that click.
        app.clearStartedServices();
        home.findViewById(R.id.service_view).performClick();
        assertFalse(PrefStore.isServiceStatus(home));
        assertEquals(CallBlockageServicePro.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        home.findViewById(R.id.service_view).performClick();
        assertTrue(PrefStore.isServiceStatus(home));
        assertEquals(CallBlockageServicePro.class.getName(), app.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void drawerMenuOpensWhatEachEntryNames() {
        HomeActivity home = startHome().get();
        assertEquals(SearchActivity.class.getName(), pickMenu(home, 0).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), pickMenu(home, 1).getComponent().getClassName());
        assertEquals(ThemeActivity.class.getName(), pickMenu(home, 2).getComponent().getClassName());
        assertEquals("http://help.example/guide/how-to-use.pdf", pickMenu(home, 3).getDataString());
        assertEquals("market://details?id=com.yo.callblocker.pro", pickMenu(home, 4).getDataString());
        // The sixth entry opens a dialog rather than an activity, so its returned intent is not
        // used; the dialog is then found by a view id it holds.
        pickMenu(home, 5);
        Dialog about = shownDialog(R.id.email_textview);
        assertTrue(about.isShowing());
        String aboutText = ((TextView) about.findViewById(R.id.message_textview)).getText().toString();
        assertTrue(aboutText, aboutText.contains(context().getString(R.string.app_name)));
        // In this dialog the cancel_button is what starts the mail intent checked below.
        about.findViewById(R.id.cancel_button).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
    }

    @Test
    public void shareDialogSendsTextAndStoreLinkToEachTarget() {
        // Only the first two target packages get a matching SEND activity; the other two are left
        // uninstalled.
        installShareTarget("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler");
        installShareTarget("com.twitter.android", "com.twitter.android.PostActivity");
        HomeActivity home = startHome().get();
        int[] rows = {R.id.facebook_view, R.id.twitter_view, R.id.google_plus_view, R.id.whatsapp_view};
        int[] texts = {R.string.fb_message, R.string.twitter_message, R.string.gplus_message, R.string.whatapp_message};
        String[] packages = {"com.facebook.katana", "com.twitter.android", "com.google.android.apps.plus", "com.whatsapp"};
        for (int i = 0; i < rows.length; i++) {
            // The dialog is reopened on every pass because choosing a target dismisses it.
            home.findViewById(R.id.like_view).performClick();
            Dialog share = ShadowDialog.getLatestDialog();
            share.findViewById(rows[i]).performClick();
            assertFalse(share.isShowing());
            Intent sent = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(home.getString(texts[i]) + " - " + STORE_URL, sent.getStringExtra(Intent.EXTRA_TEXT));
            // Accepts either an explicit component or a bare package, since only the target
            // package is checked.
            String target = sent.getComponent() != null ? sent.getComponent().getPackageName() : sent.getPackage();
            assertEquals(packages[i], target);
        }

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.viewClickHandler(settings.findViewById(R.id.share_header_layout));
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The Settings share wraps its SEND intent in a chooser, and its text joins with a space
        // rather than " - ".
        assertEquals(settings.getString(R.string.share_text) + " " + STORE_URL, inner.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void storedFlagsShowInfoAndServerMessagesOnceAndOpenTheLink() {
        PrefStore.setNormalDialog(context(), true);
        PrefStore.setNormalDialogMsg(context(), "Service notice");
        // Writes the push keys straight into the cmb_pref store, because the test uses no
        // PrefStore setter for them.
        context().getSharedPreferences("cmb_pref", 0).edit().putBoolean("push_pro_app", true)
                .putString("push_pro_app_msg", "Try our new app").putString("push_pro_app_url", "http://apps.example/new").commit();
        HomeActivity home = startHome().get();

        Dialog server = shownDialog(R.id.message_textview);
        assertEquals("Try our new app", ((TextView) server.findViewById(R.id.message_textview)).getText().toString());
        // The push flag is already cleared while its dialog is still showing, before OK is
        // pressed.
        assertFalse(PrefStore.isPushProApp(home));
        server.findViewById(R.id.ok_button).performClick();
        assertEquals("http://apps.example/new", shadowOf(home).getNextStartedActivity().getDataString());

        // The plain AlertDialog is found by the framework message id, while the custom server
        // dialog uses the app's message_textview.
        AlertDialog info = (AlertDialog) shownDialog(android.R.id.message);
        assertEquals("Service notice", shadowOf(info).getMessage().toString());
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(PrefStore.isNormalDialog(home));

        // Empties the shown-dialog list, so the two lookups below see only dialogs from the second
        // Home.
        ShadowDialog.reset();
        startHome();
        assertEquals(null, shownDialog(R.id.message_textview));
        assertEquals(null, shownDialog(android.R.id.message));
    }

    @Test
    public void backOffersUpdateWithYesLaterNoAndRating() {
        PrefStore.setAppUpdate(context(), true);
        PrefStore.setUpdateMessage(context(), "Version 2 is out");
        HomeActivity home = startHome().get();
        home.onBackPressed();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 2 is out", shadowOf(update).getMessage().toString());
        // In this dialog the negative button is Yes; it opens the store and clears the update
        // flag.
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // Yes
        idle();
        assertEquals("market://details?id=com.yo.callblocker.pro", shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(PrefStore.isAppUpdate(home));

        PrefStore.setAppUpdate(home, true);
        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // Later
        idle();
        assertFalse(PrefStore.isAppUpdate(home));
        // Advances the clock a full day and runs the delayed tasks due by then; the test expects
        // one of them to set the update flag again after Later.
        shadowOf(getMainLooper()).idleFor(Duration.ofHours(24));
        assertTrue(PrefStore.isAppUpdate(home));

        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();   // No
        idle();
        assertFalse(PrefStore.isAppUpdate(home));
        // Answering No clears the flag but leaves Home open, unlike the rate path below.
        assertFalse(home.isFinishing());

        PrefStore.setShowRateDialog(home, true);
        home.onBackPressed();
        // The rate flag is cleared as soon as the dialog shows.
        assertFalse(PrefStore.isShowRateDialog(home));
        Dialog rate = shownDialog(R.id.title_textview);
        assertEquals(home.getString(R.string.rate_app), ((TextView) rate.findViewById(R.id.title_textview)).getText().toString());
        rate.findViewById(R.id.ok_button).performClick();
        assertEquals("market://details?id=com.yo.callblocker.pro", shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(home.isFinishing());
    }

    @Test
    public void pushedUrlOrDownloadedFileOpens() {
        Intent link = new Intent(context(), HomeActivity.class).putExtra("url", "http://offers.example/page").putExtra("type", "1");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, link).setup();
        HomeActivity home = controller.get();
        assertEquals("http://offers.example/page", shadowOf(home).getNextStartedActivity().getDataString());

        Intent file = new Intent(context(), HomeActivity.class).putExtra("url", "/sdcard/Download/app.apk").putExtra("type", "2");
        // newIntent delivers the second intent to the Home already running, not to a new instance.
        controller.newIntent(file);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new java.io.File("/sdcard/Download/app.apk")), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    // ---- helpers shared by the Home, block list and calls tab tests ----

    static ActivityController<HomeActivity> startHome() {
        // setup runs create, start, resume and visible; the idle after it lets posted work and
        // AsyncTask results reach the views.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        return home;
    }

    static void idle() {
        // Runs every main-looper task already due without moving the clock forward.
        shadowOf(getMainLooper()).idle();
    }

    /** A blocked call as the blocking chain stores it (kind "call", unread). */
    static void addCall(String number, String name, String reason, String time) {
        SmsMessage call = new SmsMessage();
        call.setNumber(number);
        call.setName(name);
        call.setDate("5 Mar 2024");
        call.setTime(time);
        call.setType("call");
        call.setStatus("unread");
        call.setBlockReason(reason);
        // Only the series reason gets a series word value stored with the call.
        if ("series".equals(reason)) {
            call.setSeriesWordValue("*123");
        }
        CallRecordStore.addMessage(RuntimeEnvironment.getApplication(), call);
    }

    static String tabText(HomeActivity home, int tab, int id) {
        // The first child of the sliding tabs view is the strip that holds one view per tab,
        // indexed from 0.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0);
        TextView text = strip.getChildAt(tab).findViewById(id);
        // A hidden view reads as the empty string, so a badge that is not shown compares equal to
        // "".
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    /** The showing dialog that holds a view with this id (the app's custom dialogs share their layout ids). */
    static Dialog shownDialog(int id) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Keeps overwriting the match, so the last showing dialog that holds the id wins; null
            // is returned when none does.
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                found = dialog;
            }
        }
        return found;
    }

    private static Intent pickMenu(HomeActivity home, int position) {
        CustomDrawerLayout drawer = (CustomDrawerLayout) home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // The menu list is clicked only after the opening slide has run to its end.
        slide(drawer);
        ListView menu = (ListView) home.findViewById(R.id.list_slidermenu);
        // getChildAt needs the entry to be laid out as a child of the list, so the position must
        // be on screen.
        menu.performItemClick(menu.getChildAt(position), position, position);
        // The closing slide runs before reading the intent; for an entry that starts nothing the
        // result is null.
        slide(drawer);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Plays the drawer's slide to its end (nothing draws frames here). */
    private static void slide(CustomDrawerLayout drawer) {
        // 40 frames of 16 ms add up to 640 ms of clock, and computeScroll advances the drawer's
        // scroll on each step, since nothing draws here.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private static void installShareTarget(String packageName, String activity) {
        ComponentName component = new ComponentName(packageName, activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The MIME type is a fixed literal, so this checked exception is only rethrown as a
            // test failure.
            throw new AssertionError(e);
        }
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
