/*
 * Blocking update screen that paints its title bar and background from the theme colours and shows
 * the stored update message when there is one. Its button opens the store page and closes the
 * screen.
 */
package com.yo.callblocker.pro.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

/**
 * Shown instead of the app while a required update is pending: the update message and a button to
 * the store page.
 */
public class UpdatesActivity extends Activity {
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updates_layout);
        // Kept for the click handler, which runs after onCreate and needs a context.
        context = this;
        findViewById(R.id.title_bar_view).setBackgroundColor(ThemeProvider.getInstance().getActionBarColor(context, -1));
        findViewById(R.id.rootview).setBackgroundColor(ThemeProvider.getInstance().getScreenBgColor(context, -1));
        String message = PrefStore.getUpdateMessage(context);
        // An empty or missing message leaves the text the layout already defines.
        if (!TextUtils.isEmpty(message)) {
            ((TextView) findViewById(R.id.message_textview)).setText(message);
        }
    }

    public void viewClickHandler(View view) {
        if (view.getId() == R.id.update_button) {
            AppUtils.rateApp(context);
            // Finishing after the store opens keeps this screen out of the back stack.
            finish();
        }
    }
}
