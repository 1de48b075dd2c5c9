/*
 * Closes itself at once in onCreate, so opening it shows nothing and does nothing else.
 */
package com.yo.callblocker.pro.activity;

import android.app.Activity;
import android.os.Bundle;

public class ManageSpaceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
