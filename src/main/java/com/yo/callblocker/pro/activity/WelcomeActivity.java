/*
 * One-screen introduction tinted with the theme colour. Its start button opens the home screen and
 * finishes, so pressing back from home does not return here.
 */
package com.yo.callblocker.pro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.backup.ThemeProvider;

/**
 * First-run introduction; it leads on to the home screen. The first-user flag stays set here, the
 * home screen's first-run dialog clears it.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);
        // The whole root takes the action bar colour, where UpdatesActivity gives its root the
        // screen background colour.
        findViewById(R.id.rootview).setBackgroundColor(ThemeProvider.getInstance().getActionBarColor(this, -1));
    }

    public void viewClickHandler(View view) {
        if (view.getId() == R.id.start_button) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }
}
