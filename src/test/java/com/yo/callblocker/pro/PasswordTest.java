/*
 * Tests the PIN screen in three flows, each of which opens PasswordActivity with the intent
 * another screen started: creating a PIN from Settings and then changing it, unlocking from the
 * splash, and replacing a forgotten PIN. Digits are entered as touch events through type, which
 * idles the looper after each key so the keypad handles it. Results go back to the caller with
 * receiveResult, and the effect is checked on PrefStore, the toast and the LockManager passcode.
 */
package com.yo.callblocker.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.yo.callblocker.pro.activity.HomeActivity;
import com.yo.callblocker.pro.activity.PasswordActivity;
import com.yo.callblocker.pro.activity.SettingsActivity;
import com.yo.callblocker.pro.activity.SplashActivity;
import com.yo.callblocker.pro.util.PrefStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S3: the PIN screen creates and changes a PIN from Settings and unlocks the app from the splash. */
public class PasswordTest extends AppTestCase {

    /**
     * Indexed by digit value, so KEYS['7' - '0'] is the id of the 7 button.
     */
    private static final int[] KEYS = {
            com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_0,
            com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_1,
            com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_2,
            com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_3,
            com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_4,
            com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_5,
            com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_6,
            com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_7,
            com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_8,
            com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_9};

    @Test
    public void pinIsCreatedThenChangedFromSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Intent create = passwordDialogRow(settings, R.id.choose_password_layout);
        // The request type of each screen is checked as the exact number the caller puts in the
        // intent.
        assertEquals(0, create.getIntExtra("type", -1));
        Activity pin = Robolectric.buildActivity(PasswordActivity.class, create).setup().get();
        type(pin, "1234");
        // The same four digits are entered twice, once as the new PIN and once to confirm it.
        type(pin, "1234");
        finishedWithOk(pin, settings, create);
        assertEquals(context().getString(R.string.password_enabled), ShadowToast.getTextOfLatestToast());
        assertTrue(PrefStore.isPasswordSet(context()));
        assertTrue(LockManager.getInstance().getAppLock().checkPasscode("1234"));

        Intent change = passwordDialogRow(settings, R.id.change_password_layout);
        assertEquals(2, change.getIntExtra("type", -1));
        pin = Robolectric.buildActivity(PasswordActivity.class, change).setup().get();
        // The prompt is recorded so that a wrong old PIN can be shown to leave the screen on the
        // same step.
        String askOld = step(pin);
        type(pin, "9999");
        assertEquals(askOld, step(pin));
        assertFalse(pin.isFinishing());
        // The correct old PIN comes first; the new PIN is then entered and confirmed.
        type(pin, "1234");
        type(pin, "5678");
        type(pin, "5678");
        finishedWithOk(pin, settings, change);
        assertEquals(context().getString(R.string.password_change), ShadowToast.getTextOfLatestToast());
        assertTrue(LockManager.getInstance().getAppLock().checkPasscode("5678"));
    }

    @Test
    public void splashAsksForThePinThenOpensHome() {
        LockManager.getInstance().getAppLock().setPasscode("2580");
        PrefStore.setValidLicense(context(), true);
        PrefStore.setFirstUser(context(), false);
        PrefStore.setPasswordSet(context(), true);
        PrefStore.setPasswordEnabled(context(), true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds on the clock let the splash reach the point where it asks for the PIN.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowActivity.IntentForResult unlock = shadowOf(splash).getNextStartedActivityForResult();
        // 502 is checked as the request code the splash and the forgot path both use.
        assertEquals(502, unlock.requestCode);
        assertEquals(4, unlock.intent.getIntExtra("type", -1));

        Activity pin = Robolectric.buildActivity(PasswordActivity.class, unlock.intent).setup().get();
        type(pin, "0000");
        // A wrong PIN keeps the screen open; only the stored one finishes it.
        assertFalse(pin.isFinishing());
        type(pin, "2580");
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        // Hands the OK result back to the splash, which then starts Home and finishes itself.
        shadowOf(splash).receiveResult(unlock.intent, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void forgottenPinIsReplacedAndOpensHome() {
        LockManager.getInstance().getAppLock().setPasscode("2580");
        Intent open = new Intent(context(), PasswordActivity.class).putExtra("type", 4);
        Activity unlock = Robolectric.buildActivity(PasswordActivity.class, open).setup().get();
        unlock.findViewById(com.github.orangegangsters.lollipin.lib.R.id.pin_code_forgot_textview).performClick();
        ShadowActivity.IntentForResult forgot = shadowOf(unlock).getNextStartedActivityForResult();
        assertEquals(502, forgot.requestCode);
        assertEquals(0, forgot.intent.getIntExtra("type", -1));
        // Removes one entry from the started-activity queue, so the read at the end returns only
        // the intent started after the result.
        shadowOf(unlock).getNextStartedActivity();

        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        Activity create = Robolectric.buildActivity(PasswordActivity.class, forgot.intent).setup().get();
        // The create screen starts nothing when it opens.
        assertEquals(null, shadowOf(create).getNextStartedActivity());
        type(create, "1111");
        type(create, "1111");
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertTrue(LockManager.getInstance().getAppLock().checkPasscode("1111"));
        // The unlock screen goes on to Home once it receives OK from the screen where the PIN was
        // replaced.
        shadowOf(unlock).receiveResult(forgot.intent, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
    }

    private static Intent passwordDialogRow(SettingsActivity settings, int row) {
        settings.findViewById(R.id.password_header_layout).performClick();
        // The password header opens a dialog, and each of its rows starts PasswordActivity with
        // its own type.
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    private static void finishedWithOk(Activity pin, SettingsActivity settings, Intent open) {
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        // Delivering the result runs the Settings result handling, which shows the toast the
        // caller checks next.
        shadowOf(settings).receiveResult(open, Activity.RESULT_OK, null);
    }

    /** Presses the keypad keys as a finger does: a press and a release on each key. */
    private static void type(Activity pin, String digits) {
        for (char digit : digits.toCharArray()) {
            View key = pin.findViewById(KEYS[digit - '0']);
            long now = SystemClock.uptimeMillis();
            // Both events fall on the key at (5, 5), with the release 50 ms after the press, so
            // the key sees a full tap.
            key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            // Idling after every key lets the keypad process that digit before the next one.
            shadowOf(getMainLooper()).idle();
        }
    }

    private static String step(Activity pin) {
        return ((TextView) pin.findViewById(
                com.github.orangegangsters.lollipin.lib.R.id.pin_code_step_textview)).getText().toString();
    }
}
