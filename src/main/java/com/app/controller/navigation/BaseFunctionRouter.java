/*
 * Shared routing for the app: web pages go through the app controller, external links through the
 * system. startWebActivity builds a WebForm whose url is either used as given or resolved by the
 * controller, then asks the controller to open the web screen. openExternalUrl hands the link to
 * whatever app can view it and reports whether one was found. Every method reaches the controller
 * through getAppController, so subclasses can change that single point.
 */
package com.app.controller.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.app.bridge.BridgeCallback;
import com.app.controller.AppFunctionRouter;
import com.app.controller.IAppController;
import com.app.model.form.WebForm;

/**
 * Shared part of the app's router: web pages, external links and the app controller.
 */
public abstract class BaseFunctionRouter implements AppFunctionRouter {

    /**
     * Every other method goes through here, so overriding it redirects all routing to another
     * controller.
     */
    public IAppController getAppController() {
        return AppController.getInstance();
    }

    /**
     * Opens a web screen on the url; a relative url is joined to the API's base address.
     */
    public void startWebActivity(Class<? extends Activity> webActivity, String url, boolean withoutCookies) {
        WebForm form = new WebForm();
        // Any url starting with "http" (so "https" too) is kept as is; anything else, e.g.
        // "user/info", is passed to the controller's getUrl to become a full address. A null url
        // throws here.
        form.setUrl(url.startsWith("http") ? url : getAppController().getUrl(url));
        getAppController().openPage(webActivity, form);
    }

    @Override
    public void openWebUrl(String url) {
        // Delegates to openWebPage with false as the second argument.
        openWebPage(url, false);
    }

    @Override
    public boolean openExternalUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is needed because the start goes through the controller's context, which need
        // not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getAppController().getContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // No installed app can view the link, for example a malformed or unknown scheme;
            // callers get false instead of an exception.
            return false;
        }
    }

    @Override
    public void openAppUrl(String url, String title, BridgeCallback callback) {
    }
}
