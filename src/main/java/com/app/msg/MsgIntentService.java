/*
 * Receives callbacks from the push SDK's intent service. A new client id is passed to
 * PushController for registration. Each non-null message payload goes straight to
 * PushController.handlePayload when the service class named in the app config is already running;
 * otherwise it is packed into an explicit intent that starts that service. Command results for tag
 * setting and feedback are turned into log lines, and notification arrival and click events are
 * only logged.
 */
package com.app.msg;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.app.model.RuntimeData;
import com.app.util.LogUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

import java.util.List;

public class MsgIntentService extends GTIntentService {
    private static final String TAG = "MsgIntentService";
    private boolean enabled;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // 收到新的 ClientId
        LogUtil.e(TAG, " -------> clientid" + clientid);
        // Null or empty ids are skipped, so PushController only sees a real id, tagged with the
        // channel name "getui".
        if(!TextUtils.isEmpty(clientid))
        PushController.getInstance().registerClientId(clientid,"getui");
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {

        byte[] payload = msg.getPayload();

        // The bytes are turned into text with the platform default charset for logging only; the
        // raw array is what gets routed below.
        LogUtil.log(TAG, "推送内容" + ":" + (payload != null ? new String(payload) : null));

        if (payload != null) {
            // The running check matches by the full class name from the app config, so that name
            // must be the fully qualified class of a service in this package, as the ComponentName
            // below also assumes.
            boolean service_run=isServiceRunning(context, RuntimeData.getInstance().getAppConfig().service.getName());
            if (!service_run) {
                LogUtil.log(TAG, "启动服务"+RuntimeData.getInstance().getAppConfig().service.getName());
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), RuntimeData.getInstance().getAppConfig().service.getName()));
                intent.setPackage(context.getPackageName());
                intent.setAction("action");
                Bundle b = new Bundle();
                // The payload rides in the extras under offline_notification, so the started
                // service must read it from there; when the service is already running, the
                // payload goes to PushController instead and no intent is sent.
                b.putByteArray("offline_notification", payload);
                intent.putExtras(b);
                context.startService(intent);
            } else {
                PushController.getInstance().handlePayload(payload);
            }
        }
    }

    /**
     * Asks for at most 100 running services and returns true on the first whose class name equals
     * className exactly. It returns false when the list is empty or the class is not among those
     * returned. On newer Android versions the system lists only the caller's own services, which
     * still covers a service of this app.
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager =
                (ActivityManager) mContext.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(100);
        if (serviceList.size() > 0) {
            for (int i = 0; i < serviceList.size(); i++) {
                if (serviceList.get(i).service.getClassName().equals(className) == true) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogUtil.e(TAG, "onReceiveCommandResult -> ");
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        LogUtil.e(TAG, "onReceiveCommandResult -> " + cmdMessage);

        int action = cmdMessage.getAction();

        // Action 10009 is handled as a set-tag result and 10006 as a feedback result, each cast to
        // its message subclass; any other action is only logged above.
        if (action == 10009) {
            handleSetTagResult((SetTagCmdMessage) cmdMessage);
        } else if (action == 10006) {
            handleFeedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        LogUtil.e(TAG, "onNotificationMessageArrived -> " + "appid = " + msg.getAppid() + "\ntaskid = " + msg.getTaskId() + "\nmessageid = " + msg.getMessageId() + "\npkg = " + msg.getPkgName() + "\ncid = " + msg.getClientId() + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        LogUtil.e(TAG, "onNotificationMessageClicked -> " + "appid = " + msg.getAppid() + "\ntaskid = " + msg.getTaskId() + "\nmessageid = " + msg.getMessageId() + "\npkg = " + msg.getPkgName() + "\ncid = " + msg.getClientId() + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());

    }

    private void handleSetTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        String text = "设置标签失败, 未知异常";
        // Integer.valueOf throws NumberFormatException on a null or non-numeric code, and the
        // exception escapes this method. A numeric code outside the listed cases keeps the default
        // unknown-error text, while 20003, for example, selects the duplicate-tag text.
        switch (Integer.valueOf(code)) {
            case 0:
                text = "设置标签成功";
                break;
            case 20001:
                text = "设置标签失败, tag数量过大, 最大不能超过200个";
                break;
            case 20002:
                text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
                break;
            case 20003:
                text = "设置标签失败, 标签重复";
                break;
            case 20004:
                text = "设置标签失败, 服务未初始化成功";
                break;
            case 20005:
                text = "设置标签失败, 未知异常";
                break;
            case 20006:
                text = "设置标签失败, tag 为空";
                break;
            case 20008:
                text = "还未登陆成功";
                break;
            case 20009:
                text = "该应用已经在黑名单中,请联系售后支持!";
                break;
            case 20010:
                text = "已存 tag 超过限制";
                break;
            default:
                break;
        }

        LogUtil.e(TAG, "settag result sn = " + sn + ", code = " + code + ", text = " + text);
    }

    private void handleFeedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        LogUtil.e(TAG, "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = " + result + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }

    private void toMessage(String result, int type) {
        Message msg = Message.obtain();
        msg.what = type;
        msg.obj = result;
    }


}
