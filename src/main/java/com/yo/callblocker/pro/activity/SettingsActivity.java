/*
 * Shows the call blocker's settings screen. It loads options from PrefStore into in-memory flags
 * and lets the user flip them, and most of them are written back only on save. bindViews reads
 * every flag, copies each into a saved* snapshot, redraws the checkboxes and registers
 * ActionBrodcastListener. hasSettingsChanged compares the flags with that snapshot to decide
 * whether leaving asks to save. saveSettings persists the flags, reloads CallBlocker and runs
 * SaveSettingsTask, whose result broadcasts a settings update that makes the receiver call
 * bindViews again, which refreshes the snapshot. Sub-screens return through onActivityResult, and
 * onDestroy dismisses the dialogs, unregisters the receiver and clears activityContext.
 */
package com.yo.callblocker.pro.activity;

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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.clans.fab.FloatingActionButton;
import com.yo.callblocker.pro.AdsProvider;
import com.yo.callblocker.pro.CallBlockageServicePro;
import com.yo.callblocker.pro.CallBlockerProApplication;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.backup.AnalyticsTracker;
import com.yo.callblocker.pro.backup.CallBlocker;
import com.yo.callblocker.pro.backup.CallBlockManager;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.lib.ViewAnimator;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

/**
 * Each deferred option has a live flag and a saved* copy. Every view field and flag is only valid
 * after bindViews has run, because they all start null or false.
 */
public class SettingsActivity extends Activity {

    /** The activity context. */
    private Context activityContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later step looks views up in this layout, so it must be set before anything else
        // in onCreate.
        setContentView(R.layout.settings_layout);

        // Kept in a field so the receiver, the dialogs and SaveSettingsTask can use it. onDestroy
        // sets it to null, and showSaveResult checks it before touching the activity.
        activityContext = this;
        AnalyticsTracker.getInstance().logEvent(activityContext, "Settings screen launched");

        setupAds();
        bindViews();
        // bindViews must run before applyTheme, because applyTheme colours doneButton and
        // bindViews is what finds that button.
        setupExpandableSections();
        applyTheme();
    }

    /** Animation mode of the section switchers; 0 uses a fixed duration. */
    private int animationMode;

    /**
     * Rotation length in milliseconds for arrows turning to the expanded position. animateSwitcher
     * reads it only when animationMode is not 0.
     */
    private int expandDuration;

    /**
     * Rotation length in milliseconds for arrows turning back to the collapsed position. It is
     * read only when animationMode is not 0.
     */
    private int collapseDuration;

    /**
     * Arrow state for each section. Each header listener flips its own flag on every tap and
     * passes the new value to animateSwitcher, which uses it to pick the rotation direction.
     */
    private boolean callExpanded;

    private boolean batteryExpanded;

    private boolean callerPopupExpanded;

    private boolean dateExpanded;

    private boolean voicemailExpanded;

    private boolean notificationExpanded;

    private boolean internationalExpanded;

    /**
     * Wires seven header rows so each one shows or hides its section. Each listener branches on
     * the section's current visibility, not on its flag: VISIBLE collapses, and GONE or INVISIBLE
     * expands. The flag is flipped before either branch, so animateSwitcher always receives the
     * state after the tap. On collapse the layout starts shrinking before the arrow turns; on
     * expand the arrow turns first.
     */
    private void setupExpandableSections() {
        // Call

        final LinearLayout callLayout = (LinearLayout)findViewById(R.id.call_expandable_layout);
        // The layout and arrow are final so the anonymous listener below can capture them.
        final ImageView callSwitcher = (ImageView)findViewById(R.id.call_switcher);
        View callHeader = findViewById(R.id.call_header_layout);
        callHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: the section is visible and callExpanded is true. The tap sets
                // callExpanded to false, collapses the layout, and rotates the arrow from -180
                // back to 0 degrees.
                if (callLayout.getVisibility() == View.VISIBLE) {
                    callExpanded = !callExpanded;
                    ViewAnimator.collapse(callLayout);
                    animateSwitcher(callSwitcher, callExpanded);

                } else {
                    callExpanded = !callExpanded;
                    animateSwitcher(callSwitcher, callExpanded);
                    ViewAnimator.expand(callLayout);
                }
            }
        });

        // Battery

        final LinearLayout batteryLayout = (LinearLayout)findViewById(R.id.battery_expandable_layout);
        // The battery section follows the call section's pattern, with batteryExpanded as its
        // flag.
        final ImageView batterySwitcher = (ImageView)findViewById(R.id.battery_switcher);

        View batteryHeader = findViewById(R.id.battery_header_layout);
        batteryHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (batteryLayout.getVisibility() == View.VISIBLE) {
                    batteryExpanded = !batteryExpanded;
                    ViewAnimator.collapse(batteryLayout);
                    animateSwitcher(batterySwitcher,batteryExpanded);
                } else {
                    batteryExpanded = !batteryExpanded;
                    animateSwitcher(batterySwitcher,batteryExpanded);
                    ViewAnimator.expand(batteryLayout);
                }
            }
        });

        // Caller

        final LinearLayout callerLayout = (LinearLayout)findViewById(R.id.caller_expandable_layout);
        final ImageView callerSwitcher = (ImageView)findViewById(R.id.caller_switcher);

        // The caller section's header uses the window_popup id, and callerPopupExpanded tracks its
        // arrow.
        View callerHeader = findViewById(R.id.window_popup_header_layout);
        callerHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callerLayout.getVisibility() == View.VISIBLE) {
                    callerPopupExpanded = !callerPopupExpanded;
                    ViewAnimator.collapse(callerLayout);
                    animateSwitcher(callerSwitcher,callerPopupExpanded);
                } else {
                    callerPopupExpanded = !callerPopupExpanded;
                    animateSwitcher(callerSwitcher,callerPopupExpanded);
                    ViewAnimator.expand(callerLayout);
                }

            }
        });

        // date
        final LinearLayout dateLayout = (LinearLayout)findViewById(R.id.date_expandable_layout);
        // The date section follows the same pattern, with dateExpanded as its flag.
        final ImageView dateSwitcher = (ImageView)findViewById(R.id.date_switcher);

        View dateHeader = findViewById(R.id.date_header_layout);
        dateHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dateLayout.getVisibility() == View.VISIBLE) {
                    dateExpanded = !dateExpanded;
                    ViewAnimator.collapse(dateLayout);
                    animateSwitcher(dateSwitcher,dateExpanded);
                } else {
                    dateExpanded = !dateExpanded;
                    animateSwitcher(dateSwitcher,dateExpanded);
                    ViewAnimator.expand(dateLayout);
                }
            }
        });

        // Voicemail

        final LinearLayout voicemailLayout = (LinearLayout)findViewById(R.id.voicemail_expandable_layout);
        // The voicemail section follows the same pattern, with voicemailExpanded as its flag.
        final ImageView voicemailSwitcher = (ImageView)findViewById(R.id.voicemail_switcher);

        View voicemailHeader = findViewById(R.id.voicemail_header_layout);
        voicemailHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (voicemailLayout.getVisibility() == View.VISIBLE) {
                    voicemailExpanded = !voicemailExpanded;
                    ViewAnimator.collapse(voicemailLayout);
                    animateSwitcher(voicemailSwitcher,voicemailExpanded);
                } else {
                    voicemailExpanded = !voicemailExpanded;
                    animateSwitcher(voicemailSwitcher,voicemailExpanded);
                    ViewAnimator.expand(voicemailLayout);
                }
            }
        });

        // notification

        final LinearLayout notificationLayout = (LinearLayout)findViewById(R.id.notification_expandable_layout);
        // The notification section follows the same pattern, with notificationExpanded as its
        // flag.
        final ImageView notificationSwitcher = (ImageView)findViewById(R.id.notification_switcher);

        View notificationHeader = findViewById(R.id.notification_header_layout);
        notificationHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notificationLayout.getVisibility() == View.VISIBLE) {
                    notificationExpanded = !notificationExpanded;
                    ViewAnimator.collapse(notificationLayout);
                    animateSwitcher(notificationSwitcher,notificationExpanded);
                } else {
                    notificationExpanded = !notificationExpanded;
                    animateSwitcher(notificationSwitcher,notificationExpanded);
                    ViewAnimator.expand(notificationLayout);
                }
            }
        });

        // International

        final LinearLayout internationalLayout = (LinearLayout)findViewById(R.id.internation_call_expandable_layout);
        // The layout and header ids of this section are spelt internation_, while its arrow id is
        // spelt international_. Both must match the layout resource as they stand.
        final ImageView internationalSwitcher = (ImageView)findViewById(R.id.international_call_switcher);

        View internationalHeader = findViewById(R.id.internation_call_header_layout);
        internationalHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (internationalLayout.getVisibility() == View.VISIBLE) {
                    internationalExpanded = !internationalExpanded;
                    ViewAnimator.collapse(internationalLayout);
                    animateSwitcher(internationalSwitcher,internationalExpanded);
                } else {
                    internationalExpanded = !internationalExpanded;
                    animateSwitcher(internationalSwitcher,internationalExpanded);
                    ViewAnimator.expand(internationalLayout);
                }
            }
        });
    }

    /**
     * Picks a duration and starts a rotation on the arrow view. When animationMode is 0, every
     * turn takes 300 ms. Otherwise expandDuration is used when expanded is true and
     * collapseDuration when it is false. Example: with mode 1, expandDuration 250 and
     * collapseDuration 400, a collapsing tap passes false and the rotation runs for 400 ms.
     */
    private void animateSwitcher(View iv, boolean expanded) {
        int duration;
        if(animationMode == 0) {
            duration = 300;
        } else {
            if(expanded) { // expand now
                duration = expandDuration;
            } else {
                duration = collapseDuration;
            }
        }
        RotateAnimation rotate = createRotateAnimation(iv, duration, expanded);
        iv.startAnimation(rotate);
    }

    /**
     * Builds a half turn around the view's centre, with the pivot given in absolute pixels.
     * Shifting width and height right by one halves them, so a 48x36 arrow pivots at (24, 18). A
     * view that has not been laid out yet has size 0 and pivots at its top-left corner. Expanding
     * runs from 0 to -180 degrees and collapsing from -180 back to 0, so the two runs mirror each
     * other.
     */
    private RotateAnimation createRotateAnimation(View iv, int duration, boolean expanded) {
        int x = iv.getWidth() >> 1;
        int y = iv.getHeight() >> 1;
        float fromDegrees = expanded ? 0f : -180f;
        float toDegrees = expanded ? -180f : 0f;
        RotateAnimation r = new RotateAnimation(fromDegrees, toDegrees, x, y);
        r.setDuration(duration);
        // Fill-after keeps the arrow at its end angle once the run finishes. Without it the arrow
        // would jump back to its unrotated drawing and no longer show the section's state.
        r.setFillAfter(true);
        return r;
    }
    /** Ad banners. */
    private RelativeLayout bottomAdsView;

    private void setupAds() {
        // Called from onCreate and again when REMOVE_ADS_PURCHASED arrives, so loadBannerAd must
        // accept repeated calls on the same container.
        bottomAdsView = (RelativeLayout)findViewById(R.id.bottom_ads_view);
        AppUtils.loadBannerAd(this, bottomAdsView, AdsProvider.getBanner1(activityContext));
    }

    /** The root view. */
    private RelativeLayout rootView;


    /** The action bar view. */
    private RelativeLayout titleBarView;

    /**
     * Apply the custom theme set by user.
     */
    private void applyTheme() {
        // The root and title bar views are looked up once and cached, because applyTheme runs
        // again on every UPDATE_BACKGROUND_THEME broadcast.
        if(rootView == null) {
            rootView = (RelativeLayout)this.findViewById(R.id.rootview);
        }

        if(titleBarView == null) {
            titleBarView = (RelativeLayout)this.findViewById(R.id.title_bar_view);
        }

        // All four colours come from the same action bar colour, each requested with -1.
        // doneButton must already be bound by bindViews, or these calls throw a
        // NullPointerException.
        titleBarView.setBackgroundColor(ThemeProvider.getInstance().getActionBarColor(activityContext, -1));
        doneButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(activityContext, -1));
        doneButton.setColorRipple(ThemeProvider.getInstance().getActionBarColor(activityContext, -1));
        doneButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(activityContext, -1));
    }

    /** The action receiver. */
    private ActionBrodcastListener actionReceiver;

    /** The done button. */
    private FloatingActionButton doneButton;

    /** The soundtone value textview. */
    private TextView soundToneValue;

    /** The dateformat value textview. */
    private TextView dateFormatValue;

    /**
     * Shows the battery threshold label built in updateValueTexts and again after result 705.
     */
    private TextView batteryValue;

    /**
     * Shows the chosen country names, with # separators replaced by commas.
     */
    private TextView internationalValue;

    /**
     * Shows the stored call auto-reply text, or the default description when none is stored.
     */
    private TextView autoResponseSubText;

    /** The password layout. */
    private RelativeLayout passwordLayout;

    /** The auto response checkbox. */
    private ImageView autoResponseCheckbox;

    /** The vibration checkbox. */
    private ImageView vibrationCheckbox;

    /** The confirmation checkbox. */
    private ImageView confirmCheckbox;

    /** The password checkbox. */
    private ImageView passwordCheckbox;

    /** The sound checkbox. */
    private ImageView soundCheckbox;

    /** The schedule checkbox. */
    private ImageView scheduleCheckbox;

    /** The notification checkbox. */
    private ImageView notificationCheckbox;

    /** The block all checkbox. */
    private ImageView blockAllCheckbox;

    /** The block listed checkbox. */
    private ImageView blockListedCheckbox;

    /** The block unknown checkbox. */
    private ImageView blockUnknownCheckbox;

    /**
     * Each checkbox below is an ImageView with no state of its own. Its update method swaps its
     * background between cb_checked and cb_unchecked.
     */
    private ImageView batteryCheckbox;

    private ImageView callerPopupCheckbox;

    private ImageView voicemailCheckbox;

    private ImageView internationalCheckbox;

    private ImageView deleteLogCheckbox;

    private ImageView showSplashCheckbox;

    private ImageView statusIconCheckbox;

    private ImageView privateNumberCheckbox;

    private ImageView whitelistCheckbox;

    private ImageView popupAllCheckbox;

    private ImageView popupUnknownCheckbox;

    private ImageView seriesCallCheckbox;

    /**
     * Check if block all is enabled.
     */
    private boolean blockAllNumbers;

    /**
     * Check if block listed is enabled.
     */
    private boolean blockListed;

    /**
     * Check if block unknown is enabled.
     */
    private boolean blockUnknown;

    /**
     * Check if auto response is enabled.
     */
    private boolean autoResponse;

    /**
     * Check if vibration is enabled.
     */
    private boolean vibrate;

    /**
     * Check if sound is enabled.
     */
    private boolean sound;

    /**
     * Check if show notification is enabled.
     */
    private boolean showNotification;

    /**
     * Check if confirmation dialog is enabled.
     */
    private boolean confirmation;

    /**
     * Loaded and saved with the other settings; not toggled on this screen.
     */
    private boolean blockRepeatedCalls;

    /**
     * Check if schedule is enabled.
     */
    private boolean scheduleEnabled;

    /**
     * Check if password protection is enabled.
     */
    private boolean passwordProtection;

    /** The saved block all. */
    private boolean savedBlockAllNumbers;

    /** The saved auto response. */
    private boolean savedAutoResponse;

    /** The saved vibrate. */
    private boolean savedVibrate;

    /** The saved sound. */
    private boolean savedSound;

    /** The saved block unknown. */
    private boolean savedBlockUnknown;

    /** The saved block listed. */
    private boolean savedBlockListed;

    /** The saved confirmation. */
    private boolean savedConfirmation;

    /** The saved show notification. */
    private boolean savedShowNotification;

    /** The saved value of blockRepeatedCalls. */
    private boolean savedBlockRepeatedCalls;

    /** The saved schedule state. */
    private boolean savedScheduleEnabled;

    /** The saved password protection. */
    private boolean savedPasswordProtection;

    /**
     * The pairs below follow the same rule as the fields above. The plain field is the live value
     * that taps change, and the saved field is the value copied in bindViews and compared by
     * hasSettingsChanged.
     */
    private boolean batteryBlocking;

    private boolean savedBatteryBlocking;

    private boolean callerPopup;

    /**
     * Besides bindViews, disableCallerPopupIfNeeded also writes this snapshot, so a forced
     * switch-off is not counted as an unsaved change.
     */
    private boolean savedCallerPopup;

    private boolean voicemailBlocking;

    private boolean savedVoicemailBlocking;

    private boolean internationalBlocking;

    private boolean savedInternationalBlocking;

    private boolean privateNumberBlocking;

    private boolean savedPrivateNumberBlocking;

    private boolean whitelistEnabled;

    private boolean savedWhitelistEnabled;

    private boolean allCallPopup;

    private boolean savedAllCallPopup;

    private boolean allUnknownPopup;

    private boolean savedAllUnknownPopup;

    private boolean seriesCallBlocking;

    private boolean savedSeriesCallBlocking;

    /**
     * The Class ActionBrodcastListener.
     */
    public class ActionBrodcastListener extends BroadcastReceiver {

        /**
         * Runs on the main thread for each matching broadcast, so it may change views directly. A
         * theme update recolours the screen, and a settings update reloads everything through
         * bindViews. Premium package 1 reveals the password row, a schedule change reloads that
         * one flag and its box, and ads removal re-runs setupAds. Any other action falls through
         * without effect.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("yoblocker.intent.action.UPDATE_BACKGROUND_THEME")) {
                applyTheme();
            } else if(action.equals("yoblocker.intent.action.settings.update")) {
                // bindViews unregisters the receiver that is running this code and registers a new
                // one, which is allowed from inside onReceive. It also overwrites every live flag
                // with the stored values, so unsaved taps are lost.
                bindViews();
            } else if(action.equals("yoblocker.intent.action.PREMIUM_PACKAGE1_PURCHASED")) {
                // Shows only the row. The premium flag itself is read from PrefStore in bindViews
                // and in the click handler.
                passwordLayout.setVisibility(View.VISIBLE);
            } else if(action.equals("yoblocker.intent.action.PREMIUM_PACKAGE2_PURCHASED")) {
                // Nothing on this screen depends on package 2.
            } else if(action.equals("yoblocker.intent.action.SCHEDULE_ENABLED")) {
                // Reads the stored value instead of flipping the field, so the box matches what
                // was stored elsewhere.
                scheduleEnabled = PrefStore.isScheduleBlockingOn(activityContext);
                updateScheduleCheckbox();
            } else if(action.equals("yoblocker.intent.action.REMOVE_ADS_PURCHASED")) {
                setupAds();
            }
        }
    }

    /** The dialog asking whether to save changed settings before leaving. */
    private Dialog deleteDialog;

    /**
     * Asks whether changed settings should be saved before leaving the screen.
     *
     * @param title           the title
     * @param message         the message
     * @param yesButtonText   the yes button text
     * @param noButtonText    the no button text
     * @param isSingleButton whether only the yes button is shown
     */
    private void showDeleteDialog(String title, String message, String yesButtonText, String noButtonText, boolean isSingleButton) {
        // Inflates a fresh view on each call and themes the content area and both buttons from
        // ThemeProvider with -1.
        LayoutInflater mInflator = (LayoutInflater)activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflator.inflate(R.layout.delete_custom_dialog_view, null);
        RelativeLayout titleBarView = (RelativeLayout)view.findViewById(R.id.title_bar_view);
        View contentView = view.findViewById(R.id.contents_view);
        contentView.setBackgroundDrawable(ThemeProvider.getInstance().getActionBarDrawable(activityContext, -1));

        Button okButton = (Button)view.findViewById(R.id.ok_button);
        Button cancelButton = (Button)view.findViewById(R.id.cancel_button);
        okButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(activityContext, -1));
        okButton.setTextAppearance(activityContext, ThemeProvider.getInstance().getButtonTextStyle(activityContext, -1));
        cancelButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(activityContext, -1));
        cancelButton.setTextAppearance(activityContext, ThemeProvider.getInstance().getButtonTextStyle(activityContext, -1));
        TextView titleTextView = (TextView)view.findViewById(R.id.title_textview);
        TextView messageTextView = (TextView)view.findViewById(R.id.message_textview);
        RelativeLayout numberLayout = (RelativeLayout)view.findViewById(R.id.number_layout);
        // The shared layout has a number row that this question does not use, so it is hidden.
        numberLayout.setVisibility(View.GONE);

        // Any earlier instance is dismissed before the field is replaced, so at most one copy of
        // this dialog is on screen. The field never refers to a dialog that can no longer be
        // reached.
        if(deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }

        // The translucent no-title theme lets the inflated layout draw its own frame. Outside taps
        // do not cancel the dialog, but the back key still can, because cancelable stays at its
        // default.
        deleteDialog = new Dialog(activityContext, android.R.style.Theme_Translucent_NoTitleBar);
        deleteDialog.setContentView(view);
        deleteDialog.setCanceledOnTouchOutside(false);
        titleTextView.setText(title);
        messageTextView.setText(message);

        if(isSingleButton) {
            okButton.setText(yesButtonText);
            cancelButton.setVisibility(View.GONE);
        } else {
            okButton.setText(yesButtonText);
            cancelButton.setText(noButtonText);
        }

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // saveSettings stores the preferences before it returns, but its task finishes
                // later. If finish destroys the activity first, showSaveResult finds
                // activityContext null and skips the broadcast and the toast.
                deleteDialog.dismiss();
                saveSettings();
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing without saveSettings drops every deferred toggle made on this screen.
                // Options that were stored on tap stay stored.
                deleteDialog.dismiss();
                finish();
            }
        });

        deleteDialog.show();
    }

    private Dialog passwordDialog;

    /**
     * Shows a title and two tappable rows. Each row dismisses the dialog and starts
     * PasswordActivity for a result, and the request code tells onActivityResult which toast to
     * show.
     */
    private void showPasswordDialog(String title, String message, String yesButtonText, String noButtonText, boolean isSingleButton) {
        LayoutInflater mInflator = (LayoutInflater)activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflator.inflate(R.layout.password_custom_dialog, null);
        RelativeLayout titleBarView = (RelativeLayout)view.findViewById(R.id.title_bar_view);
        View contentView = view.findViewById(R.id.contents_view);
        contentView.setBackgroundDrawable(ThemeProvider.getInstance().getActionBarDrawable(activityContext, -1));

        TextView titleTextView = (TextView)view.findViewById(R.id.title_textview);
        LinearLayout choosePasswordLayout = (LinearLayout)view.findViewById(R.id.choose_password_layout);
        LinearLayout changePasswordLayout = (LinearLayout)view.findViewById(R.id.change_password_layout);

        if(passwordDialog != null) {
            passwordDialog.dismiss();
            passwordDialog = null;
        }

        passwordDialog = new Dialog(activityContext, android.R.style.Theme_Translucent_NoTitleBar);
        passwordDialog.setContentView(view);
        passwordDialog.setCanceledOnTouchOutside(false);
        titleTextView.setText(title);

        choosePasswordLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();
                // When a password is already stored, the choose row starts type 2 under request
                // 509, the same type the change row uses. Only when no password is stored does it
                // start type 0 under 501.
                if(PrefStore.isPasswordSet(activityContext)) {
                    Intent intent = new Intent(activityContext, PasswordActivity.class);
                    intent.putExtra("type", 2);
                    startActivityForResult(intent, 509);
                } else {
                    Intent intent = new Intent(activityContext, PasswordActivity.class);
                    intent.putExtra("type", 0);
                    startActivityForResult(intent, 501);
                }
            }
        });

        changePasswordLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();
                Intent intent = new Intent(activityContext, PasswordActivity.class);
                intent.putExtra("type", 2);
                // Request 503 leads to the password_change toast and marks the password as set.
                startActivityForResult(intent, 503);
            }
        });

        passwordDialog.show();
    }

    private Dialog backupRestoreDialog;

    /**
     * Both rows open RestoreBackupIntermediateActivity without waiting for a result. They differ
     * only in the extra_type_for_restore_backup value, restore or backup.
     */
    private void showBackupRestoreDialog(String title, String message, String yesButtonText, String noButtonText, boolean isSingleButton) {
        LayoutInflater mInflator = (LayoutInflater)activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflator.inflate(R.layout.restore_backup_custom_dialog, null);
        RelativeLayout titleBarView = (RelativeLayout)view.findViewById(R.id.title_bar_view);
        View contentView = view.findViewById(R.id.contents_view);
        contentView.setBackgroundDrawable(ThemeProvider.getInstance().getActionBarDrawable(activityContext, -1));

        TextView titleTextView = (TextView)view.findViewById(R.id.title_textview);
        LinearLayout restoreBackupLayout = (LinearLayout)view.findViewById(R.id.restore_layout);
        LinearLayout backupLayout = (LinearLayout)view.findViewById(R.id.backup_layout);

        if(backupRestoreDialog != null) {
            backupRestoreDialog.dismiss();
            backupRestoreDialog = null;
        }

        backupRestoreDialog = new Dialog(activityContext, android.R.style.Theme_Translucent_NoTitleBar);
        backupRestoreDialog.setContentView(view);
        backupRestoreDialog.setCanceledOnTouchOutside(false);
        titleTextView.setText(title);

        restoreBackupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the next screen starts, so it is not left behind
                // when the user returns.
                backupRestoreDialog.dismiss();

                Intent intent = new Intent(activityContext, RestoreBackupIntermediateActivity.class);
                intent.putExtra("extra_type_for_restore_backup", "restore");
                startActivity(intent);

                AnalyticsTracker.getInstance().logEvent(activityContext, "Back up clicked");
            }
        });

        backupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backupRestoreDialog.dismiss();

                Intent intent = new Intent(activityContext, RestoreBackupIntermediateActivity.class);
                intent.putExtra("extra_type_for_restore_backup", "backup");
                startActivity(intent);

                AnalyticsTracker.getInstance().logEvent(activityContext, "Restore clicked");
            }
        });

        backupRestoreDialog.show();
    }

    private Dialog voicemailDialog;

    /**
     * Shown only when voicemail blocking is about to be turned on (see the voicemail_layout case).
     * OK performs the toggle and the bounce; cancel leaves the flag unchanged.
     */
    private void showVoicemailDialog(String title, String message, String yesButtonText, String noButtonText, boolean isSingleButton) {
        LayoutInflater mInflator = (LayoutInflater)activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflator.inflate(R.layout.delete_custom_dialog_view, null);
        RelativeLayout titleBarView = (RelativeLayout)view.findViewById(R.id.title_bar_view);
        View contentView = view.findViewById(R.id.contents_view);
        contentView.setBackgroundDrawable(ThemeProvider.getInstance().getActionBarDrawable(activityContext, -1));

        Button okButton = (Button)view.findViewById(R.id.ok_button);
        Button cancelButton = (Button)view.findViewById(R.id.cancel_button);
        okButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(activityContext, -1));
        okButton.setTextAppearance(activityContext, ThemeProvider.getInstance().getButtonTextStyle(activityContext, -1));
        cancelButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(activityContext, -1));
        cancelButton.setTextAppearance(activityContext, ThemeProvider.getInstance().getButtonTextStyle(activityContext, -1));
        TextView titleTextView = (TextView)view.findViewById(R.id.title_textview);
        TextView messageTextView = (TextView)view.findViewById(R.id.message_textview);
        RelativeLayout numberLayout = (RelativeLayout)view.findViewById(R.id.number_layout);
        View divider = view.findViewById(R.id.divider);
        numberLayout.setVisibility(View.GONE);

        if(voicemailDialog != null) {
            voicemailDialog.dismiss();
            voicemailDialog = null;
        }

        voicemailDialog = new Dialog(activityContext, android.R.style.Theme_Translucent_NoTitleBar);
        voicemailDialog.setContentView(view);
        voicemailDialog.setCanceledOnTouchOutside(false);
        titleTextView.setText(title);
        messageTextView.setText(message);

        // The divider between the buttons is hidden together with the cancel button in
        // single-button mode, and shown otherwise.
        if(isSingleButton) {
            okButton.setText(yesButtonText);
            cancelButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            okButton.setText(yesButtonText);
            cancelButton.setText(noButtonText);
            divider.setVisibility(View.VISIBLE);
        }

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                voicemailDialog.dismiss();
                // The toggle changes the live flag only, and the choice is stored on save like the
                // other deferred options.
                toggleVoicemail();
                animateCheckbox(R.id.voicemail_cb_imageview);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                voicemailDialog.dismiss();
            }
        });

        voicemailDialog.show();
    }

    /**
     * Handles clicks on this screen by switching on the view id. Most rows flip a live flag,
     * redraw its box and bounce it. Rows that check PrefStore.isPremium1Purchased do nothing, with
     * no message, when it returns false. Rows that pick a value start a sub-screen for a result.
     */
    public void viewClickHandler(View view) {
        switch(view.getId()) {
            case R.id.back_view:
                // The check reads the stored confirmation preference, not the confirmation field,
                // so toggling that box changes what leaving does only after it is saved.
                // onBackPressed applies the same logic.
                if(PrefStore.isConfirmDialog(activityContext)) {
                    if(hasSettingsChanged()) {
                        showDeleteDialog(getString(R.string.settings_change), getString(R.string.settings_change_msg), getString(R.string.save), getString(R.string.cancel), false);
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            case R.id.done_imageview:
                // Saving from here keeps the screen open. The snapshot is refreshed later, when
                // the settings.update broadcast reaches bindViews.
                saveSettings();
                break;
            case R.id.date_format_layout:
                startActivityForResult(new Intent(activityContext, ChooseDateFormatActivity.class), 105);
                break;
            case R.id.block_number_layout:
                toggleBlockListed();
                animateCheckbox(R.id.block_number_cb_imageview);
                // Records which of the three block modes was tapped last: 1 listed, 2 unknown, 3
                // all. The field stays 0 until one of them is tapped.
                pendingBlockType = 1;
                break;
            case R.id.block_unknown_layout:
                toggleUnknownBlocking();
                animateCheckbox(R.id.block_unknown_cb_imageview);
                pendingBlockType = 2;
                break;
            case R.id.block_allnumber_layout:
                toggleBlockAll();
                animateCheckbox(R.id.block_allnumber_cb_imageview);
                pendingBlockType = 3;
                break;
            case R.id.auto_response_call_layout:
            case R.id.auto_response_call_icon_imageview:
            case R.id.auto_response_call_textview:
            case R.id.auto_response_call_sub_textview:
                // Tapping the row, its icon or either of its texts opens the reply editor. Only
                // the checkbox itself toggles the auto response flag.
                showAutoResponseDialog(getString(R.string.auto_response_call), getString(R.string.auto_response_call_desc), getString(R.string.ok), getString(R.string.cancel), false, true);
                break;
            case R.id.auto_response_call_cb_imageview:
                // Toggling needs premium package 1; without it the tap is ignored.
                if(PrefStore.isPremium1Purchased(activityContext)) {
                    toggleAutoResponse();
                    animateCheckbox(R.id.auto_response_call_cb_imageview);
                }
                break;
            case R.id.show_notification_layout:
                toggleNotification();
                animateCheckbox(R.id.show_notification_cb_imageview);
                break;
            case R.id.sound_layout:
                toggleSound();
                animateCheckbox(R.id.sound_cb_imageview);
                break;
            case R.id.sound_tone_layout:
                startActivityForResult(new Intent(activityContext, NotificationToneActivity.class), 504);
                break;
            case R.id.vibration_layout:
                toggleVibration();
                animateCheckbox(R.id.vibration_cb_imageview);
                break;
            case R.id.confirm_dialog_layout:
                toggleConfirmation();
                animateCheckbox(R.id.confirm_dialog_cb_imageview);
                break;
            case R.id.internation_call_cb_imageview:
                if(PrefStore.isPremium1Purchased(activityContext)) {
                    // When no country code is stored, the tap opens the country chooser under
                    // request 706 instead of toggling. The chooser's result then decides the flag.
                    if(TextUtils.isEmpty(PrefStore.getCountryCode(activityContext))) {
                        startActivityForResult(new Intent(activityContext, ChooseCountryCodeActivity.class), 706);
                    } else {
                        toggleInternational();
                        animateCheckbox(R.id.internation_call_cb_imageview);
                    }
                }
                break;
            case R.id.internation_call_layout:
                if(PrefStore.isPremium1Purchased(activityContext)) {
                    // The row always opens the chooser. The checkbox toggles directly only once a
                    // country code exists.
                    startActivityForResult(new Intent(activityContext, ChooseCountryCodeActivity.class), 706);
                }
                break;
            case R.id.backup_restore_layout:
                if(PrefStore.isPremium1Purchased(activityContext)) {
                    showBackupRestoreDialog(getString(R.string.restore_backup), null, getString(R.string.ok), getString(R.string.cancel), false);
                }
                break;
            case R.id.password_header_layout:
                if(PrefStore.isPremium1Purchased(activityContext)) {
                    showPasswordDialog(getString(R.string.password_protection), null, getString(R.string.ok), getString(R.string.cancel), false);
                }
                break;
            case R.id.share_header_layout:
                shareText(getString(R.string.share_subject), CallBlockerProApplication.getShareText());
                break;
            case R.id.more_header_layout:
                openDeveloperPage();
                break;
            case R.id.review_header_layout:
                openAppStorePage();
                break;
            case R.id.schedule_cb_imageview:
                if(PrefStore.isPremium1Purchased(activityContext)) {
                    toggleSchedule();
                    animateCheckbox(R.id.schedule_cb_imageview);
                }
                break;
            case R.id.block_private_number_layout:
                togglePrivateNumber();
                animateCheckbox(R.id.block_private_number_cb_imageview);
                break;
            case R.id.block_series_call_layout:
                toggleSeriesCall();
                animateCheckbox(R.id.block_series_call_cb_imageview);
                break;
            case R.id.battery_choose_layout:
                startActivityForResult(new Intent(activityContext, ChooseBatteryPercentageActivity.class), 705);
                break;
            case R.id.battery_block_allnumber_layout:
                toggleBatteryBlocking();
                animateCheckbox(R.id.battery_block_allnumber_cb_imageview);
                break;
            case R.id.window_popup_enabled_layout:
                toggleCallerPopup();
                animateCheckbox(R.id.window_popup_enabled_cb_imageview);
                break;
            case R.id.window_popup_all_call_enabled_layout:
                toggleAllCallPopup();
                animateCheckbox(R.id.window_popup_all_call_enabled_cb_imageview);
                break;
            case R.id.window_popup_all_unknown_enabled_layout:
                toggleAllUnknownPopup();
                animateCheckbox(R.id.window_popup_all_unknown_enabled_cb_imageview);
                break;
            case R.id.voicemail_layout:
                // Turning voicemail blocking off happens at once. Turning it on goes through a
                // confirmation dialog, and its OK button does the toggle.
                if(voicemailBlocking) {
                    toggleVoicemail();
                    animateCheckbox(R.id.voicemail_cb_imageview);
                } else {
                    showVoicemailDialog(getString(R.string.confirmation), getString(R.string.voicemail_msg), getString(R.string.ok), getString(R.string.cancel), false);
                }
                break;
            case R.id.whitelist_layout:
                // The row opens the whitelist editor; only the checkbox toggles the flag.
                startActivity(new Intent(activityContext, WhiteListActivity.class));
                break;
            case R.id.whitelist_cb_imageview:
                toggleWhitelist();
                animateCheckbox(R.id.whitelist_cb_imageview);
                break;
            case R.id.password_layout:
                // See togglePassword: without a stored password this starts password creation
                // instead of toggling.
                togglePassword();
                animateCheckbox(R.id.password_cb_imageview);
                break;
            case R.id.schedule_layout:
                if(PrefStore.isPremium1Purchased(activityContext)) {
                    openScheduleScreen();
                }
                break;
            case R.id.delete_log_layout:
            case R.id.delete_log_cb_imageview:
                // Turning automatic log deletion on needs a yes in a dialog, while turning it off
                // happens at once. Either way the preference is written directly, not by
                // saveSettings.
                if(!PrefStore.isAutomaticallyDeleteLog(activityContext)) {
                    showDeleteLogDialog(getString(R.string.confirmation), getString(R.string.delete_log_msg), getString(R.string.yes), getString(R.string.no), false);
                } else {
                    toggleDeleteLogs();
                    animateCheckbox(R.id.delete_log_cb_imageview);
                }
                break;
            case R.id.show_splash_layout:
            case R.id.show_splash_cb_imageview:
                // Stored in PrefStore as soon as it is tapped, so it never counts as an unsaved
                // change and leaving without saving does not undo it.
                toggleSplash();
                animateCheckbox(R.id.show_splash_cb_imageview);
                break;
            case R.id.show_hide_notification_layout:
            case R.id.show_hide_notification_cb_imageview:
                // This case plays no bounce, unlike the other boxes. toggleStatusIcon may stop and
                // restart the blocking service.
                toggleStatusIcon();
                break;
            case R.id.feedback_layout:
                startActivity(new Intent(activityContext, FeedBackActivity.class));
                break;
            case R.id.whats_new_layout:
                startActivity(new Intent(activityContext, WhatsNewActivity.class));
                break;
            case R.id.privacy_policy_layout:
                // The legal page opens in WebViewActivity only when AppUtils reports a network
                // connection; otherwise a toast reports that no connection is available.
                if(AppUtils.isNetworkConnected(activityContext)) {
                    Intent privacyPolicyIntent = new Intent(activityContext, WebViewActivity.class);
                    privacyPolicyIntent.putExtra("webview_url", "http://legal-pages.example/Legal/PrivacyPolicy.htm");
                    privacyPolicyIntent.putExtra("webview_title", getString(R.string.privacy_policy));
                    startActivity(privacyPolicyIntent);
                } else {
                    AppUtils.showToast(activityContext, getString(R.string.no_internet_error_msg));
                }
                break;
            case R.id.term_of_services_layout:
                if(AppUtils.isNetworkConnected(activityContext)) {
                    Intent termsIntent = new Intent(activityContext, WebViewActivity.class);
                    termsIntent.putExtra("webview_url", "http://legal-pages.example/Legal/TermsOfService.htm");
                    termsIntent.putExtra("webview_title", getString(R.string.term_of_services));
                    startActivity(termsIntent);
                } else {
                    AppUtils.showToast(activityContext, getString(R.string.no_internet_error_msg));
                }
                break;
            default:
                break;
        }
    }

    private int pendingBlockType;

    /**
     * Held so a second opening can dismiss the first, and so onDestroy can close it.
     */
    private Dialog autoResponseDialog;

    /**
     * Edits the auto-reply text. isCall picks which stored text fills the field, the call text or
     * the SMS text. Only the call text is ever saved: with isCall false, OK just dismisses. The
     * one caller in this class passes true.
     */
    private void showAutoResponseDialog(String title, String message, String yesButtonText, String noButtonText, boolean isSingleButton, final boolean isCall) {
        LayoutInflater mInflator = (LayoutInflater)activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflator.inflate(R.layout.autoreply_dialog_view, null);
        RelativeLayout titleBarView = (RelativeLayout)view.findViewById(R.id.title_bar_view);
        View contentView = view.findViewById(R.id.contents_view);
        contentView.setBackgroundDrawable(ThemeProvider.getInstance().getActionBarDrawable(activityContext, -1));

        Button okButton = (Button)view.findViewById(R.id.ok_button);
        Button cancelButton = (Button)view.findViewById(R.id.cancel_button);
        okButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(activityContext, -1));
        okButton.setTextAppearance(activityContext, ThemeProvider.getInstance().getButtonTextStyle(activityContext, -1));
        cancelButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(activityContext, -1));
        cancelButton.setTextAppearance(activityContext, ThemeProvider.getInstance().getButtonTextStyle(activityContext, -1));
        TextView titleTextView = (TextView)view.findViewById(R.id.title_textview);
        TextView messageTextView = (TextView)view.findViewById(R.id.message_textview);
        final EditText replyEditText = (EditText)view.findViewById(R.id.number_edittext);

        if(autoResponseDialog != null) {
            autoResponseDialog.dismiss();
            autoResponseDialog = null;
        }

        autoResponseDialog = new Dialog(activityContext, android.R.style.Theme_Translucent_NoTitleBar);
        autoResponseDialog.setContentView(view);
        autoResponseDialog.setCanceledOnTouchOutside(false);
        titleTextView.setText(title);
        if(isCall) {
            replyEditText.setText(PrefStore.getAutoReplyCall(activityContext));
        } else {
            replyEditText.setText(PrefStore.getAutoReplySms(activityContext));
        }

        if(isSingleButton) {
            okButton.setText(yesButtonText);
            cancelButton.setVisibility(View.GONE);
        } else {
            okButton.setText(yesButtonText);
            cancelButton.setText(noButtonText);
        }

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The input is trimmed first. Blank input, such as three spaces, stores the
                // default auto_response_call_desc string instead, so after OK the stored call
                // reply is never empty.
                String autoReplyText = replyEditText.getText().toString().trim();
                if(isCall) {
                    if(!TextUtils.isEmpty(autoReplyText)) {
                        PrefStore.setAutoReplyCall(activityContext, autoReplyText);
                    } else {
                        PrefStore.setAutoReplyCall(activityContext, activityContext.getString(R.string.auto_response_call_desc));
                    }
                    // Refreshes the label under the auto response row so it shows the text just
                    // stored.
                    updateAutoResponseText();
                }

                autoResponseDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                autoResponseDialog.dismiss();
            }
        });

        autoResponseDialog.show();
    }

    /**
     * Plays the animation library's Landing effect for 700 ms after a 100 ms delay on the view
     * with this id. It is purely visual, so the state and background must already be updated.
     */
    private void animateCheckbox(int id) {
        YoYo.with(Techniques.Landing).duration(700L).delay(100L).playOn(findViewById(id));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled below, so a cancelled sub-screen leaves every field unchanged.
        // Request codes: 105 date format, 501/503/508/509 password, 504 tone, 602 schedule, 705
        // battery, 706 country.
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            if(105 == requestCode) {
                dateFormatValue.setText(PrefStore.getDateFormat(activityContext) + " - " + AppUtils.formatNow(PrefStore.getDateFormat(activityContext)));
            } else if(501 == requestCode) {
                // Requests 501 and 503 only record that a password exists; they do not turn
                // protection on.
                AppUtils.showToast(activityContext, getString(R.string.password_enabled));
                PrefStore.setPasswordSet(activityContext, true);
            } else if(503 == requestCode) {
                AppUtils.showToast(activityContext, getString(R.string.password_change));
                PrefStore.setPasswordSet(activityContext, true);
            } else if(504 == requestCode) {
                soundToneValue.setText(AppUtils.formatConstantName(activityContext, PrefStore.getNotificationTone(activityContext)));
            } else if(508 == requestCode) {
                AppUtils.showToast(activityContext, getString(R.string.password_enabled));
                PrefStore.setPasswordSet(activityContext, true);
                // Request 508 comes from togglePassword, so once the password is created
                // protection is switched on in memory and the box redrawn. The choice is stored
                // only by saveSettings.
                passwordProtection = true;
                updatePasswordCheckbox();
            } else if(509 == requestCode) {
                AppUtils.showToast(activityContext, getString(R.string.password_change));
                PrefStore.setPasswordSet(activityContext, true);
            } else if(602 == requestCode) {
                // Only the field is reloaded here. The schedule box is redrawn by
                // updateScheduleCheckbox, for example on the SCHEDULE_ENABLED broadcast or the
                // next bindViews.
                scheduleEnabled = PrefStore.isScheduleBlockingOn(activityContext);
            } else if(705 == requestCode) {
                // Builds the same text as updateValueTexts: the below_battery format string filled
                // with the stored percentage, then a % sign appended.
                batteryValue.setText(String.format(getString(R.string.below_battery), PrefStore.getBatteryPercentage(activityContext)) + "%");
            } else if(706 == requestCode) {
                // An empty country name forces international blocking off and stores that at once.
                // Any name turns it on in memory only, and it is stored on save.
                if(TextUtils.isEmpty(PrefStore.getCountryName(activityContext))) {
                    internationalBlocking = false;
                    PrefStore.setInternationBlocking(activityContext, internationalBlocking);
                } else {
                    internationalBlocking = true;
                    updateInternationalCheckbox();
                }
                if(!TextUtils.isEmpty(PrefStore.getCountryName(activityContext)) && !PrefStore.getCountryName(activityContext).equalsIgnoreCase("null")) {
                    // Stored names use # as a separator and are shown with commas, so A#B shows as
                    // A,B. An empty value, or the literal text null in any case, shows nothing.
                    internationalValue.setText(PrefStore.getCountryName(activityContext).replace("#", ","));
                } else {
                    internationalValue.setText("");
                }
                updateInternationalCheckbox();
            }
        }
    }

    /**
     * Binds the views.
     */
    private void bindViews() {
        // Called again on every settings update; drop the previous receiver first
        if(actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        // The receiver is registered on this activity, so onDestroy must unregister it through
        // activityContext before clearing that field. This action list must match the branches in
        // onReceive for a broadcast to have any effect.
        actionReceiver = new ActionBrodcastListener();
        IntentFilter filter = new IntentFilter();
        filter.addAction("yoblocker.intent.action.UPDATE_BACKGROUND_THEME");
        filter.addAction("yoblocker.intent.action.SCHEDULE_ENABLED");
        filter.addAction("yoblocker.intent.action.settings.update");
        filter.addAction("yoblocker.intent.action.PREMIUM_PACKAGE1_PURCHASED");
        filter.addAction("yoblocker.intent.action.PREMIUM_PACKAGE2_PURCHASED");
        filter.addAction("yoblocker.intent.action.PREMIUM_PACKAGE3_PURCHASED");
        filter.addAction("yoblocker.intent.action.REMOVE_ADS_PURCHASED");
        registerReceiver(actionReceiver, filter);
        // The button is bound here, and applyTheme and the listener at the end of this method both
        // depend on it.
        doneButton = (FloatingActionButton)findViewById(R.id.done_imageview);

        seriesCallCheckbox = (ImageView)findViewById(R.id.block_series_call_cb_imageview);

        voicemailCheckbox = (ImageView)findViewById(R.id.voicemail_cb_imageview);

        internationalCheckbox = (ImageView)findViewById(R.id.internation_call_cb_imageview);

        internationalValue = (TextView)findViewById(R.id.internation_call_value_textview);

        callerPopupCheckbox = (ImageView)findViewById(R.id.window_popup_enabled_cb_imageview);

        passwordLayout = (RelativeLayout)findViewById(R.id.password_layout);

        batteryValue = (TextView)findViewById(R.id.battery_choose_value_textview);

        batteryCheckbox = (ImageView)findViewById(R.id.battery_block_allnumber_cb_imageview);

        scheduleCheckbox = (ImageView)findViewById(R.id.schedule_cb_imageview);

        autoResponseCheckbox = (ImageView)findViewById(R.id.auto_response_call_cb_imageview);

        autoResponseSubText = (TextView)findViewById(R.id.auto_response_call_sub_textview);

        soundToneValue = (TextView)findViewById(R.id.sound_tone_value_textview);

        dateFormatValue = (TextView)findViewById(R.id.date_format_value_textview);

        soundCheckbox = (ImageView)findViewById(R.id.sound_cb_imageview);

        vibrationCheckbox = (ImageView)findViewById(R.id.vibration_cb_imageview);

        confirmCheckbox = (ImageView)findViewById(R.id.confirm_dialog_cb_imageview);

        passwordCheckbox = (ImageView)findViewById(R.id.password_cb_imageview);

        notificationCheckbox = (ImageView)findViewById(R.id.show_notification_cb_imageview);

        blockAllCheckbox = (ImageView)findViewById(R.id.block_allnumber_cb_imageview);

        blockListedCheckbox = (ImageView)findViewById(R.id.block_number_cb_imageview);

        blockUnknownCheckbox = (ImageView)findViewById(R.id.block_unknown_cb_imageview);

        privateNumberCheckbox = (ImageView)findViewById(R.id.block_private_number_cb_imageview);

        whitelistCheckbox = (ImageView)findViewById(R.id.whitelist_cb_imageview);

        deleteLogCheckbox = (ImageView)findViewById(R.id.delete_log_cb_imageview);

        showSplashCheckbox = (ImageView)findViewById(R.id.show_splash_cb_imageview);

        statusIconCheckbox = (ImageView)findViewById(R.id.show_hide_notification_cb_imageview);

        popupUnknownCheckbox = (ImageView)findViewById(R.id.window_popup_all_unknown_enabled_cb_imageview);

        popupAllCheckbox = (ImageView)findViewById(R.id.window_popup_all_call_enabled_cb_imageview);

        // The password row appears only with premium package 1. A PREMIUM_PACKAGE1_PURCHASED
        // broadcast can reveal it later without a full reload.
        if(PrefStore.isPremium1Purchased(activityContext)) {
            passwordLayout.setVisibility(View.VISIBLE);
        } else {
            passwordLayout.setVisibility(View.GONE);
        }

        // The live flags are reloaded from PrefStore here, which replaces any unsaved taps
        // whenever bindViews runs again.
        sound = PrefStore.isSound(activityContext);
        vibrate = PrefStore.isVibration(activityContext);
        confirmation = PrefStore.isConfirmDialog(activityContext);
        showNotification = PrefStore.isShowNotification(activityContext);

        blockAllNumbers = PrefStore.isBlockAllNumber(activityContext);
        blockListed = PrefStore.isBlockBlacklist(activityContext);
        blockUnknown = PrefStore.isBlockUnknownNumber(activityContext);
        // blockRepeatedCalls is read from the isSpamSmsStatus preference and written back through
        // setSpamSmsStatus in saveSettings.
        blockRepeatedCalls = PrefStore.isSpamSmsStatus(activityContext);
        autoResponse = PrefStore.isAutoReplyCallSet(activityContext);
        passwordProtection = PrefStore.isPasswordEnabled(activityContext);
        scheduleEnabled = PrefStore.isScheduleBlockingOn(activityContext);
        batteryBlocking = PrefStore.isBatteryCall(activityContext);
        callerPopup = PrefStore.isWindowPopupEnabled(activityContext);
        voicemailBlocking = PrefStore.isVoicemail(activityContext);
        internationalBlocking = PrefStore.isInternationBlocking(activityContext);
        privateNumberBlocking = PrefStore.isBlockPrivateNumberCall(activityContext);
        whitelistEnabled = PrefStore.isWhitelistEnabled(activityContext);
        allCallPopup = PrefStore.isPopupAllCall(activityContext);
        allUnknownPopup = PrefStore.isPopupAllUnknown(activityContext);
        seriesCallBlocking = PrefStore.isBlockSeriesCall(activityContext);

        // Snapshot of the values just loaded, which hasSettingsChanged compares against. After a
        // save, the broadcast-driven reload makes the screen report no changes.
        savedBlockAllNumbers = blockAllNumbers;
        savedAutoResponse = autoResponse;
        savedVibrate = vibrate;
        savedSound = sound;
        savedBlockUnknown = blockUnknown;
        savedBlockListed = blockListed;
        savedShowNotification = showNotification;
        savedConfirmation = confirmation;
        savedScheduleEnabled = scheduleEnabled;
        savedPasswordProtection = passwordProtection;
        savedBlockRepeatedCalls = blockRepeatedCalls;
        savedBatteryBlocking = batteryBlocking;
        savedCallerPopup = callerPopup;
        savedVoicemailBlocking = voicemailBlocking;
        savedInternationalBlocking = internationalBlocking;
        savedPrivateNumberBlocking = privateNumberBlocking;
        savedWhitelistEnabled = whitelistEnabled;
        savedAllCallPopup = allCallPopup;
        savedAllUnknownPopup = allUnknownPopup;
        savedSeriesCallBlocking = seriesCallBlocking;

        // These checkbox refreshes run after the snapshot. The two popup refreshes call
        // disableCallerPopupIfNeeded, which can clear callerPopup in memory and in preferences
        // when both popup modes are off, and then its snapshot with it.
        updateSoundCheckbox();
        updateVibrateCheckbox();
        updateConfirmCheckbox();
        updatePasswordCheckbox();
        updateNotificationCheckbox();
        updateBlockAllCheckbox();
        updateBlockListedCheckbox();
        updateUnknownCheckbox();
        // The value labels come straight from preferences, not from the flags above.
        updateValueTexts();
        updateAutoResponseText();
        updateAutoResponseCheckbox();
        updateScheduleCheckbox();
        updateBatteryCheckbox();
        updateCallerPopupCheckbox();
        updateVoicemailCheckbox();
        updateInternationalCheckbox();
        updatePrivateNumberCheckbox();
        updateWhitelistCheckbox();
        updateSplashCheckbox();
        updateDeleteLogCheckbox();
        updateStatusIconCheckbox();
        updateAllCallPopupCheckbox();
        updateAllUnknownPopupCheckbox();
        updateSeriesCheckbox();

        // The done button also gets a direct listener here, and it calls saveSettings just as the
        // done_imageview case does.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });
    }

    /**
     * Fills the four value labels from stored preferences. The date label is the stored pattern, a
     * dash, then what AppUtils.formatNow returns for that pattern. The tone label is
     * AppUtils.formatConstantName of the stored tone.
     */
    private void updateValueTexts() {
        dateFormatValue.setText(PrefStore.getDateFormat(activityContext) + " - " + AppUtils.formatNow(PrefStore.getDateFormat(activityContext)));
        soundToneValue.setText(AppUtils.formatConstantName(activityContext, PrefStore.getNotificationTone(activityContext)));
        batteryValue.setText(String.format(getString(R.string.below_battery), PrefStore.getBatteryPercentage(activityContext)) + "%");
        if(!TextUtils.isEmpty(PrefStore.getCountryName(activityContext)) && !PrefStore.getCountryName(activityContext).equalsIgnoreCase("null")) {
            internationalValue.setText(PrefStore.getCountryName(activityContext).replace("#", ","));
        } else {
            internationalValue.setText("");
        }
    }

    private void updateAutoResponseText() {
        String message = PrefStore.getAutoReplyCall(activityContext);
        // An empty stored reply shows the default description, which is also the text the reply
        // editor stores when its input is blank.
        if(!TextUtils.isEmpty(message)) {
            autoResponseSubText.setText(message);
        } else {
            autoResponseSubText.setText(activityContext.getString(R.string.auto_response_call_desc));
        }
    }

    /**
     * Open developer page.
     */
    private void openDeveloperPage() {
        // Tries the store app's market scheme first. If no activity handles it,
        // ActivityNotFoundException leads to the store's web page instead. A failure of that
        // fallback is not caught.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample+Developer")));
        } catch(ActivityNotFoundException anf) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer&hl=en")));
        }
    }

    /**
     * Open App Store page.
     */
    private void openAppStorePage() {
        try {
            // Same fallback as openDeveloperPage, keyed by this app's package name so the store
            // opens this app's own page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activityContext.getPackageName())));
        } catch(ActivityNotFoundException anf) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activityContext.getPackageName())));
        }
    }

    /**
     * Share the application.
     *
     * @param title the title
     * @param text  the text
     */
    private void shareText(String title, String text) {
        // A plain-text ACTION_SEND wrapped in a chooser titled share_title, so the user picks the
        // target app each time.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
    }

    /**
     * Stores the live flags synchronously, asks CallBlocker to reload from preferences, then
     * updates call records off the main thread. scheduleEnabled is not written here:
     * applyScheduleState stores it when switched off, and switching it on goes through the
     * schedule screen. The splash, delete-log and status-icon choices were already stored when
     * tapped.
     */
    private void saveSettings() {
        PrefStore.setBlockUnknownNumber(activityContext, blockUnknown);
        PrefStore.setSound(activityContext, sound);
        PrefStore.setVibration(activityContext, vibrate);
        PrefStore.setConfirmDialog(activityContext, confirmation);
        PrefStore.setShowNotification(activityContext, showNotification);
        PrefStore.setBlockAllNumber(activityContext, blockAllNumbers);
        PrefStore.setBlockBlacklist(activityContext, blockListed);
        PrefStore.setAutoReplyCallSet(activityContext, autoResponse);
        PrefStore.setSpamSmsStatus(activityContext, blockRepeatedCalls);
        PrefStore.setPasswordEnabled(activityContext, passwordProtection);
        PrefStore.setBatteryCall(activityContext, batteryBlocking);
        PrefStore.setWindowPopupEnabled(activityContext, callerPopup);
        PrefStore.setVoicemail(activityContext, voicemailBlocking);
        PrefStore.setInternationBlocking(activityContext, internationalBlocking);
        PrefStore.setBlockPrivateNumberCall(activityContext, privateNumberBlocking);
        PrefStore.setWhitelistEnabled(activityContext, whitelistEnabled);
        PrefStore.setPopupAllCall(activityContext, allCallPopup);
        PrefStore.setPopupAllUnknown(activityContext, allUnknownPopup);
        PrefStore.setBlockSeriesCall(activityContext, seriesCallBlocking);

        AnalyticsTracker.getInstance().logEvent(activityContext, "Settings updated");
        // Must come after the preference writes so the reload sees the new values.
        CallBlocker.getInstance().loadSettings(activityContext);

        SaveSettingsTask saveSettingsTask = new SaveSettingsTask();
        saveSettingsTask.execute();
    }

    /**
     * The Class SaveSettingsTask.
     */
    public class SaveSettingsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // doInBackground runs on a worker thread, so saveInBackground must not touch any
            // views.
            return saveInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread after the background write, so showSaveResult may show a
            // toast and send broadcasts.
            showSaveResult(result);
        }

        protected Boolean saveInBackground(Void... params) {
            // Works out one combined block status for the call records, written as true when
            // blockListed or blockAllNumbers is on and false only when both are off. For example,
            // listed=true and all=false writes true in the first branch, and the second branch
            // writes nothing because blockListed is still true. With both off, false is written
            // twice. Any exception makes the task report false. The application context is used
            // because onDestroy clears activityContext while this may still run.
            try {
                if(blockListed) {
                    CallRecordStore.setAllCallBlockStatus(getApplicationContext(), blockListed);
                } else {
                    if(blockAllNumbers == false) {
                        CallRecordStore.setAllCallBlockStatus(getApplicationContext(), false);
                    }
                }
                if(blockAllNumbers) {
                    CallRecordStore.setAllCallBlockStatus(getApplicationContext(), blockAllNumbers);
                } else {
                    if(blockListed == false) {
                        CallRecordStore.setAllCallBlockStatus(getApplicationContext(), false);
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * Skipped entirely once onDestroy has cleared activityContext. Otherwise it starts the
         * CallBlockManager mapping task and broadcasts settings.update, which this activity's own
         * receiver turns into a bindViews reload that refreshes the snapshot. Then it shows the
         * saved toast. The result value is passed to the base callback but does not change what is
         * shown.
         */
        protected void showSaveResult(Boolean result) {
            if(activityContext != null) {
                CallBlockManager.getInstance().startMappingTask(activityContext);
                super.onPostExecute(result);
                sendBroadcast(new Intent("yoblocker.intent.action.settings.update"));
                AppUtils.showToast(activityContext, getString(R.string.settings_saved));
            }
        }
    }

    private boolean hasSettingsChanged() {
        // True when any of the 20 live flags differs from its saved copy. Choices not held in
        // these flags, such as splash, delete log and status icon, are not compared. Example:
        // tapping sound twice returns it to its snapshot value, so leaving does not ask.
        if(savedAutoResponse != autoResponse || savedBlockRepeatedCalls != blockRepeatedCalls || savedVibrate != vibrate || savedSound != sound || savedBlockUnknown != blockUnknown || savedBlockListed != blockListed || savedBlockAllNumbers != blockAllNumbers || savedConfirmation != confirmation || savedScheduleEnabled != scheduleEnabled || savedPasswordProtection != passwordProtection || savedShowNotification != showNotification || savedBatteryBlocking != batteryBlocking || savedCallerPopup != callerPopup || savedVoicemailBlocking != voicemailBlocking || savedInternationalBlocking != internationalBlocking || savedPrivateNumberBlocking != privateNumberBlocking || savedWhitelistEnabled != whitelistEnabled || savedAllCallPopup != allCallPopup || savedAllUnknownPopup != allUnknownPopup || savedSeriesCallBlocking != seriesCallBlocking) {
            return true;
        }
        return false;
    }

    /**
     * Toggles the status bar icon and restarts the blocking service if it is on.
     */
    private void toggleStatusIcon() {
        // The stored preference is flipped directly and the box redrawn before the service is
        // touched.
        PrefStore.setForegroundNotificationOn(activityContext, !PrefStore.isForegroundNotificationOn(activityContext));
        updateStatusIconCheckbox();

        // The service is touched only when its status preference is on. Turning the icon on just
        // starts the service. Turning it off sends a stop intent with action.stop and then starts
        // the service again. Any exception from that stop and start pair is printed and swallowed.
        if(PrefStore.isServiceStatus(activityContext)) {
            if(PrefStore.isForegroundNotificationOn(activityContext)) {
                activityContext.startService(new Intent(activityContext, CallBlockageServicePro.class));
            } else {
                try {
                    Intent stopIntent = new Intent(activityContext, Class.forName(CallBlockageServicePro.class.getName()));
                    stopIntent.setAction("action.stop");
                    activityContext.stopService(stopIntent);
                    activityContext.startService(new Intent(activityContext, CallBlockageServicePro.class));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Flips the stored preference directly and redraws. It is used by the dialog's OK to turn
     * deletion on and by a direct tap to turn it off.
     */
    private void toggleDeleteLogs() {
        PrefStore.setAutomaticallyDeleteLog(activityContext, !PrefStore.isAutomaticallyDeleteLog(activityContext));
        updateDeleteLogCheckbox();
    }

    private void toggleSplash() {
        PrefStore.setSplashScreenShow(activityContext, !PrefStore.isSplashScreenShow(activityContext));
        updateSplashCheckbox();
    }

    /**
     * Reads the preference instead of a field. Like most update methods, it logs an analytics
     * event on every call, including the initial refresh in bindViews.
     */
    private void updateSplashCheckbox() {
        if(PrefStore.isSplashScreenShow(activityContext)) {
            showSplashCheckbox.setBackgroundResource(R.drawable.cb_checked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Show Splash TRUE");
        } else {
            showSplashCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Show Splash FALSE");
        }
    }

    private void updateDeleteLogCheckbox() {
        if(PrefStore.isAutomaticallyDeleteLog(activityContext)) {
            deleteLogCheckbox.setBackgroundResource(R.drawable.cb_checked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Delete Logs TRUE");
        } else {
            deleteLogCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Delete Logs FALSE");
        }
    }

    /**
     * Reads the stored status-icon preference, so it also shows the change made by
     * toggleStatusIcon.
     */
    private void updateStatusIconCheckbox() {
        if(PrefStore.isForegroundNotificationOn(activityContext)) {
            statusIconCheckbox.setBackgroundResource(R.drawable.cb_checked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Status Icon TRUE");
        } else {
            statusIconCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Status Icon FALSE");
        }
    }

    /**
     * When both popup modes are off, the main popup flag is forced off, stored at once and copied
     * into its snapshot. The forced change therefore does not wait for save and does not count as
     * unsaved. Example: all-call is on and all-unknown is off, and the user unticks all-call; both
     * are now false, so callerPopup becomes false and its box unchecks.
     */
    private void disableCallerPopupIfNeeded() {
        if(!allCallPopup && !allUnknownPopup) {
            callerPopup = false;
            PrefStore.setWindowPopupEnabled(activityContext, callerPopup);
            savedCallerPopup = callerPopup;
            updateCallerPopupCheckbox();
        }
    }

    private void toggleAllCallPopup() {
        allCallPopup = !allCallPopup;
        updateAllCallPopupCheckbox();
    }

    /**
     * Repaints the all-call box and then checks whether the main popup must be switched off.
     * bindViews reaches this through its refresh list too.
     */
    private void updateAllCallPopupCheckbox() {
        if(allCallPopup) {
            popupAllCheckbox.setBackgroundResource(R.drawable.cb_checked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Popup - All call TRUE");
        } else {
            popupAllCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Popup - All call FALSE");
        }
        disableCallerPopupIfNeeded();
    }

    private void toggleAllUnknownPopup() {
        allUnknownPopup = !allUnknownPopup;
        updateAllUnknownPopupCheckbox();
    }

    /**
     * Same as the all-call refresh, for the unknown-caller mode.
     */
    private void updateAllUnknownPopupCheckbox() {
        if(allUnknownPopup) {
            popupUnknownCheckbox.setBackgroundResource(R.drawable.cb_checked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Popup - All unknown TRUE");
        } else {
            popupUnknownCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Popup - All unknown FALSE");
        }
        disableCallerPopupIfNeeded();
    }

    /**
     * Each toggle method like this one flips one live flag and calls its update method, which only
     * repaints and logs. Nothing is stored until saveSettings.
     */
    private void toggleWhitelist() {
        whitelistEnabled = !whitelistEnabled;
        updateWhitelistCheckbox();
    }

    private void updateWhitelistCheckbox() {
        if(whitelistEnabled) {
            whitelistCheckbox.setBackgroundResource(R.drawable.cb_checked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Whitelist Number TRUE");
        } else {
            whitelistCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Whitelist Number FALSE");
        }
    }

    private void togglePrivateNumber() {
        privateNumberBlocking = !privateNumberBlocking;
        updatePrivateNumberCheckbox();
    }

    private void updatePrivateNumberCheckbox() {
        if(privateNumberBlocking) {
            privateNumberCheckbox.setBackgroundResource(R.drawable.cb_checked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Private Number Call Blocking TRUE");
        } else {
            privateNumberCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Private Number Call Blocking FALSE");
        }
    }

    /**
     * Result 706 can also set this flag to true without calling this method.
     */
    private void toggleInternational() {
        internationalBlocking = !internationalBlocking;
        updateInternationalCheckbox();
    }

    private void updateInternationalCheckbox() {
        if(internationalBlocking) {
            internationalCheckbox.setBackgroundResource(R.drawable.cb_checked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "International Blocking TRUE");
        } else {
            internationalCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "International Blocking FALSE");
        }
    }

    private void toggleVoicemail() {
        voicemailBlocking = !voicemailBlocking;
        updateVoicemailCheckbox();
    }

    private void updateVoicemailCheckbox() {
        if(voicemailBlocking) {
            voicemailCheckbox.setBackgroundResource(R.drawable.cb_checked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "VoiceMail Blocking TRUE");
        } else {
            voicemailCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "VoiceMail Blocking FALSE");
        }
    }

    private void toggleSeriesCall() {
        seriesCallBlocking = !seriesCallBlocking;
        updateSeriesCheckbox();
    }

    private void updateSeriesCheckbox() {
        if(seriesCallBlocking) {
            seriesCallCheckbox.setBackgroundResource(R.drawable.cb_checked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Block series call TRUE");
        } else {
            seriesCallCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Block series call FALSE");
        }
    }

    /**
     * Turning the main popup on does not check the two popup modes. Only the mode refreshes and
     * bindViews call disableCallerPopupIfNeeded.
     */
    private void toggleCallerPopup() {
        callerPopup = !callerPopup;
        updateCallerPopupCheckbox();
    }

    private void updateCallerPopupCheckbox() {
        if(callerPopup) {
            callerPopupCheckbox.setBackgroundResource(R.drawable.cb_checked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Caller Pop Up TRUE");
        } else {
            callerPopupCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Caller Pop Up FALSE");
        }
    }

    private void toggleBatteryBlocking() {
        batteryBlocking = !batteryBlocking;
        updateBatteryCheckbox();
    }

    private void updateBatteryCheckbox() {
        if(batteryBlocking) {
            batteryCheckbox.setBackgroundResource(R.drawable.cb_checked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Battery Call Blocking TRUE");
        } else {
            batteryCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Battery Call Blocking FALSE");
        }
    }

    /**
     * While enabling block unknown number.
     */
    @SuppressWarnings("deprecation")
    private void toggleUnknownBlocking() {
        blockUnknown = !blockUnknown;
        updateUnknownCheckbox();
    }

    /**
     * When block unknown checkbox is toggled.
     */
    private void updateUnknownCheckbox() {
        if(blockUnknown) {
            blockUnknownCheckbox.setBackgroundResource(R.drawable.cb_checked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Call Settings - Block Unknown Number TRUE");
        } else {
            blockUnknownCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Call Settings - Block Unknown Number FALSE");
        }
    }

    /**
     * While enabling sound.
     */
    private void toggleSound() {
        sound = !sound;
        updateSoundCheckbox();
    }

    /**
     * Protection can be toggled only when PrefStore reports a stored password. Otherwise the user
     * is told to set one first, and PasswordActivity opens with type 0 under request 508; an OK
     * result from it turns protection on.
     */
    private void togglePassword() {
        if(PrefStore.isPasswordSet(activityContext)) {
            passwordProtection = !passwordProtection;
            updatePasswordCheckbox();
        } else {
            AppUtils.showToast(activityContext, getString(R.string.password_set_first));
            Intent intent = new Intent(activityContext, PasswordActivity.class);
            intent.putExtra("type", 0);
            startActivityForResult(intent, 508);
        }
    }

    /**
     * Toggle schedule.
     */
    private void toggleSchedule() {
        // The flag flips first, and applyScheduleState then decides whether to open the schedule
        // screen or store the off state.
        scheduleEnabled = !scheduleEnabled;
        applyScheduleState();
    }

    /**
     * While enabling confirmation toggle.
     */
    private void toggleConfirmation() {
        confirmation = !confirmation;
        updateConfirmCheckbox();
    }

    /**
     * While enabling vibration.
     */
    private void toggleVibration() {
        vibrate = !vibrate;
        updateVibrateCheckbox();
    }

    /**
     * While enabling auto response.
     */
    private void toggleAutoResponse() {
        autoResponse = !autoResponse;
        updateAutoResponseCheckbox();
    }

    /**
     * Apply schedule state.
     */
    private void applyScheduleState() {
        // Turning the schedule on does not redraw the box here; the schedule screen opens under
        // request 602 instead. Turning it off unchecks the box and stores false at once, and
        // unlike updateScheduleCheckbox it logs no analytics event.
        if(scheduleEnabled) {
            openScheduleScreen();
        } else {
            scheduleCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
            PrefStore.setScheduleBlockingOn(activityContext, scheduleEnabled);
        }
    }

    /**
     * Update schedule checkbox.
     */
    private void updateScheduleCheckbox() {
        if(scheduleEnabled) {
            scheduleCheckbox.setBackgroundResource(R.drawable.cb_checked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Schedule Blocking TRUE");
        } else {
            scheduleCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Schedule Blocking FALSE");
        }
    }

    /**
     * Update auto response checkbox.
     */
    private void updateAutoResponseCheckbox() {
        // Unlike most other update methods, this one logs no analytics event.
        if(autoResponse) {
            autoResponseCheckbox.setBackgroundResource(R.drawable.cb_checked);
        } else {
            autoResponseCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
        }
    }

    private void updateSoundCheckbox() {
        if(sound) {
            soundCheckbox.setBackgroundResource(R.drawable.cb_checked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Sound TRUE");
        } else {
            soundCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Sound FALSE");
        }
    }

    private void updateConfirmCheckbox() {
        if(confirmation) {
            confirmCheckbox.setBackgroundResource(R.drawable.cb_checked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Confirmation TRUE");
        } else {
            confirmCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Confirmation FALSE");
        }
    }

    /**
     * Update password checkbox.
     */
    private void updatePasswordCheckbox() {
        if(passwordProtection) {
            passwordCheckbox.setBackgroundResource(R.drawable.cb_checked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Password Protection TRUE");
        } else {
            passwordCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Password Protection FALSE");
        }
    }

    /**
     * Update vibrate checkbox.
     */
    private void updateVibrateCheckbox() {
        if(vibrate) {
            vibrationCheckbox.setBackgroundResource(R.drawable.cb_checked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Vibrate TRUE");
        } else {
            vibrationCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Vibrate FALSE");
        }
    }

    /**
     * Toggle notification.
     */
    private void toggleNotification() {
        showNotification = !showNotification;
        updateNotificationCheckbox();
    }

    /**
     * Update notification checkbox.
     */
    private void updateNotificationCheckbox() {
        if(showNotification) {
            notificationCheckbox.setBackgroundResource(R.drawable.cb_checked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Notification TRUE");
        } else {
            notificationCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Notification FALSE");
        }
    }

    /**
     * While enabling block all number.
     */
    @SuppressWarnings("deprecation")
    private void toggleBlockAll() {
        blockAllNumbers = !blockAllNumbers;
        updateBlockAllCheckbox();
    }

    /**
     * When block all number checkbox is toggled.
     */
    private void updateBlockAllCheckbox() {
        // Repaints from the live flag only. The call record status for this mode is written later
        // by SaveSettingsTask.
        if(blockAllNumbers) {
            blockAllCheckbox.setBackgroundResource(R.drawable.cb_checked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Call Settings - Block All Number TRUE");
        } else {
            blockAllCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Call Settings - Block All Number FALSE");
        }
    }

    /**
     * While enabling block listed number.
     */
    @SuppressWarnings("deprecation")
    private void toggleBlockListed() {
        blockListed = !blockListed;
        updateBlockListedCheckbox();
    }

    /**
     * When block listed checkbox is toggled.
     */
    private void updateBlockListedCheckbox() {
        if(blockListed) {
            blockListedCheckbox.setBackgroundResource(R.drawable.cb_checked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Call Settings - Block Listed Number TRUE");
        } else {
            blockListedCheckbox.setBackgroundResource(R.drawable.cb_unchecked);
            AnalyticsTracker.getInstance().logEvent(activityContext, "Call Settings - Block Listed Number FALSE");
        }
    }

    /**
     * Open schedule screen.
     */
    private void openScheduleScreen() {
        // Request 602 makes onActivityResult reload scheduleEnabled from PrefStore when the screen
        // returns OK.
        startActivityForResult(new Intent(activityContext, ScheduleActivity.class), 602);
    }

    @Override
    public void onBackPressed() {
        // Handles back the same way as the back_view case. It asks to save only when the stored
        // confirmation preference is on and some flag differs from its snapshot. Otherwise it
        // finishes straight away and unsaved taps are lost.
        if(PrefStore.isConfirmDialog(activityContext)) {
            if(hasSettingsChanged()) {
                showDeleteDialog(getString(R.string.settings_change), getString(R.string.settings_change_msg), getString(R.string.save), getString(R.string.cancel), false);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private Dialog deleteLogDialog;

    /**
     * Uses the same layout and theming as the leave dialog, but OK calls toggleDeleteLogs, which
     * stores the new choice at once. No checkbox animation plays on this path.
     */
    private void showDeleteLogDialog(String title, String message, String yesButtonText, String noButtonText, boolean isSingleButton) {
        LayoutInflater mInflator = (LayoutInflater)activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflator.inflate(R.layout.delete_custom_dialog_view, null);
        RelativeLayout titleBarView = (RelativeLayout)view.findViewById(R.id.title_bar_view);
        View contentView = view.findViewById(R.id.contents_view);
        contentView.setBackgroundDrawable(ThemeProvider.getInstance().getActionBarDrawable(activityContext, -1));

        Button okButton = (Button)view.findViewById(R.id.ok_button);
        Button cancelButton = (Button)view.findViewById(R.id.cancel_button);
        okButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(activityContext, -1));
        okButton.setTextAppearance(activityContext, ThemeProvider.getInstance().getButtonTextStyle(activityContext, -1));
        cancelButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(activityContext, -1));
        cancelButton.setTextAppearance(activityContext, ThemeProvider.getInstance().getButtonTextStyle(activityContext, -1));
        TextView titleTextView = (TextView)view.findViewById(R.id.title_textview);
        TextView messageTextView = (TextView)view.findViewById(R.id.message_textview);
        RelativeLayout numberLayout = (RelativeLayout)view.findViewById(R.id.number_layout);
        numberLayout.setVisibility(View.GONE);

        if(deleteLogDialog != null) {
            deleteLogDialog.dismiss();
            deleteLogDialog = null;
        }

        deleteLogDialog = new Dialog(activityContext, android.R.style.Theme_Translucent_NoTitleBar);
        deleteLogDialog.setContentView(view);
        deleteLogDialog.setCanceledOnTouchOutside(false);
        titleTextView.setText(title);
        messageTextView.setText(message);

        if(isSingleButton) {
            okButton.setText(yesButtonText);
            cancelButton.setVisibility(View.GONE);
        } else {
            okButton.setText(yesButtonText);
            cancelButton.setText(noButtonText);
        }

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteLogDialog.dismiss();
                toggleDeleteLogs();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteLogDialog.dismiss();
            }
        });

        deleteLogDialog.show();
    }

    /**
     * Dismisses every dialog that is still referenced so none of their windows outlive the
     * activity. Then it unregisters the receiver and clears activityContext, which
     * SaveSettingsTask checks before using the activity.
     */
    @Override
    public void onDestroy() {
        if(activityContext != null) {
            if(deleteDialog != null) {
                deleteDialog.dismiss();
                deleteDialog = null;
            }

            if(deleteLogDialog != null) {
                deleteLogDialog.dismiss();
                deleteLogDialog = null;
            }

            if(backupRestoreDialog != null) {
                backupRestoreDialog.dismiss();
                backupRestoreDialog = null;
            }

            if(voicemailDialog != null) {
                voicemailDialog.dismiss();
                voicemailDialog = null;
            }

            if(autoResponseDialog != null) {
                autoResponseDialog.dismiss();
                autoResponseDialog = null;
            }

            if(passwordDialog != null) {
                passwordDialog.dismiss();
                passwordDialog = null;
            }

            if(actionReceiver != null) {
                // Unregistered through activityContext, which is this activity, matching the
                // registerReceiver call in bindViews.
                activityContext.unregisterReceiver(actionReceiver);
                actionReceiver = null;
            }

            autoResponseCheckbox = null;
            vibrationCheckbox = null;
            notificationCheckbox = null;
            blockAllCheckbox = null;
            blockListedCheckbox = null;
            // Clearing this field makes a SaveSettingsTask that is still running skip its mapping
            // task, broadcast and toast.
            activityContext = null;
            super.onDestroy();
        }
    }
}
