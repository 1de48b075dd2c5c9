/*
 * Drives the schedule feature through its screens (Settings to ScheduleActivity to
 * CreateScheduleActivity) and through CallBlocker.handleIncomingCall. Saved schedules are read
 * back from CallRecordStore by stored(), which flattens each into "from-to type day date", so
 * every expectation is one comparable string. A blocked call shows up as an unread "call" record,
 * so ring() returns 0 when the call rang and 1 once it is blocked. Windows are built from the real
 * clock, so nowWithinMinute waits out the end of a minute or day first, and idle() advances the
 * main looper after each UI step while AsyncTasks run inline.
 */
package com.yo.callblocker.pro;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yo.callblocker.pro.activity.CreateScheduleActivity;
import com.yo.callblocker.pro.activity.ScheduleActivity;
import com.yo.callblocker.pro.activity.SettingsActivity;
import com.yo.callblocker.pro.backup.CallBlocker;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.model.Details;
import com.yo.callblocker.pro.util.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** R3 schedules: the list and edit screens, and calls inside and outside a schedule's window. */
public class ScheduleTest extends AppTestCase {

    /**
     * A number on no list, so only a schedule window can cause it to be blocked.
     */
    private static final String CALLER = "+15550199";

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void schedulesAreCreatedEditedSwitchedOnAndDeleted() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Settings starts ScheduleActivity for a result; the list screen is built from that
        // captured intent as the system would.
        settings.findViewById(R.id.schedule_layout).performClick();
        ScheduleActivity list = Robolectric.buildActivity(ScheduleActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        idle();
        // The empty-state text shows before any schedule exists.
        assertTrue(list.findViewById(R.id.no_contents_textview).isShown());

        // A repeating schedule on Monday and Friday, 09:00 to 17:30.
        CreateScheduleActivity create = open(list, R.id.create_schedule_button);
        create.findViewById(R.id.repeat_layout).performClick();
        // Repeat mode starts with all seven days selected (see the default stored by
        // doneSavesTheScheduleBeforeTheScreenCloses), so clicking these five leaves only Monday
        // and Friday.
        for (int day : new int[] {R.id.tuesday_view, R.id.wednesday_view, R.id.thusday_view,
                R.id.saturday_view, R.id.sunday_view}) {
            create.findViewById(day).performClick();
        }
        setTime(create, R.id.from_value_textview, 9, 0);
        setTime(create, R.id.to_value_textview, 17, 30);
        create.findViewById(R.id.done_imageview).performClick();
        idle();
        assertTrue(create.isFinishing());
        // Days are stored as Calendar DAY_OF_WEEK numbers, Monday 2 and Friday 6, and a repeating
        // schedule's date is the literal text "is null".
        assertEquals("[09:00-17:30 repeat 2,6 is null]", stored());
        ListView rows = (ListView) list.findViewById(R.id.list_view);
        assertEquals(1, rows.getAdapter().getCount());
        TextView days = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.schedule_day_textview);
        // Trimmed so padding around the day names does not affect the match.
        assertEquals("Mon Fri", days.getText().toString().trim());

        // Edited into a one-date schedule, 00:00 to 00:01 on the 20th of next month: not outdated.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // Clicking the row starts the edit screen; it is built from that started intent so it
        // receives the chosen schedule.
        CreateScheduleActivity edit = Robolectric.buildActivity(CreateScheduleActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.one_time_layout).performClick();
        Calendar date = Calendar.getInstance();
        // Moving a month ahead and then to day 20 always stays in next month: from 31 January,
        // adding a month lands on the end of February, and setting day 20 gives 20 February.
        date.add(Calendar.MONTH, 1);
        date.set(Calendar.DAY_OF_MONTH, 20);
        edit.findViewById(R.id.date_format_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar's month is zero-based, the same as DatePickerDialog expects, so it is passed
        // unchanged.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        setTime(edit, R.id.from_value_textview, 0, 0);
        setTime(edit, R.id.to_value_textview, 0, 1);
        edit.findViewById(R.id.done_imageview).performClick();
        idle();
        // Stored dates use day-month-year with a one-based, unpadded month, so a Calendar MONTH of
        // 2 is written as 3.
        String day = "20-" + (date.get(Calendar.MONTH) + 1) + "-" + date.get(Calendar.YEAR);
        // A one-date schedule stores its date's weekday as its day.
        assertEquals("[00:00-00:01 once_time " + date.get(Calendar.DAY_OF_WEEK) + " " + day + "]", stored());
        View row = rows.getAdapter().getView(0, null, rows);
        // The date lies in the future, so the row must not be labelled outdated.
        assertEquals(View.GONE, row.findViewById(R.id.outdated_textview).getVisibility());

        // Switched on, then a second schedule; one deleted, then all (each after the confirmation).
        list.findViewById(R.id.set_schedule_layout).performClick();
        list.findViewById(R.id.done_imageview).performClick();
        assertTrue(PrefStore.isScheduleBlockingOn(context()));
        // Added straight to the store; the idle that follows lets the list reload and show two
        // rows.
        CallRecordStore.addSchedule(context(), schedule("repeat", "1", "is null", "20:00", "21:00"));
        idle();
        assertEquals(2, rows.getAdapter().getCount());
        // Removing one row asks first; confirm() clicks the dialog's OK.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.schedule_remove_imageview).performClick();
        confirm();
        assertEquals(1, rows.getAdapter().getCount());
        list.findViewById(R.id.remove_button).performClick();
        confirm();
        assertNull(CallRecordStore.getSchedules(context()));
        assertTrue(list.findViewById(R.id.no_contents_textview).isShown());
        // Deleting every schedule also switches schedule blocking off.
        assertFalse(PrefStore.isScheduleBlockingOn(context()));
    }

    @Test
    public void callIsBlockedFromTheWindowsFirstMinuteAndRingsOutsideIt() {
        // Taken where the minute cannot turn before the ring calls, so "now", "before" and "after"
        // stay one minute apart.
        Calendar now = nowWithinMinute();
        String today = String.valueOf(now.get(Calendar.DAY_OF_WEEK));
        // The next weekday in Calendar's 1 to 7 numbering: Saturday 7 gives 7 % 7 + 1 = 1, Sunday.
        String otherDay = String.valueOf(now.get(Calendar.DAY_OF_WEEK) % 7 + 1);
        Calendar before = (Calendar) now.clone();
        before.add(Calendar.MINUTE, -1);
        Calendar after = (Calendar) now.clone();
        after.add(Calendar.MINUTE, 1);
        PrefStore.setScheduleBlockingOn(context(), true);
        // Settings are reloaded after the preference change so CallBlocker sees schedule blocking
        // on.
        CallBlocker.getInstance().loadSettings(context());

        // Ended a minute ago, starts in a minute, today's times on another weekday.
        CallRecordStore.addSchedule(context(), schedule("repeat", today, "is null", time(before), time(before)));
        CallRecordStore.addSchedule(context(), schedule("repeat", today, "is null", time(after), time(after)));
        CallRecordStore.addSchedule(context(), schedule("repeat", otherDay, "is null", "00:00", "23:59"));
        assertEquals(0, ring());

        // Starts this minute.
        CallRecordStore.addSchedule(context(), schedule("repeat", today, "is null", time(now), "23:59"));
        // The count is cumulative, and the first ring logged nothing, so 1 means only this call
        // was blocked.
        assertEquals(1, ring());
    }

    @Test
    public void oneDateScheduleBlocksOnItsDateOnly() {
        Calendar now = nowWithinMinute();
        Calendar nextWeek = (Calendar) now.clone();
        nextWeek.add(Calendar.DAY_OF_MONTH, 7);
        PrefStore.setScheduleBlockingOn(context(), true);
        CallBlocker.getInstance().loadSettings(context());
        String day = String.valueOf(now.get(Calendar.DAY_OF_WEEK));
        // Same weekday as today but dated a week later: the weekday matches, the date does not,
        // and the call must ring.
        CallRecordStore.addSchedule(context(), schedule("once_time", day, date(nextWeek), "00:00", "23:59"));
        assertEquals(0, ring());
        CallRecordStore.addSchedule(context(), schedule("once_time", day, date(now), "00:00", "23:59"));
        assertEquals(1, ring());
    }

    @Test
    public void editedOneDateScheduleKeepsItsDatesWeekday() {
        // Three days ahead keeps the date in the future so the edit screen does not refuse it.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, 3);
        String weekday = String.valueOf(date.get(Calendar.DAY_OF_WEEK));
        Details item = schedule("once_time", weekday, date(date), "08:00", "09:00");
        CallRecordStore.addSchedule(context(), item);
        // Opened with the schedule as the "schedule_item" extra, the way the list hands a row to
        // the edit screen.
        Intent intent = new Intent(context(), CreateScheduleActivity.class).putExtra("schedule_item", item);
        CreateScheduleActivity edit = Robolectric.buildActivity(CreateScheduleActivity.class, intent).setup().get();
        setTime(edit, R.id.to_value_textview, 10, 0);
        edit.findViewById(R.id.done_imageview).performClick();
        idle();
        // Only the end time changes; the type, the weekday and the date must survive the edit.
        assertEquals("[08:00-10:00 once_time " + weekday + " " + date(date) + "]", stored());
    }

    @Test
    public void doneSavesTheScheduleBeforeTheScreenCloses() {
        // The paused executor holds AsyncTasks until runAll, so the save is still pending when
        // done is clicked.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        ActivityController<CreateScheduleActivity> screen = Robolectric.buildActivity(CreateScheduleActivity.class).setup();
        CreateScheduleActivity create = screen.get();
        create.findViewById(R.id.repeat_layout).performClick();
        setTime(create, R.id.from_value_textview, 9, 0);
        setTime(create, R.id.to_value_textview, 10, 0);
        create.findViewById(R.id.done_imageview).performClick();
        // If done finishes the screen at once, it is destroyed before the queued task runs; the
        // save must still land after destruction.
        if (create.isFinishing()) {
            screen.destroy(); // as the system does with a finished screen
        }
        tasks.runAll();
        idle();
        // Repeat with the default selection stores Monday to Saturday as 2 to 7 and then Sunday as
        // 1.
        assertEquals("[09:00-10:00 repeat 2,3,4,5,6,7,1 is null]", stored());
        assertTrue(create.isFinishing());
    }

    @Test
    public void newScheduleAt23EndsAtHourZeroAndRefusesAStartAlreadyPast() {
        // Called only to avoid the minute or day turning while the time zone is shifted.
        nowWithinMinute();
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks a zone that makes the local hour 23: with a UTC hour of 5 the zone is GMT+18, and
        // 5 + 18 = 23.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (23 - utcHour)));
        try {
            CreateScheduleActivity create = Robolectric.buildActivity(CreateScheduleActivity.class).setup().get();
            // The screen's default end time wraps past midnight to hour 00.
            assertTrue(text(create, R.id.to_value_textview).startsWith("00:"));
            create.findViewById(R.id.one_time_layout).performClick();
            // With local time at 23, a one-date start of 22:00 on the screen's default date is
            // already past.
            setTime(create, R.id.from_value_textview, 22, 0);
            setTime(create, R.id.to_value_textview, 22, 30);
            create.findViewById(R.id.done_imageview).performClick();
            idle();
            // The refusal is shown as the from_time toast and nothing is saved.
            assertEquals(context().getString(R.string.from_time), ShadowToast.getTextOfLatestToast());
            assertEquals("[]", stored());
        } finally {
            // Restored in finally so later tests do not run in the shifted zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void reusedRowOfAnOutdatedScheduleShowsARepeatingOneAsCurrent() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday's one-date schedule is outdated; the repeating one added next never is.
        CallRecordStore.addSchedule(context(), schedule("once_time", "1", date(yesterday), "08:00", "09:00"));
        CallRecordStore.addSchedule(context(), schedule("repeat", "1", "is null", "20:00", "21:00"));
        ScheduleActivity list = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        idle();
        ListView rows = (ListView) list.findViewById(R.id.list_view);
        // Position 1 holds the outdated one-date schedule in this list's order, and a freshly
        // built row shows the label.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.outdated_textview).getVisibility());
        // Passing that row as the recycled view for position 0 must hide the label again, not
        // leave it visible from its last use.
        rows.getAdapter().getView(0, row, rows);
        assertEquals(View.GONE, row.findViewById(R.id.outdated_textview).getVisibility());
    }

    /** A ringing call from an unlisted number; gives the number of calls the blocker logged. */
    private int ring() {
        // Delivers the call with the normal ringer mode.
        CallBlocker.getInstance().handleIncomingCall(context(), CALLER, AudioManager.RINGER_MODE_NORMAL);
        idle();
        // Counts unread "call" records, which accumulate across rings within one test.
        return CallRecordStore.countUnreadByType(context(), "call");
    }

    private CreateScheduleActivity open(ScheduleActivity list, int button) {
        list.findViewById(button).performClick();
        return Robolectric.buildActivity(CreateScheduleActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static void setTime(CreateScheduleActivity screen, int field, int hour, int minute) {
        screen.findViewById(field).performClick();
        // The latest dialog is the picker just opened by clicking the field.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok_button).performClick();
        idle();
    }

    private String stored() {
        ArrayList<String> rows = new ArrayList<String>();
        ArrayList<Details> schedules = CallRecordStore.getSchedules(context());
        // getSchedules gives null when there are none, which is treated as an empty list so the
        // result is "[]".
        for (Details s : schedules == null ? new ArrayList<Details>() : schedules) {
            rows.add(s.getFromTime() + "-" + s.getToTime() + " " + s.getType() + " " + s.getDay() + " " + s.getDate());
        }
        return rows.toString();
    }

    private static Details schedule(String type, String days, String date, String from, String to) {
        Details schedule = new Details();
        schedule.setScheduleType(type);
        schedule.setDays(days);
        schedule.setDate(date);
        schedule.setFromTime(from);
        schedule.setToTime(to);
        return schedule;
    }

    /** Now, some seconds before the minute (and the day) turns, so the windows built from it hold. */
    private static Calendar nowWithinMinute() {
        Calendar now = Calendar.getInstance();
        // At second 50 or later, or at 23:59, sleeps to just past the next minute, e.g. at second
        // 52 it sleeps 9 s and lands near second 1, then re-reads the clock.
        if (now.get(Calendar.SECOND) >= 50 || time(now).equals("23:59")) {
            try {
                Thread.sleep((61 - now.get(Calendar.SECOND)) * 1000L);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            now = Calendar.getInstance();
        }
        return now;
    }

    private static String time(Calendar time) {
        // Zero-padded 24-hour "HH:mm", the form the schedules store.
        return String.format("%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    }

    private static String date(Calendar date) {
        return date.get(Calendar.DAY_OF_MONTH) + "-" + (date.get(Calendar.MONTH) + 1) + "-" + date.get(Calendar.YEAR);
    }

    private static void idle() {
        // Runs what is posted to the main looper within the next 100 ms of Robolectric's clock,
        // not just what is due now.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
