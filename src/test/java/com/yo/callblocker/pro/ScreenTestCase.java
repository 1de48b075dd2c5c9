/*
 * Gives screen tests fresh DeviceData providers for call_log, com.android.contacts and sms,
 * registered before each test so the app's queries read rows the test wrote. AsyncTasks are
 * captured by a paused executor and only run when settle() is called, which alternates draining
 * them with advancing the main looper.
 */
package com.yo.callblocker.pro;

import android.app.Activity;
import android.content.Intent;

import com.yo.callblocker.pro.backup.CallBlockManager;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.model.BlockRule;

import org.junit.Before;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: the app's AsyncTasks run on a background thread when the test settles,
 * and the device's call log, contacts and SMS inbox are providers the test fills.
 */
public abstract class ScreenTestCase extends AppTestCase {

    /**
     * One executor per test instance; every AsyncTask of the test waits here.
     */
    private final PausedExecutorService tasks = new PausedExecutorService();
    protected DeviceData callLog;
    protected DeviceData contacts;
    protected DeviceData smsInbox;

    @Before
    public void setUpDevice() {
        // Overridden before any activity is built so no task escapes to a real executor.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        callLog = DeviceData.register("call_log");
        contacts = DeviceData.register("com.android.contacts");
        smsInbox = DeviceData.register("sms");
    }

    /** Runs the pending background tasks and what they post to the main thread, until all is done. */
    protected void settle() {
        // Ten rounds because a finished task can post main-thread work that starts another task;
        // each round runs queued tasks then advances the main looper 600 ms, and a chain longer
        // than ten hops would stay pending.
        for (int i = 0; i < 10; i++) {
            tasks.runAll();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }

    protected void contact(String name, String number) {
        // The number goes under both "data1" and "number" so lookups by either column find it.
        contacts.row("display_name", name, "data1", number, "number", number);
    }

    /** Maps the block list for the add screen's lookups, as the app does after its own adds. */
    protected void mapBlockList() {
        // Runs the block-list mapping task and settles, so numbers added directly to the store are
        // visible to the add screen's lookups.
        CallBlockManager.getInstance().startMappingTaskOfType(context(),
                CallBlockManager.TaskType.TASK_BLOCKLIST.getValue());
        settle();
    }

    protected List<String> blockedNumbers() {
        List<String> numbers = new ArrayList<String>();
        ArrayList<BlockRule> rules = CallRecordStore.getBlockEntries(context());
        // The store gives null when it has no entries, which is returned as an empty list.
        if (rules != null) {
            for (BlockRule rule : rules) {
                numbers.add(rule.getNumber());
            }
        }
        return numbers;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
