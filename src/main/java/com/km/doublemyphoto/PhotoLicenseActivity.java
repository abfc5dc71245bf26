/*
 * Shows a license page full-screen in a WebView. The caller passes a URL in the license extra, the
 * page loads with JavaScript enabled, and the close button finishes the screen.
 */
package com.km.doublemyphoto;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

public class PhotoLicenseActivity extends Activity {

    private WebView licenseWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_photo_license);
        licenseWebView = findViewById(R.id.webview_license);
        licenseWebView.getSettings().setJavaScriptEnabled(true);
        licenseWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        String license = getIntent().getStringExtra("license");

        // With no extra, the WebView stays blank.
        if (license != null) {
            licenseWebView.loadUrl(license);
        }
    }

    public void onClickClose(View view) {
        finish();
    }

}
