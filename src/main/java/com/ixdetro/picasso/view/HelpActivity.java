/*
 * Shows the bundled help.html page in a JavaScript-enabled WebView and, once it has loaded, calls
 * the page's scrollAnchor function with the string from the launching intent's anchor extra; the
 * back layout closes the activity.
 */
package com.ixdetro.picasso.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ij.tuwwu.R;

public class HelpActivity extends GeneralActivity {

    public final static String URL_ANCHOR_WALLPAPER = "wallpaper";
    public final static String URL_ANCHOR_AUTO_WALLPAPER = "auto_wallpaper";
    public final static String URL_ANCHOR_UNMATCH_SCREEN = "unmatch_screen";
    public final static String URL_ANCHOR_LIVEWALLPAPER = "livewallpaper";
    public final static String URL_ANCHOR_OTHER = "other";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final WebView wView = (WebView) findViewById(R.id.setting2_help);
        wView.getSettings().setJavaScriptEnabled(true);
        final String anchor = getIntent().getStringExtra("anchor");
        // escape the anchor so it stays inside the JavaScript string literal
        final String safeAnchor = anchor == null ? null : anchor.replace("\\", "\\\\").replace("'", "\\'");
        // Backslashes are doubled before quotes are escaped, because in the other order the
        // backslash added before a quote would be doubled too. For example, a'b becomes a\'b. With
        // no extra, safeAnchor is null and the script becomes scrollAnchor('null').
        wView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs from onPageFinished, so the call happens only after the page and its script
                // have loaded.
                wView.loadUrl("javascript:scrollAnchor('" + safeAnchor + "');");
            }
        });
        wView.loadUrl("file:///android_asset/help.html");
    }
}
