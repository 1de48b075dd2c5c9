/*
 * Stores the app's settings and flags as key/value pairs in one private SharedPreferences file
 * named "cmb_pref", through static getter and setter pairs. Every method fetches that file anew
 * from the Context it is given, so the class holds no state beyond its key constants. The file is
 * the state shared by every caller in the process. Each setter writes one key and commits before
 * returning, so a later getter on any thread sees the new value. Each getter returns its own
 * default when its key is absent (true, false, 0, null or a fixed text) and never writes that
 * default back; one method also compares a stored int with the installed version code.
 */
package com.yo.callblocker.pro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.yo.callblocker.pro.R;

public class PrefStore {

    /**
     * The key strings, not the constant names, identify each value on disk. Changing a string
     * leaves data already stored under the old text unread. Each key must also keep one value
     * type, because reading a key with a getter of another type (for example getInt on a boolean)
     * throws ClassCastException.
     */
    private static final String BLOCK_ALL_CALL = "block_all_number";
    private static final String BLOCK_UNKNOWN_CALL = "block_unknown_number";
    /**
     * The constant name and the stored key text differ. Only setBlockBlacklist and
     * isBlockBlacklist use this key.
     */
    private static final String BLOCK_BLACKLIST = "block_private_number";
    private static final String BLOCK_ALL_SMS = "block_all_sms";
    private static final String BLOCK_UNKNOWN_SMS = "block_unknown_sms";
    private static final String BLOCK_PRIVATE_SMS = "block_private_sms";
    private static final String THEME_CHANGE = "theme_change";
    private static final String SHOW_NOTIFICATION = "show_notification";
    private static final String SOUND = "sound";
    private static final String VIBRATION = "vibration";
    private static final String SPAM_SMS_STATUS = "spam_sms_status";
    /**
     * Distinct from NOTI_ID. setNotifyId writes this key, while setNotiId and getNotiId use
     * NOTI_ID, so a value stored through setNotifyId is not what getNotiId returns.
     */
    private static final String NOTIFY_ID = "notify_id";
    private static final String SERVICE_STATUS = "service_status";
    private static final String INTERSTIAL_SHOW = "interstial_show";
    /**
     * The format text and its position live under two keys. Neither setter touches the other key,
     * so nothing in this class keeps the pair consistent.
     */
    private static final String DATE_FORMAT = "date_format";
    private static final String DATE_FORMAT_POSITION = "date_format_POSITION";
    private static final String IS_PASSWORD_SET = "is_password_set";
    private static final String IS_PASSWORD_ENABLED = "is_password_enabled";
    private static final String IS_AUTO_REPLY_CALL_SET = "is_auto_reply_call_set";
    private static final String IS_AUTO_REPLY_SMS_SET = "is_auto_reply_sms_set";
    private static final String AUTO_REPLY_CALL = "auto_reply_call";
    private static final String AUTO_REPLY_SMS = "auto_reply_sms";
    /**
     * Tone text and tone position are separate keys in the same way as the date format pair;
     * writing one leaves the other unchanged.
     */
    private static final String NOTIFICATION_TONE = "notification_tone";
    private static final String NOTIFICATION_TONE_POSITION = "notification_tone_position";
    private static final String SERIES_STRING = "series_string";
    private static final String WORD_STRING = "word_string";
    private static final String PREMIUM1_PURCHASED = "premium1_purchased";
    private static final String IS_APP_UPDATE = "is_app_update";
    private static final String IS_FIRST_USER = "is_first_user";
    private static final String CONFIRM_DIALOG = "confirm_dialog";
    private static final String NOTI_ID = "noti_id";
    private static final String IS_ADS_NEEDS_TO_SHOW = "is_ads_needs_to_show";
    private static final String SHOW_RATE_DIALOG = "show_rate_dialog";
    private static final String SHOW_RATE_MSG = "show_rate_msg";
    private static final String SERIES_DATE = "series_date";
    private static final String WORD_DATE = "word_date";
    private static final String IS_SPLASH_SCREEN_SHOW = "is_splash_screen_show";
    private static final String AUTOMATICALLY_DELETE_LOG = "automatically_delete_log";
    private static final String BACKUP_FILE = "backup_file";
    private static final String FILE_CHOOSE_POSITION = "file_choose_position";
    private static final String IS_SCHEDULE_BLOCKING_ON = "is_schedule_blocking_on";
    private static final String IS_DISABLE = "is_disable";
    private static final String IS_FORGROUND_NOTIFICATION_ON = "is_forground_notification_on";
    /**
     * Holds an int, not a boolean. setMandatory and getMandatory use putInt and getInt, and
     * isUpdateRequired compares the value with the installed version code.
     */
    private static final String IS_MANDETARY = "is_mandetary";
    private static final String UPDATE_MESSAGE = "update_message";
    private static final String STRATEGIC_MESSAGE = "strategic_message";
    private static final String STRATEGIC_DIALOG = "strategic_dialog";
    private static final String NORMAL_DIALOG = "normal_dialog";
    private static final String NORMAL_DIALOG_MSG = "normal_dialog_msg";
    private static final String BATTERY_CALL = "battery_call";
    /**
     * Stored as text rather than an int, so getBatteryPercentage returns a String and its default
     * is the text "10".
     */
    private static final String BATTERY_PERCENTAGE = "battery_percentage";
    private static final String BATTERY_PERCENTAGE_POSI = "battery_percentage_posi";
    private static final String WINDOW_POPUP_ENABLED = "window_popup_enabled";
    private static final String VOICEMAIL = "voicemail";
    private static final String LIKE_MENU = "like_menu";
    private static final String COUNTRY_CODE = "country_code";
    private static final String COUNTRY_NAME = "country_name";
    private static final String INTERNATION_BLOCKING = "internation_blocking";
    private static final String PUSH_IAP = "push_iap";
    private static final String PUSH_PRO_APP = "push_pro_app";
    private static final String PUSH_PRO_APP_MSG = "push_pro_app_msg";
    private static final String PUSH_PRO_APP_URL = "push_pro_app_url";
    private static final String SKIN_COLOR = "skin_color";
    private static final String IS_NEW_VERSION = "is_new_version";
    /**
     * A separate key from BLOCK_BLACKLIST ("block_private_number"). Writing one leaves the
     * other unchanged, and both read as true when never written.
     */
    private static final String BLOCK_PRIVATE_NUMBER_CALL = "block_private_number_call";
    private static final String WHITELIST_ENABLED = "whitelist_enabled";
    private static final String POPUP_ALL_CALL = "popup_all_call";
    private static final String POPUP_ALL_UNKNOWN = "popup_all_unknown";
    private static final String REMOVE_ADS = "remove_ads";
    private static final String REMOVE_ADS_DIALOG = "remove_ads_dialog";
    private static final String REMOVE_ADS_HOUR = "remove_ads_hour";
    private static final String PREMIUM_PRO = "premium_pro";
    private static final String BLOCK_SERIES_CALL = "block_series_call";
    private static final String VALID_LICENSE = "valid_license";

    public static void setValidLicense(Context context, boolean status) {
        // Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app alone. For the same name
        // the framework hands back one cached SharedPreferences instance per process, which makes
        // each of these repeated lookups cheap after the first.
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(VALID_LICENSE, status);
        // commit writes to disk on the calling thread before returning. Its boolean result is
        // dropped here, so callers get no signal if the write fails.
        editor.commit();
    }

    public static boolean isValidLicense(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false, so a fresh install or cleared app data reads as no valid license
        // until setValidLicense(context, true) commits.
        return pref.getBoolean(VALID_LICENSE, false);
    }

    public static void setBlockSeriesCall(Context context, boolean status) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(BLOCK_SERIES_CALL, status);
        editor.commit();
    }

    public static boolean isBlockSeriesCall(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to true, so series blocking counts as on until it is explicitly set to false.
        return pref.getBoolean(BLOCK_SERIES_CALL, true);
    }

    public static boolean isPremiumPro(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // No setter in this class writes PREMIUM_PRO. Unless the key is stored in "cmb_pref" some
        // other way, this returns false.
        return pref.getBoolean(PREMIUM_PRO, false);
    }

    public static int getRemoveAdsHour(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Read-only here, like PREMIUM_PRO. An absent key gives 0.
        return pref.getInt(REMOVE_ADS_HOUR, 0);
    }

    public static void setRemoveAdsDialog(Context context, boolean status) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        // Only writes the flag; nothing in this class reads REMOVE_ADS_DIALOG back.
        editor.putBoolean(REMOVE_ADS_DIALOG, status);
        editor.commit();
    }

    public static boolean isRemoveAds(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Read-only here. An absent key gives false.
        return pref.getBoolean(REMOVE_ADS, false);
    }

    public static void setPopupAllUnknown(Context context, boolean status) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(POPUP_ALL_UNKNOWN, status);
        editor.commit();
    }

    public static boolean isPopupAllUnknown(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to true, the opposite of isPopupAllCall. A fresh install therefore reports
        // popups for unknown callers as on and for all callers as off.
        return pref.getBoolean(POPUP_ALL_UNKNOWN, true);
    }

    public static void setPopupAllCall(Context context, boolean status) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(POPUP_ALL_CALL, status);
        editor.commit();
    }

    public static boolean isPopupAllCall(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false, so the all-calls popup stays off until setPopupAllCall commits true.
        return pref.getBoolean(POPUP_ALL_CALL, false);
    }

    public static void setWhitelistEnabled(Context context, boolean status) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(WHITELIST_ENABLED, status);
        editor.commit();
    }

    public static boolean isWhitelistEnabled(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to true, so the whitelist counts as enabled before any write.
        return pref.getBoolean(WHITELIST_ENABLED, true);
    }

    public static void setBlockPrivateNumberCall(Context context, boolean status) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(BLOCK_PRIVATE_NUMBER_CALL, status);
        editor.commit();
    }

    public static boolean isBlockPrivateNumberCall(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        return pref.getBoolean(BLOCK_PRIVATE_NUMBER_CALL, true);
    }

    public static void setNewVersion(Context context, boolean status) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        // A plain flag. Nothing here derives it from the installed version; it changes only when
        // setNewVersion is called.
        editor.putBoolean(IS_NEW_VERSION, status);
        editor.commit();
    }

    public static boolean isNewVersion(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false.
        return pref.getBoolean(IS_NEW_VERSION, false);
    }

    public static void setSkinColor(Context context, int position) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putInt(SKIN_COLOR, position);
        editor.commit();
    }

    public static int getSkinColor(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // An absent key gives 0, and the stored int is returned unchecked, so a caller treating it
        // as an index must handle values outside its range.
        return pref.getInt(SKIN_COLOR, 0);
    }

    public static String getPushProAppUrl(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Read-only here. It returns null when nothing has stored the key, so callers must check
        // for null before using the result.
        return pref.getString(PUSH_PRO_APP_URL, null);
    }

    public static String getPushProAppMsg(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Read-only here with a null default, like getPushProAppUrl.
        return pref.getString(PUSH_PRO_APP_MSG, null);
    }

    public static void setPushProApp(Context context, boolean status) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(PUSH_PRO_APP, status);
        editor.commit();
    }

    public static boolean isPushProApp(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false.
        return pref.getBoolean(PUSH_PRO_APP, false);
    }

    public static void setPushIap(Context context, boolean status) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(PUSH_IAP, status);
        editor.commit();
    }

    public static boolean isPushIap(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false.
        return pref.getBoolean(PUSH_IAP, false);
    }

    public static void setInternationBlocking(Context context, boolean status) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(INTERNATION_BLOCKING, status);
        editor.commit();
    }

    public static boolean isInternationBlocking(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false, so international blocking is off until setInternationBlocking commits
        // true.
        return pref.getBoolean(INTERNATION_BLOCKING, false);
    }

    public static String getCountryName(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // An absent name reads as an empty string, not null, unlike getCountryCode. The two
        // getters therefore need different checks for "not set".
        return pref.getString(COUNTRY_NAME, "");
    }

    public static void setCountryName(Context context, String countryName) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        // Passing null to putString removes the key, so the next getCountryName returns its
        // default again.
        editor.putString(COUNTRY_NAME, countryName);
        editor.commit();
    }

    public static String getCountryCode(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // An absent code reads as null, so callers must check for null before using it.
        return pref.getString(COUNTRY_CODE, null);
    }

    public static void setCountryCode(Context context, String countryCode) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        // A null code removes the key, which makes getCountryCode return null again.
        editor.putString(COUNTRY_CODE, countryCode);
        editor.commit();
    }

    public static void setLikeMenu(Context context, boolean status) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(LIKE_MENU, status);
        // Only writes the flag; this class has no getter for LIKE_MENU.
        editor.commit();
    }

    public static void setVoicemail(Context context, boolean status) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(VOICEMAIL, status);
        editor.commit();
    }

    public static boolean isVoicemail(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false.
        return pref.getBoolean(VOICEMAIL, false);
    }

    public static void setWindowPopupEnabled(Context context, boolean status) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(WINDOW_POPUP_ENABLED, status);
        editor.commit();
    }

    public static boolean isWindowPopupEnabled(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to true, so the window popup counts as enabled before any write.
        return pref.getBoolean(WINDOW_POPUP_ENABLED, true);
    }

    public static void setBatteryPercentagePosi(Context context, int position) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putInt(BATTERY_PERCENTAGE_POSI, position);
        editor.commit();
    }

    public static int getBatteryPercentagePosi(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // An absent key gives 0, and the int is returned without a range check.
        return pref.getInt(BATTERY_PERCENTAGE_POSI, 0);
    }

    public static void setBatteryPercentage(Context context, String percentage) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        // Stores the text as given. A null percentage removes the key, after which
        // getBatteryPercentage falls back to "10".
        editor.putString(BATTERY_PERCENTAGE, percentage);
        editor.commit();
    }

    public static String getBatteryPercentage(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // The default is the text "10", not a number. Any numeric use needs parsing by the caller,
        // and a stored non-numeric text is passed through unchanged.
        return pref.getString(BATTERY_PERCENTAGE, "10");
    }

    public static void setBatteryCall(Context context, boolean status) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(BATTERY_CALL, status);
        editor.commit();
    }

    public static boolean isBatteryCall(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false.
        return pref.getBoolean(BATTERY_CALL, false);
    }

    public static void setNormalDialogMsg(Context context, String status) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        // The parameter is named status but holds the message text. A null removes the key.
        editor.putString(NORMAL_DIALOG_MSG, status);
        editor.commit();
    }

    public static String getNormalDialogMsg(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Returns null until a message is stored.
        return pref.getString(NORMAL_DIALOG_MSG, null);
    }

    public static void setNormalDialog(Context context, boolean status) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(NORMAL_DIALOG, status);
        editor.commit();
    }

    public static boolean isNormalDialog(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false.
        return pref.getBoolean(NORMAL_DIALOG, false);
    }

    public static void setStrategicDialog(Context context, boolean status) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(STRATEGIC_DIALOG, status);
        editor.commit();
    }

    public static boolean isStrategicDialog(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false.
        return pref.getBoolean(STRATEGIC_DIALOG, false);
    }

    public static String getStrategicMessage(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Read-only here. It returns null unless the key is stored some other way.
        return pref.getString(STRATEGIC_MESSAGE, null);
    }

    public static void setUpdateMessage(Context context, String message) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        // A null message removes the key, which makes getUpdateMessage return null.
        editor.putString(UPDATE_MESSAGE, message);
        editor.commit();
    }

    public static String getUpdateMessage(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Returns null until setUpdateMessage stores a non-null text.
        return pref.getString(UPDATE_MESSAGE, null);
    }

    public static void setMandatory(Context context, int value) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        // Storing 0 turns the check in isUpdateRequired off, because that method treats 0 as "no
        // mandatory version".
        editor.putInt(IS_MANDETARY, value);
        editor.commit();
    }

    public static int getMandatory(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to 0, so on a fresh install isUpdateRequired returns false.
        return pref.getInt(IS_MANDETARY, 0);
    }

    // true when a stored mandatory version is above the installed versionCode
    public static boolean isUpdateRequired(Context context) {
        // Only the package lookup can throw the checked NameNotFoundException. Catching it keeps
        // callers free of that exception.
        try {
            // Flags 0 asks for no extra PackageInfo fields; only versionCode is used from the
            // result.
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // Each getMandatory call reads the preference again. Examples: stored 45 with
            // versionCode 42 gives true. Stored 42 gives false, because the test is strictly
            // greater. Stored 0 gives false whatever version is installed.
            return getMandatory(context) != 0 && getMandatory(context) > versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // If the lookup fails, the method reports that no update is required.
            return false;
        }
    }

    public static void setForegroundNotificationOn(Context context,
                                                   boolean isForegroundNotificationOn) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        // Writes the flag and commits. The parameter name carries the meaning here.
        editor.putBoolean(IS_FORGROUND_NOTIFICATION_ON, isForegroundNotificationOn);
        editor.commit();
    }

    public static boolean isForegroundNotificationOn(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false.
        return pref.getBoolean(IS_FORGROUND_NOTIFICATION_ON, false);
    }

    public static void setDisabled(Context context, boolean isDisabled) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        // Writes IS_DISABLE and commits.
        editor.putBoolean(IS_DISABLE, isDisabled);
        editor.commit();
    }

    public static boolean isDisabled(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false, so the disabled state is off on a fresh install.
        return pref.getBoolean(IS_DISABLE, false);
    }

    public static void setScheduleBlockingOn(Context context, boolean isSheduleBlockingOn) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(IS_SCHEDULE_BLOCKING_ON, isSheduleBlockingOn);
        editor.commit();
    }

    public static boolean isScheduleBlockingOn(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false, so schedule blocking is off until setScheduleBlockingOn commits true.
        return pref.getBoolean(IS_SCHEDULE_BLOCKING_ON, false);
    }

    public static void setFileChoosePosition(Context context, int filePposition) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        // Stores the int as given; this class has no getter for FILE_CHOOSE_POSITION.
        editor.putInt(FILE_CHOOSE_POSITION, filePposition);
        editor.commit();
    }

    public static void setBackupFile(Context context, String strbackupFile) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        // A null value removes the key, after which getBackupFile returns null again.
        editor.putString(BACKUP_FILE, strbackupFile);
        editor.commit();
    }

    public static String getBackupFile(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Returns null until a backup file text is stored.
        return pref.getString(BACKUP_FILE, null);
    }

    public static void setAutomaticallyDeleteLog(Context context, boolean automaticallyDeleteLog) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(AUTOMATICALLY_DELETE_LOG, automaticallyDeleteLog);
        editor.commit();
    }

    public static boolean isAutomaticallyDeleteLog(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false, so logs are kept until automatic deletion is turned on.
        return pref.getBoolean(AUTOMATICALLY_DELETE_LOG, false);
    }

    public static void setSplashScreenShow(Context context, boolean isSplashScreenShow) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(IS_SPLASH_SCREEN_SHOW, isSplashScreenShow);
        editor.commit();
    }

    public static boolean isSplashScreenShow(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to true, so the splash flag reads as on before any write.
        return pref.getBoolean(IS_SPLASH_SCREEN_SHOW, true);
    }

    public static void setWordDate(Context context, String dateInLong) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        // The parameter is named dateInLong, but the value is stored as whatever text the caller
        // passes. Nothing here checks that it parses as a number.
        editor.putString(WORD_DATE, dateInLong);
        editor.commit();
    }

    public static String getWordDate(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Returns null until setWordDate stores a value.
        return pref.getString(WORD_DATE, null);
    }

    public static void setSeriesDate(Context context, String dateInLong) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        // Stored as text in the same way as setWordDate, with no format check.
        editor.putString(SERIES_DATE, dateInLong);
        editor.commit();
    }

    public static String getSeriesDate(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Returns null until setSeriesDate stores a value.
        return pref.getString(SERIES_DATE, null);
    }

    public static void setShowRateMsg(Context context, String dateInLong) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        // Passing null removes the key, after which getShowRateMsg falls back to the rate_app_desc
        // resource again.
        editor.putString(SHOW_RATE_MSG, dateInLong);
        editor.commit();
    }

    public static String getShowRateMsg(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // The fallback comes from resources on each call, so while nothing is stored it follows
        // the current locale. Java evaluates the getString argument first, so the resource lookup
        // runs even when a stored message exists.
        return pref.getString(SHOW_RATE_MSG, context.getString(R.string.rate_app_desc));
    }

    public static void setShowRateDialog(Context context, boolean isShowRateDiaog) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(SHOW_RATE_DIALOG, isShowRateDiaog);
        editor.commit();
    }

    public static boolean isShowRateDialog(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false.
        return pref.getBoolean(SHOW_RATE_DIALOG, false);
    }

    public static void setAdsNeedsToShow(Context context, boolean status) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(IS_ADS_NEEDS_TO_SHOW, status);
        editor.commit();
    }

    public static boolean isAdsNeedsToShow(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false.
        return pref.getBoolean(IS_ADS_NEEDS_TO_SHOW, false);
    }

    public static void setNotiId(Context context, int timeStamp) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        // Stores the int under NOTI_ID, which is the key getNotiId reads.
        editor.putInt(NOTI_ID, timeStamp);
        editor.commit();
    }

    public static int getNotiId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // The default is computed from System.currentTimeMillis() through AppUtils.toIntTimestamp
        // on every call and is never saved. While the key is absent, the result depends on when
        // the call happens. Once setNotiId commits, the stored value wins, though the default
        // expression still runs on each call.
        return pref.getInt(NOTI_ID, AppUtils.toIntTimestamp(System.currentTimeMillis()));
    }

    public static void setConfirmDialog(Context context, boolean isConfirmDialog) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(CONFIRM_DIALOG, isConfirmDialog);
        editor.commit();
    }

    public static boolean isConfirmDialog(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to true, so the confirm dialog is on until it is turned off.
        return pref.getBoolean(CONFIRM_DIALOG, true);
    }

    public static void setFirstUser(Context context, boolean isFirstUser) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(IS_FIRST_USER, isFirstUser);
        editor.commit();
    }

    public static boolean isFirstUser(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to true, so an install that has never written the key reads as a first user
        // until setFirstUser(context, false) commits.
        return pref.getBoolean(IS_FIRST_USER, true);
    }

    public static void setAppUpdate(Context context, boolean isAppUpdate) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(IS_APP_UPDATE, isAppUpdate);
        editor.commit();
    }

    public static boolean isAppUpdate(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false.
        return pref.getBoolean(IS_APP_UPDATE, false);
    }

    public static void setPremium1Purchased(Context context, boolean premium1Purchased) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(PREMIUM1_PURCHASED, premium1Purchased);
        editor.commit();
    }

    public static boolean isPremium1Purchased(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to true, unlike isPremiumPro and isRemoveAds, which default to false. An absent
        // key therefore reads as purchased.
        return pref.getBoolean(PREMIUM1_PURCHASED, true);
    }

    public static void setWordString(Context context, String wordJSONObject) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        // Stores the text exactly as given. No JSON parsing or validation happens here, so
        // getWordString returns malformed text unchanged.
        editor.putString(WORD_STRING, wordJSONObject);
        editor.commit();
    }

    public static String getWordString(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Returns null until setWordString stores a value.
        return pref.getString(WORD_STRING, null);
    }

    public static void setSeriesString(Context context, String seriesJSONObject) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        // Stored as given, like setWordString.
        editor.putString(SERIES_STRING, seriesJSONObject);
        editor.commit();
    }

    public static String getSeriesString(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Returns null until setSeriesString stores a value.
        return pref.getString(SERIES_STRING, null);
    }

    public static void setNotificationTonePosition(Context context, int position) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putInt(NOTIFICATION_TONE_POSITION, position);
        editor.commit();
    }

    public static int getNotificationTonePosition(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // An absent key gives 0.
        return pref.getInt(NOTIFICATION_TONE_POSITION, 0);
    }

    public static void setNotificationTone(Context context, String tone) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        // A null tone removes the key, so getNotificationTone returns "Default" again.
        editor.putString(NOTIFICATION_TONE, tone);
        editor.commit();
    }

    public static String getNotificationTone(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // The default is the literal text "Default". It is returned as text and resolved by
        // nothing here.
        return pref.getString(NOTIFICATION_TONE, "Default");
    }

    public static String getAutoReplyCall(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Falls back to the auto_response_call_desc resource, resolved on each call, so the
        // unsaved default follows the current locale.
        return pref.getString(AUTO_REPLY_CALL, context.getString(R.string.auto_response_call_desc));
    }

    public static void setAutoReplyCall(Context context, String autoReplyCall) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        // A null text removes the key, which brings back the resource fallback in
        // getAutoReplyCall.
        editor.putString(AUTO_REPLY_CALL, autoReplyCall);
        editor.commit();
    }

    public static String getAutoReplySms(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Read-only here. It returns the auto_response_sms_desc resource text unless a value is
        // stored some other way.
        return pref.getString(AUTO_REPLY_SMS, context.getString(R.string.auto_response_sms_desc));
    }

    public static boolean isAutoReplySmsSet(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Read-only here. An absent key gives false.
        return pref.getBoolean(IS_AUTO_REPLY_SMS_SET, false);
    }

    public static void setAutoReplyCallSet(Context context, boolean isAutoReplyCallSet) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        // Writes only the flag. The reply text itself lives under AUTO_REPLY_CALL and is changed
        // through setAutoReplyCall.
        editor.putBoolean(IS_AUTO_REPLY_CALL_SET, isAutoReplyCallSet);
        editor.commit();
    }

    public static boolean isAutoReplyCallSet(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false.
        return pref.getBoolean(IS_AUTO_REPLY_CALL_SET, false);
    }

    public static void setPasswordEnabled(Context context, boolean isPasswordSet) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        // Writes IS_PASSWORD_ENABLED, not IS_PASSWORD_SET, whatever the parameter name says. The
        // two flags are separate keys, and each changes only through its own setter.
        editor.putBoolean(IS_PASSWORD_ENABLED, isPasswordSet);
        editor.commit();
    }

    public static boolean isPasswordEnabled(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false, so password protection is off on a fresh install.
        return pref.getBoolean(IS_PASSWORD_ENABLED, false);
    }

    public static void setPasswordSet(Context context, boolean isPasswordSet) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(IS_PASSWORD_SET, isPasswordSet);
        editor.commit();
    }

    public static boolean isPasswordSet(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false. It does not change when setPasswordEnabled is called.
        return pref.getBoolean(IS_PASSWORD_SET, false);
    }

    public static void setNotifyId(Context context, int notifyId) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        // Stores under NOTIFY_ID; getNotiId does not read this key.
        editor.putInt(NOTIFY_ID, notifyId);
        editor.commit();
    }

    public static void setSpamSmsStatus(Context context, boolean status) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(SPAM_SMS_STATUS, status);
        editor.commit();
    }

    public static boolean isSpamSmsStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false.
        return pref.getBoolean(SPAM_SMS_STATUS, false);
    }

    public static void setDateFormatPosition(Context context, int position) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putInt(DATE_FORMAT_POSITION, position);
        editor.commit();
    }

    public static int getDateFormatPosition(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // An absent key gives 0. It is not derived from the stored pattern in getDateFormat.
        return pref.getInt(DATE_FORMAT_POSITION, 0);
    }

    public static void setDateFormat(Context context, String position) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        // The parameter is named position but holds the pattern text. A null removes the key,
        // after which getDateFormat returns its built-in pattern.
        editor.putString(DATE_FORMAT, position);
        editor.commit();
    }

    public static String getDateFormat(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // The default pattern uses java.text.SimpleDateFormat letters: abbreviated month name,
        // two-digit day, four-digit year. Any stored text is returned unchecked.
        return pref.getString(DATE_FORMAT, "MMM dd, yyyy");
    }

    public static void setServiceStatus(Context context, boolean status) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(SERVICE_STATUS, status);
        editor.commit();
    }

    public static boolean isServiceStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to true, so the service status reads as on before any write.
        return pref.getBoolean(SERVICE_STATUS, true);
    }

    public static void setInterstitialShow(Context context, boolean status) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(INTERSTIAL_SHOW, status);
        editor.commit();
    }

    public static boolean isInterstitialShow(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false.
        return pref.getBoolean(INTERSTIAL_SHOW, false);
    }

    public static boolean isBlockUnknownSms(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Read-only here. An absent key gives false.
        return pref.getBoolean(BLOCK_UNKNOWN_SMS, false);
    }

    public static void setThemeChange(Context context, int position) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putInt(THEME_CHANGE, position);
        editor.commit();
    }

    public static int getThemeChange(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // An absent key gives 0, returned without a range check.
        return pref.getInt(THEME_CHANGE, 0);
    }

    public static void setBlockAllNumber(Context context, boolean isBlockAllCall) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(BLOCK_ALL_CALL, isBlockAllCall);
        editor.commit();
    }

    public static boolean isBlockAllNumber(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false, so blocking every call stays off until setBlockAllNumber commits
        // true.
        return pref.getBoolean(BLOCK_ALL_CALL, false);
    }

    public static void setBlockUnknownNumber(Context context, boolean isBlockUnknownCall) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(BLOCK_UNKNOWN_CALL, isBlockUnknownCall);
        editor.commit();
    }

    public static boolean isBlockUnknownNumber(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false.
        return pref.getBoolean(BLOCK_UNKNOWN_CALL, false);
    }

    public static void setBlockBlacklist(Context context, boolean isBlockBlacklist) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(BLOCK_BLACKLIST, isBlockBlacklist);
        editor.commit();
    }

    public static boolean isBlockBlacklist(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to true, so blacklist blocking is on before any write.
        return pref.getBoolean(BLOCK_BLACKLIST, true);
    }

    public static boolean isBlockPrivateSms(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Read-only here. An absent key gives true.
        return pref.getBoolean(BLOCK_PRIVATE_SMS, true);
    }

    public static boolean isBlockAllSms(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Read-only here. An absent key gives false.
        return pref.getBoolean(BLOCK_ALL_SMS, false);
    }

    public static void setShowNotification(Context context, boolean isShowNotification) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(SHOW_NOTIFICATION, isShowNotification);
        editor.commit();
    }

    public static boolean isShowNotification(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to true, so notifications are shown until they are turned off.
        return pref.getBoolean(SHOW_NOTIFICATION, true);
    }

    public static void setSound(Context context, boolean status) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(SOUND, status);
        editor.commit();
    }

    public static boolean isSound(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false, so sound is off until setSound commits true.
        return pref.getBoolean(SOUND, false);
    }

    public static void setVibration(Context context, boolean status) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        Editor editor = pref.edit();
        editor.putBoolean(VIBRATION, status);
        editor.commit();
    }

    public static boolean isVibration(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cmb_pref", 0);
        // Defaults to false, the same as isSound. Each flag is stored and read on its own.
        return pref.getBoolean(VIBRATION, false);
    }

}
