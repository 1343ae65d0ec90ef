/*
 * Runs once when the process starts: it fills a fresh AppConfig and hands it, with the
 * QiRuntimeData instance, to AppController.startWithData. Channel, code and server address come
 * from string resources, while the API version is the BaseConst constant.
 */
package com.app.qizhuli;

import android.app.Application;

import com.app.controller.navigation.AppController;
import com.app.controller.navigation.RouteController;
import com.app.model.AppConfig;
import com.app.model.BaseConst;
import com.app.model.QiRuntimeData;
import com.app.msg.AppService;
import com.app.qizhuli.login.LoginActivity;
import com.app.qzl.R;

/**
 * Starts the framework with the app's config: its router, start screen, service, channel, code,
 * API version and the API server's address (a setting in res/values/config.xml).
 */
public class QiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig config = new AppConfig();
        config.appFunctionRouter = new RouteController();
        config.startActivity = LoginActivity.class;
        config.service = AppService.class;
        config.channel = getString(R.string.app_channel);
        config.xCode = getString(R.string.app_code);
        config.api_version = BaseConst.API_VERSION;
        config.serverUrl = getString(R.string.server_url);
        // Called last, so the config is complete when the framework starts with it.
        AppController.getInstance().startWithData(this, config, QiRuntimeData.getInstance());
    }
}
