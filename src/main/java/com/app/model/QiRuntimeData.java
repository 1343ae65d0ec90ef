/*
 * Keeps app-wide runtime data in a single lazily created instance: unread counts, BootStrap info,
 * a system-bar flag and an event setting. It also holds the request headers and common fields
 * built from appConfig, ctx and device details. initHeaders and initCommonField read appConfig and
 * ctx from the parent class, so those must be in place before either runs. setSid stores the
 * session id and then rewrites the "x-sid" header through updateHeaderField, so later requests
 * carry it.
 */
package com.app.model;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.app.model.net.Header;
import com.app.model.net.NameValuePair;
import com.app.model.protocol.UnReadP;
import com.app.model.protocol.UserSimpleP;
import com.app.util.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class QiRuntimeData extends RuntimeData {


    private UnReadP unReadP;
    public void setUnReadP(UnReadP unReadP) {
        this.unReadP = unReadP;
    }

    public UnReadP getUnReadP() {
        return unReadP;
    }
    private BootStrap bootStrap;

    public void setBootStrap(BootStrap bootStrap) {
        this.bootStrap = bootStrap;
    }

    public BootStrap getBootStrap() {
        return bootStrap;
    }
    private List<NameValuePair> commonField = null;
    private boolean isApplySystemBar;





    private int open_mobile_event;

    public int getOpen_mobile_event() {
        return open_mobile_event;
    }

    public void setOpen_mobile_event(int open_mobile_event) {
        this.open_mobile_event = open_mobile_event;
    }

    @Override
    public boolean isApplySystemBar() {
        return isApplySystemBar;
    }

    @Override
    public void setApplySystemBar(boolean applySystemBar) {
        isApplySystemBar = applySystemBar;
    }

    private static QiRuntimeData instance = null;
    private UserSimpleP selfData;

    public static QiRuntimeData getInstance() {
        if (instance == null) {
            instance = new QiRuntimeData();
        }
        return instance;
    }

    @Override
    public void init(Context context, AppConfig config) {
        super.init(context, config);
    }


    @Override
    public void initHeaders() {
        if (headers == null) {
            // Nine slots, one per header written below; an existing array is reused, and each slot
            // gets a new Header.
            headers = new Header[9];
        }

        headers[0] = new Header("x-code", appConfig.xCode);
        headers[1] = new Header("x-platform", "android");
        headers[2] = new Header("x-platform-version", android.os.Build.VERSION.RELEASE);
        headers[3] = new Header("x-soft-version", DeviceInfoUtil.getVersionName(ctx));
        headers[4] = new Header("x-api-version", appConfig.api_version);
        headers[5] = new Header("x-ua", android.os.Build.MODEL);
        // The sid header is chosen by precedence: empty by default, then selfData's sid, then
        // getSid() if non-empty. With a selfData sid of "a" and getSid() returning "b", the header
        // carries "b".
        headers[6] = new Header("x-sid", "");
        if (selfData != null && !TextUtils.isEmpty(selfData.getSid())) {
            headers[6] = new Header("x-sid", selfData.getSid());
        }
        if (!TextUtils.isEmpty(getSid())) {
            headers[6] = new Header("x-sid", getSid());
        }
        headers[7] = new Header("x-fr", appConfig.channel);
        headers[8] = new Header("x-version-code", String.valueOf(DeviceInfoUtil.getVersionCode(ctx)));
    }

    @Override
    public void initCommonField() {
        if (commonField == null) {
            // Each call appends eight pairs to the same list and nothing clears it, so calling
            // twice leaves every key present twice.
            commonField = new ArrayList<NameValuePair>();
        }
        commonField.add(new NameValuePair("versionCode", DeviceInfoUtil.getVersionCode(ctx) + ""));
        commonField.add(new NameValuePair("versionName", DeviceInfoUtil.getVersionName(ctx)));
        commonField.add(new NameValuePair("fr", RuntimeData.getInstance().getAppConfig().channel));
        commonField.add(new NameValuePair("platform", "android"));
        commonField.add(new NameValuePair("platform_version", android.os.Build.VERSION.RELEASE));
        commonField.add(new NameValuePair("code", RuntimeData.getInstance().getAppConfig().xCode));
        // Written as width x height; for example, a 1080 by 1920 screen gives "1080x1920".
        commonField.add(new NameValuePair("resolution", DeviceInfoUtil.getScreenWidth(ctx) + "x" + DeviceInfoUtil.getScreenHeight(ctx)));
        commonField.add(new NameValuePair("ua", android.os.Build.MODEL));
    }

    @Override
    public List<NameValuePair> getCommonField() {
        return commonField;
    }

    @Override
    public void updateHeaderField(String key, String newValue) {

        // Matches names exactly and updates every matching Header in place; an unknown key changes
        // nothing. Every slot must hold a Header, as initHeaders leaves them.
        for (int i = 0; i < headers.length; i++) {
            Header header = headers[i];
            if (header.getName().equals(key)) {
                header.setValue(newValue);
            }
        }
    }

    @Override
    public void setSid(String sid) {
        super.setSid(sid);
        // Runs after super.setSid so that the stored sid and the header agree.
        updateHeaderField("x-sid", sid);
    }
}
