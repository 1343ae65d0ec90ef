/*
 * Checks the app framework under Robolectric: what start-up installs, how AppController opens
 * pages with a form, its value cache, local broadcasts, service start intents and restart, exit
 * and shortcut. It also checks the headers and common fields HTTPCaller adds, and how
 * ShakeDetector reports directions. Most tests read started activities, services and broadcasts
 * back from the shadow application, which queues them, so each getNext call takes the next one in
 * order. The header test runs its own JDK HttpServer on a free local port so it can see the raw
 * request.
 */
package com.app.qzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.app.controller.DataCallback;
import com.app.controller.navigation.AppController;
import com.app.download.DownloadInfo;
import com.app.listener.ShakeDetector;
import com.app.model.QiRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.app.model.protocol.GeneralResultP;
import com.app.msg.AppService;
import com.app.msg.MsgIntentService;
import com.app.param.FilterParam;
import com.app.qizhuli.login.LoginActivity;
import com.igexin.sdk.GTIntentService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The framework: start, pages and forms, cache, broadcasts, services, headers, shake. */
public class FrameworkTest extends TestSupport {
    /**
     * The Robolectric application, whose shadow records the activities, services, receivers and
     * broadcasts used below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppController controller = AppController.getInstance();

    @Test
    public void startSetsUpRuntimeDataReceiverAndPush() {
        // QiRuntimeData is installed as the RuntimeData singleton, so both getters return one
        // object.
        assertSame(QiRuntimeData.getInstance(), RuntimeData.getInstance());
        assertTrue(RuntimeData.getInstance().isInit);
        assertEquals("1.5", controller.getAppConfig().api_version);
        assertEquals(LoginActivity.class, controller.getAppConfig().startActivity);
        boolean connectivity = false;
        // getRegisteredReceivers returns wrappers, hence the cast to reach each receiver's filter.
        for (Object wrapper : shadowOf(app).getRegisteredReceivers()) {
            IntentFilter filter = ((org.robolectric.shadows.ShadowApplication.Wrapper) wrapper).getIntentFilter();
            connectivity |= filter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        assertTrue(connectivity);
        // Start-up starts MsgIntentService with a client id extra that is not empty.
        Intent push = shadowOf(app).getNextStartedService();
        assertEquals(MsgIntentService.class.getName(), push.getComponent().getClassName());
        assertFalse(push.getStringExtra(GTIntentService.EXTRA_CLIENT_ID).isEmpty());
    }

    @Test
    public void openPageCarriesTheFormAndItsFlags() {
        // A live activity gives closeCurrentPage something to finish.
        Activity current = Robolectric.buildActivity(LoginActivity.class).setup().get();
        FilterParam form = new FilterParam(40);
        controller.openPage(LoginActivity.class, form);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // getFormExtra reads the form back out of the intent that was started.
        assertEquals(40, ((FilterParam) controller.getFormExtra(intent)).getStatus());
        assertFalse(current.isFinishing());

        form.closeCurrentPage = true;
        form.isOpenNewTask = true;
        // The flags passed in here (CLEAR_TOP) are combined with NEW_TASK and CLEAR_TASK from
        // isOpenNewTask.
        controller.startPage(current, LoginActivity.class, form, false, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent = shadowOf(app).getNextStartedActivity();
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // The mask lets other flags be present as long as these three are set.
        assertEquals(flags, intent.getFlags() & flags);
        assertTrue(current.isFinishing());
        // An intent with no form yields null rather than an error.
        assertNull(controller.getFormExtra(new Intent()));
    }

    @Test
    public void cacheKeepsRemovesAndClearsValues() {
        controller.putCachedValue("a", 1);
        controller.putCachedValue("b", "x");
        // A false argument reads the value and leaves it in the cache.
        assertEquals(1, (int) controller.<Integer>getCachedValue("a", false));
        assertEquals(1, (int) controller.<Integer>getCachedValue("a", true));
        // The earlier read with true removed the value.
        assertNull(controller.getCachedValue("a", false));
        controller.removeCachedValue("b");
        assertNull(controller.getCachedValue("b", false));
        controller.putCachedValue("c", 3);
        controller.clearCachedValues();
        assertNull(controller.getCachedValue("c", false));
    }

    @Test
    public void localBroadcastsReachReceiversWithTheirForm() {
        final List<Intent> received = new ArrayList<Intent>();
        IntentFilter filter = new IntentFilter("action.test");
        // Registered on LocalBroadcastManager, because both send calls below go through it.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        FilterParam form = new FilterParam();
        form.setCurrentTab(2);
        // The form travels under the "param" extra; sendLocalAction sends the bare action with no
        // form.
        controller.sendLocalBroadcast(new Intent("action.test"), form);
        controller.sendLocalAction("action.test");
        // Local broadcasts are delivered later on the main looper, so the test waits for both.
        waitFor(() -> received.size() == 2);
        // setCurrentTab(2) is read back through getTabIndex.
        assertEquals(2, ((FilterParam) received.get(0).getSerializableExtra("param")).getTabIndex());
        assertNull(received.get(1).getSerializableExtra("param"));
    }

    @Test
    public void restartExitAndShortcut() {
        Activity current = Robolectric.buildActivity(LoginActivity.class).setup().get();
        controller.restartApp(current);
        // restartApp clears isInit and starts the configured start activity as a fresh task.
        assertFalse(RuntimeData.getInstance().isInit);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Exactly these two flags, with nothing else set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());

        controller.putCachedValue("checkUpdate_doing", true);
        Activity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
        controller.exit();
        assertTrue(other.isFinishing());
        // exit finishes open activities and drops the cached update flag.
        assertNull(controller.getCachedValue("checkUpdate_doing", false));

        controller.createShortcut(app, R.drawable.ic_launcher, LoginActivity.class.getName());
        controller.createShortcut(app, R.drawable.ic_launcher, LoginActivity.class.getName());
        int installs = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                installs++;
                assertFalse(sent.getBooleanExtra("duplicate", true));
            }
        }
        // Two createShortcut calls produce one install broadcast, and its duplicate extra is
        // false.
        assertEquals(1, installs);
    }

    @Test
    public void serviceRequestsCarryTheirType() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Services started while the activity was set up are cleared, so only the five below are
        // read.
        shadowOf(app).clearStartedServices();
        DownloadInfo down = new DownloadInfo();
        controller.startDataService();
        controller.startBackService(true);
        controller.startDownload(down);
        controller.startPollingService();
        controller.startServiceWithVisibility(false);
        // Service types in call order; polling and visibility both use type 3.
        int[] types = {0, 1, 2, 3, 3};
        for (int type : types) {
            Intent intent = shadowOf(app).getNextStartedService();
            assertEquals(AppService.class.getName(), intent.getComponent().getClassName());
            assertEquals(type, intent.getIntExtra("type", -1));
            if (type == 1) {
                assertTrue(intent.getBooleanExtra("back", false));
            } else if (type == 2) {
                assertTrue(intent.getSerializableExtra("down") instanceof DownloadInfo);
            }
        }
    }

    @Test
    public void requestsCarryTheHeadersAndCommonFields() throws Exception {
        final List<Map<String, List<String>>> heard = new ArrayList<Map<String, List<String>>>();
        final List<String> queries = new ArrayList<String>();
        // Port 0 lets the system pick a free port.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                heard.add(ex.getRequestHeaders());
                queries.add(ex.getRequestURI().getQuery());
                byte[] body = "{\"error\":0}".getBytes();
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        http.start();
        try {
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/x";
            // An array so the anonymous callback can write the answer the test waits on.
            final GeneralResultP[] answer = new GeneralResultP[1];
            DataCallback<GeneralResultP> callback = new DataCallback<GeneralResultP>() {
                @Override
                public void dataCallback(GeneralResultP obj) {
                    answer[0] = obj;
                }
            };
            HTTPCaller.getInstance().get(GeneralResultP.class, url, callback);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return answer[0] != null;
                }
            });
            Map<String, List<String>> headers = heard.get(0);
            // The JDK server stores header names with only the first letter in upper case, so
            // lookups use that form.
            assertEquals("qzl", headers.get("X-code").get(0));
            assertEquals("android", headers.get("X-platform").get(0));
            assertEquals("1.5", headers.get("X-api-version").get(0));
            assertEquals("official", headers.get("X-fr").get(0));
            for (String name : new String[]{"X-platform-version", "X-soft-version", "X-ua", "X-version-code"}) {
                assertTrue(name, headers.containsKey(name));
            }
            // platform and fr are also sent as query parameters.
            assertTrue(queries.get(0).contains("platform=android") && queries.get(0).contains("fr=official"));
            // No sid header is sent before a sid is set.
            assertFalse(headers.containsKey("X-sid"));

            RuntimeData.getInstance().setSid("s123");
            answer[0] = null;
            HTTPCaller.getInstance().get(GeneralResultP.class, url, callback);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return answer[0] != null;
                }
            });
            // Once setSid has run, the next request carries the sid in X-sid.
            assertEquals("s123", heard.get(1).get("X-sid").get(0));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            http.stop(0);
        }
    }

    @Test
    public void shakeReportsItsDirectionOncePerSecond() {
        final List<Integer> shakes = new ArrayList<Integer>();
        ShakeDetector detector = new ShakeDetector(app, new ShakeDetector.ShakeListener() {
            @Override
            public void onShake(int dir) {
                shakes.add(dir);
            }
        });
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0f, 0f, 9.8f}).build());
        // A resting reading, gravity only, reports no shake.
        assertTrue(shakes.isEmpty());
        detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{-13f, 0f, 9.8f}).build());
        // The detector reported left for -13 on x, and this +13 reading comes within its
        // one-second wait, so it is dropped.
        detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{13f, 0f, 9.8f}).build());
        for (float[] values : new float[][]{{13f, 0f, 0f}, {0f, -15f, 0f}}) { // a new detector: no second-long wait
            new ShakeDetector(app, new ShakeDetector.ShakeListener() {
                @Override
                public void onShake(int dir) {
                    shakes.add(dir);
                }
            }).onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).build());
        }
        // Left from the first detector, then right and down from the two fresh ones, gives three
        // shakes.
        assertEquals(3, shakes.size());
        assertEquals(ShakeDetector.STATE_LEFT, (int) shakes.get(0));
        assertEquals(ShakeDetector.STATE_RIGHT, (int) shakes.get(1));
        assertEquals(ShakeDetector.STATE_DOWN, (int) shakes.get(2));
    }
}
