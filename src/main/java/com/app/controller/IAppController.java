/*
 * Every request here returns void and hands its answer to a DataCallback, so a caller gets the
 * result later, not from the call itself. The cache methods share one set of string keys. The
 * navigation methods name the target as an Activity class plus a Form.
 */
package com.app.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.app.activity.CoreActivity;
import com.app.download.DownloadInfo;
import com.app.model.AppConfig;
import com.app.model.RuntimeData;
import com.app.model.form.Form;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProtocolUrlListP;

/**
 * App-wide methods: start and exit, services, the current activity, a value cache, local
 * broadcasts and page navigation.
 */
public interface IAppController {
    void start(Context context, AppConfig appConfig);

    void startWithData(Context context, AppConfig appConfig, RuntimeData data);

    void exit();

    void restartApp(Activity act);

    void startServiceWithVisibility(boolean state);

    void requestLocation(DataCallback<double[]> callback);

    void requestGeneralResult(DataCallback<GeneralResultP> callback);

    void postGeneralRequest(String url, String feedbackId, String score, DataCallback<GeneralResultP> callback);

    void requestUrlList(DataCallback<ProtocolUrlListP> callback);

    void sendWeexEvent(String name, String text);

    void clearData();

    boolean isNetworkUsable();

    void createShortcut(Context context, int shortcutIcon, String activityName);

    String getUrl(String path);

    String getFullUrl(String path, boolean superService);

    void startDataService();

    void startDownload(DownloadInfo down);

    void startPollingService();

    void setCurrentActivity(Activity activity);

    Activity getCurrentActivity();

    CoreActivity getCurrentCoreActivity();

    <T> T getCachedValue(String key, boolean remove);

    void removeCachedValue(String key);

    void clearCachedValues();

    /**
     * Stores any Object under key. Because getCachedValue is generic, the caller picks the
     * returned type by assigning it. Reading a key back as a different type than was stored
     * therefore fails with a ClassCastException at the caller, not inside the cache.
     */
    void putCachedValue(String key, Object obj);

    AppFunctionRouter getAppFunctionRouter();

    void sendLocalBroadcast(Intent intent, Form form);

    void sendLocalAction(String action);

    void openPage(Class<? extends Activity> activity, Form form);

    void openPageWithFlags(Class<? extends Activity> activity, Form form, boolean finishActivity, int flags);

    /**
     * Only this navigation method takes the current activity explicitly; openPage and
     * openPageWithFlags take no current activity. finishActivity and flags travel alongside the
     * Form.
     */
    void startPage(Activity current, Class<? extends Activity> activity, Form form, boolean finishActivity, int flags);

    <T> T getFormExtra(Intent intent);

    Context getContext();

    AppConfig getAppConfig();

    void startBackService(boolean enterBack);

    String getEncryptedUrl(String path);
}
