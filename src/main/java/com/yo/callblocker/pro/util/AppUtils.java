package com.yo.callblocker.pro.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ShareCompat;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.nineoldandroids.animation.Animator;
import com.yo.callblocker.pro.CallBlockerProApplication;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.backup.AnalyticsTracker;
import com.yo.callblocker.pro.backup.BlockerConfig;
import com.yo.callblocker.pro.model.BlockRule;
import com.yo.callblocker.pro.model.Item;
import com.yo.callblocker.pro.model.Query;
import com.yo.callblocker.pro.model.SmsMessage;
import com.yo.callblocker.pro.model.SmsRecord;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Class contains the application specific general reusable logics & methods
 */
public class AppUtils {

    private static AlarmManager alarmManager = null;
    private static ProgressDialog progressDialog;
    private static PendingIntent cancelAlarmIntent;
    private static PendingIntent repeatingAlarmIntent;

    private static final Calendar calendar = Calendar.getInstance();

    /**
     * This format is shared by isDateOnOrAfter and isSameDate. SimpleDateFormat keeps parse state
     * between calls, so these methods run on one thread at a time. It is lenient by default, so an
     * out-of-range day such as 32 rolls into the next month.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

    public static Comparator<BlockRule> blockRuleNameDesc = new Comparator<BlockRule>() {
        @Override
        public int compare(BlockRule first, BlockRule second) {
            // If reading either name throws, for example on a null name, the comparison reports 1.
            int result = 1;
            try {
                String firstName = first.getName();
                result = second.getName().compareToIgnoreCase(firstName);
            } catch (Exception e) {
            }
            return result;
        }
    };

    public static Comparator<BlockRule> blockRuleNumberAsc = new Comparator<BlockRule>() {
        @Override
        public int compare(BlockRule first, BlockRule second) {
            int result = 1;
            try {
                result = first.getNumber().compareToIgnoreCase(second.getNumber());
            } catch (Exception e) {
            }
            return result;
        }
    };

    public static Comparator<SmsRecord> smsRecordNameDesc = new Comparator<SmsRecord>() {
        @Override
        public int compare(SmsRecord first, SmsRecord second) {
            int result = 1;
            try {
                String firstName = first.getName();
                result = second.getName().compareToIgnoreCase(firstName);
            } catch (Exception e) {
            }
            return result;
        }
    };

    public static Comparator<SmsRecord> smsRecordNameAsc = new Comparator<SmsRecord>() {
        @Override
        public int compare(SmsRecord first, SmsRecord second) {
            int result = 1;
            try {
                result = first.getName().compareToIgnoreCase(second.getName());
            } catch (Exception e) {
            }
            return result;
        }
    };

    public static Comparator<BlockRule> blockRuleNumberDesc = new Comparator<BlockRule>() {
        @Override
        public int compare(BlockRule first, BlockRule second) {
            int result = 1;
            try {
                String firstNumber = first.getNumber();
                result = second.getNumber().compareToIgnoreCase(firstNumber);
            } catch (Exception e) {
            }
            return result;
        }
    };

    public static Comparator<Query> queryDefaultKeyOrder = new Comparator<Query>() {
        @Override
        public int compare(Query first, Query second) {
            int result = 1;
            try {
                // Names equal to the unknown text sort first; the others keep their order.
                String unknown = CallBlockerProApplication.getUnknownText();
                result = Boolean.compare(second.getName().equalsIgnoreCase(unknown), first.getName().equalsIgnoreCase(unknown));
            } catch (Exception e) {
            }
            return result;
        }
    };

    public static Comparator<Query> queryDateDesc = new Comparator<Query>() {
        @Override
        public int compare(Query first, Query second) {
            int result = 1;
            try {
                String firstDate = first.getDate();
                // Dates are compared as strings, so the result is newest-first only when the
                // stored format sorts lexically.
                result = second.getDate().compareTo(firstDate);
            } catch (Exception e) {
            }
            return result;
        }
    };

    public static Comparator<Query> queryNameAsc = new Comparator<Query>() {
        @Override
        public int compare(Query first, Query second) {
            int result = 1;
            try {
                result = first.getName().compareToIgnoreCase(second.getName());
            } catch (Exception e) {
            }
            return result;
        }
    };

    public static Comparator<Query> queryNameDesc = new Comparator<Query>() {
        @Override
        public int compare(Query first, Query second) {
            int result = 1;
            try {
                String firstName = first.getName();
                result = second.getName().compareToIgnoreCase(firstName);
            } catch (Exception e) {
            }
            return result;
        }
    };

    public static Comparator<Item> itemDefaultKeyOrder = new Comparator<Item>() {
        @Override
        public int compare(Item first, Item second) {
            int result = 1;
            try {
                // Names equal to the unknown text sort first; the others keep their order.
                String unknown = CallBlockerProApplication.getUnknownText();
                result = Boolean.compare(second.getName().equalsIgnoreCase(unknown), first.getName().equalsIgnoreCase(unknown));
            } catch (Exception e) {
            }
            return result;
        }
    };

    public static Comparator<Item> itemNameDescCaseSensitive = new Comparator<Item>() {
        @Override
        public int compare(Item first, Item second) {
            int result = 1;
            try {
                String firstName = first.getName();
                // Unlike itemNameDesc, this comparison is case-sensitive, so upper-case letters
                // sort separately from lower-case ones.
                result = second.getName().compareTo(firstName);
            } catch (Exception e) {
            }
            return result;
        }
    };

    public static Comparator<Item> itemNameAsc = new Comparator<Item>() {
        @Override
        public int compare(Item first, Item second) {
            int result = 1;
            try {
                result = first.getName().compareToIgnoreCase(second.getName());
            } catch (Exception e) {
            }
            return result;
        }
    };

    public static Comparator<Item> itemNameDesc = new Comparator<Item>() {
        @Override
        public int compare(Item first, Item second) {
            int result = 1;
            try {
                String firstName = first.getName();
                result = second.getName().compareToIgnoreCase(firstName);
            } catch (Exception e) {
            }
            return result;
        }
    };

    private static MediaPlayer notificationPlayer;
    private static MediaPlayer rawSoundPlayer;

    private static HashMap<String, Bitmap> contactPhotoCache = new HashMap<String, Bitmap>();
    private static HashMap<String, Uri> contactUriCache = new HashMap<String, Uri>();

    /**
     * Compares the kind ("call"/"message") as strings, in descending order.
     */
    public static Comparator<SmsMessage> smsMessageTypeDesc = new Comparator<SmsMessage>() {
        @Override
        public int compare(SmsMessage first, SmsMessage second) {
            String firstType = first.getType();
            return second.getType().compareToIgnoreCase(firstType);
        }
    };

    private static Toast toast;

    /**
     * Show toast
     * @param ctx - Context
     * @param message - Message
     */
    public static void showToast(Context ctx, String message) {
        // One Toast is created with the first context passed and reused afterwards. A new message
        // replaces the visible text instead of queueing another toast.
        if(toast == null) {
            toast = Toast.makeText(ctx, message, Toast.LENGTH_SHORT);
        }
        toast.setText(message);
        toast.show();
    }


    /**
     * Open market link for the app
     * @param ctx - Context
     * @param packname - package name
     */
    public static void openMarketPage(Context ctx, String packname) {
        try {
            // The market scheme needs a store app. When no activity handles it, the web page is
            // opened instead. The fallback call itself is not guarded.
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packname)));
        } catch (android.content.ActivityNotFoundException anfe) {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packname)));
        }
    }

    /**
     * Open app store page for rating
     * @param ctx - Context
     */
    public static void rateApp(Context ctx) {
        try {
            // This is the same store-first, web-fallback order as openMarketPage, using this app's
            // own package name.
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName())));
        } catch (android.content.ActivityNotFoundException anfe) {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + ctx.getPackageName())));
        }
    }

    /**
     * Remove Quotes from the string
     *
     * @param mContext - Context
     * @param str      String Object
     * @return - String
     */

    public static String stripQuotes(Context mContext, String str) {
        String returnValue = str;

        if (!TextUtils.isEmpty(str)) {
            returnValue = str.replaceAll("'", "").replaceAll("\"", "");
        }

        return returnValue;

    }


    /**
     * Remove Quotes & Spaces from the string
     *
     * @param mContext - Context
     * @param str      String Object
     * @return - String
     */
    public static String stripQuotesAndSpaces(Context mContext, String str) {
        String returnValue = str;

        if (!TextUtils.isEmpty(str)) {
            // Only the ASCII space is removed inside the text; trim removes other whitespace only
            // at the ends. For example, " 'a b' " becomes "ab".
            returnValue = str.replaceAll("'", "")
                    .replaceAll("\"", "")
                    .replace(" ", "")
                    .trim();
        }

        return returnValue;

    }

    public static void closeFabMenu(FloatingActionMenu menu) {
        menu.close(true);
    }

    public static String normalizePhoneNumber(String number) {
        // Only spaces and hyphens are removed, so "+1 555-123 4567" becomes "+15551234567".
        // Parentheses and dots are kept, and null or empty input is returned unchanged.
        String stripped = number;
        if (!TextUtils.isEmpty(stripped)) {
            stripped = number.trim();
            stripped = stripped.replaceAll(" ", "");
            stripped = stripped.replaceAll("-", "");
        }
        return stripped;
    }

    /**
     * Returns button drawable state for normal state
     *
     * @param context
     * @param normalDrawable
     * @return
     */
    public static StateListDrawable normalStateDrawable(Context context, Drawable normalDrawable) {
        StateListDrawable states = new StateListDrawable();

        Drawable pressedDrawable = context.getResources().getDrawable(R.drawable.theme_btn_normal);

        // StateListDrawable uses the first entry whose states match. The empty state set matches
        // everything, so it must stay last, or the pressed and focused entries would never be
        // picked.
        states.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        states.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
        states.addState(new int[]{}, normalDrawable);

        return states;
    }

    /**
     * Returns button drawable state using the given drawable for pressed and focused states
     *
     * @param context
     * @param activeDrawable
     * @return
     */
    public static StateListDrawable activeStateDrawable(Context context, Drawable activeDrawable) {
        StateListDrawable states = new StateListDrawable();

        Drawable normalDrawable = context.getResources().getDrawable(R.drawable.theme_btn_normal);

        // This is the same ordering rule as normalStateDrawable: specific states first, the empty
        // catch-all last.
        states.addState(new int[]{android.R.attr.state_pressed}, activeDrawable);
        states.addState(new int[]{android.R.attr.state_focused}, activeDrawable);
        states.addState(new int[]{}, normalDrawable);

        return states;
    }

    /**
     * General button rounded style
     *
     * @param context
     * @param color
     * @return
     */
    public static GradientDrawable roundedButtonBackground(Context context, int color) {
        GradientDrawable roundButton = new GradientDrawable();
        roundButton.setShape(GradientDrawable.RECTANGLE);

        // The radii are x/y pairs for top-left, top-right, bottom-right and bottom-left. Only the
        // two bottom corners are rounded.
        roundButton.setCornerRadii(new float[]{
                0, 0,
                0, 0,
                context.getResources().getDimension(R.dimen.button_corner), context.getResources().getDimension(R.dimen.button_corner),
                context.getResources().getDimension(R.dimen.button_corner), context.getResources().getDimension(R.dimen.button_corner)});
        roundButton.setColor(color);
        return roundButton;
    }


    /**
     * Returns the international country code prefix of the given number
     *
     * @param ctx            - Context
     * @param contactId      - Contact Number
     */
    public static String toInternationalNumber(Context ctx, String contactId) {
        String internationalFormat = "";
        try {
            // The number is parsed with an empty default region, and only its country code is
            // kept. For example, a country code of 44 gives "+44". Any failure returns "".
            internationalFormat = "+" + String.valueOf(PhoneNumberUtil.getInstance()
                    .parse(contactId, "").getCountryCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return internationalFormat;
    }

    /**
     * Removes spaces
     *
     * @param value
     * @return
     */

    public static String removeSpaces(String value) {
        // Unlike normalizePhoneNumber, a null or empty input returns "" rather than the input.
        String stripped = "";
        try {
            if (!TextUtils.isEmpty(value)) {
                stripped = value.trim();
                stripped = stripped.replace(" ", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stripped;
    }

    /**
     * Shares given text to Whatsapp
     * @param context - Context
     * @param text - Text to share
     */
    public static void shareToWhatsApp(Context context, String text) {
        try {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // Restricting to one package makes startActivity throw when that app is absent, which
            // leads to the toast below.
            shareIntent.setPackage("com.whatsapp");

            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            try {
                context.startActivity(shareIntent);
            } catch (android.content.ActivityNotFoundException ex) {
                AppUtils.showToast(context, context.getString(R.string.whatapp_err_message));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares given text to Twitter
     * @param context - Context
     * @param text - Text to share
     */
    public static void shareToTwitter(Context context, String text) {
        try {

            Intent tweetIntent = new Intent(Intent.ACTION_SEND);
            tweetIntent.setType("text/plain");
            tweetIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));

            tweetIntent.putExtra(Intent.EXTRA_TEXT, text);


            boolean resolved = false;
            PackageManager packManager = context.getPackageManager();
            // Only activities that accept a text/plain ACTION_SEND are listed. The intent is aimed
            // at one explicitly when its class name matches exactly.
            List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, 0);

            for (ResolveInfo resolveInfo : resolvedInfoList) {
                if ("com.twitter.android.PostActivity".equals(resolveInfo.activityInfo.name)) {
                    ActivityInfo activity = resolveInfo.activityInfo;
                    ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                    tweetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    tweetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    tweetIntent.setComponent(name);
                    resolved = true;
                    break;
                }
            }
            if (resolved) {
                context.startActivity(tweetIntent);

            } else {
                // When no matching app is found, the web intent URL is opened with the text
                // appended as is.
                String tweetUrl = "https://twitter.com/intent/tweet?text=" + text;

                Uri uri = Uri.parse(tweetUrl);
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shares given text to Facebook
     * @param context - Context
     * @param text - Text to share
     */
    public static void shareToFacebook(Context context, String text) {
        try {

            Intent facebookIntent = new Intent(Intent.ACTION_SEND);
            facebookIntent.setType("text/plain");
            facebookIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));

            facebookIntent.putExtra(Intent.EXTRA_TEXT, text);


            boolean resolved = false;
            PackageManager packManager = context.getPackageManager();
            List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(facebookIntent, 0);

            for (ResolveInfo resolveInfo : resolvedInfoList) {
                // The first activity whose class name contains "facebook" is used, and the match
                // is case-sensitive.
                if (resolveInfo.activityInfo.name.contains("facebook")) {

                    ActivityInfo activity = resolveInfo.activityInfo;
                    ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                    facebookIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    facebookIntent.setComponent(name);
                    resolved = true;
                    break;
                }
            }
            if (resolved) {
                context.startActivity(facebookIntent);

            } else {
                // The web fallback opens a fixed page and does not carry the shared text.
                Uri uri = Uri.parse("https://www.facebook.com/example.page/");
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares given text to Google plus
     * @param mActivity - Activity
     * @param text - Text to share
     */
    public static void shareToGooglePlus(Activity mActivity, String text) {
        try {
            Intent shareIntent = ShareCompat.IntentBuilder.from(mActivity).setType("text/plain").setText(text)
                    .setStream(null).getIntent();

            shareIntent.setPackage("com.google.android.apps.plus");
            mActivity.startActivity(shareIntent);

        } catch (Exception ex) {
            // Any failure, including no matching app, opens the web page instead. A failure there
            // is only logged.
            try {
                ex.printStackTrace();
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/100000000000000000000")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Attach signature to the given string & return the string
     * @param context - Context
     * @param text - text to share
     * @return
     */
    public static String appendAppSignature(Context context, String text) {
        return text + " - " + CallBlockerProApplication.getStoreUrl();
    }

    /**
     * Open url on web browser
     * @param mActivity - Activity
     * @param url - url to open
     */
    public static void openUrl(Context mActivity, String url) {
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns battery level of the device
     * @param context - Context
     * @return level
     */
    public static int getBatteryLevel(Context context) {
        int level = 0;
        try {
            // A null receiver returns the current sticky ACTION_BATTERY_CHANGED intent without
            // registering anything, so nothing needs unregistering.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // This is the raw EXTRA_LEVEL value; the scale extra is not read. A missing extra
            // gives -1, while an exception gives 0.
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return level;
    }

    /**
     * Returns true if the given endDate is same or can be after from the startDate
     * @param startDate - String (DD-MM-YYY), event - start date
     * @param endDate - String (DD-MM-YYY), event - end date
     * @return
     */

    public static boolean isDateOnOrAfter(String startDate, String endDate) {
        boolean isSameOrAfter = false;

        try {

            // Both dates use the shared "dd-MM-yyyy" format. For start "01-03-2020", an end of
            // "01-03-2020" or later returns true and "28-02-2020" returns false. Any parse failure
            // returns false.
            if (dateFormat.parse(endDate).after(dateFormat.parse(startDate))
                    || dateFormat.parse(startDate).equals(dateFormat.parse(endDate))) {

                isSameOrAfter = true;

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("TEST", "CheckDates err:" + ex.getMessage());
        }
        return isSameOrAfter;

    }

    /**
     * Returns true if the current time equals the start or end time, or is before either of them
     *
     * @param startTime - String (HH:mm)
     * @param endTime   - String (HH:mm)
     * @return
     */

    public static boolean isTimeBetween(String startTime, String endTime) {
        boolean isTimeBetween = false;

        try {
            String[] start_time_array = startTime.split(":");
            String[] end_time_array = endTime.split(":");

            Calendar.getInstance();

            Date time_start = new Date();
            Date time_end = new Date();
            Date now = new Date();

            time_start.setHours(Integer.parseInt(start_time_array[0]));
            time_start.setMinutes(Integer.parseInt(start_time_array[1]));

            time_end.setHours(Integer.parseInt(end_time_array[0]));
            time_end.setMinutes(Integer.parseInt(end_time_array[1]));

            LogHelper.debug("startTime ->" + time_start.getTime());
            LogHelper.debug("endTime ->" + time_end.getTime());
            LogHelper.debug("currentTime ->" + now.getTime());

            if (time_start.getTime() != now.getTime()
                    && time_end.getTime() != now.getTime()) {

                if (now.getTime() < time_start.getTime()
                        || now.getTime() < time_end.getTime()) {
                    isTimeBetween = true;
                    LogHelper.debug("TEST", "Schedule Blocking bwt true");

                }
            } else {
                isTimeBetween = true;
                LogHelper.debug("TEST", "Schedule Blocking equal true");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            LogHelper.debug("TEST", "isTimeBetween ERR->" + ex.getMessage());
        }
        return isTimeBetween;

    }

    /**
     * Returns true if both dates are the same day
     * @param dateOne - String (DD-MM-YYY)
     * @param dateTwo - String (DD-MM-YYY)
     * @return boolean
     */

    public static boolean isSameDate(String dateOne, String dateTwo) {
        boolean isTrue = false;

        try {

            // Only ParseException is caught here, so other exceptions from parse reach the caller.
            if (dateFormat.parse(dateOne).equals(dateFormat.parse(dateTwo))) {

                isTrue = true;

            }
        } catch (ParseException ex) {
            ex.printStackTrace();
            Log.d("TEST", "CheckDates err:" + ex.getMessage());
        }
        return isTrue;

    }

    /**
     * Returns millies from the given hours & minutes
     * @param hours - Integer
     * @param minutes - Integer
     * @return long
     */

    public static long hoursAndMinutesToMillis(int hours, int minutes) {
        long millies = 0;

        // For example, 1 hour and 30 minutes gives 3,600,000 + 1,800,000 = 5,400,000 ms. Values
        // are not range-checked, so 90 minutes is accepted as is.
        millies += TimeUnit.HOURS.toMillis(hours);
        millies += TimeUnit.MINUTES.toMillis(minutes);

        return millies;
    }


    /**
     * Slide out & hide the given view
     * @param view - View to animte
     */

    public static void slideOutAndHide(final View view) {
        YoYo.with(Techniques.SlideOutRight).duration(700L).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is set to GONE only when the slide ends, so it keeps its space while
                // moving out.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(view);
    }

    /**
     * Slide in & show the given view
     * @param view - View to animte
     */
    public static void slideInAndShow(final View view) {
        YoYo.with(Techniques.SlideInLeft).duration(700L).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made visible as the slide starts, so the incoming motion is seen.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(view);
    }

    /**
     * Flash the given view with recursive call at the end of the animation
     * @param view - View to animte
     */
    public static void flashView(final View view) {
        YoYo.with(Techniques.Flash).duration(2000L).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Each end starts another flash on the same view, so flashing repeats with no stop
                // in this method.
                flashView(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).playOn(view);
    }

    /**
     * Clear all cached data
     */
    public static void clearCaches() {

        // The cache maps are set to null, not just emptied. Every reader checks for null, and the
        // getters recreate the map on their next insert.
        if (contactPhotoCache != null) {
            contactPhotoCache.clear();
            contactPhotoCache = null;
        }
        clearUriCache();

    }

    /**
     * Find the contact photo specific to the number
     * @param context - Context
     * @param aNumber - contact number
     * @return
     */

    public static Bitmap getContactPhoto(Context context, String aNumber) {
        Cursor cursor;
        Bitmap photo = null;

        // The cache is keyed by the exact number string, so "+1 555" and "1555" are looked up
        // separately. Only numbers that produced a photo are stored, so a number without a photo
        // queries the contacts provider on every call.
        if (contactPhotoCache != null && contactPhotoCache.size() > 0 && contactPhotoCache.containsKey(aNumber)) {
            photo = contactPhotoCache.get(aNumber);

        } else {

            cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(aNumber)), new String[]{ContactsContract.Data.DISPLAY_NAME,
                    ContactsContract.Contacts._ID}, null, null, null);

            String strContractID = null;

            // When several contacts match, the id from the last row is used.
            while (cursor != null && cursor.moveToNext()) {
                strContractID = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            }
            if (cursor != null) {
                cursor.close();

            }

            if (strContractID != null) {
                try {
                    final InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                            ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(strContractID)));
                    if (stream != null) {
                        photo = BitmapFactory.decodeStream(stream);
                        stream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (photo != null) {
                if (contactPhotoCache == null) {
                    contactPhotoCache = new HashMap<String, Bitmap>();
                }
                contactPhotoCache.put(aNumber, photo);
            }
        }

        return photo;
    }


    /**
     * Clear all cached Uri(s)
     */
    public static void clearUriCache() {
        if (contactUriCache != null) {
            contactUriCache.clear();
            contactUriCache = null;
        }
    }

    /**
     * Find the contact Uri specific to the number
     * @param context - Context
     * @param aNumber - Contact Number
     * @return Uri
     */

    public static Uri getContactUri(Context context, String aNumber) {
        Cursor cursor;
        Uri uri = null;
        try {
            // This uses the same cache rules as getContactPhoto: lookup by exact number string,
            // and null results are never cached.
            if (contactUriCache != null && contactUriCache.size() > 0 && contactUriCache.containsKey(aNumber)) {
                uri = contactUriCache.get(aNumber);
            } else {

                cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(aNumber)), new String[]{ContactsContract.Data.DISPLAY_NAME,
                        ContactsContract.Contacts._ID}, null, null, null);

                String strContractID = null;

                while (cursor != null && cursor.moveToNext()) {
                    strContractID = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                }
                if (cursor != null) {
                    cursor.close();

                }

                if (strContractID != null) {
                    uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(strContractID));
                } else {
                    uri = null;
                }

                if (uri != null) {
                    if (contactUriCache == null) {
                        contactUriCache = new HashMap<String, Uri>();
                    }
                    contactUriCache.put(aNumber, uri);
                }
            }
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return uri;
    }

    /**
     * Formats the timestamp relative to now: time of day, "Yesterday", weekday, or date
     * @param thedate - time in millis
     * @return formatted string
     */
    public static String formatRelativeTime(long thedate) {

        String datetime = "";
        NumberFormat f = NumberFormat.getInstance();
        // Two minimum digits pad minutes and days, so 5 is shown as "05" and a time reads "9:05
        // PM".
        f.setMinimumIntegerDigits(2);
        long when = System.currentTimeMillis();
        long since = ((when - thedate) / 1000);

        // since is whole seconds: 86400 is one day, 172800 two days, 604800 seven days and
        // 31536000 is 365 days. A timestamp in the future gives a negative value and falls into
        // this time-of-day branch.
        if (since < 86400) {
            // The formatters share one static calendar with twelveHourClock, so setTimeInMillis
            // must run before twelveHourClock or the minute and AM/PM reads. Without it they would
            // show whatever time was set last.
            calendar.setTimeInMillis(thedate);

            StringBuilder time = new StringBuilder();
            time.append(twelveHourClock());
            time.append(":" + f.format(calendar.get(Calendar.MINUTE)));
            if (calendar.get(Calendar.AM_PM) == Calendar.AM) time.append(" AM");
            else time.append(" PM");
            datetime = time.toString();
        } else if (since < (172800) && since > (86400)) {
            calendar.setTimeInMillis(thedate);
            StringBuilder day = new StringBuilder();
            day.append("Yesterday");
            datetime = day.toString();
        } else if (since < (604800) && since > (172800)) {
            calendar.setTimeInMillis(thedate);
            StringBuilder day = new StringBuilder(weekdayAbbrev(calendar.get(Calendar.DAY_OF_WEEK)) + " ");
            day.append(twelveHourClock());
            day.append(":" + f.format(calendar.get(Calendar.MINUTE)));
            if (calendar.get(Calendar.AM_PM) == Calendar.AM) day.append(" AM");
            else day.append(" PM");

            datetime = day.toString();
        } else if (since < (31536000) && since > (604800)) {
            calendar.setTimeInMillis(thedate);

            StringBuilder day = new StringBuilder(monthAbbrev(calendar.get(Calendar.MONTH)) + " ");
            day.append(String.valueOf(f.format(calendar.get(Calendar.DAY_OF_MONTH))));

            datetime = day.toString();
        } else {
            // more than a year old
            calendar.setTimeInMillis(thedate);
            StringBuilder year = new StringBuilder(monthAbbrev(calendar.get(Calendar.MONTH)) + " ");
            year.append(String.valueOf(f.format(calendar.get(Calendar.DAY_OF_MONTH)) + ", "));
            year.append(calendar.get(Calendar.YEAR));

            datetime = year.toString();
        }

        return datetime;
    }


    /**
     * Formats the timestamp relative to now, always including the time of day
     * @param thedate - time in millis
     * @return formatted string
     */
    public static String formatRelativeTimeLong(long thedate) {

        String datetime = "";
        NumberFormat f = NumberFormat.getInstance();
        f.setMinimumIntegerDigits(2);
        long when = System.currentTimeMillis();
        long since = ((when - thedate) / 1000);

        // The bands are the same as in formatRelativeTime, but the one-to-two-day band shows only
        // the time of day instead of "Yesterday".
        if (since < 86400) {
            calendar.setTimeInMillis(thedate);

            StringBuilder time = new StringBuilder();
            time.append(twelveHourClock());
            time.append(":" + f.format(calendar.get(Calendar.MINUTE)));
            if (calendar.get(Calendar.AM_PM) == Calendar.AM) time.append(" AM");
            else time.append(" PM");
            datetime = time.toString();
        } else if (since < (172800) && since > (86400)) {
            calendar.setTimeInMillis(thedate);

            StringBuilder time = new StringBuilder();
            time.append(twelveHourClock());
            time.append(":" + f.format(calendar.get(Calendar.MINUTE)));
            if (calendar.get(Calendar.AM_PM) == Calendar.AM) time.append(" AM");
            else time.append(" PM");
            datetime = time.toString();
        } else if (since < (604800) && since > (172800)) {
            calendar.setTimeInMillis(thedate);
            StringBuilder day = new StringBuilder(weekdayAbbrev(calendar.get(Calendar.DAY_OF_WEEK)) + " ");
            day.append(twelveHourClock());
            day.append(":" + f.format(calendar.get(Calendar.MINUTE)));
            if (calendar.get(Calendar.AM_PM) == Calendar.AM) day.append(" AM");
            else day.append(" PM");

            datetime = day.toString();
        } else if (since < (31536000) && since > (604800)) {
            calendar.setTimeInMillis(thedate);

            StringBuilder day = new StringBuilder(monthAbbrev(calendar.get(Calendar.MONTH)) + " ");
            day.append(String.valueOf(f.format(calendar.get(Calendar.DAY_OF_MONTH))) + " at ");
            day.append(twelveHourClock());
            day.append(":" + f.format(calendar.get(Calendar.MINUTE)));
            if (calendar.get(Calendar.AM_PM) == Calendar.AM) day.append(" AM");
            else day.append(" PM");

            datetime = day.toString();
        } else {
            // more than a year old
            calendar.setTimeInMillis(thedate);
            StringBuilder year = new StringBuilder(monthAbbrev(calendar.get(Calendar.MONTH)) + " ");
            year.append(String.valueOf(f.format(calendar.get(Calendar.DAY_OF_MONTH)) + ", "));
            year.append(calendar.get(Calendar.YEAR) + " at ");
            year.append(twelveHourClock());
            year.append(":" + f.format(calendar.get(Calendar.MINUTE)));
            if (calendar.get(Calendar.AM_PM) == Calendar.AM) year.append(" AM");
            else year.append(" PM");

            datetime = year.toString();
        }

        return datetime;
    }


    /**
     * Returns the hour of the shared calendar on a 12 hour clock (0 shown as 12)
     */
    private static int twelveHourClock() {
        int output = 0;

        // Calendar.HOUR runs 0..11, so both midnight and noon read 0 and are shown as 12. Callers
        // add AM or PM from the same calendar.
        int tmp = calendar.get(Calendar.HOUR);
        if (tmp == 0) {
            output = 12;
        } else {
            output = tmp;
        }
        return output;
    }


    /**
     * Returns the weekday abbreviation followed by " at"
     * @param dayInt - Calendar day of week
     */
    private static String weekdayAbbrev(int dayInt) {
        String output = null;

        switch (dayInt) {
            case Calendar.MONDAY:
                output = "Mon";
                break;

            case Calendar.TUESDAY:
                output = "Tue";
                break;

            case Calendar.WEDNESDAY:
                output = "Wed";
                break;

            case Calendar.THURSDAY:
                output = "Thu";
                break;

            case Calendar.FRIDAY:
                output = "Fri";
                break;

            case Calendar.SATURDAY:
                output = "Sat";
                break;

            case Calendar.SUNDAY:
                output = "Sun";
                break;
        }

        // The trailing " at" lets callers build for example "Mon at 3:05 PM" by appending the hour
        // and minutes. A value outside Sunday..Saturday yields "null at".
        return output + " at";
    }


    /**
     * Returns the month abbreviation
     * @param monthInt - Calendar month
     */
    private static String monthAbbrev(int monthInt) {
        String output = null;

        switch (monthInt) {
            case Calendar.JANUARY:
                output = "Jan";
                break;

            case Calendar.FEBRUARY:
                output = "Feb";
                break;

            case Calendar.MARCH:
                output = "Mar";
                break;

            case Calendar.APRIL:
                output = "Apr";
                break;

            case Calendar.MAY:
                output = "May";
                break;

            case Calendar.JUNE:
                output = "Jun";
                break;

            case Calendar.JULY:
                output = "Jul";
                break;

            case Calendar.AUGUST:
                output = "Aug";
                break;

            case Calendar.SEPTEMBER:
                output = "Sep";
                break;

            case Calendar.OCTOBER:
                output = "Oct";
                break;

            case Calendar.NOVEMBER:
                output = "Nov";
                break;

            case Calendar.DECEMBER:
                output = "Dec";
                break;
        }

        return output;
    }

    /**
     * Highlights the first match of the filter in bold red
     * @param mFullString
     * @param filterString
     * @return
     */
    public static SpannableStringBuilder highlightRed(String mFullString, String filterString) {
        SpannableStringBuilder mSpannableSB = new SpannableStringBuilder();
        // An empty or whitespace-only filter returns the text with no styling.
        if (!(filterString.length() > 0 && !filterString.trim().equals(""))) {
            // filter string is empty, nothing to do
            return mSpannableSB.append(mFullString);
        }
        String sL = mFullString.toLowerCase(Locale.US);
        String sqL = filterString.toLowerCase(Locale.US);
        // Only the first case-insensitive match is styled. For "Hello World" with filter "wor",
        // sInt is 6 and sqInt is 9, so the span covers "Wor" in the original text.
        int sInt = sL.indexOf(sqL);
        int sqInt = sqL.length() + sInt;
        if (sInt < 0 || sqInt < 0) {
            // indexOf(), can't find string sqL inside the sL
            return mSpannableSB.append(mFullString);
        }
        if (sInt >= 0 && sqInt >= 0) {
            // found filter match, perform font color formatting
            mSpannableSB.append(mFullString);

            mSpannableSB.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), sInt, sqInt, 0);
            mSpannableSB.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")),
                    sInt, sqInt, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return mSpannableSB;
    }

    /**
     * Highlights the first match of the filter in bold soft red
     * @param mFullString
     * @param filterString
     * @return
     */
    public static SpannableStringBuilder highlightSoftRed(String mFullString, String filterString) {
        SpannableStringBuilder mSpannableSB = new SpannableStringBuilder();
        if (!(filterString.length() > 0 && !filterString.trim().equals(""))) {
            return mSpannableSB.append(mFullString);
        }
        String sL = mFullString.toLowerCase(Locale.US);
        String sqL = filterString.toLowerCase(Locale.US);
        int sInt = sL.indexOf(sqL);
        int sqInt = sqL.length() + sInt;
        if (sInt < 0 || sqInt < 0) {
            return mSpannableSB.append(mFullString);
        }
        if (sInt >= 0 && sqInt >= 0) {
            mSpannableSB.append(mFullString);

            mSpannableSB.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), sInt, sqInt, 0);
            mSpannableSB.setSpan(new ForegroundColorSpan(Color.parseColor("#de4d4e")),
                    sInt, sqInt, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return mSpannableSB;
    }


    /**
     * Highlights the first match of the filter in bold white
     * @param mFullString
     * @param filterString
     * @return
     */
    public static SpannableStringBuilder highlightWhite(String mFullString, String filterString) {
        SpannableStringBuilder mSpannableSB = new SpannableStringBuilder();
        if (!(filterString.length() > 0 && !filterString.trim().equals(""))) {
            return mSpannableSB.append(mFullString);
        }
        String sL = mFullString.toLowerCase(Locale.US);
        String sqL = filterString.toLowerCase(Locale.US);
        int sInt = sL.indexOf(sqL);
        int sqInt = sqL.length() + sInt;
        if (sInt < 0 || sqInt < 0) {
            return mSpannableSB.append(mFullString);
        }
        if (sInt >= 0 && sqInt >= 0) {
            mSpannableSB.append(mFullString);

            mSpannableSB.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), sInt, sqInt, 0);
            mSpannableSB.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")),
                    sInt, sqInt, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return mSpannableSB;
    }

    /**
     * @return true on API level 19 or later
     */
    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }


    /**
     * Replies SMS to the number
     *
     * @param ctx
     * @param number
     */
    public static void replySms(Context ctx, String number) {
        // From API 19 the reply uses ACTION_SENDTO with an sms: URI. Older releases get
        // ACTION_VIEW with the number in the "address" extra.
        if (isKitKatOrLater()) {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                sendIntent.setType("vnd.android-dir/mms-sms");
                sendIntent.setData(Uri.parse("sms:" + number));
                sendIntent.putExtra("sms_body", "Reply");
                ctx.startActivity(sendIntent);
            } catch (Exception e) {
                LogHelper.debug("TEST", "replySms err:" + e.getMessage());
                e.printStackTrace();
            }
        } else {
            try {

                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.putExtra("sms_body", "Reply");
                sendIntent.putExtra("address", number);
                sendIntent.setType("vnd.android-dir/mms-sms");
                ctx.startActivity(sendIntent);

            } catch (Exception e) {
                LogHelper.debug("TEST", "replySms err:" + e.getMessage());
                e.printStackTrace();
            }
        }
        // The event is tracked even when starting the SMS screen failed.
        AnalyticsTracker.getInstance().track(ctx, "SMS from app");
    }


    /**
     * Passes the id to ShortcutBadger, ignoring its failure.
     * @param context
     * @param serviceId
     */
    public static void startServiceById(Context context, int serviceId) {
        try {
            // A ShortcutBadgeException is dropped, so callers cannot tell whether the service
            // started.
            ShortcutBadger.applyCountOrThrow(context, serviceId);
        } catch (ShortcutBadgeException e) {
        }
    }


    /**
     * Play notification sound
     * @param ctx - Context
     */
    public static void playNotificationSound(Context ctx) {
        try {
            // The raw-sound player is reset first so two sounds never play at the same time.
            if (rawSoundPlayer != null) {
                rawSoundPlayer.reset();
            }

            if (notificationPlayer == null) {
                notificationPlayer = MediaPlayer.create(ctx, Settings.System.DEFAULT_NOTIFICATION_URI);
            }
            // MediaPlayer must go back to its idle state through reset before setDataSource, and
            // must be prepared before start. The player is reused across calls, so this order is
            // required every time.
            notificationPlayer.reset();
            notificationPlayer.setDataSource(ctx, Settings.System.DEFAULT_NOTIFICATION_URI);
            notificationPlayer.prepare();
            notificationPlayer.setVolume(1.0f, 1.0f);
            notificationPlayer.setLooping(false);
            notificationPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and releases the raw sound and notification players.
     */
    public static void stopSounds() {
        // Players are released and nulled, so the next play call builds new ones.
        if (rawSoundPlayer != null) {
            rawSoundPlayer.stop();
            rawSoundPlayer.reset();
            rawSoundPlayer.release();
            rawSoundPlayer = null;
        }

        if (notificationPlayer != null) {
            notificationPlayer.stop();
            notificationPlayer.reset();
            notificationPlayer.release();
            notificationPlayer = null;
        }
    }

    /**
     * Play music from raw resources
     *
     * @param ctx       - Context
     * @param fileName - String name of the mp3 file
     */
    public static void playRawSound(Context ctx, String fileName) {
        try {
            // The notification player is created here if needed so that it can be reset, silencing
            // any notification sound before the raw sound starts.
            if (notificationPlayer == null) {
                notificationPlayer = MediaPlayer.create(ctx, Settings.System.DEFAULT_RINGTONE_URI);
            }

            notificationPlayer.reset();

            if (rawSoundPlayer == null) {
                rawSoundPlayer = new MediaPlayer();
            }
            rawSoundPlayer.reset();
            Uri mediaFile = Uri.parse("android.resource://" + ctx.getPackageName()
                    + "/raw/" + fileName);
            rawSoundPlayer.setDataSource(ctx, mediaFile);
            rawSoundPlayer.prepare();
            rawSoundPlayer.setVolume(1.0f, 1.0f);
            rawSoundPlayer.setLooping(false);
            rawSoundPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Parses the date with the given pattern into millis (0 on failure)
     * @param aPattern - String Pattern
     * @param aDate - String Date
     * @return long
     */
    public static long parseDateMillis(String aPattern, String aDate) {
        SimpleDateFormat sdf = new SimpleDateFormat(aPattern);

        long time = 0;
        try {
            // A parse failure gives 0, which cannot be told apart from a date at the epoch.
            Date date = sdf.parse(aDate);
            if (date != null) {
                time = date.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;

    }


    /**
     * Upper-cases the string and replaces underscores with spaces
     *
     * @param mContext - Context
     * @param str      String Object
     * @return - String
     */

    public static String formatConstantName(Context mContext, String str) {
        String returnValue = str;

        if (!TextUtils.isEmpty(str)) {
            // Upper-casing uses the default locale. For example, "block_all" becomes "BLOCK ALL".
            returnValue = str.toUpperCase().replace("_", " ");
        }

        return returnValue;

    }

    /**
     * Send sms to the given phone number from the app
     * @param ctx - Context
     * @param number - Phone number
     * @param msg - Message
     */
    public static void sendSms(Context ctx, String number, String msg) {
        if (!TextUtils.isEmpty(number)) {
            SmsManager smsMgr = SmsManager.getDefault();
            // divideMessage splits text into parts that each fit one SMS, and more than one part
            // needs the multipart call. No sent or delivery intents are passed, so the outcome is
            // not reported back.
            ArrayList<String> msgArray = smsMgr.divideMessage(msg);
            if (msgArray.size() > 1) {
                smsMgr.sendMultipartTextMessage(number, null, msgArray, null, null);
            } else {
                smsMgr.sendTextMessage(number, null, msg, null, null);
            }

        } else {
            LogHelper.debug("TEST", "Send SMS Failed");
        }
    }

    /**
     * Dials the given phone number from the app
     * @param context - Context
     * @param phoneNumber - Phone number to dail
     */
    public static void dialNumber(Context context, String phoneNumber) {
        try {
            String Phone = "tel:" + phoneNumber.trim();
            // ACTION_CALL places the call directly and needs the CALL_PHONE permission. Any
            // failure is ignored, and the analytics event is recorded only when the activity
            // started.
            context.startActivity(new Intent(
                    Intent.ACTION_CALL, Uri.parse(Phone)));

            AnalyticsTracker.getInstance().track(context, "Call made from app");
        } catch (Exception callException) {

        }
    }


    /**
     * Open app store page for rating
     * @param ctx - Context
     */
    public static void openAppStorePage(Context ctx) {
        try {
            // This is the same store-first, web-fallback order as rateApp.
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName())));
        } catch (android.content.ActivityNotFoundException anfe) {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + ctx.getPackageName())));
        }
    }


    /**
     * Show progress dailog with message
     * @param context - Context
     * @param message - Message
     */
    public static void showProgress(final Context context, final String message) {

        try {
            // Any previous dialog is dismissed first, so at most one progress dialog is held at a
            // time.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = new ProgressDialog(context,
                    AlertDialog.THEME_HOLO_LIGHT);

            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            
            // The dialog is still built while auto-block is on, but it is not shown. hideProgress
            // dismisses it and clears the flag either way.
            if(!BlockerConfig.getInstance().isAutoBlock()){
            	progressDialog.show();
            }            
        } catch (Exception e) {
            progressDialog = null;
        }
    }

    /**
     * Hide the progress dailog
     */
    public static void hideProgress() {
    	
    	// The auto-block flag is cleared on every call, even when no dialog is held, so the next
    	// showProgress call shows its dialog again.
    	BlockerConfig.getInstance().setAutoBlock(false);
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (IllegalArgumentException iae) {
        } catch (Exception e) {
        } finally {
            // The reference is cleared even when dismiss throws, for example when the window is
            // already gone, so the next showProgress starts fresh.
            progressDialog = null;
        }
    }

    /**
     * Verifies correctness of a string when it should be boolean
     * @param value
     * @return true only if the string equals "TRUE" ignoring case
     */
    public static boolean isTrueString(String value) {
        // Only "TRUE" in any letter case counts; null, empty or "yes" give false.
        return (!TextUtils.isEmpty(value)
                && value.equalsIgnoreCase("TRUE"));
    }


    /**
     * Returns comma seperated string values for the given list
     *
     * @param list
     * @return
     */

    public static String joinWithComma(ArrayList<String> list) {
        // A null list gives null and an empty list gives "". Elements are joined without escaping,
        // so ["a","b"] becomes "a,b". A round trip through splitCommaList holds only if no element
        // contains a comma.
        String string = null;

        if (list != null) {
            StringBuilder builder = new StringBuilder();
            String sep = "";
            for (String str : list) {
                builder.append(sep).append(str);
                sep = ",";
            }

            string = builder.toString();
        }
        return string;
    }

    /**
     * Returns ArrayList for the given comma Seperated string
     * @param string
     * @return ArrayList
     */
    public static ArrayList<String> splitCommaList(String string) {
        // String.split drops trailing empty pieces, so "a,b," gives [a, b]. An empty or null input
        // gives null, not an empty list.
        return TextUtils.isEmpty(string) ? null : new ArrayList<>(Arrays.asList(string.split(",")));
    }


    /**
     * Returns the day name for the given Calendar day-of-week index
     *
     * @param index
     * @return
     */

    public static String getDayNameByIndex(String index) {
        String dayName = "";

        // The index string is parsed as a decimal position into LookupTables.dayNames. Null or empty
        // returns "".
        if (!TextUtils.isEmpty(index)) {
            dayName = LookupTables.dayNames[Integer.parseInt(index)];
        }

        return dayName;
    }

    /**
     * Returns the names of the raw mp3 resources of the app
     * @param ctx - Context
     * @return
     */

    public static String[] getMp3ResourceNames(Context ctx) {
        ArrayList<String> mp3Files = new ArrayList<String>();
        // Each public field name of R.raw is resolved to a raw resource id. Its stored
        // file path is then read through TypedValue.string, and the name is kept when the last
        // path segment ends in ".mp3".
        Field[] fields = R.raw.class.getFields();

        // One try wraps the whole loop, so an exception on any field stops the scan and returns
        // only the names found before it.
        try {

            for (Field field : fields) {
                String name = field.getName();
                int resId = ctx.getResources().getIdentifier(name, "raw",
                        ctx.getPackageName());
                TypedValue value = new TypedValue();
                ctx.getResources().getValue(resId, value, true);
                String chkPath = value.string.toString();
                String[] parts = chkPath.split("/");
                String fileExtension = parts[parts.length - 1];

                if (fileExtension.endsWith(".mp3")) {
                    mp3Files.add(name);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }

        return mp3Files.toArray(new String[mp3Files.size()]);
    }

    public static void onMinuteChanged(Context ctx, final long atTime) {
    }

    public static void onHourChanged(Context ctx, final long atTime) {
    }

    public static void onDayChanged(Context ctx, final long atTime) {
    }

    /**
     * Raises the update flag again after the delay, so the update dialog comes back while the
     * app runs.
     */
    public static void scheduleUpdateReminder(Context ctx, long delayMillis) {
        final Context appContext = ctx.getApplicationContext();
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                PrefStore.setAppUpdate(appContext, true);
            }
        }, delayMillis);
    }

    /**
     * Cancel the alarm event
     * @param context - Context
     */
    public static void cancelAlarm(Context context) {
        // The AlarmManager is fetched lazily and kept in a static field, so any of the alarm
        // methods can be the first one called.
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
        }
        // Only the alarm whose PendingIntent this class still holds can be cancelled here. After a
        // process restart the field is null and nothing is cancelled.
        if (cancelAlarmIntent != null) {
            alarmManager.cancel(cancelAlarmIntent);
            cancelAlarmIntent = null;
        }
    }

    /**
     * Schedule Repeating alarm for the app
     * @param context - Context
     * @param repeatIntervalMillis time in millies
     */
    public static void scheduleRepeatingAlarm(Context context,
                                              long repeatIntervalMillis) {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
        }
        // Any earlier repeating alarm is cancelled so a new interval replaces it instead of
        // running alongside it.
        if (repeatingAlarmIntent != null) {
            alarmManager.cancel(repeatingAlarmIntent);
        }

        Intent msgIntent = new Intent("android.com.yo.callblocker.pro.create.map");

        // FLAG_CANCEL_CURRENT drops any existing PendingIntent for the same intent before the new
        // one is made. Together with the cancel above, only one repeating alarm stays scheduled.
        repeatingAlarmIntent = PendingIntent.getService(context, 0,
                msgIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The first trigger is one interval from now, not immediately. For example, 900000 ms
        // fires 15 minutes later and then every 15 minutes. RTC_WAKEUP wakes the device for each
        // trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + repeatIntervalMillis,
                repeatIntervalMillis, repeatingAlarmIntent);
    }

    /**
     * Cancels repeating alarm if already created
     * @param context - Context
     */
    public static void cancelRepeatingAlarm(Context context) {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
        }
        if (repeatingAlarmIntent != null) {
            alarmManager.cancel(repeatingAlarmIntent);
            repeatingAlarmIntent = null;
        }
    }

    /**
     * Returns the amount of available storage space on the SD card.
     *
     * @return Number of bytes available on SD card.
     */
    public static long getAvailableStorage() {
        // Bytes available equal block size times free blocks, for example 4096 × 1000 = 4,096,000
        // bytes.
        String extSdPath = Environment.getExternalStorageDirectory().toString();
        try {
            android.os.StatFs stat = new android.os.StatFs(extSdPath);
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return blockSize * availableBlocks;
        } catch (RuntimeException ex) {

        }

        return 0;
    }

    /**
     * Create a File on external storage to write content to.
     *
     * @param aExtensionSource name whose extension (from the last '.') is used
     * @param aFileName        file's base name
     * @return null if file cannot be created
     */

    public static File createExportFile(String aExtensionSource, String aFileName) {
        File file = null;
        try {
            final File dir = new File(Environment.getExternalStorageDirectory() + "/YoCallBlockerPro");

            if (!dir.exists()) dir.mkdirs();
            // The extension includes its dot, so ("backup.csv", "list") gives
            // .../YoCallBlockerPro/list.csv. A source with no dot makes lastIndexOf return -1,
            // substring throws, and the method returns null.
            final String extension = aExtensionSource.substring(aExtensionSource.lastIndexOf("."), aExtensionSource.length());
            if (dir != null) {
                // Only the directory is created on disk; the returned File has not been created
                // yet.
                file = new File(dir.getPath(), aFileName + extension);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Apply blocking behaviors
     * @param context - Context
     * @param entry - BlockEntry object to apply blocking behaviors
     */
    public static void applyBlockingFlags(Context context, BlockRule entry) {

        if (context == null || entry == null) return;

        // Both flags are overwritten on every call. Block is "TRUE" when either number-blocking
        // preference is on, and silent is "TRUE" when either SMS-blocking preference is on.
        // isTrueString reads these strings back.
        if (PrefStore.isBlockAllNumber(context)
                || PrefStore.isBlockBlacklist(context)) {

            entry.setBlockFlag("TRUE");
        } else {
            entry.setBlockFlag("FALSE");
        }

        if (PrefStore.isBlockAllSms(context)
                || PrefStore.isBlockPrivateSms(context)) {

            entry.setSilentFlag("TRUE");
        } else {
            entry.setSilentFlag("FALSE");
        }
    }


    /**
     * Hides the soft keyboard for the given input.
     * @param context
     * @param input
     */
    public static void hideKeyboard(Context context, EditText input) {
        if (input != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            // The window token of the given input identifies which window's keyboard to hide. A
            // null input does nothing.
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    /**
     * Returns true if device has telephony
     * @param context
     * @return
     */

    public static boolean hasTelephony(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        // PHONE_TYPE_NONE means no voice radio, for example a Wi-Fi-only tablet.
        return (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Return true if can show ads
     *
     * @param ctx
     * @return boolean
     */
    public static boolean isAdEnabled(Context ctx) {
        // Any purchase that removes ads wins over the show flag. Banner ads then also need
        // isAdsNeedsToShow.
        return !(PrefStore.isPremiumPro(ctx)
                || PrefStore.isPremium1Purchased(ctx)
                || PrefStore.isRemoveAds(ctx))
                && PrefStore.isAdsNeedsToShow(ctx);
    }

    /**
     * Return true if can show full screen ad
     *
     * @param ctx
     * @return boolean
     */
    public static boolean isAdEligible(Context ctx) {
        // This uses the same purchase checks as isAdEnabled, but gated by the interstitial flag
        // instead.
        return !(PrefStore.isPremiumPro(ctx)
                || PrefStore.isPremium1Purchased(ctx)
                || PrefStore.isRemoveAds(ctx))
                && PrefStore.isInterstitialShow(ctx);
    }

    /**
     * Load banner ads if applicable
     *
     * @param ctx      - Activity Context
     * @param adLayout - Corresponding adview holder layout
     * @param adUnitId - String Ad unit id
     */
    public static void loadBannerAd(final Context ctx, final RelativeLayout adLayout, String adUnitId) {

        try {
            if (!isAdEnabled(ctx)) {
                // Ads are not shown for this user, hide the layout
                adLayout.setVisibility(View.GONE);
                return;
            }

            if (!isNetworkConnected(ctx) || TextUtils.isEmpty(adUnitId)) {
                adLayout.setVisibility(View.GONE);
                return;
            }


            AdRequest adRequest = new AdRequest.Builder().build();
            // The context is cast to Activity, so a non-Activity context throws and the catch
            // hides the layout.
            AdView adView = new AdView((Activity) ctx);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(adUnitId);
            adView.loadAd(adRequest);

            // Old children are removed first so the holder keeps exactly one ad view.
            adLayout.removeAllViews();
            adLayout.addView(adView);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed load hides the holder, so an empty ad slot never stays visible.
                    adLayout.setVisibility(View.GONE);
                }
            });

            adLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Verifies whether service is running or not.
     *
     * @param context
     * @param serviceClass
     * @return
     */
    public static boolean isServiceRunning(Context context, String serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Services are matched by fully qualified class name. On Android 8.0 and later
        // getRunningServices lists only the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns the absolute value of the timestamp truncated to an int.
     */

    public static int toIntTimestamp(long input) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(input);

        // The cast keeps only the low 32 bits of the millis, so values that differ by a multiple
        // of 2^32 map to the same int. For example, 4,294,967,301 gives 5. Math.abs turns other
        // negative results positive, but Integer.MIN_VALUE stays negative.
        return Math.abs((int) cal.getTimeInMillis());
    }

    /**
     * Gets the current timestamp using the current time zone,
     * formatted for use in a file name
     *
     * @return the timestamp String
     */
    public static String timestampForFileName() {

        Calendar cal = Calendar.getInstance();
        // kk is the 1..24 hour, so midnight prints as 24. Dashes replace colons so the result can
        // be used in a file name.
        SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy-kk-mm-ss");

        return sdf.format(cal.getTime());
    }

    /**
     * Gets the current timestamp using the current time zone,
     * formatted for log output
     *
     * @return the timestamp String
     */

    public static String timestampForLog() {
        Calendar cal = Calendar.getInstance();
        // This is the same layout as timestampForFileName but with colons, so use that method for
        // file names.
        SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy-kk:mm:ss");

        return sdf.format(cal.getTime());
    }

    /**
     * Gets the current time using the current time zone and
     * the given format
     *
     * @return the timestamp String
     */
    public static String formatNow(String dateFormat) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

        return sdf.format(cal.getTime());
    }


    /**
     * Gets the date today
     *
     * @return String
     */
    public static String formatDateToday() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy");

        return sdf.format(cal.getTime());
    }

    /**
     * Gets the current time using the current time zone
     *
     * @return the time String
     */
    public static String formatTimeNow() {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("kk:mm:ss:SSS");

        return sdf.format(cal.getTime());
    }


    /**
     * Gets the current time milliseconds
     *
     * @return the time in milliseconds
     */
    public static Long currentTimeMillis() {
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis();
    }


    /**
     * Formats the given timestamp using the current time zone
     *
     * @param ts         to be formatted
     * @param dateFormat format
     * @return the datetime in readable format String
     */
    public static String formatDate(long ts, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(new Date(ts));
    }

    /**
     * Verifies internet connectivity in order to load ads
     *
     * @param context
     * @return
     */

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network means no connection at all, which gives false.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        } else
            return (ni.getState() == NetworkInfo.State.CONNECTED) ? true : false;
    }
}
