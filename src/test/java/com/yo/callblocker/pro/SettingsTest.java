/*
 * Robolectric tests of SettingsActivity and the screens it opens, with AsyncTasks run inline. Rows
 * and toggles are driven through click(), which also asserts each view had a click listener; saved
 * values are checked through PrefStore, and their effect on a call is checked by handing a ringing
 * PHONE_STATE intent straight to CallActionsReceiver. Launched screens are never started; the
 * intents they would receive are taken from the activity's shadow queue and inspected.
 */
package com.yo.callblocker.pro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.yo.callblocker.pro.activity.ChooseBatteryPercentageActivity;
import com.yo.callblocker.pro.activity.ChooseCountryCodeActivity;
import com.yo.callblocker.pro.activity.ChooseDateFormatActivity;
import com.yo.callblocker.pro.activity.FeedBackActivity;
import com.yo.callblocker.pro.activity.ManageSpaceActivity;
import com.yo.callblocker.pro.activity.NotificationToneActivity;
import com.yo.callblocker.pro.activity.RestoreBackupIntermediateActivity;
import com.yo.callblocker.pro.activity.ScheduleActivity;
import com.yo.callblocker.pro.activity.SettingsActivity;
import com.yo.callblocker.pro.activity.WebViewActivity;
import com.yo.callblocker.pro.activity.WhatsNewActivity;
import com.yo.callblocker.pro.activity.WhiteListActivity;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.model.SmsMessage;
import com.yo.callblocker.pro.util.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * T1 settings screen, T2 call auto-response, and the screens Settings opens: T7 feedback, T8 what's new,
 * T9 web page, T10 manage space.
 */
public class SettingsTest extends AppTestCase {

    @Before
    public void runTasksInline() {
        // Runs each AsyncTask inline on the calling thread, so results exist as soon as the click
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /**
     * Expanding all of these sections should make every view in TOGGLES visible.
     */
    private static final int[] HEADERS = {R.id.call_header_layout, R.id.battery_header_layout,
            R.id.window_popup_header_layout, R.id.date_header_layout, R.id.voicemail_header_layout,
            R.id.notification_header_layout, R.id.internation_call_header_layout};

    private static final int[] TOGGLES = {R.id.block_number_cb_imageview, R.id.block_unknown_cb_imageview,
            R.id.block_allnumber_cb_imageview, R.id.block_private_number_cb_imageview,
            R.id.block_series_call_cb_imageview, R.id.whitelist_cb_imageview, R.id.schedule_cb_imageview,
            R.id.auto_response_call_cb_imageview, R.id.battery_block_allnumber_cb_imageview,
            R.id.window_popup_enabled_cb_imageview, R.id.window_popup_all_call_enabled_cb_imageview,
            R.id.window_popup_all_unknown_enabled_cb_imageview, R.id.voicemail_cb_imageview,
            R.id.show_notification_cb_imageview, R.id.sound_cb_imageview, R.id.vibration_cb_imageview,
            R.id.show_hide_notification_cb_imageview, R.id.internation_call_cb_imageview,
            R.id.confirm_dialog_cb_imageview, R.id.password_cb_imageview, R.id.delete_log_cb_imageview,
            R.id.show_splash_cb_imageview};

    @Test
    public void doneSavesTogglesAndTheNextCallFollowsThem() {
        SettingsActivity settings = start();
        View section = settings.findViewById(R.id.call_expandable_layout);
        assertEquals(View.GONE, section.getVisibility());
        for (int header : HEADERS) {
            click(settings, header);
        }
        for (int toggle : TOGGLES) {
            // isShown also needs every parent visible; the resource name is the failure message so
            // the hidden toggle is named.
            assertTrue(settings.getResources().getResourceEntryName(toggle), settings.findViewById(toggle).isShown());
        }
        click(settings, R.id.call_header_layout);
        // The looper is advanced a second so a collapse that completes later has time to set the
        // section to GONE.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, section.getVisibility());
        assertFalse(PrefStore.isBlockAllNumber(context()));

        // A toggle click alone saves nothing; the done click stores the change and shows the
        // settings_saved toast.
        click(settings, R.id.block_allnumber_layout);
        click(settings, R.id.done_imageview);
        shadowOf(getMainLooper()).idle();

        assertEquals(context().getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(PrefStore.isBlockAllNumber(context()));
        // With block-all saved, a call from any number is logged as a "call" record.
        ring("+15550100");
        List<SmsMessage> log = CallRecordStore.getMessagesByType(context(), "call");
        assertEquals(1, log.size());
        assertEquals("+15550100", log.get(0).getNumber());
    }

    @Test
    public void backAsksOnlyAboutUnsavedToggles() {
        SettingsActivity untouched = start();
        untouched.onBackPressed();
        assertTrue(untouched.isFinishing());
        // Nothing changed, so back finishes without a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Caller popup stored on with both popup modes off: opening the screen changes nothing the
        // user did, so leaving it does not ask either.
        PrefStore.setWindowPopupEnabled(context(), true);
        PrefStore.setPopupAllUnknown(context(), false);
        SettingsActivity popupOff = start();
        popupOff.onBackPressed();
        assertTrue(popupOff.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        SettingsActivity discarded = start();
        click(discarded, R.id.block_unknown_layout);
        discarded.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(context().getString(R.string.settings_change),
                ((TextView) ask.findViewById(R.id.title_textview)).getText().toString());
        // Cancel discards the change but still leaves the screen, so the stored value stays false.
        ask.findViewById(R.id.cancel_button).performClick();
        assertTrue(discarded.isFinishing());
        assertFalse(PrefStore.isBlockUnknownNumber(context()));

        SettingsActivity saved = start();
        click(saved, R.id.block_unknown_layout);
        // The back view triggers the same question as a back press; OK saves the change before
        // finishing.
        click(saved, R.id.back_view);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertTrue(saved.isFinishing());
        assertTrue(PrefStore.isBlockUnknownNumber(context()));
    }

    @Test
    public void voicemailToggleAsksThenIsSaved() {
        SettingsActivity settings = start();
        click(settings, R.id.voicemail_header_layout);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.voicemail_expandable_layout).getVisibility());
        // The voicemail toggle asks first; only after OK does its checkbox show the checked
        // drawable, and done then stores it.
        click(settings, R.id.voicemail_layout);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(context().getString(R.string.voicemail_msg),
                ((TextView) ask.findViewById(R.id.message_textview)).getText().toString());
        ask.findViewById(R.id.ok_button).performClick();
        assertEquals(R.drawable.cb_checked,
                shadowOf(settings.findViewById(R.id.voicemail_cb_imageview).getBackground()).getCreatedFromResId());
        click(settings, R.id.done_imageview);
        assertTrue(PrefStore.isVoicemail(context()));
    }

    @Test
    public void rowsOpenWhatTheyName() {
        SettingsActivity settings = start();
        Object[][] rows = {
                {R.id.date_format_layout, ChooseDateFormatActivity.class},
                {R.id.sound_tone_layout, NotificationToneActivity.class},
                {R.id.battery_choose_layout, ChooseBatteryPercentageActivity.class},
                {R.id.internation_call_layout, ChooseCountryCodeActivity.class},
                {R.id.schedule_layout, ScheduleActivity.class},
                {R.id.whitelist_layout, WhiteListActivity.class},
                {R.id.feedback_layout, FeedBackActivity.class},
                {R.id.whats_new_layout, WhatsNewActivity.class},
        };
        for (Object[] row : rows) {
            click(settings, (Integer) row[0]);
            // next() removes the intent it returns, so each check sees only the intent started by
            // its own click.
            assertEquals(((Class<?>) row[1]).getName(), next(settings).getComponent().getClassName());
        }
        click(settings, R.id.privacy_policy_layout);
        Intent page = next(settings);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("webview_url").endsWith("PrivacyPolicy.htm"));
        assertEquals(context().getString(R.string.privacy_policy), page.getStringExtra("webview_title"));
        click(settings, R.id.term_of_services_layout);
        assertTrue(next(settings).getStringExtra("webview_url").endsWith("TermsOfService.htm"));

        click(settings, R.id.backup_restore_layout);
        // Backup and restore share one dialog; the chosen item decides the
        // "extra_type_for_restore_backup" extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.backup_layout).performClick();
        Intent backup = next(settings);
        assertEquals(RestoreBackupIntermediateActivity.class.getName(), backup.getComponent().getClassName());
        assertEquals("backup", backup.getStringExtra("extra_type_for_restore_backup"));
        click(settings, R.id.backup_restore_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.restore_layout).performClick();
        assertEquals("restore", next(settings).getStringExtra("extra_type_for_restore_backup"));

        click(settings, R.id.review_header_layout);
        // Review opens the store page of this app's own package.
        assertEquals("market://details?id=" + context().getPackageName(), next(settings).getDataString());
        click(settings, R.id.more_header_layout);
        assertTrue(next(settings).getDataString().startsWith("market://search"));
        click(settings, R.id.share_header_layout);
        assertEquals(Intent.ACTION_CHOOSER, next(settings).getAction());
    }

    @Test
    public void autoResponseTextIsSavedShownAndSentToABlockedCaller() {
        SettingsActivity settings = start();
        // Surrounding spaces are trimmed before the text is stored and shown.
        editAutoResponse(settings, "  In a meeting  ");
        assertEquals("In a meeting", PrefStore.getAutoReplyCall(context()));
        assertEquals("In a meeting", text(settings, R.id.auto_response_call_sub_textview));

        // Auto-response and block-all are switched on and saved so the next call is blocked and
        // answered by SMS to its number.
        click(settings, R.id.auto_response_call_cb_imageview);
        click(settings, R.id.block_allnumber_layout);
        click(settings, R.id.done_imageview);
        shadowOf(getMainLooper()).idle();
        ring("+15550100");
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+15550100", sms.getDestinationAddress());
        assertEquals("In a meeting", sms.getText());

        // Whitespace-only text is replaced by the default auto_response_call_desc string.
        editAutoResponse(settings, "   ");
        assertEquals(context().getString(R.string.auto_response_call_desc), PrefStore.getAutoReplyCall(context()));
    }

    @Test
    public void feedbackMailsTheMessageAndRefusesAnEmptyOne() {
        Activity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // An empty message only toasts and keeps the screen open.
        feedback.findViewById(R.id.send_button).performClick();
        assertEquals(context().getString(R.string.compose_email_msg_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.message_edittext)).setText("Please add a widget");
        feedback.findViewById(R.id.send_button).performClick();
        Intent mail = next(feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        // The message ends the mail text; other text may come before it.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Please add a widget"));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void whatsNewListsTheReleasesAndOffersANewerVersion() {
        ExpandableListView releases = Robolectric.buildActivity(WhatsNewActivity.class).setup().get()
                .findViewById(R.id.about_list_view);
        shadowOf(getMainLooper()).idle();
        String[] versions = context().getResources().getStringArray(R.array.version_string);
        assertEquals(versions.length, releases.getExpandableListAdapter().getGroupCount());
        assertEquals(context().getResources().getStringArray(R.array.version4_history).length,
                releases.getExpandableListAdapter().getChildrenCount(0));
        // Without a newer-version flag the list has no header view.
        assertEquals(0, releases.getHeaderViewsCount());

        // A mandatory value of 2 makes the screen offer an update button that opens this app's
        // store page.
        PrefStore.setMandatory(context(), 2);
        Activity newer = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        newer.findViewById(R.id.update_button).performClick();
        assertEquals("market://details?id=" + context().getPackageName(), next(newer).getDataString());
    }

    @Test
    public void webViewShowsThePageItsIntentNames() {
        String url = "http://pages.example/privacy";
        Activity web = Robolectric.buildActivity(WebViewActivity.class, new Intent(context(), WebViewActivity.class)
                .putExtra("webview_url", url).putExtra("webview_title", "Privacy policy")).setup().get();
        assertEquals("Privacy policy", text(web, R.id.title_textview));
        // The WebView's shadow records the URL it was asked to load from the "webview_url" extra.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void manageSpaceFinishesAtOnce() {
        // The screen finishes during setup without user action.
        assertTrue(Robolectric.buildActivity(ManageSpaceActivity.class).setup().get().isFinishing());
    }

    private void editAutoResponse(SettingsActivity settings, String text) {
        click(settings, R.id.auto_response_call_layout);
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.number_edittext)).setText(text);
        editor.findViewById(R.id.ok_button).performClick();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void ring(String number) {
        // A ringing phone-state intent built by hand and handed straight to the receiver, so no
        // broadcast routing is involved.
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        new CallActionsReceiver().onReceive(context(), ringing);
        shadowOf(getMainLooper()).idle();
    }

    private static SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static void click(Activity activity, int id) {
        // performClick returns true only when a click listener ran, so a view with no listener
        // fails here instead of silently doing nothing.
        assertTrue(activity.findViewById(id).performClick());
    }
}
