/*
 * PIN lock screen built on the lollipin AppLockActivity. "Forgot" relaunches this screen with type
 * 0 under request 502, and a RESULT_OK from that request opens HomeActivity. Every other outcome
 * just closes this screen.
 */
package com.yo.callblocker.pro.activity;

import android.content.Intent;

import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity;

public class PasswordActivity extends AppLockActivity {
    @Override
    public void showForgotDialog() {
        // Starts a second copy of this screen for a result; onActivityResult checks for request
        // code 502.
        Intent intent = new Intent(this, PasswordActivity.class);
        intent.putExtra("type", 0);
        startActivityForResult(intent, 502);
    }

    @Override
    public void onPinFailure(int attempts) {
        if (attempts == 10) {
        }
    }

    @Override
    public int getPinLength() {
        return super.getPinLength();
    }

    @Override
    public void onPinSuccess(int attempts) {
        // Do nothing
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (502 == requestCode) {
                startActivity(new Intent(PasswordActivity.this, HomeActivity.class));
                finish();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }
}
