/*
 * Entry screen that decides where the app goes next. onCreate builds the license checker and may
 * show a splash layout with the version; a delayed handler message then calls proceed(). When the
 * stored license flag is set, proceed() routes to the update, welcome, password, what's-new or
 * home screen. When the flag is not set, checkLicense either runs the checker or, if offline,
 * shows a dialog; the LicenseCallback methods store the outcome in PrefStore and post handler
 * messages. onDestroy clears pending messages, the dialog and the checker, and nulls context,
 * which the license callbacks test before acting.
 */
package com.yo.callblocker.pro.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.l;
import com.yo.callblocker.pro.CallBlockerProApplication;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.backup.AnalyticsTracker;
import com.yo.callblocker.pro.backup.CallBlockManager;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.LookupTables;
import com.yo.callblocker.pro.util.PrefStore;

public class SplashActivity extends Activity {

	private Context context;
	private AlertDialog dialog;
	private LicenseChecker licenseChecker;
	private TextView versionView;

	/**
	 * Message 1 runs proceed() and message 3 hides the progress indicator, so license results are
	 * acted on through this handler. Any other what value is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				proceed();
			} else if (msg.what == 3) {
				AppUtils.hideProgress();
			}
		};
	};

	/**
	 * Created in initLicense and passed to checkAccess on every license check.
	 */
	private LicenseCheckerCallback policy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		initLicense();
		AnalyticsTracker.getInstance().trackEvent(context,
				"Splash screen launched");

		if (PrefStore.isFirstUser(context)) {
			AppUtils.onHourChanged(context, AlarmManager.INTERVAL_DAY);
		}

		// With the splash enabled, routing waits for the 2000 ms message posted by showVersion;
		// otherwise it happens at once. Both branches start the mapping task, the first one inside
		// showVersion.
		if (PrefStore.isSplashScreenShow(context)) {
			setContentView(R.layout.splash_layout);
			showVersion();
		} else {
			CallBlockManager.getInstance().startMappingTask(context);
			proceed();
		}
	}

	private void initLicense() {
		String deviceId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		policy = new LicenseCallback();
		AESObfuscator params = new AESObfuscator(LookupTables.publicKey,
				getPackageName(), deviceId);
		licenseChecker = new LicenseChecker(this, new l(this,
				params), CallBlockerProApplication.getDataManager()
				.getLicenseKey("EReZWoP3DsUocyP+GiTyJpxHU3yUReEwr6AFvg+arCSIt4fcXloUnIaN2G9gByVQtu+jqbNpzmCrbcnZdVlvbV2nUdXKT+1CsXiEhCuZu106+Ce75UKOYplGOps3aQtd2VHHzRGY++Q8ajv90THtD7Vr2OZpZ9NHjgAAqD74zRhJqqZRt4bZQl1xPt0zHW8oy8xnA8Q83LcU6F8F7InSuII+HiCeqvxiiGuhrJ2saIu3GDv/QqyCUHzexsmG9T30inkjjGwz7oeXai9hGp41UIeT+oJW+kI5OmONGdu7yKejIB1HFsWSSe2kuFGroedAImWcqYxPrQhatfqTD5M6UdsDAkGB5/E9vFodD/+OCtB9ptdsfvgvQlyr0mOtkgRMBssXsCEKcY4A4WFNyr6RpLlqY51mdeIUpHpVzfTNfAGr+xKiG+SkjIDGN3BXERYCoc/ubMZA9NT+09M6cU0YWiTZgW4enZGiFE9jmWXW1MkY1M5JxDuvpUHcWkbT54wSuccUdIFLi/Pe8AvEAi0kqm=="));
	}

	/**
	 * Offline, the checker is not called: a close-only dialog with the retry text is shown, whose
	 * OK button just finishes the activity. Nothing happens once onDestroy has nulled context.
	 */
	private void checkLicense() {
		if (context != null) {
			if (AppUtils.isNetworkConnected(context)) {
				licenseChecker.checkAccess(policy);
			} else {
				String title = getString(R.string.unlicensed_dialog_retry_body);
				showLicenseDialog(context, title, true, false, false);
			}
		}
	}

	/**
	 * Buttons are picked by the first true flag, in the order closeOnly, needContact, needRetry.
	 * With all three false, the purchase dialog shows buy and two install buttons. Example: b()
	 * with code 0x123 passes (false, false, true), giving Retry, which calls checkLicense again,
	 * and Exit. The field is reset first, so onDestroy only dismisses a dialog created here.
	 */
	public void showLicenseDialog(Context context, String title,
			final boolean closeOnly, boolean needContact, boolean needRetry) {
		dialog = null;
		try {
			ContextThemeWrapper context1 = null;
			// API 11 and above get the Holo light dialog theme; older versions fall back to the
			// light no-title theme.
			if (Build.VERSION.SDK_INT >= 11) {
				context1 = new ContextThemeWrapper(context,
						android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			} else {
				context1 = new ContextThemeWrapper(context,
						android.R.style.Theme_Light_NoTitleBar);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context1);
			builder.setMessage(title).setTitle(
					context.getResources().getString(R.string.check_license));
			if (closeOnly) {
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});
			} else if (needContact) {
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});

				builder.setNegativeButton(R.string.contact,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
								Intent intent = new Intent(SplashActivity.this.context,
										FeedBackActivity.class);
								startActivity(intent);
							}
						});
			} else if (needRetry) {
				builder.setPositiveButton(R.string.retry,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								checkLicense();
							}
						});
				builder.setNegativeButton(R.string.exit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});
			} else {
				// Buy opens AppUtils.rateApp; the other two buttons open market pages for the two
				// package names given. Every choice finishes the splash.
				builder.setNegativeButton(R.string.buy_now,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								AppUtils.rateApp(SplashActivity.this.context);
								finish();
							}
						});
				builder.setNeutralButton(R.string.install_free,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								AppUtils.openMarketPage(SplashActivity.this.context, "com.yo.callblocker");
								finish();
							}
						});
				builder.setPositiveButton(R.string.install_call_sms_free,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								AppUtils.openMarketPage(SplashActivity.this.context, "com.yo.callsmsblocker");
								finish();
							}
						});
			}
			dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			// the dialog could not be shown; nothing else to do
		}
	}

	/**
	 * The label reads R.string.version, a space, then the installed versionName. If the package
	 * lookup fails, only the trace is logged and message 1 is still posted, so proceed() runs
	 * after about two seconds either way.
	 */
	private void showVersion() {
		CallBlockManager.getInstance().startMappingTask(context);
		versionView = (TextView) findViewById(R.id.version_code_textview);
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_ACTIVITIES);
			String version = getString(R.string.version) + " " + pinfo.versionName;
			versionView.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessageDelayed(1, 2000);
	}

	/**
	 * Routing order: license flag, telephony, update required, first use, premium with password,
	 * new version, and finally home. Every branch that opens another screen also finishes this
	 * one, except the password branch, which waits for onActivityResult with request 502.
	 */
	private void proceed() {
		boolean isLicValid = PrefStore.isValidLicense(context);
		if (isLicValid) {
			if (AppUtils.hasTelephony(context)) {
				boolean update = PrefStore.isUpdateRequired(context);
				if (update) {
					startActivity(new Intent(context, UpdatesActivity.class));
					finish();
				} else {
					if (PrefStore.isFirstUser(context)) {
						startActivity(new Intent(context, WelcomeActivity.class));
						finish();
					} else {
						boolean isPremium1Purchased = PrefStore
								.isPremium1Purchased(context);
						if (isPremium1Purchased) {
							boolean isPasswordSet = PrefStore.isPasswordSet(context);
							boolean isPasswordEnabled = PrefStore.isPasswordEnabled(context);
							// The password screen opens only when a password is both enabled and
							// set, and it receives type 4 as its extra.
							if ( isPasswordEnabled && isPasswordSet) {
								Intent i = new Intent(context, PasswordActivity.class);
								i.putExtra("type", 4);
								startActivityForResult(i, 502);
							} else {
								startActivity(new Intent(context, HomeActivity.class));
								finish();
							}
						} else {
							// Only non-premium users reach this check. The flag is cleared before
							// the what's-new screen opens, so that screen shows once per new
							// version.
							boolean isUpdated = PrefStore.isNewVersion(context);
							if (isUpdated) {
								PrefStore.setNewVersion(context, false);
								Intent intent = new Intent(context,
										WhatsNewActivity.class);
								intent.putExtra("whats_new", true);
								startActivity(intent);
								finish();
							} else {
								startActivity(new Intent(context,
										HomeActivity.class));
								finish();
							}
						}
					}
				}
			} else {
				AppUtils.showToast(context, getString(R.string.telephony_not_supported));
				finish();
			}
		} else {
			checkLicense();
		}
	}

	/**
	 * Each method returns at once when context is null, that is after onDestroy. Otherwise it
	 * posts message 3 after 10 ms to hide the progress indicator, and touches the UI only while
	 * the activity is not finishing.
	 */
	private class LicenseCallback implements LicenseCheckerCallback {
		@Override
		public void c(int arg0) {
			if (context != null) {
				handler.sendEmptyMessageDelayed(3, 10);
				if (!SplashActivity.this.isFinishing()) {
					String title = String.format(
							getString(R.string.application_error), arg0);
					showLicenseDialog(context, title, false, true, false);
				}
			}
		}

		@Override
		public void a(int arg0) {
			if (context != null) {
				handler.sendEmptyMessageDelayed(3, 10);
				PrefStore.setValidLicense(context, true);
				PrefStore.setPremium1Purchased(context, true);
				if (!SplashActivity.this.isFinishing()) {
					handler.sendEmptyMessage(1);
				}
			}
		}

		@Override
		public void b(int arg0) {
			if (context != null) {
				handler.sendEmptyMessageDelayed(3, 10);
				PrefStore.setValidLicense(context, false);
				if (!SplashActivity.this.isFinishing()) {
					String title = getString(R.string.unlicensed_dialog_body);
					boolean retry = false;
					if (arg0 == 0x123) {
						retry = true;
						title = getString(R.string.unlicensed_dialog_retry_body);
					}
					showLicenseDialog(context, title, false, false, retry);
				}
			}
		}
	}

	/**
	 * Only request 502 from the password screen leads to home, and only with RESULT_OK. Any non-OK
	 * result, for any request, finishes the splash.
	 */
	@Override
	public void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		if (result == Activity.RESULT_OK) {
			if (502 == request) {
				startActivity(new Intent(context, HomeActivity.class));
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Removing queued messages keeps a delayed message 1 from running proceed() after destruction.
	 * The handler is null from here on, and the callbacks avoid it because they test context
	 * first.
	 */
	@Override
	protected void onDestroy() {
		if (context != null) {
			if (handler != null) {
				handler.removeMessages(1);
				handler.removeMessages(2);
				handler.removeMessages(3);
				handler = null;
			}

			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (licenseChecker != null) {
				licenseChecker.onDestroy();
				licenseChecker = null;
			}
			policy = null;
			versionView = null;
			context = null;
		}
		super.onDestroy();
	}
}
