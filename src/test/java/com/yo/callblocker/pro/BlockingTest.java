/*
 * Drives the blocking service through Robolectric with stored settings, faked call-log and
 * contacts providers and phone-state broadcasts, then checks the service's answers: whether the
 * call was ended, the history row it wrote, the call-log rows left, and the notifications, badge
 * and popup shown. Each test stores preferences first and then calls startService, because
 * CallBlocker only picks them up in loadSettings. A test that changes a switch later must call
 * loadSettings again. EndCallShadow's static counter is the only sign of an ended call, so ring
 * compares it before and after.
 */
package com.yo.callblocker.pro;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.BatteryManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.yo.callblocker.pro.backup.CallBlocker;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.database.DatabaseHelper;
import com.yo.callblocker.pro.model.Details;
import com.yo.callblocker.pro.model.SmsRecord;
import com.yo.callblocker.pro.util.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B1-B6: calls rung at the blocking service, the rules of its chain, and what the user sees of them. */
@Config(shadows = BlockingTest.EndCallShadow.class)
public class BlockingTest extends AppTestCase {

    /**
     * Launcher badge action; a receiver for it is registered in the blacklist test so the badge
     * broadcast can be seen.
     */
    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    /** Robolectric's TelecomManager ends no call; this one counts the calls ended. */
    @Implements(TelecomManager.class)
    public static class EndCallShadow extends ShadowTelecomManager {
        /**
         * Static, so it outlives each test; device() zeroes it before every test.
         */
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            // Counts only; nothing else in the test double tracks which call was ended.
            ended++;
            return true;
        }
    }

    private DeviceData callLog;
    private DeviceData contacts;

    @Before
    public void device() {
        // Without this reset, a call ended in an earlier test would stay in the count.
        EndCallShadow.ended = 0;
        // Runs AsyncTasks on the calling thread, so blocking work and database writes are done
        // when the broadcast returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Fake providers, so the service's call-log deletions and contact lookups hit rows the
        // test controls.
        callLog = DeviceData.register(CallLog.AUTHORITY);
        contacts = DeviceData.register(ContactsContract.AUTHORITY);
        // Sticky, so a battery level is always at hand; 80 stays above the threshold used in the
        // low-battery test.
        battery(80);
    }

    @Test
    public void blackListedCallIsEndedLoggedNotifiedBadgedAndLeftOutOfCallLog() {
        Context context = context();
        addBlock("+15550100", "Spammer", true, true);
        // Two rows for the blocked number and one for another. Only the newer blocked row (date
        // 2000) should be removed, which leaves 1000 and 3000.
        callLog.row("number", "+15550100", "date", 1000L).row("number", "+15550100", "date", 2000L)
                .row("number", "+15550199", "date", 3000L);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "launcher";
        launcher.activityInfo.name = "launcher.BadgeReceiver";
        // Without a receiver that resolves for the badge action, no badge broadcast would be
        // recorded.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(BADGE), launcher);
        startService();

        assertTrue(ring("+15550100"));

        assertEquals("call Spammer", logged("+15550100"));
        assertEquals("[+15550100@1000, +15550199@3000]", callLogLeft());
        assertEquals(context.getString(R.string.noti_call_blocked, 1), blockedNotice());
        Intent badge = null;
        // Keeps the last badge broadcast sent, so the count checked is the newest one.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            badge = BADGE.equals(sent.getAction()) ? sent : badge;
        }
        assertEquals(1, badge.getIntExtra("badge_count", -1));
        // An unlisted number rings through, and no private-number row appears for it.
        assertFalse(ring("+12025550124"));
        assertNull(logged("Empty number"));
    }

    @Test
    public void whitelistedCallerRingsPastEveryRuleAndIsLoggedToWhitelistHistory() {
        addWhiteNumber("+15550100", "Mum");
        // The same number is also blacklisted while block-all and an all-day schedule are on; the
        // whitelist entry must still win over all three.
        addBlock("+15550100", "Mum", true, true);
        PrefStore.setBlockAllNumber(context(), true);
        addAllDaySchedule();
        startService();

        assertFalse(ring("+15550100"));

        // No block-history row; the call goes to the whitelist history instead, under the
        // whitelisted name.
        assertNull(logged("+15550100"));
        ArrayList<SmsRecord> history = CallRecordStore.getWhiteListByNumber(context(), "+15550100");
        assertEquals(1, history.size());
        assertEquals("Mum", history.get(0).getName());
    }

    @Test
    public void scheduleWindowEndsEveryCallerWhileSwitchedOn() {
        addAllDaySchedule();
        startService();
        assertTrue(ring("+15550123"));
        assertEquals("schedule Unknown", logged("+15550123"));

        PrefStore.setScheduleBlockingOn(context(), false);
        // The switch only takes effect after the settings are loaded again.
        CallBlocker.getInstance().loadSettings(context());
        assertFalse(ring("+15550124"));
    }

    @Test
    public void lowBatteryEndsCallsAtOrBelowTheChosenLevel() {
        PrefStore.setBatteryCall(context(), true);
        PrefStore.setBatteryPercentage(context(), "20");
        startService();
        // Threshold 20: level 21 rings and level 20 is ended, so the test is at-or-below.
        battery(21);
        assertFalse(ring("+15550123"));
        battery(20);
        assertTrue(ring("+15550124"));
        assertEquals("battery Unknown", logged("+15550124"));
    }

    @Test
    public void internationalLetsCallsFromOtherCountriesRing() {
        PrefStore.setInternationBlocking(context(), true);
        // A +1 caller is outside the listed codes and still rings.
        PrefStore.setCountryCode(context(), "+44,+91");
        startService();
        assertFalse(ring("+12025550123"));
    }

    @Test
    public void blockAllSparesOnlyNumbersWhoseRuleIsSwitchedOff() {
        PrefStore.setBlockAllNumber(context(), true);
        // The rule exists but is switched off, so block-all spares this number only.
        addBlock("+15550100", "Friend", false, true);
        startService();
        assertFalse(ring("+15550100"));
        assertTrue(ring("+15550123"));
        assertEquals("call Unknown", logged("+15550123"));
    }

    @Test
    public void blackListSwitchTurnedOffLetsTheCallRing() {
        addBlock("+15550100", "Spammer", true, true);
        PrefStore.setBlockBlacklist(context(), false);
        startService();
        assertFalse(ring("+15550100"));
        assertNull(logged("+15550100"));
    }

    @Test
    public void unknownEndsCallersThatAreNoContact() {
        PrefStore.setBlockUnknownNumber(context(), true);
        // The contact is stored as "+1 555-0111" and still matches the ringing "+15550111", so
        // formatting differs between the two.
        contacts.row("display_name", "Ann", "data1", "+1 555-0111");
        startService();
        assertFalse(ring("+15550111"));
        assertTrue(ring("+15550123"));
        assertEquals("call Unknown", logged("+15550123"));
    }

    @Test
    public void seriesEndsNumbersEndingOrStartingWithThePattern() {
        // A leading star matches a number's ending and a trailing star its start; the matched
        // pattern is saved with the row.
        PrefStore.setSeriesString(context(), "*123,555*");
        startService();
        assertTrue(ring("+1999123"));
        assertEquals("*123", seriesOf("+1999123"));
        assertTrue(ring("5550199"));
        assertEquals("555*", seriesOf("5550199"));
        assertFalse(ring("+1999124"));

        PrefStore.setBlockSeriesCall(context(), false);
        CallBlocker.getInstance().loadSettings(context());
        assertFalse(ring("+1999123"));
    }

    @Test
    public void privateNumbersAreEndedOnlyWhileTheirSwitchIsOn() {
        startService();
        assertTrue(ring(""));
        // An empty number is logged under the fixed number "Empty number".
        assertEquals("private number Private call", logged("Empty number"));
        assertTrue(ring("Private Number"));

        PrefStore.setBlockPrivateNumberCall(context(), false);
        CallBlocker.getInstance().loadSettings(context());
        // With the switch off, even a null number rings.
        assertFalse(ring(null));
    }

    @Test
    public void blockedPrivateCallIsLeftOutOfCallLog() {
        // A private call's empty-number row is removed from the call log too.
        callLog.row("number", "", "date", 1000L);
        startService();
        assertTrue(ring(""));
        assertEquals("[]", callLogLeft());
    }

    @Test
    public void callerPopupAddsTheNumberAndAddAndBlockAlsoEndsTheCall() {
        startService();
        // A ringing number with no rule opens the caller popup as a window.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550123");
        View popup = popup();
        assertEquals("+15550123", ((TextView) popup.findViewById(R.id.number_textview)).getText().toString());
        popup.findViewById(R.id.ok_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(CallRecordStore.blockEntryExists(context(), "+15550123", "Unknown"));
        // Plain add stores a block entry but leaves the call ringing.
        assertEquals(0, EndCallShadow.ended);
        // The idle state ends the first call before the second popup is checked.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550124");
        popup().findViewById(R.id.add_and_block_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, EndCallShadow.ended);
        assertTrue(CallRecordStore.blockEntryExists(context(), "+15550124", "Unknown"));
        // Add-and-block ends the call, stores the entry and closes the popup window.
        assertEquals(0, windows().getViews().size());
    }

    @Test
    public void bootStartsTheServiceAndUnlockRepostsTheBlockedCount() {
        Context context = context();
        // Clears the service started by earlier setup, so the next started service is the one boot
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        assertEquals(CallBlockageServicePro.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // With the service status off, boot starts nothing.
        PrefStore.setServiceStatus(context, false);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        PrefStore.setServiceStatus(context, true);

        PrefStore.setForegroundNotificationOn(context, true);
        addBlock("+15550100", "Spammer", true, true);
        CallBlockageServicePro service = startService();
        assertEquals(context.getString(R.string.service_running), shadowOf(service)
                .getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        ring("+15550100");
        // With every blocked call read, unlock leaves no notification behind.
        CallRecordStore.markMessagesReadByType(context, "call");
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(getMainLooper()).idle();
        assertEquals(0, notifications().getActiveNotifications().length);

        // One new unread call after the cancel. Unlock reposts the notice with count 1, not 2,
        // since the earlier call is already read.
        ring("+15550100");
        notifications().cancelAll();
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(getMainLooper()).idle();
        assertEquals(context.getString(R.string.noti_call_blocked, 1), blockedNotice());
    }

    @Test
    public void restartedServiceWatchesContactsOnceUntilDestroyed() {
        // Two start commands on one service instance; only one contacts observer may be
        // registered.
        ServiceController<CallBlockageServicePro> service = Robolectric.buildService(CallBlockageServicePro.class).create()
                .startCommand(0, 1).startCommand(0, 2);
        ShadowContentResolver resolver = shadowOf(context().getContentResolver());
        assertEquals(1, resolver.getContentObservers(ContactsContract.Contacts.CONTENT_URI).size());
        service.destroy();
        assertTrue(resolver.getContentObservers(ContactsContract.Contacts.CONTENT_URI).isEmpty());
    }

    /**
     * A repeating schedule over every day from 00:00 to 23:59, so any call in the test falls
     * inside it. The remaining fields are stored as given.
     */
    private void addAllDaySchedule() {
        PrefStore.setScheduleBlockingOn(context(), true);
        Details schedule = new Details();
        schedule.setFromTime("00:00");
        schedule.setToTime("23:59");
        schedule.setDay("1,2,3,4,5,6,7");
        schedule.setType("repeat");
        schedule.setDate("is null");
        assertTrue(CallRecordStore.addSchedule(context(), schedule));
    }

    /**
     * Call-log rows as "number@date" in date order, for example "[+15550100@1000,
     * +15550199@3000]".
     */
    private String callLogLeft() {
        List<String> left = new ArrayList<String>();
        Cursor cursor = context().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "date");
        while (cursor.moveToNext()) {
            left.add(cursor.getString(cursor.getColumnIndex("number")) + "@" + cursor.getLong(cursor.getColumnIndex("date")));
        }
        cursor.close();
        return left.toString();
    }

    /**
     * Sticky, so the service reads this level the next time it queries battery state.
     */
    private void battery(int level) {
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
    }

    /** Starts the blocking service as the app does, with the settings the test stored (as Settings' Done loads them). */
    private CallBlockageServicePro startService() {
        // Same order the app uses: settings first, then the service is created and started.
        CallBlocker.getInstance().loadSettings(context());
        CallBlockageServicePro service = Robolectric.buildService(CallBlockageServicePro.class,
                new Intent(context(), CallBlockageServicePro.class)).create().startCommand(0, 1).get();
        // Lets work posted during start finish before the test rings.
        shadowOf(getMainLooper()).idle();
        return service;
    }

    /**
     * Rings the number as Android 9+ announces it (a copy without the number, then one with it) until
     * the phone is idle again; true when the call was ended.
     */
    private boolean ring(String number) {
        // Count before ringing; the result is true only if at least one call was ended during this
        // ring.
        int ended = EndCallShadow.ended;
        context().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        // Five seconds of looper time, so delayed blocking steps run while the phone still rings.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        return EndCallShadow.ended > ended;
    }

    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        context().sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    /** "reason name" of the newest history row of the number, or null. */
    private String logged(String number) {
        return newestRow("block_reason || ' ' || name", number);
    }

    private String seriesOf(String number) {
        return newestRow("series_word_value", number);
    }

    /**
     * The column argument is an SQL expression placed into the query as is, and the number is
     * bound. Highest _id first gives the newest row.
     */
    private String newestRow(String column, String number) {
        Cursor cursor = DatabaseHelper.getInstance(context()).getDatabase().rawQuery("SELECT " + column
                + " FROM call_message_table WHERE number = ? ORDER BY _id DESC", new String[]{number});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String blockedNotice() {
        // The blocked-call notice is found by the id kept in PrefStore.
        Notification notice = shadowOf(notifications()).getNotification(PrefStore.getNotiId(context()));
        return notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private ShadowWindowManagerImpl windows() {
        return Shadow.extract(context().getSystemService(Context.WINDOW_SERVICE));
    }

    /**
     * Fails unless exactly one window view is shown, so a leftover popup is caught.
     */
    private View popup() {
        List<View> views = windows().getViews();
        assertEquals(1, views.size());
        return views.get(0);
    }
}
