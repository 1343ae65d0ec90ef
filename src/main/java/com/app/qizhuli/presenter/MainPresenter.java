/*
 * Starts the main screen's background work through AppDataController, AppController and
 * RuntimeData. initData requests the bootstrap settings. loadData fetches the unread count, stores
 * it in QiRuntimeData and broadcasts it locally. startDelayedTask binds the push client id. None
 * of these calls startRequestData, and no failure of theirs is passed to the view.
 */
package com.app.qizhuli.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppController;
import com.app.controller.navigation.AppDataController;
import com.app.model.BootStrap;
import com.app.model.QiRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.protocol.UnReadP;
import com.app.param.RedTipParam;
import com.app.presenter.BasePresenter;
import com.app.qizhuli.view.IndexView;
import com.app.view.PagedView;

/**
 * What the main screen needs at start: the bootstrap settings, the unread message count for the
 * red tip, and the push client id bound to the logged-in user.
 */
public class MainPresenter extends BasePresenter {

    private IndexView view;
    private AppDataController controller;

    public MainPresenter(IndexView view) {
        this.view = view;
        this.controller = AppDataController.getInstance();
    }

    @Override
    public PagedView getPagedView() {
        return view;
    }

    /**
     * Created with the presenter and never replaced, so getStartSwitch always returns the same
     * instance; a new Switch starts enabled.
     */
    private final Switch startSwitch = new Switch();

    /**
     * The on/off state MainActivity sets at start (off). Nothing in the app reads it.
     */
    public Switch getStartSwitch() {
        return startSwitch;
    }

    public static class Switch {
        private boolean enabled = true;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Loads the bootstrap settings; the controller keeps them in QiRuntimeData.
     */
    public void initData() {
        // The callback overrides nothing, so the presenter itself does nothing with the answer.
        controller.getBootStrap(new DataCallback<BootStrap>() {
        });
    }

    /**
     * Loads the unread count, keeps it and shows it as the red tip.
     */
    public void loadData() {
        controller.loadUnreadMessages(5, new DataCallback() {
            @Override
            public void dataCallback(Object object) {
                handleUnread((UnReadP) object);
            }

            public void handleUnread(UnReadP unReadP) {
                // A null or failed answer is dropped without any message, leaving the stored count
                // and the red tip as they were. Only a good answer is stored and broadcast under
                // action.message.redtip with its unread number.
                if (unReadP != null && unReadP.isErrorNone()) {
                    QiRuntimeData.getInstance().setUnReadP(unReadP);
                    AppController.getInstance().sendLocalBroadcast(new Intent("action.message.redtip"),
                            new RedTipParam(unReadP.getUnread_num()));
                }
            }
        });
    }

    /**
     * Binds the push client id, when the push service has given one, to the logged-in user.
     */
    public void startDelayedTask() {
        // With no client id there is nothing to bind, so the router is not called.
        if (!TextUtils.isEmpty(RuntimeData.getInstance().getCid())) {
            RuntimeData.getInstance().getAppConfig().appFunctionRouter.bindPushCid();
        }
    }
}
