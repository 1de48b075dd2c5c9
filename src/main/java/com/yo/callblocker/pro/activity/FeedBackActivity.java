/*
 * Takes a feedback message and passes it to an email app. The send button trims the typed text;
 * empty text shows a toast, otherwise sendFeedback prefixes it with the app name, app version,
 * device model and OS release, builds a mailto ACTION_SENDTO intent whose subject carries the
 * version, starts it, and the activity finishes. applyTheme colours the screen, title bar and send
 * button from ThemeProvider and must run after setupViews, which finds the send button.
 */
package com.yo.callblocker.pro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.github.clans.fab.FloatingActionButton;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.util.AppUtils;

public class FeedBackActivity extends Activity {
    private EditText messageEditText;
    private Context context;
    private FloatingActionButton sendButton;
    private RelativeLayout titleBarView;
    private RelativeLayout rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        context = this;
        setupViews();
        applyTheme();
    }

    private void setupViews() {
        messageEditText = findViewById(R.id.message_edittext);
        sendButton = findViewById(R.id.send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input made only of whitespace count as empty.
                String message = messageEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(message)) {
                    sendFeedback(message);
                    // The screen closes right after sendFeedback returns, including when it failed
                    // and showed the no-email-client toast.
                    finish();
                } else {
                    AppUtils.showToast(context, getString(R.string.compose_email_msg_empty));
                }
            }
        });
    }

    private void sendFeedback(String message) {
        try {
            // Only appVersion starts as "" so the subject can use it; if getPackageInfo throws,
            // the subject ends with the app name and a trailing space.
            String deviceModel, osVersion, appVersion = "";
            try {
                deviceModel = Build.MODEL;
                osVersion = Build.VERSION.RELEASE;
                appVersion = getString(R.string.app_version) + " " + context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
                // The details are added only if every preceding step succeeds, because message is
                // reassigned last in this block.
                message = getString(R.string.app_name_feedback) + " " + getString(R.string.app_name) + " \n\n"
                        + appVersion + "\n\n"
                        + getString(R.string.device_name_feedback) + " " + deviceModel + " \n\n"
                        + getString(R.string.os_version) + " " + osVersion + "\n\n"
                        + getString(R.string.your_message) + " " + message;
            } catch (Exception e) {
                e.printStackTrace();
                // The typed message is then sent without the app and device details.
            }
            String subject = getString(R.string.feedback_about) + " " + getString(R.string.app_name) + " " + appVersion;

            // ACTION_SENDTO with a mailto: Uri limits the choice of handler to email apps, and the
            // extras fill in the subject and body.
            Intent intent = new Intent(Intent.ACTION_SENDTO)
                    .setData(Uri.parse("mailto:support@mail.example"))
                    .putExtra(Intent.EXTRA_SUBJECT, subject)
                    .putExtra(Intent.EXTRA_TEXT, message);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEST", "Error:" + e.getMessage());
            AppUtils.showToast(context, getString(R.string.no_email_client));
        }
    }

    private void applyTheme() {
        // Looked up once and reused on later calls.
        if (rootView == null) rootView = findViewById(R.id.rootview);
        if (titleBarView == null) titleBarView = findViewById(R.id.title_bar_view);
        rootView.setBackgroundColor(ThemeProvider.getInstance().getScreenBgColor(context, -1));
        titleBarView.setBackgroundColor(ThemeProvider.getInstance().getActionBarColor(context, -1));
        sendButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(context, -1));
        sendButton.setColorRipple(ThemeProvider.getInstance().getActionBarColor(context, -1));
        sendButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(context, -1));
    }

    public void viewClickHandler(View view) {
        if (view.getId() == R.id.back_view) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (context != null) {
            // References are dropped here, and super.onDestroy runs only when context was still
            // set.
            rootView = null;
            sendButton = null;
            messageEditText = null;
            context = null;
            super.onDestroy();
        }
    }
}
