/*
 * Shows the settings stored in a backup next to the device's current values, lets the user adjust
 * them, and writes the result into the app's preferences. The backup arrives as a serialized
 * BlockData in the arguments; onActivityCreated reads it, and bindViews copies its ConfigData into
 * a set of boolean flags that act as an edit buffer drawn as checkbox images. Clicks routed
 * through viewClickHandler flip those flags or open chooser activities whose results come back
 * through onActivityResult. saveSettings writes the flags, the backup's tone and the merged
 * country lists to PrefStore, reloads CallBlocker, then runs SaveSettingsTask to update
 * call-record block status off the UI thread and broadcast the change. The view lookups, the
 * receiver registration and the dialogs are tied to the host activity and are released in
 * onDestroyView.
 */
package com.yo.callblocker.pro.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.yo.callblocker.pro.CallBlockerProApplication;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.activity.ChooseCountryCodeActivity;
import com.yo.callblocker.pro.activity.ChooseDateFormatActivity;
import com.yo.callblocker.pro.activity.NotificationToneActivity;
import com.yo.callblocker.pro.activity.PasswordActivity;
import com.yo.callblocker.pro.activity.RestoreBackUpActivity;
import com.yo.callblocker.pro.backup.CallBlockManager;
import com.yo.callblocker.pro.backup.CallBlocker;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.model.BlockData;
import com.yo.callblocker.pro.model.ConfigData;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Every view is found through the host activity rather than through the inflated content view, so
 * the layout must already be in the activity's hierarchy when onActivityCreated runs.
 */
public class RestoreSettingsFragment extends Fragment {

    /**
     * This fragment's own backup, read from the arguments bundle, so it outlives recreation.
     */
    private BlockData settingsProvider = null;

    /**
     * Host activity, set both in onAttach and in onCreateView and cleared in onDestroyView;
     * SaveSettingsTask checks it for null before touching the UI.
     */
    private Activity activity = null;
    private View contentView = null;
    private ImageView blockUnknownCheckbox;
    private ImageView showNotificationCheckbox;
    private ImageView vibrationCheckbox;
    private ImageView soundCheckbox;
    private ImageView blockNumberCheckbox;
    private ImageView blockAllNumberCheckbox;
    /**
     * These flags are the edit buffer: they are seeded from the backup's config, flipped by the
     * toggle methods, and read by saveSettings and SaveSettingsTask.
     */
    private boolean blockAllNumberEnabled = false;
    private boolean blockNumberEnabled = false;
    private boolean blockUnknownEnabled = false;
    private boolean soundEnabled = false;
    private boolean vibrationEnabled = false;
    private boolean showNotificationEnabled = false;
    private ImageView confirmDialogCheckbox;
    private boolean confirmDialogEnabled = false;
    private View internationCallParent;
    private TextView internationCallValueText;
    private boolean internationCallEnabled = false;
    /**
     * These labels show the device's stored preference values, not the backup's, so the user can
     * compare the two.
     */
    private TextView currentBlockNumberText;
    private TextView currentBlockUnknownText;
    private TextView currentBlockAllNumberText;
    private TextView currentAutoResponseText;
    private TextView currentDateFormatText;
    private TextView currentSoundText;
    private TextView currentSoundToneText;
    private TextView currentVibrationText;
    private TextView currentShowNotificationText;
    private TextView currentConfirmDialogText;
    private Button addButton;
    private ImageView autoResponseCheckbox;
    private TextView autoResponseSubText;
    private boolean autoResponseEnabled = false;
    private Dialog autoReplyDialog;
    private RelativeLayout passwordHeaderLayout;
    private Dialog passwordDialog;
    private RelativeLayout rootView;
    private RelativeLayout titleBarView;
    private int selectedBlockMode;
    private TextView soundToneValueText;
    private TextView dateFormatValueText;
    /**
     * Set to true only by the add button just before saving; persistLists reads it to decide
     * whether to write the earlier country lists back.
     */
    private boolean discardChanges;

    /**
     * Factory method to create the fragment.
     */
    public static RestoreSettingsFragment newInstance(int position, BlockData blockProvider) {
        // The backup is stored with putSerializable, so BlockData and everything it holds must be
        // Serializable for the arguments bundle to be saved and restored.
        RestoreSettingsFragment fragment = new RestoreSettingsFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("settings_provider", blockProvider);
        fragment.setArguments(args);
        return (fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // onDestroyView clears activity, and a view made again while still attached gets no onAttach.
        activity = getActivity();
        // With no container no view is inflated and null is returned, but onActivityCreated still
        // runs and binds views through the activity.
        if (container == null) {
            return (null);
        }
        contentView = inflater.inflate(R.layout.restore_settings_layout, container, false);
        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The backup must be read before bindViews, which seeds the flags from it, and applyTheme
        // must follow bindViews because it styles addButton, which bindViews looks up.
        settingsProvider = (BlockData) getArguments().getSerializable("settings_provider");
        bindViews();
        applyTheme();
    }

    /**
     * Colours the title bar, the screen background and the add button from ThemeProvider; it runs
     * at start-up and again whenever the theme broadcast arrives.
     */
    private void applyTheme(){

        // Both layouts are looked up once and cached, so later theme broadcasts reuse them.
        if(rootView == null){
            rootView = (RelativeLayout)getActivity().findViewById(R.id.rootview);
        }
        if(titleBarView == null){
            titleBarView = (RelativeLayout)getActivity().findViewById(R.id.title_bar_view);
        }
        titleBarView.setBackgroundColor(ThemeProvider.getInstance().getActionBarColor(activity, -1));
        rootView.setBackgroundColor(ThemeProvider.getInstance().getScreenBgColor(activity, -1));
        addButton.setBackgroundDrawable(ThemeProvider.getInstance().getTintedButtonDrawable(activity, -1));
        addButton.setTextAppearance(activity, ThemeProvider.getInstance().getButtonTextStyle(activity, -1));
    }

    private void bindViews(){
        // Registered here and unregistered in onDestroyView; both actions are listened for, but
        // the receiver acts on the theme action only.
        actionListener = new ActionBrodcastListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("yoblocker.intent.action.UPDATE_BACKGROUND_THEME");
        intentFilter.addAction("yoblocker.intent.action.settings.update");
        getActivity().registerReceiver(actionListener, intentFilter);

        internationCallValueText = (TextView)getActivity().findViewById(R.id.internation_call_value_textview);
        internationCallParent = getActivity().findViewById(R.id.internation_call_parent);
        confirmDialogCheckbox = (ImageView) getActivity().findViewById(R.id.confirm_dialog_cb_imageview);
        currentBlockNumberText = (TextView)getActivity().findViewById(R.id.current_settings_block_number_textview);
        currentBlockUnknownText = (TextView)getActivity().findViewById(R.id.current_settings_block_unknown_textview);
        currentBlockAllNumberText = (TextView)getActivity().findViewById(R.id.current_settings_block_allnumber_textview);
        currentAutoResponseText = (TextView)getActivity().findViewById(R.id.current_settings_auto_response_call_textview);
        currentDateFormatText = (TextView)getActivity().findViewById(R.id.current_settings_date_format_textview);
        currentShowNotificationText = (TextView)getActivity().findViewById(R.id.current_settings_show_notification_textview);
        currentSoundText = (TextView)getActivity().findViewById(R.id.current_settings_sound_textview_textview);
        currentSoundToneText = (TextView)getActivity().findViewById(R.id.current_settings_sound_tone_value_textview);
        currentVibrationText = (TextView)getActivity().findViewById(R.id.current_settings_vibration_textview_textview);
        currentConfirmDialogText = (TextView)getActivity().findViewById(R.id.current_confirm_dialog_textview);

        addButton = (Button)getActivity().findViewById(R.id.restore_add_button);
        passwordHeaderLayout = (RelativeLayout)getActivity().findViewById(R.id.password_header_layout);

        autoResponseCheckbox = (ImageView)getActivity().findViewById(R.id.auto_response_call_cb_imageview);
        autoResponseSubText = (TextView)getActivity().findViewById(R.id.auto_response_call_sub_textview);
        soundToneValueText = (TextView)getActivity().findViewById(R.id.sound_tone_value_textview);
        dateFormatValueText = (TextView)getActivity().findViewById(R.id.date_format_value_textview);
        soundCheckbox = (ImageView) getActivity().findViewById(R.id.sound_cb_imageview);
        vibrationCheckbox =(ImageView) getActivity().findViewById(R.id.vibration_cb_imageview);
        showNotificationCheckbox =(ImageView) getActivity().findViewById(R.id.show_notification_cb_imageview);
        blockAllNumberCheckbox = (ImageView) getActivity().findViewById(R.id.block_allnumber_cb_imageview);
        blockNumberCheckbox = (ImageView) getActivity().findViewById(R.id.block_number_cb_imageview);
        blockUnknownCheckbox = (ImageView) getActivity().findViewById(R.id.block_unknown_cb_imageview);
        internationCallCheckbox = (ImageView) getActivity().findViewById(R.id.internation_call_cb_imageview);
        // Without a backup no flag is read and no checkbox is redrawn; only the add button
        // listener is still attached below.
        if(settingsProvider != null){
            settings = settingsProvider.getConfig();
            // A backup with no config leaves every flag false, and the checkbox redraws that
            // follow then show all of them unchecked.
            if(settings != null){
                soundEnabled = settings.isSoundEnabled();
                vibrationEnabled = settings.isVibrationEnabled();
                showNotificationEnabled = settings.isShowNotificationEnabled();
                blockAllNumberEnabled = settings.isBlockAllNumbersEnabled();
                blockNumberEnabled = settings.isBlockBlacklistEnabled();
                blockUnknownEnabled = settings.isBlockUnknownEnabled();
                confirmDialogEnabled = settings.isConfirmDialogEnabled();
                autoResponseEnabled = settings.isAutoReplyCallEnabled();
                internationCallEnabled = settings.isInternationalBlockingEnabled();
            }
            updateSoundCheckbox();
            updateVibrationCheckbox();
            updateShowNotificationCheckbox();
            updateBlockNumberCheckbox();
            updateBlockAllNumberCheckbox();
            updateBlockUnknownCheckbox();
            updateConfirmDialogCheckbox();

            // Value texts are overwritten only when the backup holds a non-empty value, so
            // otherwise the layout's own text stays.
            updateValueTexts();
            updateAutoResponseText();
            updateAutoResponseCheckbox();

            // The current-value labels come from PrefStore, not from the backup.
            showCurrentSettings();

            // International blocking is shown only after the first premium purchase;
            // mergeNumberLists then writes the merged country lists into preferences at once and
            // keeps the earlier stored lists for persistLists.
            if(PrefStore.isPremium1Purchased(activity)){
                internationCallParent.setVisibility(View.VISIBLE);
                updateInternationalCallCheckbox();
                mergeNumberLists();
                // The literal string "null" is treated the same as an empty name.
                if (!TextUtils.isEmpty(PrefStore.getCountryName(activity))
                    && !PrefStore.getCountryName(activity).equals("null")) {
                    // Stored country names may be separated by '#', which is shown as a comma; for
                    // example "A#B" is displayed as "A,B".
                    internationCallValueText.setText(PrefStore.getCountryName(activity).replace("#", ","));
                } else {
                    internationCallValueText.setText("");
                }
            }else{
                internationCallParent.setVisibility(View.GONE);
            }
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the change as kept stops persistLists from writing the earlier country
                // lists back over the merged ones.
                discardChanges = true;
                saveSettings();
            }
        });
    }

    /**
     * Each label is the current_settings string, a space, and the stored value; booleans appear as
     * "true" or "false".
     */
    private void showCurrentSettings(){
        String prefix = activity.getString(R.string.current_settings) + " ";
        currentBlockNumberText.setText(prefix + String.valueOf(PrefStore.isBlockBlacklist(activity)));
        currentBlockUnknownText.setText(prefix +String.valueOf(PrefStore.isBlockUnknownNumber(activity)));
        currentBlockAllNumberText.setText(prefix +String.valueOf(PrefStore.isBlockAllNumber(activity)));
        currentAutoResponseText.setText(prefix + String.valueOf(PrefStore.isAutoReplyCallSet(activity)));
        currentDateFormatText.setText(prefix + PrefStore.getDateFormat(activity));
        currentShowNotificationText.setText(prefix + String.valueOf(PrefStore.isShowNotification(activity)));
        currentSoundText.setText(prefix + String.valueOf(PrefStore.isSound(activity)));
        // The stored tone name is passed through AppUtils.formatConstantName before it is shown.
        currentSoundToneText.setText(prefix + AppUtils.formatConstantName(activity, PrefStore.getNotificationTone(activity)));
        currentVibrationText.setText(prefix + String.valueOf(PrefStore.isVibration(activity)));
        currentConfirmDialogText.setText(prefix +String.valueOf(PrefStore.isConfirmDialog(activity)));
    }

    private ImageView internationCallCheckbox;

    /**
     * Shows the backup's date format and notification tone in place of the layout defaults when
     * the backup has them.
     */
    private void updateValueTexts(){
        if(settings != null){
            if(!TextUtils.isEmpty(settings.getDateFormat())){
                dateFormatValueText.setText(settings.getDateFormat());
            }
            if(!TextUtils.isEmpty(settings.getNotificationTone())){
                soundToneValueText.setText(AppUtils.formatConstantName(activity, settings.getNotificationTone()));
            }

        }
    }

    /**
     * The subtext shows the backup's auto-reply message, or the default description when there is
     * no backup config or its message is empty.
     */
    private void updateAutoResponseText(){
        String response = settings != null ? settings.getAutoReplyCall() : null;
        if(!TextUtils.isEmpty(response)){
            autoResponseSubText.setText(response);
        }else{
            autoResponseSubText.setText(activity.getString(R.string.auto_response_call_desc));
        }
    }


    /**
     * Opens the developer's store listing through a market: URI, and falls back to the web page
     * when no installed app handles that scheme.
     */
    private void openMoreApps() {
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri
                    .parse("market://search?q=pub:ExampleDeveloper"));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper&hl=en"));
            startActivity(in);
        }
    }

    /**
     * Opens this app's own store page, found by package name, and falls back to the web page when
     * no app handles the market: scheme.
     */
    private void openRateApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id="
                    + activity.getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent in = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + activity.getPackageName()));
            startActivity(in);
        }
    }

    /**
     * Shares plain text through the system chooser, whose title is the share_title string.
     */
    private void shareText(String title, String text){
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, title);
        i.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(i, getString(R.string.share_title)));
    }

    /**
     * Only RESULT_OK is handled; the chooser activities store their choices in PrefStore
     * themselves, so the screen reloads values from there and never reads the returned intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // 105 is the date format chooser started from the date format row.
            if (105 == requestCode) {
                dateFormatValueText.setText(PrefStore.getDateFormat(activity));
            } else if (501 == requestCode) {
                // 501 and 503 come from the choose and change entries of the password dialog; both
                // mark the password as enabled.
                AppUtils.showToast(activity, getString(R.string.password_enabled));
                PrefStore.setPasswordEnabled(activity, true);
            }  else if (503 == requestCode) {
                AppUtils.showToast(activity, getString(R.string.password_change));
                PrefStore.setPasswordEnabled(activity, true);
            }
            else if (504 == requestCode) {
                // 504 is the notification tone chooser.
                soundToneValueText.setText(AppUtils.formatConstantName(activity,  PrefStore.getNotificationTone(activity)));
            } else if (706 == requestCode) {
                // 706 is the country chooser: an empty stored country name turns international
                // blocking off and saves that at once, while a chosen country only sets the flag,
                // which is saved later by saveSettings.
                if (TextUtils.isEmpty(PrefStore.getCountryName(activity))) {
                    internationCallEnabled = false;
                    PrefStore.setInternationBlocking(activity, internationCallEnabled);
                } else {
                    internationCallEnabled = true;
                    updateInternationalCallCheckbox();
                }
                if(!TextUtils.isEmpty(PrefStore.getCountryName(activity))){
                internationCallValueText.setText(PrefStore.getCountryName(activity).replace("#",","));
                }else{
                    internationCallValueText.setText("");
                }
                // This redraw also covers the empty-name branch above, which clears the flag
                // without redrawing the checkbox.
                updateInternationalCallCheckbox();
            }
        }

    }

    /**
     * Dispatches on the id of the clicked view; toggles only change the edit buffer and nothing is
     * stored until saveSettings runs.
     */
    public void viewClickHandler(View view) {
        switch (view.getId()) {
            case R.id.done_imageview: {
                // The done button saves without setting discardChanges.
                saveSettings();
            }
            break;
            case R.id.date_format_layout: {
                Intent intent = new Intent(activity, ChooseDateFormatActivity.class);
                startActivityForResult(intent, 105);
            }
            break;

            case R.id.block_number_layout: {
                // Each toggle flips its flag and redraws the checkbox, then the checkbox plays the
                // landing animation.
                toggleBlockNumber();
                playCheckAnimation(R.id.block_number_cb_imageview);
                selectedBlockMode = 1;
            }
            break;
            case R.id.block_unknown_layout: {
                toggleBlockUnknown();
                playCheckAnimation(R.id.block_unknown_cb_imageview);
                selectedBlockMode = 2;
            }
            break;
            case R.id.block_allnumber_layout: {
                toggleBlockAllNumber();
                playCheckAnimation(R.id.block_allnumber_cb_imageview);
                selectedBlockMode = 3;
            }
            break;

            // All four parts of the auto-reply row open the same dialog.
            case R.id.auto_response_call_layout:
            case R.id.auto_response_call_icon_imageview:
            case R.id.auto_response_call_textview:
            case R.id.auto_response_call_sub_textview: {
                // isCall is true and both buttons are shown, so the dialog edits the call
                // auto-reply message.
                showAutoReplyDialog(getString(
                                R.string.auto_response_call),
                        getString(R.string.auto_response_call_desc),
                        getString(R.string.ok), getString(R.string.cancel), false,
                        true);
            }
            break;
            case R.id.auto_response_call_cb_imageview: {
                // Without the first premium purchase these clicks do nothing and give no feedback.
                if (PrefStore.isPremium1Purchased(activity)) {

                    toggleAutoResponse();
                    playCheckAnimation(R.id.auto_response_call_cb_imageview);
                }
            }
            break;

            case R.id.show_notification_layout: {
                toggleShowNotification();
                playCheckAnimation(R.id.show_notification_cb_imageview);
            }
            break;
            case R.id.sound_layout: {
                toggleSound();
                playCheckAnimation(R.id.sound_cb_imageview);
            }
            break;
            case R.id.sound_tone_layout: {
                Intent intent = new Intent(activity, NotificationToneActivity.class);
                startActivityForResult(intent, 504);
            }
            break;
            case R.id.vibration_layout: {
                toggleVibration();
                playCheckAnimation(R.id.vibration_cb_imageview);
            }
            break;
          case R.id.confirm_dialog_layout: {
                toggleConfirmDialog();
                playCheckAnimation(R.id.confirm_dialog_cb_imageview);
            }
            break;

            case R.id.internation_call_cb_imageview: {
                if (PrefStore.isPremium1Purchased(activity)) {

                    // When no country code is stored, a country must be picked first; the checkbox
                    // toggles directly only once a code exists.
                    if (TextUtils.isEmpty(PrefStore.getCountryCode(activity))) {
                        Intent intent = new Intent(activity, ChooseCountryCodeActivity.class);
                        startActivityForResult(intent, 706);
                    } else {
                        toggleInternationalCall();
                        playCheckAnimation(R.id.internation_call_cb_imageview);
                    }
                }
            }
            break;
            // Tapping the row always opens the country chooser, even when a country is already
            // stored.
            case R.id.internation_call_layout: {
                if (PrefStore.isPremium1Purchased(activity)) {
                    Intent intent = new Intent(activity,
                            ChooseCountryCodeActivity.class);
                    startActivityForResult(intent, 706);
                }
            }
            break;
            case R.id.backup_restore_layout: {
                if (PrefStore.isPremium1Purchased(activity)) {
                    startActivity(new Intent(activity, RestoreBackUpActivity.class));
                }
            }
            break;
            case R.id.password_header_layout:{
                // The title is the only text passed through; the dialog offers choosing or
                // changing a password.
                if (PrefStore.isPremium1Purchased(activity)) {
                    showPasswordDialog(getString(R.string.password_protection) , null, getString(R.string.ok), getString(R.string.cancel), false);
                }
            }
            break;
            case R.id.share_header_layout:{
                String msg = getString(R.string.share_subject) ;
                String body = CallBlockerProApplication.getShareText();
                shareText(msg, body);
            }
            break;
            case R.id.more_header_layout:{
                openMoreApps();
            }
            break;
            case R.id.review_header_layout:{
                openRateApp();
            }
            break;
        }
    }

    private void toggleInternationalCall() {
        internationCallEnabled = !internationCallEnabled;
        updateInternationalCallCheckbox();
    }

    private void updateInternationalCallCheckbox() {

        if (internationCallEnabled) {
            internationCallCheckbox
                    .setBackgroundResource(R.drawable.cb_checked);
        } else {
            internationCallCheckbox
                    .setBackgroundResource(R.drawable.cb_unchecked);
        }
    }

    /**
     * Builds a themed dialog for editing an auto-reply message; the isCall flag picks whether the
     * editor is filled from the call or the SMS reply preference.
     */
    private void showAutoReplyDialog(String title, String message, String positiveButtonText,
                                     String negativeButtonText, boolean showOnlyPositiveButton, final boolean isCall) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.autoreply_dialog_view, null);
        RelativeLayout title_bar_view = (RelativeLayout) dialogView.findViewById(R.id.title_bar_view);
        dialogView.findViewById(R.id.contents_view).setBackgroundDrawable(ThemeProvider.getInstance().getActionBarDrawable(activity, -1));

        final Button okButton = (Button) dialogView.findViewById(R.id.ok_button);
        final Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_button);

        okButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(activity, -1));
        okButton.setTextAppearance(activity, ThemeProvider.getInstance().getButtonTextStyle(activity, -1));
        cancelButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(activity, -1));
        cancelButton.setTextAppearance(activity, ThemeProvider.getInstance().getButtonTextStyle(activity, -1));

        final TextView titleTextView = (TextView)dialogView.findViewById(R.id.title_textview);
        TextView messageTextView = (TextView) dialogView.findViewById(R.id.message_textview);
        final EditText editText = (EditText) dialogView.findViewById(R.id.number_edittext);
        // An open auto-reply dialog is dismissed first so that only one exists and the field
        // always points to the visible one.
        if (autoReplyDialog != null) {
            autoReplyDialog.dismiss();
            autoReplyDialog = null;
        }
        // The translucent no-title theme lets the inflated layout draw its own frame, and touches
        // outside do not cancel the dialog.
        autoReplyDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        autoReplyDialog.setContentView(dialogView);
        autoReplyDialog.setCanceledOnTouchOutside(false);

        titleTextView.setText(title);
        messageTextView.setText(message);
        // The editor is filled from the device's stored reply, not from the backup.
        if(isCall){
            editText.setText(PrefStore.getAutoReplyCall(activity));
        }else{
            editText.setText(PrefStore.getAutoReplySms(activity));
        }

        if (showOnlyPositiveButton) {
            okButton.setText(positiveButtonText);
            cancelButton.setVisibility(View.GONE);
        } else {
            okButton.setText(positiveButtonText);
            cancelButton.setText(negativeButtonText);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is trimmed, so input made only of spaces counts as empty and stores the
                // default description.
                String text = editText.getText().toString().trim();

                if(isCall){
                    // An empty reply falls back to the default description text
                    if(!TextUtils.isEmpty(text)){
                        // The reply is written to preferences right away rather than waiting for
                        // saveSettings.
                        PrefStore.setAutoReplyCall(activity, text);
                    }else{
                        PrefStore.setAutoReplyCall(activity, activity.getString(R.string.auto_response_call_desc));
                    }
                    // The subtext is redrawn by updateAutoResponseText, which reads the backup's
                    // reply rather than the preference just written.
                    updateAutoResponseText();
                }
                autoReplyDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoReplyDialog.dismiss();
            }
        });
        autoReplyDialog.show();
    }

    /**
     * Plays the landing animation for 700 ms after a 100 ms delay on the view with the given id,
     * looked up through the host activity.
     */
    private void playCheckAnimation(int resId) {
        YoYo.with(Techniques.Landing)
                .duration(700)
                .delay(100)
                .playOn(getActivity().findViewById(resId));

    }


    /**
     * Never changed in this class, and no preference holds it, so it is never stored.
     */
    private boolean autoStartEnabled = false;
    /**
     * The backup's config, or null when the backup has none; updateValueTexts,
     * updateAutoResponseText, mergeNumberLists and saveSettings all check it before use.
     */
    private ConfigData settings = null;

    /**
     * Writes the edit buffer to preferences, then reloads the blocker from them and starts the
     * background task that updates call records.
     */
    private void saveSettings(){

        PrefStore.setConfirmDialog(activity, confirmDialogEnabled);
        PrefStore.setBlockUnknownNumber(activity, blockUnknownEnabled);
        PrefStore.setSound(activity, soundEnabled);
        PrefStore.setVibration(activity, vibrationEnabled);
        PrefStore.setShowNotification(activity, showNotificationEnabled);
        PrefStore.setBlockAllNumber(activity, blockAllNumberEnabled);
        PrefStore.setBlockBlacklist(activity, blockNumberEnabled);
        PrefStore.setAutoReplyCallSet(activity, autoResponseEnabled);
        // Eight flags are written before the backup-only values, whichever state the checkboxes
        // were left in.


        if(settings != null){
            // A backup without a tone keeps the device's tone and its position.
            if(!TextUtils.isEmpty(settings.getNotificationTone())){
                PrefStore.setNotificationTonePosition(activity, settings.getNotificationTonePosition());
                // The tone name is stored in lower case with spaces turned into underscores; for
                // example "Soft Bell" is stored as "soft_bell".
                PrefStore.setNotificationTone(activity, settings.getNotificationTone().toLowerCase().replace(" ", "_"));
            }

            // International blocking and the country-list merge are applied only when the backup
            // has a config.
            PrefStore.setInternationBlocking(activity, internationCallEnabled);
            mergeNumberLists();

        }
        // The blocker reloads from preferences already written above, before the background task
        // starts.
        CallBlocker.getInstance().loadSettings(activity);
        // saveSettings returns straight away; the success toast and the broadcast follow once the
        // task finishes.
        new SaveSettingsTask().execute();
    }

    /**
     * Writes back the country lists read before the restore, unless the restored settings were saved.
     */
    public void persistLists(){
        // Nothing is written without the first premium purchase; the lists written are those kept
        // by the most recent mergeNumberLists call.
        if(PrefStore.isPremium1Purchased(activity)){
            if(!discardChanges){
                PrefStore.setCountryCode(activity, AppUtils.joinWithComma(countryCodes));
                PrefStore.setCountryName(activity, AppUtils.joinWithComma(countryNumbers));
            }
        }
    }

    /**
     * Copies of the stored country lists, taken by mergeNumberLists before it merges; each stays
     * null until a non-empty stored string has been seen.
     */
    private ArrayList<String> countryCodes = null;
    private ArrayList<String>  countryNumbers = null;

    /**
     * Merges the stored country lists with those of the backup, dropping duplicates.
     */
    private void mergeNumberLists(){
        // Each stored list is split twice: one copy is extended with the backup's entries and the
        // other is kept unchanged for persistLists.
        String codes = PrefStore.getCountryCode(activity);
        String numbers = PrefStore.getCountryName(activity);
        ArrayList<String> countryCodesList = null;
        ArrayList<String> countryNumbersList = null;
        if(!TextUtils.isEmpty(codes)){
            countryCodesList =  AppUtils.splitCommaList(codes);
            countryCodes = AppUtils.splitCommaList(codes);
        }

        if(!TextUtils.isEmpty(numbers)){
            countryNumbersList =  AppUtils.splitCommaList(numbers);
            countryNumbers = AppUtils.splitCommaList(numbers);
        }

        // The backup's getApiKey() string supplies the codes and getEndpoint() the numbers, both
        // comma-separated; a backup without settings adds none.
        if(settings != null && !TextUtils.isEmpty(settings.getCountryCode())){
            // The backup's codes come from getCountryCode and its names from getCountryName; a
            // list is created only when the stored string was empty, and a list that is still null
            // afterwards is not written back.
            if(countryCodesList == null){
                countryCodesList = new ArrayList<String>();
            }
            countryCodesList.addAll(AppUtils.splitCommaList(settings.getCountryCode()));
        }
        if(settings != null && !TextUtils.isEmpty(settings.getCountryName())){
            if(countryNumbersList == null){
                countryNumbersList = new ArrayList<String>();
            }
            countryNumbersList.addAll(AppUtils.splitCommaList(settings.getCountryName()));
        }


        // Duplicates are removed through a HashSet, so entry order is not kept; for example stored
        // "1,44" plus backup "44,91" are written back as the three entries 1, 44 and 91 in set
        // order.
        if(countryCodesList != null){
            Set<String> codesSet = new HashSet<String>();
            codesSet.addAll(countryCodesList);
            countryCodesList.clear();
            countryCodesList.addAll(codesSet);
            PrefStore.setCountryCode(activity, AppUtils.joinWithComma(countryCodesList));
        }

        if(countryNumbersList != null){
            Set<String> numbersSet = new HashSet<String>();
            numbersSet.addAll(countryNumbersList);
            countryNumbersList.clear();
            countryNumbersList.addAll(numbersSet);
            PrefStore.setCountryName(activity, AppUtils.joinWithComma(countryNumbersList));
        }
    }

    /**
     * Each toggle and redraw pair keeps one checkbox image in step with its flag.
     */
    private void toggleBlockUnknown(){
        blockUnknownEnabled = !blockUnknownEnabled;
        updateBlockUnknownCheckbox();
    }

    private void updateBlockUnknownCheckbox() {

        if (blockUnknownEnabled) {
            blockUnknownCheckbox
                    .setBackgroundResource(R.drawable.cb_checked);
        } else {
            blockUnknownCheckbox
                    .setBackgroundResource(R.drawable.cb_unchecked);
        }
    }

    private void toggleConfirmDialog(){
        confirmDialogEnabled = !confirmDialogEnabled;
        updateConfirmDialogCheckbox();
    }

    private void updateConfirmDialogCheckbox() {

        if (confirmDialogEnabled) {
            confirmDialogCheckbox
                    .setBackgroundResource(R.drawable.cb_checked);
        } else {
            confirmDialogCheckbox
                    .setBackgroundResource(R.drawable.cb_unchecked);
        }
    }

    private void toggleSound(){
        soundEnabled = !soundEnabled;
        updateSoundCheckbox();
    }

    private void toggleVibration(){
        vibrationEnabled = !vibrationEnabled;
        updateVibrationCheckbox();
    }

    private void toggleAutoResponse(){
        autoResponseEnabled = !autoResponseEnabled;
        updateAutoResponseCheckbox();
    }

    private void updateAutoResponseCheckbox() {
        if (autoResponseEnabled) {
            autoResponseCheckbox.setBackgroundResource(R.drawable.cb_checked);
        } else {
            autoResponseCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
        }
    }

    private void updateSoundCheckbox() {
        if (soundEnabled) {
            soundCheckbox.setBackgroundResource(R.drawable.cb_checked);
        } else {
            soundCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
        }
    }

    private void updateVibrationCheckbox(){
        if (vibrationEnabled) {
            vibrationCheckbox.setBackgroundResource(R.drawable.cb_checked);
        } else {
            vibrationCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
        }
    }

    private void toggleShowNotification(){
        showNotificationEnabled = !showNotificationEnabled;
        updateShowNotificationCheckbox();
    }

    private void updateShowNotificationCheckbox(){
        if (showNotificationEnabled) {
            showNotificationCheckbox.setBackgroundResource(R.drawable.cb_checked);
        } else {
            showNotificationCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
        }
    }

    private void toggleBlockAllNumber(){
        blockAllNumberEnabled = !blockAllNumberEnabled;
        updateBlockAllNumberCheckbox();
    }

    private void updateBlockAllNumberCheckbox(){
        if (blockAllNumberEnabled) {
            blockAllNumberCheckbox.setBackgroundResource(R.drawable.cb_checked);
        } else {
            blockAllNumberCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
        }
    }

    private void toggleBlockNumber(){
        blockNumberEnabled = !blockNumberEnabled;
        updateBlockNumberCheckbox();
    }

    private void updateBlockNumberCheckbox() {
        if (blockNumberEnabled) {
            blockNumberCheckbox.setBackgroundResource(R.drawable.cb_checked);
        } else {
            blockNumberCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
        }
    }



    /**
     * Offers choosing a new password, which starts PasswordActivity with type 0 and request 501,
     * or changing it, with type 2 and request 503; only the title argument is used.
     */
    private void showPasswordDialog(String title, String message, String positiveButtonText, String negativeButtonText,  boolean showOnlyPositiveButton) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.password_custom_dialog, null);
        RelativeLayout title_bar_view = (RelativeLayout) dialogView.findViewById(R.id.title_bar_view);
        dialogView.findViewById(R.id.contents_view).setBackgroundDrawable(ThemeProvider.getInstance().getActionBarDrawable(activity, -1));

        final TextView titleTextView = (TextView)dialogView.findViewById(R.id.title_textview);
        final LinearLayout choosePasswordLayout = (LinearLayout)dialogView.findViewById(R.id.choose_password_layout);
        final LinearLayout changePasswordLayout = (LinearLayout)dialogView.findViewById(R.id.change_password_layout);
        // An open password dialog is dismissed first so the field refers to the one being shown.
        if (passwordDialog != null) {
            passwordDialog.dismiss();
            passwordDialog = null;
        }
        passwordDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        passwordDialog.setContentView(dialogView);
        passwordDialog.setCanceledOnTouchOutside(false);
        titleTextView.setText(title);

        choosePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is closed before PasswordActivity starts, and its result is handled
                // in onActivityResult.
                passwordDialog.dismiss();
                Intent intent = new Intent(activity, PasswordActivity.class);
                intent.putExtra("type", 0);
                startActivityForResult(intent, 501);
            }
        });
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();
                Intent intent = new Intent(activity, PasswordActivity.class);
                intent.putExtra("type", 2);
                startActivityForResult(intent, 503);
            }
        });
        passwordDialog.show();
    }

    @Override
    public void onDestroyView() {

        // The cleanup runs only while an activity is set; the super call always runs.
        if(activity != null){
            if(autoReplyDialog != null){
                autoReplyDialog.dismiss();
                autoReplyDialog = null;
            }
            if(passwordDialog != null){
                passwordDialog.dismiss();
                passwordDialog = null;
            }
            if(actionListener != null){
                activity.unregisterReceiver(actionListener);
                actionListener = null;
            }
            autoResponseCheckbox = null;
            vibrationCheckbox = null;
            showNotificationCheckbox = null;
            blockAllNumberCheckbox = null;
            blockNumberCheckbox = null;
            // Clearing activity makes a SaveSettingsTask that finishes later skip all of its UI
            // work.
            activity = null;
        }
        super.onDestroyView();

    }

    private ActionBrodcastListener actionListener;

    /**
     * Reacts to the theme broadcast by styling the screen again; the settings-update action is
     * delivered here too but matches no branch.
     */
    public class ActionBrodcastListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if(action.equals("yoblocker.intent.action.UPDATE_BACKGROUND_THEME")){
                applyTheme();
            }
        }
    }


    /**
     * Updates the block status of stored call records off the UI thread and, when done, restarts
     * mapping, hides the progress and broadcasts the change.
     */
    public class SaveSettingsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the progress appears before any
            // record is touched.
            AppUtils.showProgress(activity, getString(R.string.loading));
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // Together the two blocks set every record's status to blockNumberEnabled OR
                // blockAllNumberEnabled: with both off, false is written twice; with one on, true
                // is written once; with both on, true is written twice.
                if (blockNumberEnabled) {
                    CallRecordStore.setAllCallBlockStatus(activity, blockNumberEnabled);
                } else {
                    if (!blockAllNumberEnabled) {
                        CallRecordStore.setAllCallBlockStatus(activity, false);
                    }
                }

                if (blockAllNumberEnabled) {
                    CallRecordStore.setAllCallBlockStatus(activity, blockAllNumberEnabled);
                } else {
                    if (!blockNumberEnabled) {
                        CallRecordStore.setAllCallBlockStatus(activity, false);
                    }
                }
            } catch (Exception e) {
                // Any exception makes the task report failure, so no success toast is shown.
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // A null activity means the view has been destroyed, so none of the follow-up work
            // runs.
            if(activity != null){
                // Mapping restarts only after the call records have been updated in the
                // background.
                CallBlockManager.getInstance().startMappingTask(activity);
                super.onPostExecute(result);
                AppUtils.hideProgress();
                // Tells other screens that settings changed; the preferences are already written.
                getActivity().sendBroadcast(new Intent("yoblocker.intent.action.settings.update"));
                // Success is only reported when the call records were updated too.
                if (result) {
                    AppUtils.showToast(activity,  getString(R.string.restore_success_message));
                }
            }
        }
    }
}
