/*
 * All screen setup happens in init, which sets the title and then loads the page once.
 */
package com.renriria.unlicensedcheck.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renriria.unlicensedcheck.R;

/**
 * Shows the page of extra "url" under the title of extra "title".
 */
public class WebActivity extends BaseActivity {

    @Override
    protected int getContentViewID() {
        return R.layout.activity_web;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps followed links inside this WebView instead of opening a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
