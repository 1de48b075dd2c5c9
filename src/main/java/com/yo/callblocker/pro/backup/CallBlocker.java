/*
 * Decides whether an incoming call should be rejected, ends it through several fallback telephony
 * routes, and handles the follow-up work: putting the ringer back, the block log, a notification,
 * call-log cleanup and a caller overlay dialog. loadSettings copies preference flags into fields.
 * handleIncomingCall or blockPrivateCall then store the context, rule manager, number and previous
 * ringer mode in fields and run the checks against those flags. Deferred work goes through the
 * handler: message 2 puts back the saved ringer mode, message 3 removes the newest call-log row
 * for the stored number, message 1 posts a notification for pendingNumber, and message 4 restores
 * the ringer. endCall reads the reflected handles that initTelephony fills.
 */
package com.yo.callblocker.pro.backup;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.CallLog;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.yo.callblocker.pro.CallBlockageServicePro;
import com.yo.callblocker.pro.CallBlockerProApplication;
import com.yo.callblocker.pro.CallEnder;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.activity.HomeActivity;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.lib.RoundedImageView;
import com.yo.callblocker.pro.lib.RoundedLetterView;
import com.yo.callblocker.pro.model.BlockRule;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.LogHelper;
import com.yo.callblocker.pro.util.PrefStore;

import java.lang.reflect.Method;

public class CallBlocker {

	/**
	 * Preference snapshot filled by loadSettings; until it runs every flag is false, so
	 * handleIncomingCall blocks nothing, only restores the ringer and may show the popup.
	 */
	private boolean blockAllCalls, blockUnknownNumbers, blockBlacklist, blockLowBattery, blockInternational, blockScheduled,
			blockPrivateNumbers, whitelistEnabled, showCallerPopup, callerPopupFlag, blockSeries;
	/**
	 * Ringer mode saved by the caller before the call was handled; message 2 and restoreRinger put
	 * it back.
	 */
	private int previousRingerMode;
	private AudioManager audioManager;
	/**
	 * Rule manager fetched at the start of each handle method; the overlay dialog's buttons also
	 * use it, so one of those methods must have run first.
	 */
	private CallBlockManager rules;
	/**
	 * Handle from TelephonyManager's hidden getITelephony; it stays null if reflection failed,
	 * which sends endCall to its fallbacks.
	 */
	private ITelephony telephony;
	/**
	 * Second route built from the phone service binder; endCall invokes answerRingingCall and
	 * endCall on telephonyObject by name when telephony is null.
	 */
	private Class<?> telephonyClass;
	private Object telephonyObject;
	/**
	 * Number as received, not trimmed; message 3 removes call-log rows matching this exact text.
	 */
	private String number;
	private Context context;

	/**
	 * Number shown by message 1, which clears it to an empty string afterwards.
	 */
	public String pendingNumber;

	/**
	 * The handle methods read only these cached flags, so changes in PrefStore take effect only
	 * after this runs again.
	 */
	public void loadSettings(Context context) {
		blockAllCalls = PrefStore.isBlockAllNumber(context);
		blockUnknownNumbers = PrefStore.isBlockUnknownNumber(context);
		blockBlacklist = PrefStore.isBlockBlacklist(context);
		blockLowBattery = PrefStore.isBatteryCall(context);
		blockInternational = PrefStore.isInternationBlocking(context);
		blockScheduled = PrefStore.isScheduleBlockingOn(context);
		blockPrivateNumbers = PrefStore.isBlockPrivateNumberCall(context);
		whitelistEnabled = PrefStore.isWhitelistEnabled(context);
		showCallerPopup = PrefStore.isPopupAllCall(context);
		callerPopupFlag = PrefStore.isPopupAllUnknown(context);
		blockSeries = PrefStore.isBlockSeriesCall(context);
	}

	/**
	 * Returns the instance held by the service, whereas create builds a separate one whose flags
	 * stay false until loadSettings is called.
	 */
	public static CallBlocker getInstance() {
		return CallBlockageServicePro.getBlockManager();
	}

	public static CallBlocker create() {
		return new CallBlocker();
	}

	private CallBlocker() {

	}

	/**
	 * Lazily caches the audio service; later calls ignore ctx and return the cached manager.
	 */
	public AudioManager getAudioManager(Context ctx) {
		if (audioManager == null)
			audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

		return audioManager;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void initTelephony(Context ctx) {
		if (audioManager == null)
			audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

		try {
			// getDeclaredMethod finds only methods declared by this exact runtime class, not
			// inherited ones.
			Class c = Class.forName(tm.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			telephony = (ITelephony) m.invoke(tm);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			telephonyClass = Class.forName("com.android.internal.telephony.ITelephony");

			Class serviceManagerNativeClass = Class.forName("android.os.ServiceManagerNative");
			Class serviceManager = Class.forName("android.os.ServiceManager");

			Method getService = serviceManager.getMethod("getService", String.class);
			Method tempInterfaceMethod = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);

			Binder tmpBinder = new Binder();
			tmpBinder.attachInterface(null, "busy");

			// asInterface over a local binder yields a ServiceManager proxy, whose getService is
			// then asked for the phone binder.
			Object serviceManagerObject = tempInterfaceMethod.invoke(null, tmpBinder);
			IBinder retbinder = (IBinder) getService.invoke(serviceManagerObject, "phone");

			// Takes the first public member class of ITelephony and calls its static asInterface
			// to wrap the phone binder.
			Method serviceMethod = telephonyClass.getClasses()[0].getMethod("asInterface", IBinder.class);
			telephonyObject = serviceMethod.invoke(null, retbinder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only for a non-empty string that contains one of the listed words, ignoring case; for
	 * example "Private Number" matches on "private", while "+4412345" and null both give false.
	 */
	public boolean isPrivateNumber(String number) {
		return !TextUtils.isEmpty(number)
				&& (number.toLowerCase().contains("private") || number.toLowerCase().contains("restricted")
						|| number.toLowerCase().contains("unknown") || number.toLowerCase().contains("withheld")
						|| number.toLowerCase().contains("unavailable") || number.toLowerCase().contains("number")
				|| number.toLowerCase().contains("anonymous"));
	}

	/**
	 * Handles a call with no usable number. The schedule check runs with its last argument true.
	 * When private blocking is on, the call is ended and logged, the ringer is restored after 2 s
	 * and the call-log row is removed after 3 s.
	 */
	public void blockPrivateCall(Context context, String status, int previousRingerMode) {
		try {
			this.context = context;
			this.rules = CallBlockManager.getInstance();

			// No real number is available here, so this placeholder is used for both the number
			// and the name in the schedule check and in the block log. The call log holds the
			// number as received, so the field that message 3 removes it by keeps that.
			String number = "Empty number";
			this.defaultName = number;
			this.number = status != null ? status : "";

			this.previousRingerMode = previousRingerMode;

			if (audioManager == null)
				initTelephony(context);
			if (blockScheduled) {
				// A scheduled match restores the ringer and returns here without calling endCall
				// or logging.
				if (rules.checkScheduleBlock(context, number, number, "call", " ", true)) {
					LogHelper.debug("It's Blocked- Its Scheduled Time");
					restoreRinger(previousRingerMode);
					handler.sendEmptyMessageDelayed(2, 2000);
					return;
				}
			}
			if (blockPrivateNumbers) {
				endCall();
				handler.sendEmptyMessageDelayed(2, 2000);
				// The final flag is true here and false in handleIncomingCall's log call.
				rules.startBlockLogTask(context, " ", "call", null, number, number,
						"is null", "is null", false, false, false, false, true);
				if (PrefStore.isShowNotification(context)) {
					LogHelper.debug("It's Notification Time :)");
					rules.startNotificationTask(context);
				}
				handler.sendEmptyMessageDelayed(3, 3000);
			} else {
				restoreRinger(previousRingerMode);
				LogHelper.debug("No  BlockPrivateNumberCall false");
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.debug("blockPrivateCall err->" + e.getMessage());
			// Any failure still puts back the saved ringer mode.
			restoreRinger(previousRingerMode);
		}
	}

	/**
	 * Name passed to the caller popup; handleIncomingCall resets it to the unknown text and
	 * blockPrivateCall sets it to the placeholder.
	 */
	String defaultName = CallBlockerProApplication.getUnknownText();

	@SuppressLint("NewApi")
	public void handleIncomingCall(Context context, String number, int previousRingerMode) {

		this.context = context;
		this.rules = CallBlockManager.getInstance();
		this.defaultName = CallBlockerProApplication.getUnknownText();

		this.number = number;
		if (audioManager == null)
			initTelephony(context);
		this.previousRingerMode = previousRingerMode;
		try {
			BlockRule blockRule = null;
			// Checks use the number with spaces removed, e.g. " 0161 555 " becomes "0161555",
			// while the field keeps the raw text for call-log removal.
			number = number.trim().replaceAll(" ", "");
			boolean blocked = false;
			boolean batteryBlocked = false;
			boolean internationalBlocked = false;

			// Whitelist Number
			if (whitelistEnabled) {
				// A whitelist hit returns before any blocking rule, so whitelisting overrides
				// every later check.
				if (rules.updateWhitelistEntry(context, number, " ", number, "call")) {
					LogHelper.debug("Not Blocking - Its Whitelist Number");
					restoreRinger(previousRingerMode);
					handler.sendEmptyMessageDelayed(2, 2000);
					return;
				}
			}
			if (blockScheduled) {
				if (rules.checkScheduleBlock(context, number, number, "call", " ", false)) {
					LogHelper.debug("It's Blocked- Its Scheduled Time");
					restoreRinger(previousRingerMode);
					handler.sendEmptyMessageDelayed(2, 2000);
					return;
				}
			}

			// Each check after this one is skipped once blocked is true, so at most one endCall
			// runs per call.
			if (blockLowBattery) {
				batteryBlocked = rules.isBatteryLevelBlocked(context);
				blocked = batteryBlocked;
				if (blocked) {
					endCall();
					LogHelper.debug("It's Blocked- Its Battery Level");
				}

			}
			if (!blocked) {
				if (blockInternational) {
					internationalBlocked = rules.isInternationalBlocked(context, number);
					blocked = internationalBlocked;
					if (blocked) {
						endCall();
						LogHelper.debug("It's Blocked- Its International Call");
					}
				}
			}

			if (!blocked && blockAllCalls) {
				LogHelper.debug("TEST", "Block all calls");
				blockRule = rules.getBlockItem(context, number);
				// Block-all spares only numbers that have a stored rule with blocking disabled; no
				// rule, or an enabled rule, ends the call.
				if (blockRule == null || blockRule.isBlockEnabled()) {
					blocked = true;
					endCall();
					LogHelper.debug("It's Blocked- Block All Calls except call status TRUE");
				}
			}

			if (!blocked && blockBlacklist) {
				blockRule = rules.getBlockItem(context, number);
				// Blacklist blocking needs a stored rule that is enabled; without a rule the call
				// passes on to the later checks.
				if (blockRule != null) {
					if (blockRule.isBlockEnabled()) {
						blocked = true;
						endCall();
						LogHelper.debug("It's Blocked- Block blocklist except call status FALSE");
					}
				}
			}

			if (!blocked && blockUnknownNumbers) {
				// Unknown means no contact entry is found for the normalized number.
				if (rules.getContactItem(context, number) == null) {
					blocked = true;
					endCall();
					LogHelper.debug("It's Blocked- Block Unknown Numbers");
				}
			}

			// Stays empty unless a series pattern matched; whether it is empty also becomes the
			// series flag in the block log.
			String seriesId = "";
			if (!blocked && blockSeries) {
				seriesId = rules.findWildcardMatch(context, number);
				if (!TextUtils.isEmpty(seriesId)) {
					blocked = true;
					endCall();
					LogHelper.debug("It's Blocked- Blocked by series: " + seriesId);
				}
			}

			if (blocked) {
				// After a block: ringer restore after 2 s, a log entry, an optional notification,
				// call-log removal after 3 s (one second after the restore), then an optional auto
				// reply.
				handler.sendEmptyMessageDelayed(2, 2000);

				rules.startBlockLogTask(context, " ", "call", blockRule, number, number, seriesId, "", !TextUtils.isEmpty(seriesId), false,
						batteryBlocked,
						internationalBlocked, false);

				if (PrefStore.isShowNotification(context)) {
					LogHelper.debug("It's Notification Time :)");
					rules.startNotificationTask(context);
				}
				handler.sendEmptyMessageDelayed(3, 3000);

				if (PrefStore.isAutoReplyCallSet(context)) {
					// The auto reply goes to the normalized number.
					rules.startSaveTask(context, number, PrefStore.getAutoReplyCall(context));
				}
			} else {
				// An unblocked call gets its ringer back and, if enabled, the caller popup showing
				// defaultName.
				restoreRinger(previousRingerMode);

				LogHelper.debug("No blocking - Not match");
				if (PrefStore.isWindowPopupEnabled(this.context)) {

					LogHelper.debug("Show Caller Pop Up ");

					rules.startPopupTask(context, number, defaultName, showCallerPopup, callerPopupFlag);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			restoreRinger(previousRingerMode);
			LogHelper.debug("TEST", "error:" + ex.getMessage());
		}
		// Runs on every path that reaches the end, including after the catch, so restoreRinger can
		// run twice and sets the same mode again.
		restoreRinger(previousRingerMode);
		LogHelper.debug("TEST", "##################################################");
	}

	/**
	 * Created without a looper argument, so it binds to the looper of the thread that builds this
	 * object; each branch first drops other queued messages with the same code, so repeated blocks
	 * collapse into one run.
	 */
	public Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {

				if (handler != null) {
					handler.removeMessages(1);
				}

				// Uses the context stored by the last handle method.
				showBlockedNotification(context, pendingNumber, false);

				pendingNumber = "";

			} else if (msg.what == 2) {

				if (handler != null) {
					handler.removeMessages(2);
				}

				// Unlike restoreRinger, this sets the mode whatever the current ringer mode is,
				// and it needs audioManager to be non-null.
				audioManager.setRingerMode(previousRingerMode);

			} else if (msg.what == 3) {

				if (handler != null) {
					handler.removeMessages(3);
				}

				// remove the blocked call from the system call log
				removeCallLogEntry(context, number);
			} else if (msg.what == 4) {

				if (handler != null) {
					handler.removeMessages(4);
				}

				// Message 4 goes through restoreRinger, which skips silent mode, unlike message 2.
				if (context != null) {
					restoreRinger(previousRingerMode);
				}
			}

		}

	};

	/**
	 * Acts only in normal or vibrate mode: it switches to vibrate and mutes the ring stream.
	 */
	public void muteRinger() {
		if (isRingerActive()) {

			audioManager = getAudioManager(context);
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

			audioManager.setStreamMute(AudioManager.STREAM_RING, true);
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
					AudioManager.VIBRATE_SETTING_ON);
		}
	}

	/**
	 * Does nothing when the current mode is silent or unrecognized, because isRingerActive then
	 * returns false; errors from setStreamMute and setVibrateSetting are swallowed.
	 */
	private void restoreRinger(int previousRingerMode) {
		if (isRingerActive()) {
			audioManager = getAudioManager(context);

			audioManager.setRingerMode(previousRingerMode);

			try {
				audioManager.setStreamMute(AudioManager.STREAM_RING, false);
				audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
						AudioManager.VIBRATE_SETTING_ON);
				audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
						AudioManager.VIBRATE_SETTING_ON);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Normal and vibrate give true; silent and any other value give false.
	 */
	private boolean isRingerActive() {
		boolean result = true;

		int ringerMode = getAudioManager(context).getRingerMode();

		switch (ringerMode) {
		case AudioManager.RINGER_MODE_SILENT:
			result = false;
			break;

		case AudioManager.RINGER_MODE_VIBRATE:
			break;

		case AudioManager.RINGER_MODE_NORMAL:
			break;

		default:
			result = false;
			break;
		}

		return result;
	}

	/**
	 * With voicemail on, it first answers the ringing call (through telephony, else the reflected
	 * object) and waits 4 s; if that fails it sends a headset-hook press and waits 2 s. These
	 * sleeps block the calling thread. It then tries ITelephony.endCall, then CallEnder, and uses
	 * the reflected endCall only when telephony is null and CallEnder failed.
	 */
	public void endCall() {

		boolean isWorked = false;

		try {
			if (PrefStore.isVoicemail(context)) {
				try {

					if (telephony != null) {
						LogHelper.debug("telephonyService.answerRingingCall() -- ");

						ITelephony.class.getMethod("answerRingingCall").invoke(telephony);
						Thread.sleep(4000);
					} else {
						LogHelper.debug("telephonyClass.getMethod answerRingingCall -- ");
						Method serviceMethod = telephonyClass.getMethod("answerRingingCall");
						serviceMethod.invoke(telephonyObject);
					}
				} catch (Exception e) {
					e.printStackTrace();

					try {
						sendHeadsetHookEvent();
						Thread.sleep(2000);
					} catch (Exception ths) {
						ths.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (telephony != null) {
			try {
				// A false return or an exception counts as failure and moves on to CallEnder.
				isWorked = (Boolean) ITelephony.class.getMethod("endCall").invoke(telephony);
				LogHelper.debug("Call ended by method: telephonyService.endCall()");
			} catch (Exception e) {
				isWorked = false;
			}
		}
		if (!isWorked) {
			isWorked = CallEnder.getInstance(context).endCall();
			LogHelper.debug("Call ended by method: EndCallExt.endCall() -- " + isWorked);
			if (telephony == null && !isWorked) {

				try {
					Method serviceMethod = telephonyClass.getMethod("endCall");
					serviceMethod.invoke(telephonyObject);
					LogHelper.debug(
							"Call ended by method: telephonyClass.getMethod('endCall').invoke(telephonyObject) -- ");
				} catch (Exception e) {
				}

			}
		}
	}

	/**
	 * Simulates a headset button press with a down and an up key event, each sent as an ordered
	 * broadcast restricted to holders of CALL_PRIVILEGED.
	 */
	private void sendHeadsetHookEvent() {
		Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
		buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));

		context.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");

		Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
		buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));

		context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
	}

	/**
	 * Both notify methods also send the shared database-updated action.
	 */
	public void notifyCallListUpdated(Context context) {
		context.sendBroadcast(new Intent("yoblocker.intent.action.CALL_LIST_UPDATED"));
		context.sendBroadcast(new Intent("yoblocker.intent.action.MESSAGE_DB_UPDATED"));
	}

	@SuppressLint("NewApi")
	public void showBlockedNotification(Context context, String pNumber, boolean isMMS) {

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(context, HomeActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		int NOTIFICATION_ID = PrefStore.getNotiId(context);

		mNotificationManager.cancelAll();

		PrefStore.setNotiId(context, NOTIFICATION_ID);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		String notificationTitle = context.getString(R.string.app_name);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.notification_blocked_icon)
				.setContentTitle(notificationTitle)
				.setContentText(pNumber).setAutoCancel(true);

		Notification note = builder.getNotification();

		// MMS notifications get neither vibration nor sound.
		if (!isMMS) {
			if (PrefStore.isVibration(context)) {
				note.defaults |= Notification.DEFAULT_VIBRATE;
			}

			if (PrefStore.isSound(context)) {
				try {
					// "Default" picks the system notification tone; any other value is used as a
					// raw resource name in this package. A null tone preference throws and is
					// caught, leaving no custom sound.
					if (PrefStore.getNotificationTone(context).equalsIgnoreCase("Default")) {
						note.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					} else {
						note.sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/" + PrefStore.getNotificationTone(context));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		mNotificationManager.notify(NOTIFICATION_ID, note);

		// run is called directly, so the badge update executes on the current thread before this
		// method returns.
		new Thread(badgeRunnable).run();
	}

	public void cancelNotification(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int NOTIFICATION_ID = PrefStore.getNotiId(context);
		// cancelAll already removes this app's notifications, including the one with the stored
		// id.
		mNotificationManager.cancelAll();

		mNotificationManager.cancel(NOTIFICATION_ID);

	}

	public void notifyMessageListUpdated(Context context) {
		context.sendBroadcast(new Intent("yoblocker.intent.action.MESSAGE_LIST_UPDATED"));
		context.sendBroadcast(new Intent("yoblocker.intent.action.MESSAGE_DB_UPDATED"));
	}

	Runnable badgeRunnable = new Runnable() {

		@Override
		public void run() {

			if (context != null) {
				// The badge total is unread messages plus unread calls, e.g. 2 + 3 passes 5.
				int nMessages = CallRecordStore.countUnreadByType(context, "message");
				int nCalls = CallRecordStore.countUnreadByType(context, "call");
				AppUtils.startServiceById(context, nMessages + nCalls);
			}
		}
	};

	/**
	 * Deletes only the newest call-log row whose number equals pNumber exactly; older rows for the
	 * same number remain. A null context does nothing, and any query or delete failure, including
	 * a null cursor, is printed and ignored.
	 */
	public static void removeCallLogEntry(Context context, String pNumber) {

		if (context != null) {
			try {
				String[] projection = null;
				String where = "number = ? ";
				String sortOrder = "date DESC";

				String[] selectionArgs = { pNumber };

				Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, where,
						selectionArgs, sortOrder);

				if (cursor.moveToFirst()) {
					int id = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
					context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id = ? ",
							new String[] { String.valueOf(id) });
				}
				cursor.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Adds a full-screen translucent overlay that asks to add the number to the blacklist. It is
	 * neither focusable nor touch-modal, so touches outside its content reach the windows below.
	 * The view is kept in dialogView so that hideDialog can remove it.
	 */
	public void showAddNumberDialog(final Context contex, final String mPhoneNumber, final String name) {
		if (windowManager == null) {
			windowManager = (WindowManager) contex.getSystemService(Context.WINDOW_SERVICE);
		}
		WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PRIORITY_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
		localLayoutParams.dimAmount = 0.0f;
		localLayoutParams.format = PixelFormat.TRANSLUCENT;
		localLayoutParams.windowAnimations = android.R.style.Animation_Translucent;
		// Centered on API 19 and later, top-aligned below that.
		if (Build.VERSION.SDK_INT >= 19) {
			localLayoutParams.gravity = Gravity.CENTER;
		} else {
			localLayoutParams.gravity = Gravity.TOP;
		}
		LayoutInflater inflater = (LayoutInflater) contex.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = (View) inflater.inflate(R.layout.window_add_number_dialog_view, null);
		dialogView.setBackgroundResource(R.color.transparent);
		Button okButton = (Button) dialogView.findViewById(R.id.ok_button);
		Button addAndBlockButton = (Button) dialogView.findViewById(R.id.add_and_block_button);
		TextView nameTextView = (TextView) dialogView.findViewById(R.id.name_textview);
		TextView numberTextView = (TextView) dialogView.findViewById(R.id.number_textview);
		Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_button);
		RoundedLetterView roundedLetterView = (RoundedLetterView) dialogView.findViewById(R.id.rounded_letter_view);
		RoundedImageView profilePicImageView = (RoundedImageView) dialogView.findViewById(R.id.profile_pic_imageview);
		TextView titleTextView = (TextView) dialogView.findViewById(R.id.title_textview);
		addAndBlockButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(contex, Color.WHITE));
		addAndBlockButton.setTextAppearance(contex,ThemeProvider.getInstance().getButtonTextStyle(contex, Color.WHITE));
		okButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(contex, Color.WHITE));
		okButton.setTextAppearance(contex,ThemeProvider.getInstance().getButtonTextStyle(contex, Color.WHITE));
		cancelButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(contex, Color.WHITE));
		cancelButton.setTextAppearance(contex,ThemeProvider.getInstance().getButtonTextStyle(contex, Color.WHITE));
		// set photo or name
		try {
			// Uses the context field set by the handle methods, not the contex parameter; any
			// failure is caught and leaves both image views as inflated.
			Bitmap bmp = AppUtils.getContactPhoto(this.context, mPhoneNumber);
			if (bmp != null) {
				profilePicImageView.setVisibility(View.VISIBLE);
				roundedLetterView.setVisibility(View.GONE);
				profilePicImageView.setImageBitmap(bmp);
			} else {
				roundedLetterView.setVisibility(View.VISIBLE);
				profilePicImageView.setVisibility(View.GONE);
				// Shows the first letter of the name in upper case, e.g. "anna" gives "A", or the
				// first letter of the unknown text when the name is empty.
				if (!TextUtils.isEmpty(name)) {
					roundedLetterView.setTitleText(name.substring(0, 1).toUpperCase());
				} else {
					roundedLetterView.setTitleText(CallBlockerProApplication.getUnknownText().substring(0, 1).toUpperCase());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		nameTextView.setText(name);
		numberTextView.setText(mPhoneNumber);
		titleTextView.setText(AppUtils.highlightWhite(
				String.format(contex.getString(R.string.add_to_blacklist),
						contex.getString(R.string.app_name)), contex.getString(R.string.app_name)));
		// Add-and-block ends the call before starting the add task, OK adds the number without
		// ending the call, and Cancel only closes the overlay.
		addAndBlockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDialog(false);
				endCall();
				rules.startAddBlockTask(contex, mPhoneNumber, name);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDialog(false);
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDialog(false);
				rules.startAddBlockTask(contex, mPhoneNumber, name);
			}
		});

		// Calling this again without hideDialog replaces dialogView, so only the latest overlay
		// can then be removed.
		windowManager.addView(dialogView, localLayoutParams);
	}

	private View dialogView;
	private WindowManager windowManager;

	/**
	 * Removes the overlay if one was shown; errors from removeView, such as for a view already
	 * removed, are ignored.
	 */
	public void hideDialog(boolean finish) {
		try {
			if (windowManager == null) {
				windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			}

			if (dialogView != null)
				windowManager.removeView(dialogView);
		} catch (Exception ex) {
		}
	}
}
