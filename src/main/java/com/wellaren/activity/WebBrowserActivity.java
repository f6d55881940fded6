/*
 * Fills the screen with a WebView built in code, with JavaScript on, loads the URL extra and
 * copies each page title into the activity title.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the URL of the extra "URL" in a WebView, its page title in the action bar.
 */
public class WebBrowserActivity extends AppCompatActivity {

    /**
     * Protected so that subclasses such as WebActionActivity can reach the same view.
     */
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.webView = new WebView(this);
        setContentView(this.webView);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        this.webView.setWebViewClient(new WebViewClient());
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
        this.webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
