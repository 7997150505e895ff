/*
 * Loads the address from the launching intent's "url" extra into a WebView with JavaScript and DOM
 * storage enabled; a click on the back button ends the activity.
 */
package com.branetix.sudic.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.branetix.sudic.R;

/**
 * Shows the web page given in the extra "url"; links open inside the same page.
 */
public class CommonWebActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);

        WebView contentWebView = findViewById(R.id.contentWebView);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links inside this view rather than handing them to
        // another app.
        contentWebView.setWebViewClient(new WebViewClient());
        contentWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtn) {
            finish();
        }
    }
}
