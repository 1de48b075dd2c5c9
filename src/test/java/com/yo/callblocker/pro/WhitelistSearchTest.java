/*
 * Runs the whitelist screen and the search of blocked calls the way a user would, using the
 * seeding and lookup helpers of ScreenTestCase. The whitelist tests add numbers by hand and from
 * the call log, sort, call, text and remove rows. The first one also checks that a whitelisted
 * caller gets through while every call is blocked. The search test stores three blocked calls,
 * searches them by day and by month, and deletes one from the detail screen. Results from screens
 * built separately are handed back with receiveResult.
 */
package com.yo.callblocker.pro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.yo.callblocker.pro.activity.HistoryDetailActivity;
import com.yo.callblocker.pro.activity.MessageDetailActivity;
import com.yo.callblocker.pro.activity.SearchActivity;
import com.yo.callblocker.pro.activity.WhiteListActivity;
import com.yo.callblocker.pro.activity.WordSeriesActivity;
import com.yo.callblocker.pro.backup.CallBlocker;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.model.SmsMessage;
import com.yo.callblocker.pro.util.PrefStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** W1 the whitelist screen, Q1 the search of blocked calls. */
public class WhitelistSearchTest extends ScreenTestCase {

    private static Dialog dialog() {
        // Always the newest dialog, so each call after a click that opens a dialog refers to that
        // new dialog and not the one before it.
        return ShadowDialog.getLatestDialog();
    }

    private WhiteListActivity openWhitelist() {
        WhiteListActivity activity = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Linear scan over every row comparing the number text; returns -1 when no row has that
     * number.
     */
    private static int rowOf(ListView list, String number) {
        for (int i = 0; i < list.getCount(); i++) {
            if (rowText(list, i, R.id.number_textview).equals(number)) {
                return i;
            }
        }
        return -1;
    }

    private static String numbers(ListView list) {
        // Sorted before printing so the check does not depend on row order; three rows give a
        // string such as [5551001, 5552002, 5557007].
        ArrayList<String> numbers = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            numbers.add(rowText(list, i, R.id.number_textview));
        }
        Collections.sort(numbers);
        return numbers.toString();
    }

    @Test
    public void whitelistAddsByHandAndFromCallLogAndLetsTheCallerThrough() {
        addWhiteNumber("5552002", "Ann");
        // A call-log row with no name; it feeds the list in WordSeriesActivity that the call-log
        // add reads from.
        callLog.row("number", "5551001", "name", null, "date", "1700000000000");
        WhiteListActivity activity = openWhitelist();
        ListView list = (ListView) activity.findViewById(R.id.blacklist_view);
        assertEquals("Ann 5552002", rowText(list, 0, R.id.name_textview, R.id.number_textview));

        activity.findViewById(R.id.add_button).performClick();
        dialog().findViewById(R.id.manually_layout).performClick();
        ((TextView) dialog().findViewById(R.id.number_edittext)).setText("5557007");
        dialog().findViewById(R.id.ok_button).performClick();
        settle();
        // One row seeded plus one typed by hand gives two rows.
        assertEquals(2, list.getCount());

        activity.findViewById(R.id.add_button).performClick();
        dialog().findViewById(R.id.call_logs_layout).performClick();
        Intent addScreen = nextStarted(activity);
        assertEquals(WordSeriesActivity.class.getName(), addScreen.getComponent().getClassName());
        WordSeriesActivity add = Robolectric.buildActivity(WordSeriesActivity.class, addScreen).setup().get();
        settle();
        // Ticks the only call-log row, 5551001, before the add button saves it.
        shadowOf((ListView) add.findViewById(R.id.call_log_list_view)).performItemClick(0);
        add.findViewById(R.id.call_log_add_button).performClick();
        settle();
        // Robolectric does not pass the result between separately built activities, so the add
        // screen's result code is given back to the whitelist by hand, and that reloads its list.
        shadowOf(activity).receiveResult(addScreen, shadowOf(add).getResultCode(), null);
        settle();
        assertEquals("[5551001, 5552002, 5557007]", numbers(list));

        // With every call blocked, a ringing call from the number added from the call log passes
        // and is logged to its history.
        PrefStore.setBlockAllNumber(activity, true);
        // Settings are reloaded after the block-all flag changes, so the receiver below works with
        // the new setting.
        CallBlocker.getInstance().loadSettings(activity);
        new CallActionsReceiver().onReceive(activity, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra("state", TelephonyManager.EXTRA_STATE_RINGING).putExtra("incoming_number", "5551001"));
        settle();
        // No stored record of type call means the ringing whitelisted number was not logged as
        // blocked; the store returns null, not an empty list, when there are none.
        assertNull(CallRecordStore.getMessagesByType(activity, "call"));
        // The row is looked up by number because sorting and new entries move rows; a click on it
        // opens that number's history, which must hold the one call just received.
        shadowOf(list).performItemClick(rowOf(list, "5551001"));
        HistoryDetailActivity history = Robolectric.buildActivity(HistoryDetailActivity.class,
                nextStarted(activity)).setup().get();
        settle();
        ListView calls = (ListView) history.findViewById(R.id.list_view);
        assertEquals(1, calls.getCount());
        assertEquals("5551001", rowText(calls, 0, R.id.number_textview));
    }

    @Test
    public void whitelistManualAddStoresEachNumberTyped() {
        WhiteListActivity activity = openWhitelist();
        activity.findViewById(R.id.add_button).performClick();
        dialog().findViewById(R.id.manually_layout).performClick();
        ((TextView) dialog().findViewById(R.id.number_edittext)).setText("5557007, 5558008, ");
        dialog().findViewById(R.id.ok_button).performClick();
        settle();
        assertEquals("[5557007, 5558008]", numbers((ListView) activity.findViewById(R.id.blacklist_view)));
    }

    @Test
    public void whitelistRowsSortCallSmsAndRemove() {
        addWhiteNumber("5552002", "Ann");
        addWhiteNumber("5551002", "Bob");
        addWhiteNumber("5553003", "Cid");
        WhiteListActivity activity = openWhitelist();
        ListView list = (ListView) activity.findViewById(R.id.blacklist_view);
        // Ann is first as added, and Cid is first after one press of the sort button.
        assertEquals("Ann", rowText(list, 0, R.id.name_textview));
        activity.findViewById(R.id.black_list_sort_button).performClick();
        assertEquals("Cid", rowText(list, 0, R.id.name_textview));

        // Builds the first row's view and clicks its call, SMS and remove buttons directly; the
        // call and SMS buttons start tel: and sms: intents for that row's number.
        View first = list.getAdapter().getView(0, null, list);
        first.findViewById(R.id.call_view).performClick();
        assertEquals("tel:5553003", nextStarted(activity).getDataString());
        first.findViewById(R.id.sms_view).performClick();
        assertEquals("sms:5553003", nextStarted(activity).getDataString());

        first.findViewById(R.id.remove_view).performClick();
        // The remove button on a row asks first, and only the OK click deletes, leaving two
        // whitelisted entries.
        dialog().findViewById(R.id.ok_button).performClick();
        settle();
        assertEquals(2, CallRecordStore.getWhiteListByFlag(activity, "true").size());
        activity.findViewById(R.id.remove_button).performClick();
        dialog().findViewById(R.id.ok_button).performClick();
        settle();
        // The remove button on the screen clears every entry after the OK click; with none left
        // the store returns null and the empty-list text is shown.
        assertNull(CallRecordStore.getWhiteListByFlag(activity, "true"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_contents_textview).getVisibility());
    }

    /**
     * Stores a record typed call, with day-month-year date text such as 5 Mar 2024, so the search
     * screen can find it by date.
     */
    private void blockedCall(String number, String date) {
        SmsMessage call = new SmsMessage();
        call.setNumber(number);
        call.setName("Unknown");
        call.setDate(date);
        call.setTime("10:00:00:000");
        call.setType("call");
        call.setBlockReason("call");
        // The message is a single space, not empty, in keeping with how a call is stored in the
        // same table as messages.
        call.setMessage(" ");
        CallRecordStore.addMessage(context(), call);
    }

    /**
     * Opens the date dialog from the given field, sets the date, confirms and then runs the
     * search; the month is zero-based as in DatePicker, so (2024, 2, 6) is 6 March 2024.
     */
    private static void pick(Activity activity, int field, int year, int month, int day) {
        activity.findViewById(field).performClick();
        ((DatePicker) dialog().findViewById(R.id.expiration_date)).updateDate(year, month, day);
        dialog().findViewById(R.id.ok_button).performClick();
        activity.findViewById(R.id.search_button).performClick();
    }

    @Test
    public void searchByDateOrMonthListsBlockedCallsAndDetailDeleteRemovesTheShownOne() {
        blockedCall("5551001", "5 Mar 2024");
        blockedCall("5551002", "6 Mar 2024");
        blockedCall("5551003", "7 Apr 2024");
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        ListView list = (ListView) search.findViewById(R.id.list_view);
        // A day search on 6 March 2024 finds only 5551002 and shows the chosen date as 6 Mar 2024.
        pick(search, R.id.bydate_view, 2024, 2, 6);
        settle();
        assertEquals("6 Mar 2024", text(search, R.id.from_date_textview));
        assertEquals(1, list.getCount());
        assertEquals("5551002", rowText(list, 0, R.id.number_textview));
        // A month search on any March 2024 date matches the calls of the 5th and 6th but not the
        // one of 7 April, giving two rows.
        pick(search, R.id.bydmonth_view, 2024, 2, 1);
        settle();
        assertEquals(2, list.getCount());

        // Open the first row, step to the second with the arrow and delete that one.
        shadowOf(list).performItemClick(0);
        Intent open = nextStarted(search);
        assertEquals(MessageDetailActivity.class.getName(), open.getComponent().getClassName());
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
        // The right arrow moves the detail screen to the next record, so the record deleted is the
        // second row and not the one that was opened.
        detail.findViewById(R.id.right_arrow_layout).performClick();
        String shown = text(detail, R.id.number_textview);
        detail.findViewById(R.id.delete_layout).performClick();
        dialog().findViewById(R.id.ok_button).performClick();
        settle();
        assertTrue(detail.isFinishing());
        // The detail screen's result code and intent are given back to the search screen, which
        // refreshes its list to the one remaining row; that row must not be the number that was
        // deleted.
        shadowOf(search).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(1, list.getCount());
        String kept = rowText(list, 0, R.id.number_textview);
        assertTrue(!kept.equals(shown));
        // The store agrees with the list: March 2024 now holds just one record, the one still
        // shown.
        ArrayList<SmsMessage> stored = CallRecordStore.getMessagesByDate(search, "Mar 2024", true, false);
        assertEquals(1, stored.size());
        assertEquals(kept, stored.get(0).getNumber());
    }
}
