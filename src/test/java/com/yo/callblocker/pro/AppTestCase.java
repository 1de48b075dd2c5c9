/*
 * The shared state here is static: clearSingletons runs after every test, closes the database
 * helper and then nulls each static field, reaching the private ones by reflection through get and
 * set. Seeding goes through the same CallRecordStore calls the screens use. The reading helpers
 * all count list positions after the header rows, so position 0 is always the first data row.
 */
package com.yo.callblocker.pro;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yo.callblocker.pro.backup.BackupManager;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.database.DatabaseHelper;
import com.yo.callblocker.pro.model.BlockRule;
import com.yo.callblocker.pro.model.SmsRecord;
import com.yo.callblocker.pro.util.AppUtils;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Base of the app's tests. Robolectric makes a new Application for each test, but the app's singletons
 * keep the previous test's context, caches and database handle, so they are cleared after each test.
 * It also holds the helpers that every screen's tests use.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Looked up on every call rather than kept in a field, because each test gets a different
     * Application.
     */
    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The helper is closed before its field is cleared, so its database handle is released and not
     * merely dropped.
     */
    @After
    public void clearSingletons() throws Exception {
        // A null here means no code in the test opened the database, and then there is nothing to
        // close.
        DatabaseHelper helper = (DatabaseHelper) get(DatabaseHelper.class, "instance");
        if (helper != null) {
            helper.close();
        }
        set(DatabaseHelper.class, "instance", null);
        // These four fields are written directly; the rest go through the reflective set helper.
        CallBlockageServicePro.blockerConfig = null;
        CallBlockageServicePro.callBlockManager = null;
        CallBlockageServicePro.blockManager = null;
        BackupManager.instance = null;
        set(CallEnder.class, "instance", null);
        set(CallActionsReceiver.class, "lastState", null);
        set(AppUtils.class, "progressDialog", null);
        set(AppUtils.class, "toast", null);
    }

    /** A number on the block list, stored as the app's manual add stores it (not yet mapped for blocking). */
    protected static void addBlock(String number, String name, boolean callBlocked, boolean smsBlocked) {
        // The insert is asserted, so a rule the store refuses stops the test at seeding instead of
        // at a later, unrelated check. Every seeded rule carries the same fixed date and time
        // strings, so ordering tests cannot rely on these stamps.
        BlockRule rule = new BlockRule();
        rule.setNumber(number);
        rule.setName(name);
        rule.setDate("4 Mar 2024");
        rule.setTime("09:00:00:000");
        rule.setType("call");
        rule.setCallBlocked(callBlocked);
        rule.setSmsBlocked(smsBlocked);
        assertTrue(CallRecordStore.addBlockEntry(RuntimeEnvironment.getApplication(), rule));
    }

    /** A number on the whitelist, stored as the app's manual add stores it. */
    protected static void addWhiteNumber(String number, String name) {
        // The whitelist flag is stored as the string "true", not as a boolean.
        SmsRecord entry = new SmsRecord();
        entry.setNumber(number);
        entry.setName(name);
        entry.setDate("1 Mar 2024");
        entry.setTime("10:00:00:000");
        entry.setType("call");
        entry.setWhitelistFlag("true");
        assertTrue(CallRecordStore.addWhiteNumber(RuntimeEnvironment.getApplication(), entry, false));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Rows of a list, without its header rows. */
    protected static int rows(ListView list) {
        // A list with no adapter yet counts as empty; otherwise header rows are subtracted, e.g.
        // an adapter count of 4 with 1 header gives 3.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** The row view the list's adapter builds for a position (header rows not counted). */
    protected static View row(ListView list, int position) {
        // Passing null as convertView asks the adapter for a newly built view rather than one the
        // list already shows.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** The texts of one row's views with these ids, joined by spaces (hidden views left out). */
    protected static String rowText(ListView list, int position, int... ids) {
        // Every id must name a TextView in the row, or the cast or the getVisibility call fails
        // the test.
        View row = row(list, position);
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            TextView view = (TextView) row.findViewById(id);
            // Hidden views are skipped, and a space is added only between kept texts, so ids (a,
            // b) with b gone give a's text alone.
            if (view.getVisibility() == View.VISIBLE) {
                text.append(text.length() > 0 ? " " : "").append(view.getText());
            }
        }
        return text.toString();
    }

    /** The text of one view of each row, top to bottom. */
    protected static List<String> column(ListView list, int id) {
        // Cells that are hidden come back as empty strings and keep their slot, so a count column
        // reads like ["", "1"].
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < rows(list); i++) {
            texts.add(rowText(list, i, id));
        }
        return texts;
    }

    /**
     * Only static fields can be read, since get(null) passes no instance; getDeclaredField
     * searches just the named class, so a name absent there throws NoSuchFieldException during
     * teardown.
     */
    private static Object get(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Same lookup as get; setAccessible lets the write reach private fields.
     */
    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
