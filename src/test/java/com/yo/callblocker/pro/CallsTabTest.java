/*
 * Opens Home on its Calls tab over three stored blocked calls, then checks the list, unread
 * counts, pull-to-refresh, row actions and clearing. It also exports the call history through
 * ExportHistoryActivity. Setup runs AsyncTasks inline and idles the main looper, so list loads and
 * database updates are done before each check. The helpers imported from HomeTest store calls,
 * start Home, read tab badges and find dialogs. Calls are listed newest first, so row 0 is the
 * latest stored time.
 */
package com.yo.callblocker.pro;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yo.callblocker.pro.activity.ExportHistoryActivity;
import com.yo.callblocker.pro.activity.HomeActivity;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.util.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static com.yo.callblocker.pro.HomeTest.addCall;
import static com.yo.callblocker.pro.HomeTest.idle;
import static com.yo.callblocker.pro.HomeTest.shownDialog;
import static com.yo.callblocker.pro.HomeTest.startHome;
import static com.yo.callblocker.pro.HomeTest.tabText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1 the Calls tab of Home, C2 exporting the call history. */
public class CallsTabTest extends AppTestCase {

    private HomeActivity home;
    private ListView calls;

    @Before
    public void openCallsTab() {
        // Runs AsyncTasks inline, so list loads and database writes finish before the checks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PrefStore.setFirstUser(context(), false);
        // Stored oldest to newest by time; the list shows them in reverse.
        addCall("Empty number", "Private call", "private number", "09:00:00:000");
        addCall("5551234", "Alice Spam", "call", "10:00:00:000");
        addCall("5559876", "Bob Sales", "call", "11:00:00:000");
        home = startHome().get();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        calls = (ListView) home.findViewById(R.id.call_list_view);
    }

    @Test
    public void blockedCallsAreListedAndPullToRefreshMarksThemRead() {
        assertEquals(Arrays.asList("Bob Sales", "Alice Spam", "Private call"), column(calls, R.id.name_textview));
        assertEquals("3", tabText(home, 1, R.id.count_notifications));
        // The item position passed to the click adds the header count; index 2 is the private
        // call. Opening it marks that call read, which leaves 2 unread.
        calls.performItemClick(row(calls, 2), 2 + calls.getHeaderViewsCount(), 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, CallRecordStore.countUnreadByType(home, "call"));

        long now = SystemClock.uptimeMillis();
        // A drag from y=10 to y=400 triggers pull-to-refresh, which marks every call read.
        calls.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        calls.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        calls.onTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 400, 0));
        idle();
        assertEquals(0, CallRecordStore.countUnreadByType(home, "call"));
        // With nothing unread the tab badge is blank, not "0", and all three rows stay listed.
        assertEquals("", tabText(home, 1, R.id.count_notifications));
        assertEquals(3, rows(calls));
    }

    @Test
    public void callBackSmsDeleteOneAndClearAll() {
        row(calls, 0).findViewById(R.id.call_item_call_view).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Row 0 is the newest call, so the call and SMS intents both use its number.
        assertEquals("tel:5559876", call.getDataString());
        row(calls, 0).findViewById(R.id.call_item_sms_view).performClick();
        assertEquals("sms:5559876", shadowOf(home).getNextStartedActivity().getDataString());

        home.findViewById(R.id.call_clear_history_button).performClick();
        // Cancel and back both close the clear-all dialog and delete nothing.
        shownDialog(R.id.number_layout).findViewById(R.id.cancel_button).performClick();
        home.findViewById(R.id.call_clear_history_button).performClick();
        shownDialog(R.id.number_layout).onBackPressed();
        row(calls, 0).findViewById(R.id.call_item_remove_view).performClick();
        shownDialog(R.id.number_layout).findViewById(R.id.ok_button).performClick();
        idle();
        assertEquals(Arrays.asList("Alice Spam", "Private call"), column(calls, R.id.name_textview));

        home.findViewById(R.id.call_clear_history_button).performClick();
        shownDialog(R.id.number_layout).findViewById(R.id.ok_button).performClick();
        idle();
        // Once cleared, the query returns null rather than an empty list, and the empty-list text
        // shows.
        assertNull(CallRecordStore.getMessagesByType(home, "call"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.call_no_contents_textview).getVisibility());
    }

    @Test
    public void reusedRowHidesTheReasonOfTheCallShownBefore() {
        // A call with an empty reason, stored latest so it becomes row 0.
        addCall("5550000", "Dan", "", "12:00:00:000");
        home = startHome().get();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        calls = (ListView) home.findViewById(R.id.call_list_view);
        View privateRow = row(calls, 3);
        assertEquals(View.VISIBLE, privateRow.findViewById(R.id.call_featured_textview).getVisibility());
        // Binds row 0 into the private call's row view, so the reason label must be hidden again
        // instead of keeping its old state.
        View reused = calls.getAdapter().getView(calls.getHeaderViewsCount(), privateRow, calls);
        assertEquals(View.GONE, reused.findViewById(R.id.call_featured_textview).getVisibility());
    }

    @Test
    public void exportWritesTheCallHistoryAndOffersShareAndView() throws Exception {
        // Storage is marked mounted so the export can write its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        home.findViewById(R.id.call_export_button).performClick();
        Intent export = shadowOf(home).getNextStartedActivity();
        assertEquals("call", export.getStringExtra("export_type"));
        ExportHistoryActivity screen = Robolectric.buildActivity(ExportHistoryActivity.class, export).setup().get();
        idle();

        String path = ((TextView) screen.findViewById(R.id.file_value_textview)).getText().toString();
        assertTrue(path, path.endsWith(".txt"));
        // Each call is written as "name number".
        String written = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.contains("Alice Spam 5551234"));
        assertTrue(written, written.contains("Bob Sales 5559876"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_layout).getVisibility());

        screen.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The share intent arrives wrapped in a chooser; the file URI is on the inner intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(path)), share.getParcelableExtra(Intent.EXTRA_STREAM));
        screen.findViewById(R.id.view_button).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(path)), view.getData());
        assertEquals("text/plain", view.getType());
    }
}
