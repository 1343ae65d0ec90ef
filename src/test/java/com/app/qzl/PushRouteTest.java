/*
 * Tests how the app handles push-service intents, in-app links and the router's web, payment,
 * external-link and update entries, using Robolectric and the stub server inherited from
 * TestSupport. Push intents are run through MsgIntentService by hand, and their effects are then
 * observed in the server state, RuntimeData, the log, started services or the main screen's red
 * tip. Router calls are checked through the intents that Robolectric records as started.
 * Asynchronous results are awaited through waitFor conditions.
 */
package com.app.qzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.app.activity.WebActivity;
import com.app.controller.DataCallback;
import com.app.controller.navigation.AppController;
import com.app.controller.navigation.RouteController;
import com.app.model.RuntimeData;
import com.app.model.form.PayForm;
import com.app.model.form.WebForm;
import com.app.model.protocol.UpdateP;
import com.app.msg.AppService;
import com.app.msg.MsgIntentService;
import com.app.param.FilterParam;
import com.app.qizhuli.activity.MainActivity;
import com.app.qizhuli.activity.MyOrderActivity;
import com.app.qizhuli.activity.OrderDetailsActivity;
import com.app.qizhuli.activity.ProductsDetailActivity;
import com.app.qizhuli.activity.SearchProductsActivity;
import com.app.qizhuli.login.AuthenticationMsgActivity;
import com.app.qizhuli.login.LoginActivity;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.concurrent.Callable;

import stubserver.State;

/** Push messages, app links and the router's other entries. */
public class PushRouteTest extends TestSupport {
    /**
     * Both fields are set when each test instance is built; the cast fails at construction if the
     * app function router is not a RouteController.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final RouteController router = (RouteController) AppController.getInstance().getAppFunctionRouter();

    /**
     * Builds the service and delivers the intent once with flags 0 and start id 1. Each call
     * creates a fresh service instance, so no service state carries over between starts.
     */
    private void startPushService(Intent intent) {
        Robolectric.buildService(MsgIntentService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Finds the stub server's account whose mobile matches MOBILE, the account login() signs in
     * with.
     */
    private State.User user() {
        for (State.User u : server.state().users) {
            if (MOBILE.equals(u.mobile)) {
                return u;
            }
        }
        // Reaching here means the state has no such user, which fails the test rather than
        // returning null into the callers' field reads.
        throw new AssertionError();
    }

    @Test
    public void newClientIdIsKeptAndBoundEmptyOneDropped() {
        login();
        startPushService(new Intent().putExtra(GTIntentService.EXTRA_CLIENT_ID, "cid-1"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check only requires the stored token to begin with the new client id, not to
                // equal it.
                return user().push_token != null && user().push_token.startsWith("cid-1");
            }
        });
        assertEquals("getui", RuntimeData.getInstance().getCidFrom());
        // A second start with an empty client id must leave the stored cid unchanged. The test
        // first waits for the service's client-id log line, then checks that "cid-1" is still
        // kept.
        startPushService(new Intent().putExtra(GTIntentService.EXTRA_CLIENT_ID, ""));
        waitFor(() -> ShadowLog.getLogsForTag("MsgIntentService").stream().anyMatch(l -> l.msg.equals(" -------> clientid")));
        assertEquals("cid-1", RuntimeData.getInstance().getCid());
    }

    @Test
    public void payloadShowsTheRedTipOrStartsTheService() throws Exception {
        MainActivity main = login();
        waitFor(tipShows(main, "3")); // the start's own count first, so that it cannot come last
        // 120 is above 99, so the tip is expected to read "99+" rather than the raw count.
        byte[] payload = "{\"type\":\"unread_message_num\",\"unread_num\":120}".getBytes("UTF-8");
        GTTransmitMessage message = new GTTransmitMessage("app", "task", "msg", payload, app.getPackageName(), "cid");
        // Login may already have started services; clearing them makes the peek below see only
        // what this payload triggers.
        shadowOf(app).clearStartedServices();
        startPushService(new Intent().putExtra(GTIntentService.EXTRA_MESSAGE, message));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedService() != null;
            }
        });
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), started.getComponent().getClassName());
        assertEquals("action", started.getAction());
        // Robolectric only records services started through startService, so the recorded intent
        // is replayed by hand to let AppService act on it.
        Robolectric.buildService(AppService.class, started).create().startCommand(0, 1);
        waitFor(tipShows(main, "99+"));

        // The second payload arrives while the activity manager reports AppService as running. In
        // that case the count is expected to reach the tip without the service being started
        // again.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AppService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        // Hiding the tip first means the wait can only pass once the new message has made it
        // visible again with "7".
        main.findViewById(R.id.txt_red_tip).setVisibility(View.GONE);
        payload = "{\"type\":\"unread_message_num\",\"unread_num\":7}".getBytes("UTF-8");
        startPushService(new Intent().putExtra(GTIntentService.EXTRA_MESSAGE,
                new GTTransmitMessage("app", "task", "msg", payload, app.getPackageName(), "cid")));
        waitFor(tipShows(main, "7"));
    }

    private Callable<Boolean> tipShows(final MainActivity main, final String count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View tip = main.findViewById(R.id.txt_red_tip);
                return tip.getVisibility() == View.VISIBLE && count.equals(text(main, R.id.txt_red_tip));
            }
        };
    }

    @Test
    public void commandResultsAreLogged() {
        // Result codes 0, 20001 and 42 each map to a different logged text, all checked below.
        startPushService(new Intent().putExtra(GTIntentService.EXTRA_MESSAGE, new SetTagCmdMessage("sn1", "0")));
        startPushService(new Intent().putExtra(GTIntentService.EXTRA_MESSAGE, new SetTagCmdMessage("sn2", "20001")));
        startPushService(new Intent().putExtra(GTIntentService.EXTRA_MESSAGE, new SetTagCmdMessage("sn3", "42")));
        startPushService(new Intent().putExtra(GTIntentService.EXTRA_MESSAGE,
                new FeedbackCmdMessage("app", "task", "act", "ok", 5L, "cid")));
        final StringBuilder log = new StringBuilder();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The builder is cleared on every check so the final assertions see one snapshot
                // of the log rather than repeated copies.
                log.setLength(0);
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MsgIntentService")) {
                    log.append(item.msg).append('\n');
                }
                // each start has its own worker thread: wait for all four results
                return log.toString().contains("actionid = act") && log.toString().contains("sn = sn1")
                        && log.toString().contains("sn = sn2") && log.toString().contains("sn = sn3");
            }
        });
        assertTrue(log.toString().contains("sn = sn1, code = 0, text = 设置标签成功"));
        assertTrue(log.toString().contains("sn = sn2, code = 20001, text = 设置标签失败, tag数量过大"));
        assertTrue(log.toString().contains("sn = sn3, code = 42, text = 设置标签失败, 未知异常"));
    }

    /**
     * Opens a link with an empty second argument and null third argument, and consumes the
     * resulting started intent. The link is the failure message, so a missing screen names the
     * link that failed.
     */
    private Intent opened(String link) {
        router.openAppUrl(link, "", null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(link, intent);
        return intent;
    }

    @Test
    public void appLinksOpenTheirScreens() {
        MainActivity main = login();
        // These links switch tabs inside MainActivity instead of starting an activity, so the
        // selected tab icon is the proof.
        router.handleAppLink("app://shop_cart");
        waitFor(() -> main.findViewById(R.id.tab_shopping_cart_icon).isSelected());
        router.handleAppLink("app://space");
        waitFor(() -> main.findViewById(R.id.tab_user_info_icon).isSelected());
        router.handleAppLink("app://home");
        waitFor(() -> main.findViewById(R.id.tab_main_icon).isSelected());

        // Query parameters become fields of the FilterParam form extra; for example, id=3 is read
        // back as getId() == 3.
        Intent intent = opened("app://products/detail?id=3");
        assertEquals(ProductsDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, ((FilterParam) AppController.getInstance().getFormExtra(intent)).getId());
        intent = opened("app://products/search?type=brand&brand_id=2&keyword=x");
        assertEquals(SearchProductsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, ((FilterParam) AppController.getInstance().getFormExtra(intent)).getBrandId());
        intent = opened("app://products/search?type=category&first_cid=1&title=t");
        assertEquals(SearchProductsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), opened("app://users/login").getComponent().getClassName());
        assertEquals(AuthenticationMsgActivity.class.getName(),
                opened("app://users/merchant_auth").getComponent().getClassName());
        intent = opened("app://order_products/index?status=40");
        assertEquals(MyOrderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(40, ((FilterParam) AppController.getInstance().getFormExtra(intent)).getStatus());
        intent = opened("app://orders/detail?id=12");
        assertEquals(OrderDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(12, ((FilterParam) AppController.getInstance().getFormExtra(intent)).getId());
        // Non-numeric ids must start nothing. Every earlier intent was already consumed by
        // opened(), so the queue should be empty after these calls.
        router.openAppUrl("app://orders/detail?id=x", "", null);
        router.openAppUrl("app://products/detail?id=x", "", null);
        router.openAppUrl("app://products/search?type=brand&brand_id=x", "", null);
        router.openAppUrl("app://products/search?type=category&first_cid=1&second_cid=x", "", null);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void webPagesPaymentsAndExternalLinks() {
        // The relative path is joined to the server base URL with a slash, giving base +
        // "/m/member_groups/index".
        router.openWebPage("m/member_groups/index", false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/m/member_groups/index",
                ((WebForm) AppController.getInstance().getFormExtra(intent)).getUrl());
        // The order id "5" becomes the order_id query parameter of the payments page.
        router.openPayments("5");
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(server.getBaseUrl() + "/m/payments/index?order_id=5",
                ((WebForm) AppController.getInstance().getFormExtra(intent)).getUrl());

        shadowOf(app).checkActivities(true);
        assertTrue(router.openExternalUrl("weixin://"));
        assertEquals("未检测到微信", toast());
        // An empty PayForm is expected to be refused.
        assertFalse(router.payByOther(new PayForm()));
    }

    @Test
    public void updateCheckSendsTheVersionFields() {
        // A one-element array lets the anonymous callback hand its result back, since captured
        // locals must be effectively final.
        final UpdateP[] answer = new UpdateP[1];
        router.checkUpdate(true, new DataCallback<UpdateP>() {
            @Override
            public void dataCallback(UpdateP obj) {
                answer[0] = obj;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        // The server's update answer must report no error.
        assertTrue(answer[0].isErrorNone());
    }
}
