/*
 * In-app page viewer: the title and the address both come from the launching intent's extras, the
 * title bar takes the theme colour, and the back control closes the screen.
 */
package com.yo.callblocker.pro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.backup.ThemeProvider;

/**
 * Shows the page named by the "webview_url" extra, with the "webview_title" extra in the title bar.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        findViewById(R.id.title_bar_view).setBackgroundColor(ThemeProvider.getInstance().getActionBarColor(this, -1));
        ((TextView) findViewById(R.id.title_textview)).setText(getIntent().getStringExtra("webview_title"));
        WebView webView = (WebView) findViewById(R.id.web_view);
        // pages open inside this view rather than in a browser
        webView.setWebViewClient(new WebViewClient());
        // Whoever starts this screen must put both extras; nothing here supplies a default title
        // or address.
        webView.loadUrl(getIntent().getStringExtra("webview_url"));
    }

    public void viewClickHandler(View view) {
        // Only the back view is handled; other views routed to this handler do nothing.
        if (view.getId() == R.id.back_view) {
            finish();
        }
    }
}
