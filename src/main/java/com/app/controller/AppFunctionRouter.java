/*
 * Collects the app-wide callbacks an implementation supplies. These cover navigation and links,
 * web and bridge requests answered through BridgeCallback, and payment choices. They also cover
 * push and version setup, lifecycle and network events, and server loads whose answers arrive
 * through DataCallback. WebActivity and AppController call openAppUrl, openExternalUrl and
 * openWebPage, and AppController casts the router to RouteController for payments.
 */
package com.app.controller;

import com.app.bridge.BridgeCallback;
import com.app.model.ShareB;
import com.app.model.form.Form;
import com.app.model.form.PayForm;
import com.app.model.protocol.ClientThemesP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.PaymentsP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.model.protocol.UpdateP;
import com.app.model.protocol.bean.ThirdLogin;

/**
 * The app's own answers to framework events: links, web pages, payments, push binding, updates.
 */
public interface AppFunctionRouter {
    void initApiVersion();

    void bindPushCid();

    void onNavigate(String url);

    void openWebPage(String url, boolean withoutCookies);

    void openWebUrl(String url);

    void onThirdLogin(ThirdLogin thirdLogin, String url, BridgeCallback callback);

    /**
     * WebActivity returns this result from shouldOverrideUrlLoading, so true means the link was
     * handled and the WebView does not load it.
     */
    boolean openExternalUrl(String url);

    void onLoginSuccess();

    void onBack();

    void onLogout();

    void onPageTitle(String pageTitle);

    void onFormSubmitted(Form form);

    void onCallPhone(String telephone);

    void shareContent(ShareB share);

    void openFeedback();

    void registerComponent();

    /**
     * Callers may pass a null title or callback, as WebActivity and AppController do.
     */
    void openAppUrl(String url, String title, BridgeCallback callback);

    boolean handleAppLink(String url);

    void loadThemes(DataCallback<ClientThemesP> callback);

    void onNetworkChanged(boolean connected);

    void onEvent(Object object);

    boolean payByAlipay(PayForm pay);

    boolean payByWeixin(PayForm pay);

    boolean payByOther(PayForm pay);

    void checkUpdate(boolean isAutoCheck, DataCallback<UpdateP> callback);

    void onStart();

    void onStop();

    void loadGeneralResult(DataCallback<GeneralResultP> callback);

    void postGeneralResult(String url, String feedbackId, String score, DataCallback<GeneralResultP> callback);

    void loadUrlList(DataCallback<ProtocolUrlListP> callback);

    void loadPayments(String url, DataCallback<PaymentsP> callback);

    void onOpenUrl(String url, BridgeCallback callback);
}
