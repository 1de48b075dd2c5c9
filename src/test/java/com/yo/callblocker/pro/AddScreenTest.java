/*
 * Robolectric tests that drive the add-numbers screen end to end. Each test seeds the call log,
 * contacts, SMS inbox or block list through the inherited ScreenTestCase fields and helpers. It
 * then opens WordSeriesActivity on the tab named by a boolean Intent extra, clicks rows and
 * buttons, and checks the lists, tab badges and what was saved. The usual flow is: open, tick
 * rows, press a tab's add button, settle, and compare blockedNumbers(). That last check also shows
 * that numbers are stored without spaces or dashes, are not duplicated and keep tick order.
 * settle() runs after searches, adds and dialog confirmations, before their results are checked.
 */
package com.yo.callblocker.pro;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.yo.callblocker.pro.activity.HistoryDetailActivity;
import com.yo.callblocker.pro.activity.WordSeriesActivity;
import com.yo.callblocker.pro.backup.CallBlocker;
import com.yo.callblocker.pro.backup.BlockerConfig;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.model.BlockRule;
import com.yo.callblocker.pro.model.SmsRecord;
import com.yo.callblocker.pro.util.PrefStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A1-A5: the add screen (WordSeriesActivity) and its tabs. Its pager never reaches the word tab (A6). */
public class AddScreenTest extends ScreenTestCase {

    /**
     * Builds the activity with the extra named tabExtra set to true, and runs it through
     * Robolectric's setup() (create, start, resume, visible). It then settles, so each test starts
     * clicking on a screen that has finished loading.
     */
    private WordSeriesActivity open(String tabExtra) {
        WordSeriesActivity activity = Robolectric.buildActivity(WordSeriesActivity.class,
                new Intent().putExtra(tabExtra, true)).setup().get();
        settle();
        return activity;
    }

    /**
     * Returns the index of the page the pager shows. The tests below assert 0 for the call log, 1
     * for contacts, 2 for SMS, 3 for unknown callers and 4 for series.
     */
    private static int tab(Activity activity) {
        return ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /** The tab's badge: its count, or "" while hidden. */
    private static String badge(Activity activity, int tab) {
        // The tab layout's first child is the strip that holds one header view per tab, so child
        // number tab is that tab's header.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        TextView count = (TextView) strip.getChildAt(tab).findViewById(R.id.count_notifications);
        // A hidden badge maps to "", which lets a test tell "no ticks" apart from a shown count,
        // as when select-all is undone below.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private static void tick(Activity activity, int listId, int position) {
        // Clicks the row at this position as the adapter currently lists it, so after a search the
        // same position can stand for a different number.
        shadowOf((ListView) activity.findViewById(listId)).performItemClick(position);
    }

    @Test
    public void callLogTabSavesTickedRowsToBlockList() {
        // "555 1001" and "5551001" both become 5551001, so the tab merges them into one row, shown
        // first because 1700000000000 is the newest date.
        callLog.row("number", "555 1001", "name", null, "date", "1700000000000")
                .row("number", "555-1002", "name", "Bob", "date", "1690000000000")
                .row("number", "5551001", "name", null, "date", "1680000000000");
        // 5551002 is already blocked, so its row carries the already-added label.
        addBlock("5551002", "Bob", true, true);
        mapBlockList();
        WordSeriesActivity activity = open("add_number_call_tab");
        assertEquals(0, tab(activity));
        ListView list = (ListView) activity.findViewById(R.id.call_log_list_view);
        assertEquals(2, list.getCount());
        // A caller with a null name is shown as "Unknown".
        assertEquals("Unknown 5551001", rowText(list, 0, R.id.call_name_textview, R.id.call_number_textview,
                R.id.call_already_added_textview));
        assertEquals("Bob 5551002 " + activity.getString(R.string.already_added), rowText(list, 1,
                R.id.call_name_textview, R.id.call_number_textview, R.id.call_already_added_textview));

        tick(activity, R.id.call_log_list_view, 0);
        tick(activity, R.id.call_log_list_view, 1);
        // Both rows were clicked, but the badge reads 1, because the already-added 5551002 does
        // not count as a new tick.
        assertEquals("1", badge(activity, 0));
        activity.findViewById(R.id.call_log_add_button).performClick();
        settle();
        // The existing 5551002 stays first and is not saved twice, and the new 5551001 is appended
        // after it.
        assertEquals(Arrays.asList("5551002", "5551001"), blockedNumbers());
        // After saving, the screen returns RESULT_OK and closes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownFirstPutsCallersWithoutNameOnTop() {
        // The dates go Ann, then the unnamed caller, then Bob. Sorting unknown first lifts the
        // unnamed row above both named rows, and Ann stays ahead of Bob.
        callLog.row("number", "5551003", "name", "Ann", "date", "1700000000000")
                .row("number", "5551001", "name", null, "date", "1690000000000")
                .row("number", "5551002", "name", "Bob", "date", "1680000000000");
        WordSeriesActivity activity = open("add_number_call_tab");
        shadowOf(activity).clickMenuItem(R.id.sort_unknown);
        ListView list = (ListView) activity.findViewById(R.id.call_log_list_view);
        assertEquals(Arrays.asList("Unknown", "Ann", "Bob"), column(list, R.id.call_name_textview));
    }

    @Test
    public void callLogTabKeepsTicksAcrossSearches() {
        savesTicksMadeAcrossSearches("add_number_call_tab", R.id.call_log_list_view, R.id.call_log_search_box,
                R.id.call_log_add_button);
    }

    @Test
    public void unknownTabKeepsTicksAcrossSearches() {
        savesTicksMadeAcrossSearches("add_number_unknown_tab", R.id.unknown_call_log_list_view,
                R.id.unknown_call_log_search_box, R.id.unknown_call_log_add_button);
    }

    /** Ticks a row, then another in search results, clears the search, searches again and adds. */
    private void savesTicksMadeAcrossSearches(String tabExtra, int listId, int searchId, int addId) {
        // All three numbers contain "100", so the second search below shows every row again.
        callLog.row("number", "5551001", "name", null, "date", "1700000000000")
                .row("number", "5551002", "name", null, "date", "1690000000000")
                .row("number", "5551003", "name", null, "date", "1680000000000");
        WordSeriesActivity activity = open(tabExtra);
        TextView search = (TextView) activity.findViewById(searchId);
        // Before any search, row 0 is 5551001, the newest.
        tick(activity, listId, 0);
        search.setText("1002");
        settle();
        // The search "1002" leaves only 5551002 at position 0, so this click ticks it.
        tick(activity, listId, 0);
        search.setText("");
        search.setText("100");
        settle();
        activity.findViewById(addId).performClick();
        settle();
        // Saved in tick order. Ticks survive both searches because they follow numbers, not
        // positions, and 5551003 is visible at the end but was never ticked, so it is not saved.
        assertEquals(Arrays.asList("5551001", "5551002"), blockedNumbers());
    }

    @Test
    public void contactsTabSearchesSortsAndSaves() {
        // Ann's number is stored with a space and is expected back as 5552002.
        contact("Ann", "555 2002");
        contact("Bob", "5551002");
        contact("Cid", "5553003");
        WordSeriesActivity activity = open("add_number_contacts_tab");
        assertEquals(1, tab(activity));
        ListView list = (ListView) activity.findViewById(R.id.contact_list_view);
        // Z to A gives Cid, Bob, Ann.
        shadowOf(activity).clickMenuItem(R.id.sort_z_a);
        assertEquals("Cid", rowText(list, 0, R.id.contact_name_textview));
        assertEquals("Ann", rowText(list, 2, R.id.contact_name_textview));

        ((TextView) activity.findViewById(R.id.contact_search_box)).setText("an");
        settle();
        // "an" matches only "Ann", whose lowercase form contains "an" while the capitalised name
        // does not, so name search ignores case.
        assertEquals(1, list.getCount());
        assertEquals("Ann 5552002", rowText(list, 0, R.id.contact_name_textview, R.id.contact_number_textview));
        tick(activity, R.id.contact_list_view, 0);
        assertEquals("1", badge(activity, 1));
        activity.findViewById(R.id.contact_add_button).performClick();
        settle();
        // Only the single ticked row from the search result is saved.
        assertEquals(Arrays.asList("5552002"), blockedNumbers());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void contactsTabKeepsTicksAcrossSearches() {
        contact("Ann", "5552002");
        contact("Bob", "5551002");
        contact("Cid", "5553003");
        WordSeriesActivity activity = open("add_number_contacts_tab");
        TextView search = (TextView) activity.findViewById(R.id.contact_search_box);
        // With no search and no sort, row 0 is Ann, so 5552002 is the first tick.
        tick(activity, R.id.contact_list_view, 0);
        search.setText("b");
        settle();
        // The search "b" leaves only Bob, so this ticks 5551002.
        tick(activity, R.id.contact_list_view, 0);
        search.setText("c");
        settle();
        // With only Cid showing, select-all ticks 5553003.
        activity.findViewById(R.id.contact_selectall_view).performClick();
        // The final search "002" hides Cid, yet the add below still saves all three ticks in the
        // order they were made.
        search.setText("002");
        settle();
        activity.findViewById(R.id.contact_add_button).performClick();
        settle();
        assertEquals(Arrays.asList("5552002", "5551002", "5553003"), blockedNumbers());
    }

    @Test
    public void smsTabLoadsPagesOfTenAndSavesTickedSender() {
        contact("Ann", "5552002");
        smsInbox.row("address", "5552002", "date", "1700000000000", "body", "hello from Ann");
        for (int i = 1; i <= 11; i++) {
            // Eleven senders, 5553011 to 5553021, all older than Ann's message, which makes twelve
            // messages with hers.
            smsInbox.row("address", "55530" + (10 + i), "date", "1600000000000", "body", "offer " + i);
        }
        WordSeriesActivity activity = open("add_number_sms_tab");
        assertEquals(2, tab(activity));
        ListView list = (ListView) activity.findViewById(R.id.message_log_list_view);
        TextView loadMore = (TextView) activity.findViewById(R.id.load_more_button);
        // The first page shows ten messages, and each count here is one more than the number of
        // messages shown.
        assertEquals(10 + 1, list.getCount());
        // Newest first, and Ann's sender matches a contact, so the row shows her name.
        assertEquals("Ann 5552002 hello from Ann", rowText(list, 0, R.id.message_name_textview,
                R.id.message_number_textview, R.id.message_message_textview));
        loadMore.performClick();
        // One more page brings in the last two messages, twelve in all.
        assertEquals(12 + 1, list.getCount());
        // Row 11 is the last message, and its sender has no contact, so it shows as "Unknown".
        assertEquals("Unknown 5553021 offer 11", rowText(list, 11, R.id.message_name_textview,
                R.id.message_number_textview, R.id.message_message_textview));
        loadMore.performClick();
        // With nothing left to load, the button text changes to no_load_more.
        assertEquals(activity.getString(R.string.no_load_more), loadMore.getText().toString());

        tick(activity, R.id.message_log_list_view, 11);
        assertEquals("1", badge(activity, 2));
        activity.findViewById(R.id.message_log_add_button).performClick();
        settle();
        // Only the ticked sender from the second page is saved.
        assertEquals(Arrays.asList("5553021"), blockedNumbers());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void smsTabKeepsTicksAcrossSearches() {
        smsInbox.row("address", "5553001", "date", "1700000000000", "body", "one")
                .row("address", "5553002", "date", "1600000000000", "body", "two");
        WordSeriesActivity activity = open("add_number_sms_tab");
        TextView search = (TextView) activity.findViewById(R.id.message_log_search_box);
        // Row 0 is 5553001, the newer message.
        tick(activity, R.id.message_log_list_view, 0);
        // The search "3002" leaves 5553002 at row 0.
        search.setText("3002");
        settle();
        tick(activity, R.id.message_log_list_view, 0);
        // "300" matches both numbers, so both rows show again before the add.
        search.setText("300");
        settle();
        activity.findViewById(R.id.message_log_add_button).performClick();
        settle();
        assertEquals(Arrays.asList("5553001", "5553002"), blockedNumbers());
    }

    @Test
    public void smsTabShowsItsMessagesAgainAfterARemove() {
        smsInbox.row("address", "5553001", "date", "1700000000000", "body", "one")
                .row("address", "5553002", "date", "1600000000000", "body", "two");
        // 5553001 starts in the block list, and its row 0 remove icon is clicked below.
        addBlock("5553001", "Unknown", true, true);
        mapBlockList();
        BlockerConfig.getInstance().setForWhitelist(true);
        WordSeriesActivity activity = open("add_number_sms_tab");
        ListView list = (ListView) activity.findViewById(R.id.message_log_list_view);
        row(list, 0).findViewById(R.id.message_remove_imageview).performClick();
        confirm();
        settle();
        // After the confirmation the block list is empty, yet the list stays visible and 5553002
        // is still the second row, so both messages are still listed.
        assertEquals(Arrays.asList(), blockedNumbers());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("5553002", rowText(list, 1, R.id.message_number_textview));
    }

    @Test
    public void unknownTabListsOnlyNumbersWithoutContact() {
        // Bob has a name, so only the unnamed "555 1001" appears on the unknown tab, shown as
        // 5551001.
        callLog.row("number", "5551002", "name", "Bob", "date", "1700000000000")
                .row("number", "555 1001", "name", null, "date", "1690000000000");
        WordSeriesActivity activity = open("add_number_unknown_tab");
        assertEquals(3, tab(activity));
        ListView list = (ListView) activity.findViewById(R.id.unknown_call_log_list_view);
        assertEquals(1, list.getCount());
        assertEquals("Unknown 5551001", rowText(list, 0, R.id.call_name_textview, R.id.call_number_textview));
        tick(activity, R.id.unknown_call_log_list_view, 0);
        activity.findViewById(R.id.unknown_call_log_add_button).performClick();
        settle();
        assertEquals(Arrays.asList("5551001"), blockedNumbers());
        // Adding from this tab also closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectAllAndBadgesCountTicksOfEveryTabAndAddSavesThemAll() {
        callLog.row("number", "5551001", "name", null, "date", "1700000000000")
                .row("number", "5551002", "name", "Bob", "date", "1690000000000")
                .row("number", "5551003", "name", null, "date", "1680000000000");
        contact("Ann", "5552002");
        addBlock("5551002", "Bob", true, true);
        mapBlockList();
        WordSeriesActivity activity = open("add_number_call_tab");
        // Select-all ticks the two rows that are not already added, 5551001 and 5551003, so the
        // badge reads 2.
        activity.findViewById(R.id.call_log_selectall_view).performClick();
        assertEquals("2", badge(activity, 0));
        // A second press unticks them and the badge hides.
        activity.findViewById(R.id.call_log_selectall_view).performClick();
        assertEquals("", badge(activity, 0));
        // A third press ticks them again before the contact is ticked.
        activity.findViewById(R.id.call_log_selectall_view).performClick();
        // The contacts list can be clicked while tab 0 shows, and ticking Ann sets tab 1's badge
        // to 1.
        tick(activity, R.id.contact_list_view, 0);
        assertEquals("1", badge(activity, 1));
        // The shared add button sums the ticks over all tabs: 2 + 1 = 3.
        assertEquals(activity.getString(R.string.add) + " ( 3 )", text(activity, R.id.series_add_button));

        // Add from a tab three pages away from the call log tab still saves the call log's ticks.
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3, false);
        settle();
        activity.findViewById(R.id.unknown_call_log_add_button).performClick();
        settle();
        // The existing 5551002 comes first, then the call-log ticks, then the contact.
        assertEquals(Arrays.asList("5551002", "5551001", "5551003", "5552002"), blockedNumbers());
    }

    @Test
    public void whitelistModeSavesToWhitelistWithoutSeriesTab() {
        callLog.row("number", "5551001", "name", null, "date", "1700000000000");
        BlockerConfig.getInstance().setForWhitelist(true);
        WordSeriesActivity activity = open("add_number_call_tab");
        // Four pages instead of five, because the series tab is left out.
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
        tick(activity, R.id.call_log_list_view, 0);
        activity.findViewById(R.id.call_log_add_button).performClick();
        settle();
        // Nothing goes to the block list; the number shows up among the whitelist rows whose flag
        // is "true".
        assertEquals(Arrays.asList(), blockedNumbers());
        ArrayList<SmsRecord> whitelist = CallRecordStore.getWhiteListByFlag(activity, "true");
        assertEquals("5551001", whitelist.get(0).getNumber());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Opens series entry with the add button, types the text and presses OK. It does not settle,
     * so callers settle when they need the saved result.
     */
    private static void typeSeries(Activity activity, String series) {
        activity.findViewById(R.id.series_add_button).performClick();
        ((TextView) activity.findViewById(R.id.series_edittext)).setText(series);
        activity.findViewById(R.id.series_ok_button).performClick();
    }

    /** Clicks OK in the confirmation dialog that is showing. */
    private static void confirm() {
        // Acts on the latest dialog, so it must run right after the click that opened the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
    }

    @Test
    public void seriesTabAddsSortsOpensRemovesAndBlocksBySeries() {
        WordSeriesActivity activity = open("add_number_series_word_tab");
        assertEquals(4, tab(activity));
        typeSeries(activity, "555*");
        settle();
        typeSeries(activity, "*999");
        settle();
        typeSeries(activity, "555*");
        settle();
        ListView list = (ListView) activity.findViewById(R.id.series_listview);
        // "555*" was entered twice but appears once, so a repeated series is ignored.
        assertEquals(2, list.getCount());
        shadowOf(activity).clickMenuItem(R.id.sort_a_z);
        // A to Z puts "*999" first because '*' comes before '5' in character order.
        assertEquals("*999", rowText(list, 0, R.id.series_name_textview));
        shadowOf(activity).clickMenuItem(R.id.sort_z_a);
        assertEquals("555*", rowText(list, 0, R.id.series_name_textview));

        // Clicking a row opens HistoryDetailActivity and passes the rule as the "block_item"
        // extra.
        shadowOf(list).performItemClick(0);
        Intent history = nextStarted(activity);
        assertEquals(HistoryDetailActivity.class.getName(), history.getComponent().getClassName());
        BlockRule item = (BlockRule) history.getSerializableExtra("block_item");
        assertEquals("series 555*", item.getType() + " " + item.getValue());

        // A ringing call from a number of the series is blocked and logged under the series.
        CallBlocker.getInstance().loadSettings(activity);
        // 5551234 begins with 555, so it matches "555*" and is logged with reason "series" and
        // value "555*".
        new CallActionsReceiver().onReceive(activity, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra("state", TelephonyManager.EXTRA_STATE_RINGING).putExtra("incoming_number", "5551234"));
        settle();
        assertEquals("5551234", CallRecordStore.getMessagesByReason(activity, "series", "555*").get(0).getNumber());

        // After the Z to A sort, row 0 is "555*", so "*999" in row 1 is the one removed.
        String kept = rowText(list, 0, R.id.series_name_textview);
        // getView builds a fresh row for position 1, and its remove icon acts on that row's
        // series.
        list.getAdapter().getView(1, null, list).findViewById(R.id.series_item_remove_imageview).performClick();
        confirm();
        settle();
        assertEquals(1, list.getCount());
        // The stored series string now holds just the one remaining series, "555*".
        assertEquals(kept, PrefStore.getSeriesString(activity));
        // A row's remove cancelled, then remove all: every series goes.
        typeSeries(activity, "777*");
        settle();
        list.getAdapter().getView(0, null, list).findViewById(R.id.series_item_remove_imageview).performClick();
        // Cancelling leaves both rows in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        activity.findViewById(R.id.series_remove_button).performClick();
        confirm();
        settle();
        // The empty-list text shows once every series is gone, and the stored string is empty.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_contents_textview).getVisibility());
        assertTrue(TextUtils.isEmpty(PrefStore.getSeriesString(activity)));
    }

    @Test
    public void seriesMustStartOrEndWithStar() {
        WordSeriesActivity activity = open("add_number_series_word_tab");
        // Blank input is refused with the empty_series toast.
        typeSeries(activity, "  ");
        assertEquals(activity.getString(R.string.empty_series), ShadowToast.getTextOfLatestToast());
        // A star only in the middle is refused with empty_series_star, and nothing is stored.
        typeSeries(activity, "12*3");
        assertEquals(activity.getString(R.string.empty_series_star), ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(TextUtils.isEmpty(PrefStore.getSeriesString(activity)));
        // Spaces are dropped everywhere, not only at the ends, so " 12 3*" is stored as "123*".
        typeSeries(activity, " 12 3*");
        settle();
        assertEquals("123*", PrefStore.getSeriesString(activity));
        assertEquals("123*", rowText((ListView) activity.findViewById(R.id.series_listview), 0, R.id.series_name_textview));
    }
}
