package com.yo.callblocker.pro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

    private final PausedExecutorService tasks = new PausedExecutorService();
    protected DeviceData callLog;
    protected DeviceData contacts;
    protected DeviceData smsInbox;

    @Before
    public void setUpDevice() {
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        callLog = DeviceData.register("call_log");
        contacts = DeviceData.register("com.android.contacts");
        smsInbox = DeviceData.register("sms");
    }

    /** Runs the pending background tasks and what they post to the main thread, until all is done. */
    protected void settle() {
        for (int i = 0; i < 10; i++) {
            tasks.runAll();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }

    protected void contact(String name, String number) {
        contacts.row("display_name", name, "data1", number, "number", number);
    }

    /** A number on the block list, as the app's manual add stores it, and mapped for lookups. */
    protected void blocked(String number, String name) {
        BlockRule rule = new BlockRule();
        rule.setNumber(number);
        rule.setName(name);
        rule.setType("call");
        rule.setBlockFlag("TRUE");
        CallRecordStore.addBlockEntry(context(), rule);
        CallBlockManager.getInstance().startMappingTaskOfType(context(),
                CallBlockManager.TaskType.TASK_BLOCKLIST.getValue());
        settle();
    }

    protected List<String> blockedNumbers() {
        List<String> numbers = new ArrayList<String>();
        ArrayList<BlockRule> rules = CallRecordStore.getBlockEntries(context());
        if (rules != null) {
            for (BlockRule rule : rules) {
                numbers.add(rule.getNumber());
            }
        }
        return numbers;
    }

    /** The texts of one list row's views with these ids, joined by spaces (hidden views left out). */
    protected static String row(ListView list, int position, int... ids) {
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            TextView view = (TextView) row.findViewById(id);
            if (view.getVisibility() == View.VISIBLE) {
                text.append(text.length() > 0 ? " " : "").append(view.getText());
            }
        }
        return text.toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
