/*
 * Process-wide state held in one replaceable singleton. init must run once with the app's context
 * and config before the rest is used: it stores the application context, lets the router set its
 * API version, prepares headers and common fields, and records the network state. HTTPCaller reads
 * the headers and common fields for every request, and getURL turns API paths into full addresses.
 */
package com.app.model;

import android.app.Activity;
import android.content.Context;

import com.app.controller.WeexAdapter;
import com.app.model.net.Header;
import com.app.model.net.NameValuePair;
import com.app.util.DeviceInfoUtil;

import java.util.List;

/**
 * Process-wide state: context, config, current activity, session and push ids, request headers.
 */
public class RuntimeData {
    private static RuntimeData instance = null;

    public boolean isInit = false;
    protected Context ctx;
    protected AppConfig appConfig;
    protected Header[] headers;
    private Activity currentActivity;
    private String sid;
    private String cid;
    private String cidFrom;
    private boolean netUsable = true;
    private boolean back = false;

    public static RuntimeData getInstance() {
        if (instance == null) {
            instance = new RuntimeData();
        }
        return instance;
    }

    /**
     * Lets a subclass that fills in headers or common fields take the place of the default
     * instance.
     */
    public static void setInstance(RuntimeData data) {
        instance = data;
    }

    public void init(Context context, AppConfig config) {
        // Keeps the application context, so no activity is held past its life.
        ctx = context.getApplicationContext();
        appConfig = config;
        // Runs before initHeaders, so headers built there can use the version the router sets.
        config.appFunctionRouter.initApiVersion();
        initHeaders();
        initCommonField();
        // Records the starting state, so checkNetUsable reports only real changes after init.
        netUsable = DeviceInfoUtil.isNetworkAvailable(ctx);
        isInit = true;
    }

    public void exit() {
        isInit = false;
        currentActivity = null;
    }

    /**
     * Re-reads the network state and tells the router when it changed.
     */
    public void checkNetUsable() {
        boolean usable = DeviceInfoUtil.isNetworkAvailable(ctx);
        // The router is told only on a change; repeated calls with the same state do nothing.
        if (usable != netUsable) {
            netUsable = usable;
            appConfig.appFunctionRouter.onNetworkChanged(usable);
        }
    }

    public void initHeaders() {
    }

    public void initCommonField() {
    }

    public void updateHeaderField(String key, String value) {
    }

    public boolean isApplySystemBar() {
        return false;
    }

    public void setApplySystemBar(boolean applySystemBar) {
    }

    public Header[] getHeaders() {
        return headers;
    }

    /**
     * Fields sent with every request besides its own parameters.
     */
    public List<NameValuePair> getCommonField() {
        // null here; HTTPCaller treats null as having no common fields.
        return null;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public Context getContext() {
        return ctx;
    }

    public WeexAdapter getWeexAdapter() {
        return null;
    }

    /**
     * The full address of an API path: the configured base address joined with the path.
     */
    public String getURL(String path) {
        // Full http or https addresses are returned unchanged.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base = appConfig.serverUrl;
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + (path.startsWith("/") ? path : "/" + path);
    }

    public String getURL(String path, boolean superService) {
        // The flag is not used, so both overloads give the same address.
        return getURL(path);
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * True while no screen of the app is in the foreground.
     */
    public boolean getBack() {
        return back;
    }

    public void setBack(boolean back) {
        this.back = back;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getCid() {
        return cid;
    }

    public String getCidFrom() {
        return cidFrom;
    }

    public void setCid(String cid, String cidFrom) {
        this.cid = cid;
        this.cidFrom = cidFrom;
    }
}
