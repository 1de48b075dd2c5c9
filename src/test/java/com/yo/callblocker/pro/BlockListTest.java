/*
 * Home is opened through HomeTest.startHome after rules are seeded with addBlock and calls with
 * HomeTest.addCall. Dialogs are found with HomeTest.shownDialog by a view id they contain. Views
 * are clicked, and the outcome is checked in both the list and CallRecordStore, with idle()
 * letting task results land. History screens are built from the intent Home starts, and the
 * message detail from the intent History starts, so each step relies on the intent the previous
 * screen produced.
 */
package com.yo.callblocker.pro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.yo.callblocker.pro.activity.HistoryDetailActivity;
import com.yo.callblocker.pro.activity.HomeActivity;
import com.yo.callblocker.pro.activity.MessageDetailActivity;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.model.BlockRule;
import com.yo.callblocker.pro.util.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

import static com.yo.callblocker.pro.HomeTest.addCall;
import static com.yo.callblocker.pro.HomeTest.idle;
import static com.yo.callblocker.pro.HomeTest.shownDialog;
import static com.yo.callblocker.pro.HomeTest.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L1-L5 the Blacklist tab of Home, L6 an entry's history and the message detail. */
public class BlockListTest extends AppTestCase {

    @Before
    public void runTasksInPlace() {
        // Tasks run inline, and the first-run flag is off, so Home opens without its first-run
        // dialog; only the first-run test turns it back on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PrefStore.setFirstUser(context(), false);
    }

    @Test
    public void blockListShowsEntriesSeriesAndWordRowsWithUnreadCountsAndSorts() {
        addBlock("5551234", "Alice Spam", true, true);
        addBlock("5559876", "Bob Sales", true, true);
        PrefStore.setSeriesString(context(), "*123");
        PrefStore.setSeriesDate(context(), "3 Mar 2024#####08:00:00:000");
        PrefStore.setWordString(context(), "loan");
        addCall("5551234", "Alice Spam", "call", "10:00:00:000");
        // The series call is counted on the series row only, so each entry row counts just the
        // calls made to it.
        addCall("5551234", "Alice Spam", "series", "10:30:00:000");   // counted on the Series row only
        addCall("5559876", "Bob Sales", "call", "11:00:00:000");
        CallRecordStore.markMessagesReadByNumber(context(), "5559876");
        HomeActivity home = startHome().get();
        ListView list = (ListView) home.findViewById(R.id.blacklist_view);

        assertEquals(names("loan", "Bob Sales", "Alice Spam", "*123"), column(list, R.id.name_textview));
        // Counts are empty for the word row and for the entry whose calls were marked read, and
        // "1" for the other entry and the series row.
        assertEquals(names("", "", "1", "1"), column(list, R.id.block_unread_count_textview));
        assertEquals("Mar 05, 2024", rowText(list, 3, R.id.date_textview));   // the series row's last block

        FloatingActionButton sort = (FloatingActionButton) home.findViewById(R.id.black_list_sort_button);
        // The first click sorts by number ascending, and the button's label then offers Z-A; the
        // second click reverses both. Relative indexes are compared so that the word and series
        // rows can sit anywhere.
        sort.performClick();
        List<String> numbers = column(list, R.id.number_textview);
        assertTrue(numbers.toString(), numbers.indexOf("5551234") < numbers.indexOf("5559876"));
        assertEquals(home.getString(R.string.sort_z_a), sort.getLabelText());
        sort.performClick();
        numbers = column(list, R.id.number_textview);
        assertTrue(numbers.toString(), numbers.indexOf("5559876") < numbers.indexOf("5551234"));
        assertEquals(home.getString(R.string.sort_a_z), sort.getLabelText());
    }

    @Test
    public void restoredRuleWithoutNumberOrTypeIsListed() {
        // A rule saved straight through saveBlockEntry, with an empty number and no type, date or
        // time, must still be listed.
        BlockRule rule = new BlockRule();
        rule.setNumber("");
        rule.setName("Night Caller");
        rule.setCallBlocked(true);
        CallRecordStore.saveBlockEntry(context(), rule);
        ListView list = (ListView) startHome().get().findViewById(R.id.blacklist_view);
        assertEquals(names("Night Caller"), column(list, R.id.name_textview));
    }

    @Test
    public void firstRunDialogShowsOnceAndLeadsToTheSources() {
        PrefStore.setFirstUser(context(), true);
        startHome();
        Dialog first = shownDialog(R.id.title_textview);
        assertEquals(context().getString(R.string.first_add_dialog_title), title(first));
        // OK clears the first-run flag and goes straight on to the dialog that offers the sources,
        // including manual entry.
        first.findViewById(R.id.ok_button).performClick();
        assertFalse(PrefStore.isFirstUser(context()));
        assertEquals(context().getString(R.string.add_contacts_from), title(shownDialog(R.id.manually_layout)));

        // A second Home start must show no dialog at all, which is checked through the message
        // view the first-run dialog has.
        startHome();
        assertNull(shownDialog(R.id.message_textview));
    }

    @Test
    public void numberTypedByHandIsStoredUnderItsContactNameAndListed() throws Exception {
        // Fakes a contacts provider row, so the contact name can be found for the typed number.
        DeviceData.register(ContactsContract.AUTHORITY)
                .row("display_name", "Carol Contact", "data1", "5557777", "number", "5557777");
        HomeActivity home = startHome().get();
        MultiAutoCompleteTextView input = openManualDialog(home);
        ((Filterable) input.getAdapter()).getFilter().filter("5557");   // as typing does, on the filter's thread
        ListAdapter suggestions = input.getAdapter();
        // The filter publishes its results on the main looper after finishing on its own thread,
        // so this waits up to 200 polls of 10 ms, about 2 s, idling each time.
        for (int i = 0; i < 200 && suggestions.getCount() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("5557777", suggestions.getItem(0));

        // The text keeps the trailing comma and space, yet the stored number is expected bare,
        // under the contact's name.
        input.setText("5557777, ");   // as picking the suggestion leaves it
        shownDialog(R.id.number_edittext).findViewById(R.id.ok_button).performClick();
        idle();
        ArrayList<BlockRule> stored = CallRecordStore.getBlockEntries(context());
        assertEquals(1, stored.size());
        assertEquals("5557777", stored.get(0).getNumber());
        assertEquals("Carol Contact", stored.get(0).getName());
        ListView list = (ListView) home.findViewById(R.id.blacklist_view);
        assertEquals(names("Carol Contact"), column(list, R.id.name_textview));
    }

    @Test
    public void emptyNumberIsRefusedAndTheDialogStays() {
        HomeActivity home = startHome().get();
        openManualDialog(home);
        Dialog manual = shownDialog(R.id.number_edittext);
        manual.findViewById(R.id.ok_button).performClick();
        idle();
        // With an empty field, OK leaves the dialog open. getBlockEntries returns null rather than
        // an empty list when nothing is stored.
        assertTrue(manual.isShowing());
        assertNull(CallRecordStore.getBlockEntries(context()));
    }

    @Test
    public void removeAsksFirstOnlyWhenConfirmationIsOnAndRemoveAllEmptiesTheList() {
        addBlock("5551234", "Alice Spam", true, true);
        addBlock("5559876", "Bob Sales", true, true);
        addBlock("5550000", "Carl Calls", true, true);
        PrefStore.setSeriesString(context(), "*123");
        HomeActivity home = startHome().get();
        ListView list = (ListView) home.findViewById(R.id.blacklist_view);

        // Rows are found by caller, since the list order is not fixed by the seeding order.
        row(list, positionOf(list, "5559876")).findViewById(R.id.remove_view).performClick();
        Dialog confirm = shownDialog(R.id.number_layout);
        // Confirmation is on by default: removal waits for the dialog, so all three rules stay
        // until OK is pressed.
        assertEquals(3, CallRecordStore.getBlockEntries(context()).size());
        confirm.findViewById(R.id.ok_button).performClick();
        idle();
        assertEquals(names("Carl Calls", "Alice Spam", "*123"), column(list, R.id.name_textview));

        PrefStore.setConfirmDialog(context(), false);
        row(list, positionOf(list, "5550000")).findViewById(R.id.remove_view).performClick();
        idle();
        assertEquals(names("Alice Spam", "*123"), column(list, R.id.name_textview));

        // Remove all also clears the series preference, and the empty-state text replaces the
        // list.
        home.findViewById(R.id.remove_button).performClick();
        idle();
        assertNull(CallRecordStore.getBlockEntries(context()));
        assertNull(PrefStore.getSeriesString(context()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.blacklist_no_contents_textview).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void callSwitchIsStoredAndDecidesWhetherTheCallIsEnded() {
        addBlock("5551234", "Alice Spam", true, true);
        // The blocking service is created and started first, and the broadcasts sent by ring() are
        // then expected to reach call handling.
        Robolectric.buildService(CallBlockageServicePro.class).create().startCommand(0, 1);
        HomeActivity home = startHome().get();
        ListView list = (ListView) home.findViewById(R.id.blacklist_view);

        row(list, 0).findViewById(R.id.call_view).performClick();
        idle();
        // The switch writes the call status as the text FALSE or TRUE. With FALSE, a ring leaves
        // no record, so the call went through.
        assertEquals("FALSE", CallRecordStore.getBlockEntries(context()).get(0).getCallBlockStatus());
        ring(home, "5551234");
        assertNull(CallRecordStore.getMessagesByNumber(context(), "5551234"));

        row(list, 0).findViewById(R.id.call_view).performClick();
        idle();
        assertEquals("TRUE", CallRecordStore.getBlockEntries(context()).get(0).getCallBlockStatus());
        ring(home, "5551234");
        assertEquals(1, CallRecordStore.getMessagesByNumber(context(), "5551234").size());
    }

    @Test
    public void historyListsMarksReadDeletesCallsAndRepliesBySms() throws Exception {
        addBlock("5551234", "Alice Spam", true, true);
        addCall("5551234", "Alice Spam", "call", "10:00:00:000");
        addCall("5551234", "Alice Spam", "call", "11:00:00:000");
        addCall("5551234", "Alice Spam", "call", "12:00:00:000");
        HomeActivity home = startHome().get();
        ListView list = (ListView) home.findViewById(R.id.blacklist_view);
        // Clicking the row starts the history screen, and opening it marks the number's unread
        // calls as read.
        list.performItemClick(row(list, 0), 0, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        ActivityController<HistoryDetailActivity> controller = Robolectric.buildActivity(HistoryDetailActivity.class, open).setup();
        idle();
        HistoryDetailActivity history = controller.get();
        ListView records = (ListView) history.findViewById(R.id.list_view);
        assertEquals(3, rows(records));
        assertEquals("Alice Spam", ((TextView) history.findViewById(R.id.name_textview)).getText().toString());
        assertEquals(0, CallRecordStore.countUnreadNoSeries(context(), "5551234"));

        // Deleting one record needs the confirm dialog. The list and the store then both drop from
        // three records to two.
        row(records, 0).findViewById(R.id.remove_imageview).performClick();
        shownDialog(R.id.number_layout).findViewById(R.id.ok_button).performClick();
        idle();
        assertEquals(2, rows(records));
        assertEquals(2, CallRecordStore.getMessagesByNumber(context(), "5551234").size());

        history.findViewById(R.id.call_view).performClick();
        assertEquals("tel:5551234", shadowOf(history).getNextStartedActivity().getDataString());

        // The SMS view reveals the input area, and send hands the text to SmsManager addressed to
        // the entry's number.
        history.findViewById(R.id.sms_view).performClick();
        assertEquals(View.VISIBLE, history.findViewById(R.id.button_layout).getVisibility());
        ((TextView) history.findViewById(R.id.input_edittext)).setText("Please stop calling");
        history.findViewById(R.id.send_button).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5551234", sms.getDestinationAddress());
        assertEquals("Please stop calling", sms.getText());

        // Remove all deletes every record of the number and then closes the screen.
        history.findViewById(R.id.remove_all_view).performClick();
        shownDialog(R.id.number_layout).findViewById(R.id.ok_button).performClick();
        idle();
        assertNull(CallRecordStore.getMessagesByNumber(context(), "5551234"));
        assertTrue(history.isFinishing());
    }

    @Test
    public void messageDetailStepsBothWaysAndCallsTheEntryShown() {
        // Rows are newest first, so row 0 is the 11:00 call. At the first item the left arrow is
        // hidden, and one step right reaches the last item, which hides the right arrow.
        HistoryDetailActivity history = seriesHistory();
        ListView records = (ListView) history.findViewById(R.id.list_view);
        records.performItemClick(row(records, 0), 0, 0);
        Intent open = shadowOf(history).getNextStartedActivity();

        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
        assertEquals("Second Caller", text(detail, R.id.name_textview));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.left_arrow_layout).getVisibility());
        detail.viewClickHandler(detail.findViewById(R.id.right_arrow_layout));
        assertEquals("First Caller", text(detail, R.id.name_textview));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.right_arrow_layout).getVisibility());
        detail.viewClickHandler(detail.findViewById(R.id.left_arrow_layout));
        detail.viewClickHandler(detail.findViewById(R.id.right_arrow_layout));

        // After stepping left and then right again, the call button dials the number of the entry
        // now shown, the 10:00 caller.
        detail.viewClickHandler(detail.findViewById(R.id.call_layout));
        assertEquals("tel:5550123", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void deleteInDetailAfterCancelledRemoveAllOnlyReloadsHistory() {
        // Cancelling remove all must leave a state that does not later close History once the
        // detail screen reports a deletion.
        HistoryDetailActivity history = seriesHistory();
        history.findViewById(R.id.remove_all_view).performClick();
        shownDialog(R.id.number_layout).findViewById(R.id.cancel_button).performClick();
        ListView records = (ListView) history.findViewById(R.id.list_view);
        records.performItemClick(row(records, 0), 0, 0);
        Intent open = shadowOf(history).getNextStartedActivity();

        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
        detail.viewClickHandler(detail.findViewById(R.id.right_arrow_layout));
        detail.viewClickHandler(detail.findViewById(R.id.delete_layout));
        shownDialog(R.id.number_layout).findViewById(R.id.ok_button).performClick();
        idle();
        // The detail's result is delivered by hand. History stays open and reloads, leaving only
        // the record that was not deleted.
        shadowOf(history).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        idle();
        assertFalse(history.isFinishing());
        assertEquals(names("Second Caller"), column(records, R.id.name_textview));
        assertEquals(1, CallRecordStore.getMessagesByReason(context(), "series", "*123").size());
    }

    @Test
    public void smsRepliesShareOneSentReceiverThatCloseReleases() {
        addBlock("5551234", "Alice Spam", true, true);
        addCall("5551234", "Alice Spam", "call", "10:00:00:000");
        // The screen is opened straight from the stored entry rather than through Home.
        ActivityController<HistoryDetailActivity> controller = Robolectric.buildActivity(HistoryDetailActivity.class,
                new Intent(context(), HistoryDetailActivity.class)
                        .putExtra("block_item", CallRecordStore.getBlockEntries(context()).get(0))).setup();
        idle();
        for (String reply : new String[]{"Stop", "Stop calling"}) {
            ((TextView) controller.get().findViewById(R.id.input_edittext)).setText(reply);
            controller.get().findViewById(R.id.send_button).performClick();
        }
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // Two sends register a single SMS_SENT receiver, and destroying the screen unregisters it.
        assertEquals(1, application.getReceiversForIntent(new Intent("SMS_SENT")).size());
        controller.destroy();
        assertEquals(0, application.getReceiversForIntent(new Intent("SMS_SENT")).size());
    }

    /** The history of series "*123", holding calls from First Caller (10:00) and Second Caller (11:00). */
    private HistoryDetailActivity seriesHistory() {
        // The series preference and both calls must exist before the screen loads, since it reads
        // its history while being set up.
        PrefStore.setSeriesString(context(), "*123");
        addCall("5550123", "First Caller", "series", "10:00:00:000");
        addCall("5551123", "Second Caller", "series", "11:00:00:000");
        // A series entry is keyed by its type, with region and pattern both set to the series
        // string.
        BlockRule series = new BlockRule();
        series.setType("series");
        series.setRegion("*123");
        series.setPattern("*123");
        HistoryDetailActivity history = Robolectric.buildActivity(HistoryDetailActivity.class,
                new Intent(context(), HistoryDetailActivity.class).putExtra("block_item", series)).setup().get();
        idle();
        return history;
    }

    private static MultiAutoCompleteTextView openManualDialog(HomeActivity home) {
        // The add button opens the source dialog, and its manual item opens the input dialog. Each
        // dialog is found by an id that only it holds.
        home.findViewById(R.id.add_button).performClick();
        shownDialog(R.id.manually_layout).findViewById(R.id.manually_layout).performClick();
        return (MultiAutoCompleteTextView) shownDialog(R.id.number_edittext).findViewById(R.id.number_edittext);
    }

    private static void ring(HomeActivity home, String number) {
        // Ringing then idle mirrors a call that ends, and idling after each broadcast lets the
        // first be handled before the second is sent.
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE}) {
            home.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
            idle();
        }
    }

    private static int positionOf(ListView list, String number) {
        // Every adapter item must be a BlockRule. A missing number fails with an AssertionError
        // that names it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (number.equals(((BlockRule) list.getAdapter().getItem(i)).getCaller())) {
                return i;
            }
        }
        throw new AssertionError(number + " not listed");
    }

    private static List<String> names(String... names) {
        // Gives a fixed-size list that compares equal to the lists that column returns.
        return java.util.Arrays.asList(names);
    }

    private static String title(Dialog dialog) {
        // The dialog must contain title_textview, or the lookup returns null and the call fails.
        return ((TextView) dialog.findViewById(R.id.title_textview)).getText().toString();
    }
}
