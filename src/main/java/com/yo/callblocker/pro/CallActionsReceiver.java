/*
 * Reacts to phone-state broadcasts while the service setting in PrefStore is on, and acts only
 * when the state differs from the last one seen. A ringing call with an empty or private number
 * goes to blockPrivateCall. Any other ringing call mutes the ringer, then goes to
 * handleIncomingCall. Idle and off-hook states hide the dialog, and idle also sets the ringer
 * mode.
 */
package com.yo.callblocker.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yo.callblocker.pro.util.LogHelper;
import com.yo.callblocker.pro.util.PrefStore;

public class CallActionsReceiver extends BroadcastReceiver {
    /**
     * This field is static, so the last state persists across receiver instances within the
     * process.
     */
    private static String lastState;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PrefStore.isServiceStatus(context)) {
            String state = intent.getStringExtra("state");
            // From Android 9 each ringing call is announced twice, once without the number: only the copy with it counts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && TelephonyManager.EXTRA_STATE_RINGING.equals(state) && !intent.hasExtra("incoming_number")) {
                return;
            }
            // Repeated states are dropped. For example, RINGING then RINGING handles only the
            // first, while RINGING, IDLE, RINGING handles all three. A missing or empty state is
            // ignored and does not change lastState.
            if (!TextUtils.isEmpty(state) && !state.equals(lastState)) {
                lastState = state;
                String number = intent.getStringExtra("incoming_number");
                AudioManager audioManager = CallBlockageServicePro.getBlockManager().getAudioManager(context);
                // The ringer mode is read before any muting and passed on to the block handlers.
                int ringerMode = audioManager.getRingerMode();
                LogHelper.debug("TEST", "CALL_STATE ::" + state + " number ::" + number + " ringerMode:" + ringerMode);
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                    if (TextUtils.isEmpty(number) || CallBlockageServicePro.getBlockManager().isPrivateNumber(number)) {
                        LogHelper.debug("blockPrivateCall ");
                        CallBlockageServicePro.getBlockManager().blockPrivateCall(context, number, ringerMode);
                        // Returning here skips both muteRinger and handleIncomingCall for calls
                        // with an empty or private number.
                        return;
                    }
                    CallBlockageServicePro.getBlockManager().muteRinger();
                    CallBlockageServicePro.getBlockManager().handleIncomingCall(context, number, ringerMode);
                } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                    audioManager.setRingerMode(ringerMode);
                    CallBlockageServicePro.getBlockManager().hideDialog(true);
                } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                    CallBlockageServicePro.getBlockManager().hideDialog(true);
                }
            }
        }
    }
}
