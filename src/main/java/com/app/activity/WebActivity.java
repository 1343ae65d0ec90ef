/*
 * Configures one WebView in onCreateContent and loads the url from the WebForm passed as "param".
 * It also registers a local broadcast receiver, which onDestroy unregisters. Every load goes
 * through load so the app's current request headers are sent. The client sends non-web links to
 * the app's router or the dialer, and back walks the page history before leaving the screen.
 */
package com.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.controller.navigation.AppController;
import com.app.helper.ChatUtils;
import com.app.model.RuntimeData;
import com.app.model.form.WebForm;
import com.app.model.net.Header;
import com.app.qzl.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A page of the server in a WebView, loaded with the app's request headers. app:// links go to the
 * app's router; a "action.com.google.web.load" broadcast reloads the page (its WebForm's url, or the
 * same page).
 */
public class WebActivity extends QiBaseActivity {
    private WebView webView;
    /**
     * LocalBroadcastManager delivers on the main thread. The receiver uses webView, so it is
     * registered only after webView is set.
     */
    private BroadcastReceiver loadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WebForm form = (WebForm) intent.getSerializableExtra("param");
            if (form != null && !TextUtils.isEmpty(form.getUrl())) {
                load(form.getUrl());
            } else {
                webView.reload();
            }
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web);
        super.onCreateContent(savedInstanceState);
        setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("app://")) {
                    AppController.getInstance().getAppFunctionRouter().openAppUrl(url, view.getTitle(), null);
                    return true;
                }
                if (url.startsWith("tel:")) {
                    ChatUtils.callPhone(WebActivity.this, url.substring(4));
                    return true;
                }
                if (!url.startsWith("http")) {
                    return AppController.getInstance().getAppFunctionRouter().openExternalUrl(url);
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only a non-empty page title replaces the screen title, so a page without one
                // keeps the current title.
                if (!TextUtils.isEmpty(view.getTitle())) {
                    setTitle(view.getTitle());
                }
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(loadReceiver,
                new IntentFilter("action.com.google.web.load"));
        // A missing form or empty url leaves the WebView blank until a broadcast loads something.
        WebForm form = (WebForm) getParam();
        if (form != null && !TextUtils.isEmpty(form.getUrl())) {
            load(form.getUrl());
        }
    }

    /** Loads the url with the app's request headers (x-sid: the page is the user's). */
    private void load(String url) {
        Map<String, String> headers = new HashMap<String, String>();
        // Headers are read from RuntimeData on every load, so later changes apply to the next
        // load. Null headers and headers with a null value are left out.
        for (Header header : RuntimeData.getInstance().getHeaders()) {
            if (header != null && header.getValue() != null) {
                headers.put(header.getName(), header.getValue());
            }
        }
        webView.loadUrl(url, headers);
    }

    @Override
    public void onBackPressed() {
        // The back key and the back icon both step back through page history first, and close the
        // screen only at its first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loadReceiver);
        super.onDestroy();
    }
}
