/*
 * Shows a page in a WebView under the location title. With TYPE "LocationAgree" it loads the
 * location terms bundled in the app's assets; any other TYPE leaves the WebView empty. The back
 * button only finishes the screen.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import base.BaseActivity;
import util.RouteUtils;

/** A page shown in the app: TYPE "LocationAgree" is the location terms. */
public class WebBrowser extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RouteUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);
        ((TextView) findViewById(R.id.actvTitle)).setText(R.string.msg_gps_title);
        findViewById(R.id.btnBefore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if ("LocationAgree".equals(getIntent().getStringExtra("TYPE"))) {
            ((WebView) findViewById(R.id.webView)).loadUrl("file:///android_asset/location_terms.html");
        }
    }
}
