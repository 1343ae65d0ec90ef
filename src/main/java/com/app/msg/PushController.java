/*
 * Keeps one lazily created instance. registerClientId stores a client id and asks the app's router
 * to bind it. handlePayload turns one kind of JSON payload into a local red-tip broadcast.
 */
package com.app.msg;

import android.content.Intent;

import com.app.controller.navigation.AppController;
import com.app.model.BaseConst;
import com.app.model.RuntimeData;
import com.app.param.RedTipParam;
import com.app.util.LogUtil;

import org.json.JSONObject;

/**
 * Handles what the push service delivers: the client id, which is kept and bound to the user on
 * the server, and payloads.
 */
public class PushController {
    private static PushController instance = null;

    public static PushController getInstance() {
        if (instance == null) {
            instance = new PushController();
        }
        return instance;
    }

    public void registerClientId(String cid, String source) {
        // The id is stored before bindPushCid is called, so it is already in RuntimeData when the
        // router binds.
        RuntimeData.getInstance().setCid(cid, source);
        RuntimeData.getInstance().getAppConfig().appFunctionRouter.bindPushCid();
    }

    /**
     * A payload {"type":"unread_message_num","unread_num":N} updates the red tip through the
     * "action.message.redtip" broadcast; other payloads are only logged.
     */
    public void handlePayload(byte[] payload) {
        try {
            JSONObject json = new JSONObject(new String(payload, "UTF-8"));
            // optString gives an empty string for a missing type, so such a payload is not
            // matched; optInt gives 0 for a missing unread_num, so the red tip is sent a count of
            // 0.
            if (BaseConst.GETUI_UNREAD_MESSAGE.equals(json.optString("type"))) {
                Intent intent = new Intent("action.message.redtip");
                AppController.getInstance().sendLocalBroadcast(intent, new RedTipParam(json.optInt("unread_num")));
                return;
            }
        } catch (Exception e) {
            LogUtil.e("PushController", "payload: " + e);
        }
        LogUtil.log("PushController", "payload not handled");
    }
}
