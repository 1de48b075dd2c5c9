/*
 * Hosts the app's main screen: a tab pager with blacklist, call and SMS pages, a navigation
 * drawer, a switch for the blocking service, banner and interstitial ads, and several prompt
 * dialogs. onCreate builds the drawer, receiver and service switch first, then the tabs, then
 * picks the starting tab from the launch extras, applies the theme colours and runs the startup
 * dialogs. While the activity lives, an inner broadcast receiver listens for app actions and
 * refreshes the badges, fragments and status notification from CallRecordStore counts. Drawer taps
 * are only recorded and are carried out when the drawer finishes closing. onDestroy undoes the
 * registration and dismisses the dialogs that setup and later taps opened.
 */
package com.yo.callblocker.pro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.yo.callblocker.pro.AdsProvider;
import com.yo.callblocker.pro.CallBlockageServicePro;
import com.yo.callblocker.pro.CallBlockerProApplication;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.adapter.MenuAdapter;
import com.yo.callblocker.pro.adapter.TabPagerAdapter;
import com.yo.callblocker.pro.activity.fragment.BlackListFragment;
import com.yo.callblocker.pro.activity.fragment.CallFragment;
import com.yo.callblocker.pro.backup.AnalyticsTracker;
import com.yo.callblocker.pro.backup.BlockerConfig;
import com.yo.callblocker.pro.backup.CallBlocker;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.common.enums.TabType2;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.lib.CustomDrawerLayout;
import com.yo.callblocker.pro.lib.CustomDrawerToggle;
import com.yo.callblocker.pro.lib.DrawerIndicator;
import com.yo.callblocker.pro.lib.SlidingTabLayout;
import com.yo.callblocker.pro.model.DrawerItem;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.LogHelper;
import com.yo.callblocker.pro.util.PrefStore;

import java.io.File;
import java.util.ArrayList;

public class HomeActivity extends ActionBarActivity {

    /**
     * Always this activity itself; it is set in onCreate and nulled in onDestroy, and onDestroy
     * uses it as its "still set up" guard.
     */
    private Context appContext;
    /**
     * Both are looked up again from the pager adapter on every broadcast and back press, so they
     * hold the last lookup and are not kept up to date.
     */
    private Fragment currentFragment, callFragment;

    private CharSequence title;
    private RelativeLayout serviceView;
    private ImageView serviceCheckbox;
    /**
     * Mirrors the stored service status; updateServiceCheckbox reloads it from PrefStore, and
     * toggleService flips it before saving it back.
     */
    private boolean serviceEnabled;

    private CustomDrawerLayout drawerLayout;
    private CustomDrawerToggle drawerToggle;
    private String[] drawerTitles;
    private ArrayList<DrawerItem> drawerItems;
    private ListView drawerList;
    private MenuAdapter drawerAdapter;
    /**
     * A pending drawer choice, written by DrawerItemClickListener and used and then cleared by the
     * toggle's onDrawerClosed.
     */
    private DrawerItem selectedDrawerItem;
    /**
     * Starts at 0 as an int field and is reset to -1 after a choice is handled; the close handler
     * also needs selectedDrawerItem to be non-null, so a close with no pending tap does nothing.
     */
    private int selectedDrawerPosition;
    /**
     * Recycled at the end of setupDrawer, so after setup it must not be read again.
     */
    private TypedArray drawerIcons;
    private ViewPager viewPager;
    private SlidingTabLayout slidingTabs;
    private View listMainRoot;
    private TabPagerAdapter pagerAdapter;
    /**
     * dialog is shared by the rate and about dialogs and customDialog by the premium and message
     * prompts; each opener dismisses the previous dialog held in its field, so only one of each
     * pair is shown at a time.
     */
    private Dialog dialog, customDialog;
    private ActionBrodcastListener actionReceiver;
    private View tabsRoot;
    private InterstitialAd exitAd, settingsAd;
    /**
     * Holds the most recent update or info AlertDialog; each of those methods first sets it to
     * null, so a failed build leaves it null.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupMainView has to run before setupTabs, and setupTabs before the tab selection below,
        // because setCurrentItem needs viewPager to be assigned.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        appContext = this;
        AnalyticsTracker.getInstance().trackEvent(appContext, "Home screen launched");
        setupMainView();
        setupTabs();

        // Tab choice: no extras, or extras without "notification_for_call", opens the blacklist
        // tab; the flag set to true opens the call tab and false opens the SMS tab. Only onCreate
        // reads this, so onNewIntent does not change the tab.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("notification_for_call")) {
                if (bundle.getBoolean("notification_for_call")) {
                    viewPager.setCurrentItem(TabType2.TAB_CALL.getPosition());
                } else {
                    viewPager.setCurrentItem(TabType2.TAB_SMS.getPosition());
                }
            } else {
                viewPager.setCurrentItem(TabType2.TAB_BLACKLIST.getPosition());
            }
        } else {
            viewPager.setCurrentItem(TabType2.TAB_BLACKLIST.getPosition());
        }
        // The theme is applied after setupTabs so the tab strip and list root can be found;
        // onPostCreate and the theme broadcast apply it again.
        applyTheme();
        loadBottomAds();
        openIntentUrl(getIntent());
        // Runs last so the startup prompts appear over a screen that is already built.
        checkStartupDialogs();
    }

    /**
     * slidingTabs must be assigned before setupPagerAdapter runs, because that method does nothing
     * while slidingTabs is null, and pagerAdapter would then stay null for the next line.
     */
    private void setupTabs() {
        slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabs.setBackgroundColor(ThemeProvider.getInstance().getPrimaryColor(appContext, -1));
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupPagerAdapter();
        pagerAdapter.setPageCount(2);
        // The offscreen limit is taken from the SMS tab's enum position, so a change to that
        // position also changes how many neighbour pages stay alive.
        viewPager.setOffscreenPageLimit(TabType2.TAB_SMS.getPosition());
        slidingTabs.setCustomTabView(R.layout.home_tab_text_layout, R.id.tab_view_title, R.id.count_notifications);
        slidingTabs.setDistributeEvenly(true);
        viewPager.setAdapter(pagerAdapter);
        slidingTabs.setViewPager(viewPager);
        // The colorizer ignores the tab index, so every tab's indicator is yellow.
        slidingTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int i) {
                return Color.YELLOW;
            }
        });
    }

    /**
     * Builds the adapter and the badge strings from the same tab order: index 0 is the blacklist,
     * which always shows "0", index 1 is calls and index 2 is SMS. With 3 unread calls and 1
     * unread message the badges are {"0","3","1"}. It hits the database through the two badge
     * getters.
     */
    public void setupPagerAdapter() {
        if (slidingTabs != null) {
            String[] titleArray = {getString(R.string.blacklist), getString(R.string.calls), getString(R.string.sms)};
            String[] badgeCounts = {"0", String.valueOf(getCallBadgeCount()), String.valueOf(getMessageBadgeCount())};
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), titleArray, badgeCounts);
            slidingTabs.setSelectedCount(badgeCounts);
        }
    }

    /**
     * Queries CallRecordStore again and redraws the tabs; updateBadgeCounts does the same with
     * counts the caller has already fetched, which saves a second query.
     */
    public void refreshBadges() {
        if (slidingTabs != null) {
            String[] countArray = {"0", String.valueOf(getCallBadgeCount()), String.valueOf(getMessageBadgeCount())};
            slidingTabs.setSelectedCount(countArray);
            slidingTabs.refreshTabs();
        }
    }

    public void updateBadgeCounts(int callCount, int msgCount) {
        if (slidingTabs != null) {
            String[] badgeArray = {"0", String.valueOf(callCount), String.valueOf(msgCount)};
            slidingTabs.setSelectedCount(badgeArray);
            slidingTabs.refreshTabs();
        }
    }

    /**
     * The pending notice can show first and then one of the other two prompts. The premium prompt
     * is tried only when the normal-dialog flag is off and the strategic flag is on; the
     * pushed-message prompt only when the strategic flag is off and the push flag is on. Both go
     * through customDialog, so a later one replaces an earlier one.
     */
    private void checkStartupDialogs() {
        checkPendingNotice();
        if (!PrefStore.isNormalDialog(appContext) && PrefStore.isStrategicDialog(appContext)) {
            showPremiumDialog();
        } else if (!PrefStore.isStrategicDialog(appContext) && PrefStore.isPushProApp(appContext)) {
            showMessageDialog();
        }
    }

    private void checkPendingNotice() {
        // Users with the premium-pro flag never see the notice. The stored flag is cleared only by
        // the dialog's OK button, so closing the dialog any other way shows it again on the next
        // launch.
        if (PrefStore.isNormalDialog(appContext) && !PrefStore.isPremiumPro(appContext)) {
            showInfoDialog(appContext, PrefStore.getNormalDialogMsg(appContext));
        }
    }

    private void showPremiumDialog() {
        if (PrefStore.isStrategicDialog(appContext) && !PrefStore.isPremiumPro(appContext)) {
            // The strategic flag is cleared before the purchase check, so this prompt is tried at
            // most once per time the flag is set.
            PrefStore.setStrategicDialog(appContext, false);
            if ((!PrefStore.isPremium1Purchased(appContext) || !PrefStore.isPremium1Purchased(appContext)
                    || !PrefStore.isPremium1Purchased(appContext)) && (PrefStore.isPremium1Purchased(appContext)
                    || PrefStore.isPremium1Purchased(appContext) || PrefStore.isPremium1Purchased(appContext))) {
                String str = String.format(getString(R.string.iap_premium_user), getString(R.string.app_name));
                // skipAction is true here, so OK only closes the dialog and opens no URL.
                showCustomDialog(getString(R.string.msg_for_you), str, getString(R.string.ok), getString(R.string.cancel), false, true);
            }
        }
    }

    private void showMessageDialog() {
        if (PrefStore.isPushProApp(appContext) && !PrefStore.isPremiumPro(appContext)) {
            // The push flag is cleared before the dialog opens, so the message is offered once
            // even if the user closes it without tapping a button.
            PrefStore.setPushProApp(appContext, false);
            String msg = PrefStore.getPushProAppMsg(appContext);
            // skipAction is false, so OK opens the URL stored alongside the pushed message.
            showCustomDialog(getString(R.string.msg_for_you), msg,
                    getString(R.string.ok), getString(R.string.cancel), false, false);
        }
    }

    /**
     * Counts unread records of type "message"; the call and SMS badges and the blocked
     * notification all rely on these two type strings matching what the store saves.
     */
    public int getMessageBadgeCount() {
        int count = CallRecordStore.countUnreadByType(appContext, "message");
        LogHelper.log("setMessageBadgeCount->" + count);
        return count;
    }

    public int getCallBadgeCount() {
        int count = CallRecordStore.countUnreadByType(appContext, "call");
        LogHelper.log("setCallBadgeCount->" + count);
        return count;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new intent and not the launch one.
        setIntent(intent);
        loadBottomAds();
        openIntentUrl(intent);
        // The menu is rebuilt because a new intent may come after a state change, such as a
        // purchase, that affects it.
        supportInvalidateOptionsMenu();
    }

    /**
     * Handles an optional link carried in the intent. Type "2" treats "url" as a local file path
     * and opens it as an Android package to install; any other type, or no type, parses "url" as a
     * URI and opens it with ACTION_VIEW. An empty url does nothing.
     */
    private void openIntentUrl(Intent intent) {
        try {
            if (intent != null) {
                // Both extras are read as Serializable and cast to String; a value of another type
                // throws a ClassCastException, which the catch below swallows along with a missing
                // handler activity.
                String urlStr = (String) intent.getSerializableExtra("url");
                String msgType = (String) intent.getSerializableExtra("type");
                if (!TextUtils.isEmpty(msgType)) {
                    if (msgType.equals("2")) {
                        if (!TextUtils.isEmpty(urlStr)) {
                            Intent installIntent = new Intent(Intent.ACTION_VIEW)
                                    .setDataAndType(Uri.fromFile(new File(urlStr)), "application/vnd.android.package-archive");
                            startActivity(installIntent);
                        }
                    } else {
                        if (!TextUtils.isEmpty(urlStr)) {
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
                            startActivity(viewIntent);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(urlStr)) {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
                        startActivity(viewIntent);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Any tab other than the call tab, the SMS tab included, resolves to the blacklist
        // fragment, so back from the SMS tab goes to the exit checks and not to the blacklist tab.
        currentFragment = viewPager.getCurrentItem() == TabType2.TAB_CALL.getPosition() ? pagerAdapter.getCallFragment() : pagerAdapter.getBlackListFragment();
        // On the blacklist page back goes through three steps in order: a one-time rate prompt,
        // then the update prompt, then the normal finish. On the call page it only moves to the
        // blacklist tab.
        if (currentFragment != null && currentFragment instanceof BlackListFragment) {
            if (PrefStore.isShowRateDialog(appContext)) {
                // The flag is cleared before showing, so the rate prompt appears on one back press
                // only; both of its buttons then finish the activity.
                PrefStore.setShowRateDialog(appContext, false);
                String content = PrefStore.getShowRateMsg(appContext);
                if (TextUtils.isEmpty(content)) {
                    // Falls back to the bundled description when no stored rate message exists.
                    content = getString(R.string.rate_app_desc);
                }
                showRateDialog(getString(R.string.rate_app), content, getString(R.string.rate_now), getString(R.string.later), false);
            } else if (PrefStore.isAppUpdate(appContext) && !TextUtils.isEmpty(PrefStore.getUpdateMessage(appContext))) {
                showUpdateDialog(appContext, PrefStore.getUpdateMessage(appContext));
            } else {
                super.onBackPressed();
            }
        } else {
            viewPager.setCurrentItem(TabType2.TAB_BLACKLIST.getPosition());
        }
    }

    /**
     * Builds a framework AlertDialog in a Holo light dialog theme on Honeycomb and later and a
     * plain light theme before it. Every button clears the update flag, so the prompt is not
     * offered again from the back press. Any failure is printed and no dialog is shown.
     */
    public void showUpdateDialog(final Context context, String content) {
        alertDialog = null;
        try {
            ContextThemeWrapper contextThemeWrapper;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                contextThemeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            } else {
                contextThemeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Light_NoTitleBar);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
            builder.setMessage(content).setTitle(context.getResources().getString(R.string.update_available));
            builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    PrefStore.setAppUpdate(context, false);
                    dialog.dismiss();
                }
            });
            // The "later" label goes in the positive slot and "yes" in the negative slot, so the
            // button roles do not match their text.
            builder.setPositiveButton(R.string.later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    PrefStore.setAppUpdate(context, false);
                    // The delay is 1000 × 60 × 60 × 24 = 86,400,000 ms, one day.
                    AppUtils.scheduleUpdateReminder(context, 1000L * 60 * 60 * 24);
                    AnalyticsTracker.getInstance().trackEvent(appContext, "Notification - Later button clicked");
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    PrefStore.setAppUpdate(context, false);
                    openMarketPage();
                    AnalyticsTracker.getInstance().trackEvent(appContext, "Notification - Update Now button clicked");
                    dialog.dismiss();
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same theme choice as the update dialog. Only OK clears the normal-dialog flag;
     * cancelling with back leaves it set. Exceptions are ignored without logging.
     */
    public void showInfoDialog(final Context context, String content) {
        alertDialog = null;
        try {
            ContextThemeWrapper contextThemeWrapper;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                contextThemeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            } else {
                contextThemeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Light_NoTitleBar);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
            builder.setMessage(content).setTitle(context.getResources().getString(R.string.msg_for_you));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    PrefStore.setNormalDialog(context, false);
                    dialog.dismiss();
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing unless the show-notification preference is on. With calls > 0 the text names
     * calls, and also messages when both are above zero; with only messages it names messages;
     * with neither it cancels the notification. For example 2 blocked calls and 0 messages gives
     * the call-only text filled with 2, and 2 and 3 gives the combined text with both.
     */
    private void updateNotification(Context context) {
        if (PrefStore.isShowNotification(context)) {
            String notiMessage = "";
            int callCount = CallRecordStore.countUnreadByType(context, "call");
            int messageCount = CallRecordStore.countUnreadByType(context, "message");
            if (callCount > 0) {
                notiMessage = String.format(context.getString(R.string.noti_call_blocked), callCount);
                if (messageCount > 0) {
                    notiMessage = String.format(context.getString(R.string.noti_call_sms_blocked), callCount, messageCount);
                }
            } else if (messageCount > 0) {
                notiMessage = String.format(context.getString(R.string.noti_sms_blocked), messageCount);
            }
            if (!TextUtils.isEmpty(notiMessage)) {
                CallBlocker.getInstance().showBlockedNotification(context, notiMessage, true);
            } else {
                CallBlocker.getInstance().cancelNotification(context);
            }
        }
    }

    private void applyTheme() {
        // Views are found lazily and kept, so later calls from the receiver or onPostCreate skip
        // the lookup. tabsRoot is the same view as slidingTabs because both come from the
        // sliding_tabs id.
        if (tabsRoot == null) {
            tabsRoot = findViewById(R.id.sliding_tabs);
        }
        if (listMainRoot == null) {
            listMainRoot = findViewById(R.id.list_main_root);
        }

        tabsRoot.setBackgroundColor(ThemeProvider.getInstance().getPrimaryColor(appContext, -1));
        listMainRoot.setBackgroundColor(ThemeProvider.getInstance().getPrimaryColor(appContext, -1));
        // The test is strictly greater than Honeycomb, so Honeycomb itself takes the second
        // branch, which also sets the drawer icon, the custom action bar view and the display
        // flags.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ThemeProvider.getInstance().getPrimaryColor(appContext, -1)));
            // The title is wrapped in a white font tag so it reads against the theme colour. The
            // trailing space is part of the title text.
            getSupportActionBar().setTitle(Html.fromHtml("<font color='" + "#ffffff" + "'>" + getString(R.string.actionbar_app_name) + " " + "</font>"));
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ThemeProvider.getInstance().getPrimaryColor(appContext, -1)));
            getSupportActionBar().setTitle(Html.fromHtml("<font color='" + "#ffffff" + "'>" + getString(R.string.actionbar_app_name) + " " + "</font>"));
            getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.ic_ab_drawer));
            getSupportActionBar().setCustomView(R.layout.action_bar_layout);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * In every branch it ends by starting SettingsActivity directly.
     */
    private void openSettings() {
        if (AppUtils.isAdEnabled(appContext)) {
            if (AppUtils.isAdEligible(appContext)) {
            }
            Intent intent = new Intent(appContext, SettingsActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(appContext, SettingsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Creates the settings interstitial and ties every outcome to opening SettingsActivity. On a
     * load failure it opens settings only while the app is marked as in the foreground. On a load
     * it shows the ad if it is ready and otherwise opens settings. On close it opens settings.
     */
    private void setupSettingsAd() {
        settingsAd = new InterstitialAd(appContext);
        settingsAd.setAdUnitId(AdsProvider.getInterstitial1(appContext));
        settingsAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (appContext != null && CallBlockerProApplication.isForeground(HomeActivity.this)) {
                    Intent intent = new Intent(appContext, SettingsActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onAdLoaded() {
                // A null appContext means onDestroy has already run, so no activity is started
                // from a late callback.
                if (appContext != null) {
                    if (settingsAd.isLoaded()) {
                        settingsAd.show();
                    } else {
                        Intent intent = new Intent(appContext, SettingsActivity.class);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onAdClosed() {
                if (appContext != null) {
                    Intent intent = new Intent(appContext, SettingsActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void setupExitAd() {
        // Uses the same interstitial unit id source as the settings ad. This must run after
        // setupSettingsAd, because the load callback reads settingsAd.
        exitAd = new InterstitialAd(appContext);
        exitAd.setAdUnitId(AdsProvider.getInterstitial1(appContext));
        exitAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // shown only while the settings ad is not ready
                if (appContext != null && !settingsAd.isLoaded() && exitAd.isLoaded()) {
                    exitAd.show();
                }
            }
        });
    }

    private void setupMainView() {
        // Enables the home button so the drawer toggle can open the drawer from the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        actionReceiver = new HomeActivity.ActionBrodcastListener();
        // The receiver gets twelve app actions and stays registered until onDestroy, so it can
        // update the screen while the activity is paused or stopped as well.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("yoblocker.intent.action.UPDATE_BACKGROUND_THEME");
        intentFilter.addAction("yoblocker.intent.action.settings.update");
        intentFilter.addAction("yoblocker.intent.action.MESSAGE_LIST_UPDATED");
        intentFilter.addAction("yoblocker.intent.action.BLAOCK_LIST_UPDATED");
        intentFilter.addAction("yoblocker.intent.action.CALL_LIST_UPDATED");
        intentFilter.addAction("yoblocker.intent.action.MESSAGE_DB_UPDATED");
        intentFilter.addAction("yoblocker.intent.action.ACTION_INTENT_STATUS_DB_UPDATED");
        intentFilter.addAction("yoblocker.intent.action.PREMIUM_PACKAGE1_PURCHASED");
        intentFilter.addAction("yoblocker.intent.action.PREMIUM_PACKAGE2_PURCHASED");
        intentFilter.addAction("yoblocker.intent.action.PREMIUM_PACKAGE3_PURCHASED");
        intentFilter.addAction("yoblocker.intent.action.REMOVE_ADS_PURCHASED");
        intentFilter.addAction("yoblocker.intent.action.MYINBOX_COUNT_UPDATE");
        // registerReceiver is not paired with onStop, only with onDestroy, which unregisters it
        // through appContext.
        registerReceiver(actionReceiver, intentFilter);
        setupDrawer();

        // updateServiceCheckbox needs serviceCheckbox assigned first, and it also sets
        // serviceEnabled before the first toggle can flip it.
        serviceView = (RelativeLayout) findViewById(R.id.service_view);
        serviceCheckbox = (ImageView) findViewById(R.id.service_cb_imageview);
        updateServiceCheckbox();
        serviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleService();
            }
        });
        View likeView = findViewById(R.id.like_view);
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        // Settings ad first, because the exit ad's listener checks settingsAd.
        setupSettingsAd();
        setupExitAd();
    }

    /**
     * Flips the in-memory flag, saves it, then starts or stops CallBlockageServicePro. The stop
     * intent carries the "action.stop" action. The checkbox is then redrawn from the stored value
     * and flashed.
     */
    private void toggleService() {
        serviceEnabled = !serviceEnabled;
        PrefStore.setServiceStatus(appContext, serviceEnabled);
        if (serviceEnabled) {
            appContext.startService(new Intent(appContext, CallBlockageServicePro.class));
            AppUtils.showToast(appContext, getString(R.string.blocking_enabled));
            AnalyticsTracker.getInstance().trackEvent(appContext, "Blocker Service enabled");
        } else {
            try {
                // Class.forName on the service's own name yields the same class; the
                // ClassNotFoundException catch is there because forName declares it. On that path
                // the toast and event are skipped but the saved status has already changed.
                Intent stopIntent = new Intent(appContext, Class.forName(CallBlockageServicePro.class.getName()));
                stopIntent.setAction("action.stop");
                appContext.stopService(stopIntent);
                AppUtils.showToast(appContext, getString(R.string.blocking_disable));
                AnalyticsTracker.getInstance().trackEvent(appContext, "Blocker Service disabled");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                LogHelper.log("TEST", "switchServiceCheckbox ERR->" + e.getMessage());
            }
        }
        updateServiceCheckbox();
        blinkView(R.id.service_cb_imageview);
    }

    private void blinkView(int viewId) {
        View view = findViewById(viewId);
        // Flash animation running 700 ms after a 100 ms delay.
        YoYo.with(Techniques.Flash).duration(700L).delay(100L).playOn(view);
    }

    private void updateServiceCheckbox() {
        // Reads the saved status back, so the icon always matches what was stored and not just the
        // last toggle.
        serviceEnabled = PrefStore.isServiceStatus(appContext);
        if (serviceEnabled) {
            serviceCheckbox.setBackgroundResource(R.drawable.ic_check_box_white);
        } else {
            serviceCheckbox.setBackgroundResource(R.drawable.ic_check_box_outline_blank_white);
        }
    }

    /**
     * Without the super call the support FragmentManager writes nothing into the bundle, so a
     * recreated activity gets its tab fragments from the new adapter and not from restored
     * instances.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // skips the default state saving
    }

    /**
     * Shows a share sheet with four share rows and a back row. Each share row closes the dialog
     * first, then shares the row's message with the app signature appended and logs an event.
     */
    private void showShareDialog() {
        ContextThemeWrapper contextThemeWrapper;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            contextThemeWrapper = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            contextThemeWrapper = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
        }
        final AlertDialog shareDialog = new AlertDialog.Builder(contextThemeWrapper).create();
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.social_share_layout, null);
        // The window animation is set on the dialog's window attributes before the view is set and
        // the dialog is shown, so it applies to the first appearance.
        shareDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        shareDialog.setView(convertView);
        LinearLayout facebookLayout = (LinearLayout) convertView.findViewById(R.id.facebook_view);
        LinearLayout twitterLayout = (LinearLayout) convertView.findViewById(R.id.twitter_view);
        LinearLayout gPlusLayout = (LinearLayout) convertView.findViewById(R.id.google_plus_view);
        LinearLayout whatsApp = (LinearLayout) convertView.findViewById(R.id.whatsapp_view);
        RelativeLayout backLayout = (RelativeLayout) convertView.findViewById(R.id.back_view);
        final RelativeLayout titleBarView = (RelativeLayout) convertView.findViewById(R.id.title_bar_view);
        // The title bar takes the current theme colour, the same one the tabs and action bar use.
        titleBarView.setBackgroundColor(ThemeProvider.getInstance().getPrimaryColor(appContext, -1));
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDialog.dismiss();
            }
        });

        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDialog.dismiss();
                AppUtils.shareToFacebook(appContext, AppUtils.appendAppSignature(appContext, getString(R.string.fb_message)));
                AnalyticsTracker.getInstance().trackEvent(appContext, "Share by facebook");
            }
        });

        twitterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDialog.dismiss();
                AppUtils.shareToTwitter(appContext, AppUtils.appendAppSignature(appContext, getString(R.string.twitter_message)));
                AnalyticsTracker.getInstance().trackEvent(appContext, "Share by twitter");
            }
        });

        gPlusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                AppUtils.shareToGooglePlus(HomeActivity.this, AppUtils.appendAppSignature(appContext, getString(R.string.gplus_message)));
                AnalyticsTracker.getInstance().trackEvent(appContext, "Share by google plus");
            }
        });
        whatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                AppUtils.shareToWhatsApp(HomeActivity.this, AppUtils.appendAppSignature(appContext, getString(R.string.whatapp_message)));
                AnalyticsTracker.getInstance().trackEvent(appContext, "Share by whatsapp");
            }
        });
        shareDialog.show();
    }

    /**
     * Receives the actions registered in setupMainView and runs on the main thread. Each branch
     * sets BlockerConfig auto-block to true before refreshing a fragment. The intent filter only
     * matches intents whose action is in the list, so the action here is never null.
     */
    public class ActionBrodcastListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Fragments are fetched again on each broadcast because the adapter may have recreated
            // them. Either can be null or of another type, hence the instanceof checks.
            currentFragment = pagerAdapter.getBlackListFragment();
            callFragment = pagerAdapter.getCallFragment();
            // A theme change recolours the views and then refreshes both lists so their rows pick
            // up the new colours.
            if (action.equals("yoblocker.intent.action.UPDATE_BACKGROUND_THEME")) {
                applyTheme();
                if (currentFragment != null && currentFragment instanceof BlackListFragment) {
                    BlockerConfig.getInstance().setAutoBlock(true);
                    ((BlackListFragment) currentFragment).refresh();
                }
                if (callFragment != null && callFragment instanceof CallFragment) {
                    BlockerConfig.getInstance().setAutoBlock(true);
                    ((CallFragment) callFragment).refresh();
                }
            } else if (action.equals("yoblocker.intent.action.settings.update")) {
                if (currentFragment != null && currentFragment instanceof BlackListFragment) {
                    BlockerConfig.getInstance().setAutoBlock(true);
                    ((BlackListFragment) currentFragment).refresh();
                }
                if (callFragment != null && callFragment instanceof CallFragment) {
                    BlockerConfig.getInstance().setAutoBlock(true);
                    ((CallFragment) callFragment).refresh();
                }
            } else if (action.equals("yoblocker.intent.action.CALL_LIST_UPDATED")) {
                refreshBadges();
                if (currentFragment != null && currentFragment instanceof BlackListFragment) {
                    BlockerConfig.getInstance().setAutoBlock(true);
                    ((BlackListFragment) currentFragment).refresh();
                }
                if (callFragment != null && callFragment instanceof CallFragment) {
                    BlockerConfig.getInstance().setAutoBlock(true);
                    ((CallFragment) callFragment).refresh();
                }
            } else if (action.equals("yoblocker.intent.action.MESSAGE_LIST_UPDATED")) {
                refreshBadges();
                if (currentFragment != null && currentFragment instanceof BlackListFragment) {
                    BlockerConfig.getInstance().setAutoBlock(true);
                    ((BlackListFragment) currentFragment).refresh();
                }
            } else if (action.equals("yoblocker.intent.action.BLAOCK_LIST_UPDATED")) {
                BlockerConfig.getInstance().setAutoBlock(true);
                if (currentFragment != null && currentFragment instanceof BlackListFragment) {
                    ((BlackListFragment) currentFragment).refresh();
                }
            } else if (action.equals("yoblocker.intent.action.MESSAGE_DB_UPDATED")) {
                // Counts are queried once and reused for the badges and the total. With 2 unread
                // calls and 3 unread messages the tabs show {"0","2","3"} and 5 is passed to
                // AppUtils.startServiceById.
                int callCount = getCallBadgeCount();
                int msgCount = getMessageBadgeCount();
                updateBadgeCounts(callCount, msgCount);
                if (callFragment != null && callFragment instanceof CallFragment) {
                    BlockerConfig.getInstance().setAutoBlock(true);
                    ((CallFragment) callFragment).refresh();
                }
                int totalBadgeCount = callCount + msgCount;
                AppUtils.startServiceById(appContext, totalBadgeCount);
                if (currentFragment != null && currentFragment instanceof BlackListFragment) {
                    BlockerConfig.getInstance().setAutoBlock(true);
                    ((BlackListFragment) currentFragment).refresh();
                }
                // The status notification is rebuilt from fresh database counts, not from the two
                // values above.
                updateNotification(context);
            } else if (action.equals("yoblocker.intent.action.ACTION_INTENT_STATUS_DB_UPDATED")) {
                int callCount = getCallBadgeCount();
                int msgCount = getMessageBadgeCount();
                updateBadgeCounts(callCount, msgCount);
                // Here the message count is queried a second time for the total, so it can differ
                // from the badge if the store changed in between.
                int totalBadgeCount = callCount + getMessageBadgeCount();
                AppUtils.startServiceById(appContext, totalBadgeCount);
                if (currentFragment != null && currentFragment instanceof BlackListFragment) {
                    BlockerConfig.getInstance().setAutoBlock(true);
                    ((BlackListFragment) currentFragment).refresh();
                }
                updateNotification(context);
            } else if (action.equals("yoblocker.intent.action.PREMIUM_PACKAGE1_PURCHASED") || action.equals("yoblocker.intent.action.PREMIUM_PACKAGE2_PURCHASED") || action.equals("yoblocker.intent.action.PREMIUM_PACKAGE3_PURCHASED")) {
                // A purchase rebuilds the menu and reloads the banner so the ad state follows the
                // new purchase flags.
                supportInvalidateOptionsMenu();
                loadBottomAds();
            } else if (action.equals("yoblocker.intent.action.REMOVE_ADS_PURCHASED")) {
                loadBottomAds();
            } else if (action.equals("yoblocker.intent.action.MYINBOX_COUNT_UPDATE")) {
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle consumes the home button to open or close the drawer; other items go
        // to the default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title is kept in a field and also shown in the support action bar.
        this.title = title;
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState after super.onPostCreate lines the drawer indicator up with the drawer's
        // restored open or closed state, then the theme is applied once more over any default
        // action bar styling.
        drawerToggle.syncState();
        applyTheme();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes on so the drawer indicator can adjust.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only records the tapped item and closes the drawer. The action runs in the toggle's
     * onDrawerClosed, so a new screen opens only after the drawer has closed.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            drawerLayout.closeDrawer();
            selectedDrawerItem = drawerAdapter.getItemAt(position);
            selectedDrawerPosition = position;
        }
    }

    /**
     * Picks the action by comparing the item's title with localized strings, ignoring case, and
     * the position argument is never used. Drawer titles must match these strings, and a title
     * that matches none does nothing.
     */
    private void handleDrawerSelection(int position, String title) {
        if (title.equalsIgnoreCase(getString(R.string.slider_search))) {
            Intent intent = new Intent(appContext, SearchActivity.class);
            startActivity(intent);
            AnalyticsTracker.getInstance().trackEvent(appContext, "Slider Search Option clicked");
        } else if (title.equalsIgnoreCase(getString(R.string.slider_settings))) {
            openSettings();
            AnalyticsTracker.getInstance().trackEvent(appContext, "Slider Settings Option clicked");
        } else if (title.equalsIgnoreCase(getString(R.string.slider_skins))) {
            Intent intent = new Intent(appContext, ThemeActivity.class);
            startActivity(intent);
            AnalyticsTracker.getInstance().trackEvent(appContext, "Slider Skin Option clicked");
        } else if (title.equalsIgnoreCase(getString(R.string.slider_updates))) {
            openMarketPage();
            AnalyticsTracker.getInstance().trackEvent(appContext, "Slider Updates Option clicked");
        } else if (title.equalsIgnoreCase(getString(R.string.slider_about))) {
            showAboutScreen();
            AnalyticsTracker.getInstance().trackEvent(appContext, "Slider About Option clicked");
        } else if (title.equalsIgnoreCase(getString(R.string.slider_tutorial))) {
            // Opens a fixed online guide with ACTION_VIEW.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.example/guide/how-to-use.pdf")));
            AnalyticsTracker.getInstance().trackEvent(appContext, "Slider How to Use Option clicked");
        }
    }

    /**
     * Tries the store app's market scheme first; when no app handles it, falls back to the store's
     * web page. The fallback call has no catch of its own.
     */
    private void openMarketPage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appContext.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appContext.getPackageName())));
        }
    }

    private void showAboutScreen() {
        try {
            // the package info lookup does not declare NameNotFoundException, this keeps the catch valid
            if (false) {
                throw new PackageManager.NameNotFoundException();
            }
            // The about text is the app name line, the installed version name from PackageManager,
            // and a fixed response message, with blank lines between them.
            String strMessage = getString(R.string.app_name_message) + " " + getString(R.string.app_name) + "\n\n";
            String strVersion = getString(R.string.app_version) + " " + appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_ACTIVITIES).versionName + "\n\n";
            String strAbout = getString(R.string.response_message);
            // The second button is labelled "contact" and opens a feedback email through
            // showAboutDialog.
            showAboutDialog(getString(R.string.about), strMessage + strVersion + strAbout, getString(R.string.ok), getString(R.string.contact), false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setupDrawer() {
        // The guard keeps a second call from adding another listener set or re-reading the
        // resource arrays.
        if (drawerLayout == null) {
            // isMirrored returns false, so the indicator is never flipped for right-to-left
            // layouts.
            DrawerIndicator drawerIndicator = new DrawerIndicator(this) {
                @Override
                public boolean isMirrored() {
                    return false;
                }
            };
            drawerTitles = getResources().getStringArray(R.array.nav_drawer_items);
            drawerIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
            drawerLayout = (CustomDrawerLayout) findViewById(R.id.drawer_layout);
            drawerList = (ListView) findViewById(R.id.list_slidermenu);
            drawerItems = new ArrayList<DrawerItem>();
            // The loop runs over the icon count and indexes the title array with it, so the titles
            // array needs at least as many entries as the icons array. A missing icon resource
            // gives -1.
            int length = drawerIcons.length();
            for (int i = 0; i < length; i++) {
                drawerItems.add(new DrawerItem(drawerTitles[i], drawerIcons.getResourceId(i, -1)));
            }
            // The TypedArray is recycled once the ids are copied into DrawerItems, as TypedArray
            // needs.
            drawerIcons.recycle();
            drawerList.setOnItemClickListener(new HomeActivity.DrawerItemClickListener());
            drawerAdapter = new MenuAdapter(this);
            drawerAdapter.setItems(drawerItems);
            drawerList.setAdapter(drawerAdapter);
            drawerToggle = new CustomDrawerToggle(this, drawerLayout, drawerIndicator, R.string.app_name, R.string.app_name) {

                @Override
                public void onDrawerClosed(View v) {
                    // runs the menu entry picked before the drawer closed
                    if (selectedDrawerPosition != -1) {
                        if (selectedDrawerItem != null) {
                            handleDrawerSelection(selectedDrawerPosition, selectedDrawerItem.getTitle());
                            selectedDrawerPosition = -1;
                            selectedDrawerItem = null;
                        }
                    }
                }

                @Override
                public void onDrawerOpened(View view) {
                    // The list is redrawn each time the drawer opens, so changes to the items show
                    // up.
                    drawerAdapter.notifyDataSetChanged();
                }
            };
            // The toggle is set as the drawer's listener so its open and close callbacks, and the
            // deferred action above, actually run.
            drawerLayout.setDrawerListener(drawerToggle);
        }
    }

    private void loadBottomAds() {
        // Called on create, on every new intent and after purchase broadcasts; AppUtils decides
        // what the bottom container shows.
        AppUtils.loadBannerAd(this, (RelativeLayout) findViewById(R.id.bottom_ads_view), AdsProvider.getBanner1(appContext));
    }

    /**
     * A full-window translucent dialog held in the shared dialog field. It is shown only from
     * onBackPressed, and both buttons call finish, so either choice completes the exit that back
     * began; OK also opens the store page first.
     */
    private void showRateDialog(String title, String message, String button1Text, String button2Text, boolean isOneButtonDialog) {
        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.rate_dialog_view, null);
        RelativeLayout contentsView = (RelativeLayout) layout.findViewById(R.id.contents_view);
        contentsView.setBackgroundDrawable(ThemeProvider.getInstance().getDialogBackground(appContext, -1));
        final Button okButton = (Button) layout.findViewById(R.id.ok_button);
        final Button cancelButton = (Button) layout.findViewById(R.id.cancel_button);
        okButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonBackground(appContext, -1));
        okButton.setTextAppearance(appContext, ThemeProvider.getInstance().getButtonTextStyle(appContext, -1));
        cancelButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonBackground(appContext, -1));
        cancelButton.setTextAppearance(appContext, ThemeProvider.getInstance().getButtonTextStyle(appContext, -1));
        TextView titleText = (TextView) layout.findViewById(R.id.title_textview);
        TextView messageText = (TextView) layout.findViewById(R.id.message_textview);
        // Any rate or about dialog still showing is dismissed before its reference is replaced, so
        // no window is left open without a reference.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(appContext, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(layout);
        // Back dismisses the dialog without finishing. The listener returns false, so the dialog's
        // own key handling still runs.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // Touches outside do not close it, so it closes only through its buttons or back.
        dialog.setCanceledOnTouchOutside(false);
        titleText.setText(title);
        messageText.setText(message);
        if (isOneButtonDialog) {
            okButton.setText(button1Text);
            cancelButton.setVisibility(View.GONE);
        } else {
            okButton.setText(button1Text);
            cancelButton.setText(button2Text);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openMarketPage();
                AnalyticsTracker.getInstance().trackEvent(appContext, "Notification - Rate button clicked");
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Builds the same style of dialog as the rate prompt in the shared dialog field, with a fixed
     * support address shown in the email line. OK only closes it, and the second button starts a
     * feedback email with an empty message.
     */
    private void showAboutDialog(String title, String message, String button1Text, String button2Text, boolean isOneButtonDialog) {
        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.about_dialog_view, null);
        RelativeLayout contentsView = (RelativeLayout) layout.findViewById(R.id.contents_view);
        contentsView.setBackgroundDrawable(ThemeProvider.getInstance().getDialogBackground(appContext, -1));
        final Button okButton = (Button) layout.findViewById(R.id.ok_button);
        final Button cancelButton = (Button) layout.findViewById(R.id.cancel_button);
        okButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonBackground(appContext, -1));
        okButton.setTextAppearance(appContext, ThemeProvider.getInstance().getButtonTextStyle(appContext, -1));
        cancelButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonBackground(appContext, -1));
        cancelButton.setTextAppearance(appContext, ThemeProvider.getInstance().getButtonTextStyle(appContext, -1));
        TextView titleText = (TextView) layout.findViewById(R.id.title_textview);
        TextView messageText = (TextView) layout.findViewById(R.id.message_textview);
        TextView emailText = (TextView) layout.findViewById(R.id.email_textview);
        emailText.setText("support@mail.example");
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(appContext, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(layout);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        titleText.setText(title);
        messageText.setText(message);
        if (isOneButtonDialog) {
            okButton.setText(button1Text);
            cancelButton.setVisibility(View.GONE);
        } else {
            okButton.setText(button1Text);
            cancelButton.setText(button2Text);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedbackEmail("");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The inner try builds the body from the app name, version, device model and OS release. If
     * the package lookup fails, version and body stay empty and the email still opens with a
     * shorter subject. The outer catch covers there being no app for the mailto intent and shows a
     * toast.
     */
    private void sendFeedbackEmail(String message) {
        try {
            String emailMessage = "";
            String version = "";
            try {
                String strModelName = Build.MODEL;
                String strOsVersion = Build.VERSION.RELEASE;
                version = getString(R.string.app_version) + " " + appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
                emailMessage = getString(R.string.app_name_feedback)
                        + " " + getString(R.string.app_name) + " \n\n"
                        + version + "\n\n"
                        + getString(R.string.device_name_feedback) + " " + strModelName + " \n\n"
                        + getString(R.string.os_version) + " " + strOsVersion + "\n\n"
                        + getString(R.string.your_message) + " " + message;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // ACTION_SENDTO with a mailto URI limits the choice to apps that handle email
            // addresses.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:support@mail.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_about)
                    + " " + getString(R.string.app_name) + " " + version);
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailMessage);
            startActivity(emailIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEST", "Error:" + e.getMessage());
            AppUtils.showToast(appContext, getString(R.string.no_email_client));
        }
    }

    /**
     * Builds the prompt used at startup in customDialog, which is kept apart from the rate and
     * about dialog. The number row of the layout is hidden. When skipAction is false, OK also
     * opens the URL stored for the pushed message.
     */
    private void showCustomDialog(String title, String message, String button1Text, String button2Text, boolean isOneButtonDialog, final boolean skipAction) {
        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_custome_layout, null);
        RelativeLayout titleBar = (RelativeLayout) layout.findViewById(R.id.title_bar_view);
        View contentsView = layout.findViewById(R.id.contents_view);
        contentsView.setBackgroundDrawable(ThemeProvider.getInstance().getDialogBackground(appContext, -1));
        final Button okButton = (Button) layout.findViewById(R.id.ok_button);
        final Button cancelButton = (Button) layout.findViewById(R.id.cancel_button);
        okButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonBackground(appContext, -1));
        okButton.setTextAppearance(appContext, ThemeProvider.getInstance().getButtonTextStyle(appContext, -1));
        cancelButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonBackground(appContext, -1));
        cancelButton.setTextAppearance(appContext, ThemeProvider.getInstance().getButtonTextStyle(appContext, -1));
        TextView titleText = (TextView) layout.findViewById(R.id.title_textview);
        TextView messageText = (TextView) layout.findViewById(R.id.message_textview);
        RelativeLayout numberView = (RelativeLayout) layout.findViewById(R.id.number_layout);
        numberView.setVisibility(View.GONE);
        if (customDialog != null) {
            customDialog.dismiss();
            customDialog = null;
        }
        customDialog = new Dialog(appContext, android.R.style.Theme_Translucent_NoTitleBar);
        customDialog.setContentView(layout);
        customDialog.setCanceledOnTouchOutside(false);
        titleText.setText(title);
        messageText.setText(message);
        if (isOneButtonDialog) {
            okButton.setText(button1Text);
            cancelButton.setVisibility(View.GONE);
        } else {
            okButton.setText(button1Text);
            cancelButton.setText(button2Text);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                if (!skipAction) {
                    AppUtils.openUrl(appContext, PrefStore.getPushProAppUrl(appContext));
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The foreground flag set here and cleared on pause, stop and destroy decides whether a
        // failed settings ad still opens settings.
        CallBlockerProApplication.setForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CallBlockerProApplication.clearForeground();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CallBlockerProApplication.clearForeground();
    }

    @Override
    protected void onDestroy() {
        // Cleanup only runs while appContext is set. The receiver is unregistered and both dialogs
        // dismissed before the references are cleared, so no window or receiver is left tied to
        // the finished activity.
        if (appContext != null) {
            CallBlockerProApplication.clearForeground();
            if (actionReceiver != null) {
                appContext.unregisterReceiver(actionReceiver);
                actionReceiver = null;
            }
            if (customDialog != null) {
                customDialog.dismiss();
                customDialog = null;
            }
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            listMainRoot = null;
            exitAd = null;
            settingsAd = null;
            alertDialog = null;
            drawerList = null;
            tabsRoot = null;
            drawerLayout = null;
            drawerToggle = null;
            drawerIcons = null;
            drawerItems = null;
            drawerAdapter = null;
            drawerTitles = null;
            // appContext is cleared last, because the ad and share callbacks check it for null to
            // skip work after destruction.
            appContext = null;
            super.onDestroy();
        }
    }
}
