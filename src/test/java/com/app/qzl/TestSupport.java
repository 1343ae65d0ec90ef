/*
 * Drives the app's screens under Robolectric against a local HTTP server started fresh for each
 * test, with the app's server URL pointed at it and its session singletons cleared first. Each
 * test works its way from the login screen onward: next() waits for the screen the app starts and
 * builds it, and waitFor() runs the main looper so answers to background requests reach the
 * screens. stopServer waits until the request pool has been idle for two polls in a row before
 * stopping the server. page, fetch and pay read and follow the pages a WebActivity loads.
 */
package com.app.qzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.activity.WebActivity;

import com.app.controller.navigation.AppDataController;
import com.app.model.QiRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.app.qizhuli.activity.MainActivity;
import com.app.qizhuli.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.ApiServer;

/**
 * Base of the app's tests: a fresh API stand-in per test with the app pointed at it, and helpers
 * to wait for answers, click views and follow the screens the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    /**
     * Credentials of the server's first user; login() uses them, and WalletTest also enters
     * PASSWORD as that user's withdrawal password.
     */
    public static final String MOBILE = "13800000001";
    public static final String PASSWORD = "123456";

    /**
     * Created in startServer and stopped in stopServer; tests seed and inspect its state through
     * it.
     */
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // screens of earlier tests stay registered with the broadcast manager: a new one per test
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // The field is private; nulling the static instance makes the next getInstance build a new
        // manager with no receivers left over.
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // Port 0 lets the system pick a free port, which getBaseUrl reports, so the app's
        // serverUrl can only be set after start.
        server = ApiServer.start(0);
        RuntimeData.getInstance().getAppConfig().serverUrl = server.getBaseUrl();
        // Clears what an earlier login cached (current screen, sid, bootstrap data, unread data,
        // current user, cid), so every test starts logged out.
        QiRuntimeData.getInstance().setCurrentActivity(null);
        QiRuntimeData.getInstance().setSid(null);
        QiRuntimeData.getInstance().setBootStrap(null);
        QiRuntimeData.getInstance().setUnReadP(null);
        AppDataController.getInstance().setCurrentUser(null);
        RuntimeData.getInstance().setCid(null, null);
    }

    /** Lets the app's requests on their way come back first: their answers must not reach the next test. */
    @After
    public void stopServer() throws Exception {
        Field field = HTTPCaller.class.getDeclaredField("executor");
        field.setAccessible(true);
        // The executor field is private, and the cast assumes HTTPCaller keeps a
        // ThreadPoolExecutor there.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(HTTPCaller.getInstance());
        int[] quiet = {0}; // twice in a row: a request just taken off the queue may not count as active yet
        // quiet[0] counts consecutive idle polls: busy, idle, idle gives 0, 1, 2 and returns at 2,
        // while any busy poll resets the count to 0.
        waitFor(() -> (quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet[0] + 1 : 0) > 1);
        server.stop();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Idling the main looper runs callbacks that background requests posted, so the
                // condition sees their effects.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // The deadline is checked only after the condition, so a condition that holds on
                // the first poll passes even with no time left.
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in 10 s");
                }
                // Gives background request threads time between polls.
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // Passes on the timeout and assertions thrown inside the condition unchanged; any
            // other exception is wrapped so the test fails rather than errors.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets pending requests finish: waits until a round trip to the server has come back. */
    protected void settle() {
        // For 300 ms the main looper keeps being idled every 10 ms, whatever the app does
        // meanwhile.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The message carries the id so a missing view can be told apart.
        assertNotNull("view " + id, view);
        view.performClick();
        // Runs tasks the click posted, such as dialogs or screens it opens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the app starts a screen, checks it is the expected one and creates it. */
    protected <T extends Activity> T next(Class<T> expected) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off the recorded queue, so successive calls to
        // next see successive screens; polling covers screens started only after a server answer.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        // Built with the started intent so its extras reach onCreate; setup takes it through
        // create, start, resume and visible.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** The launcher screen. */
    protected LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Logs in from the launcher as the given user and returns the main screen. */
    protected MainActivity login(String mobile, String password) {
        LoginActivity login = launch();
        type(login, R.id.edt_login_phone, mobile);
        type(login, R.id.edt_login_password, password);
        // The click sends the login request; next waits for the answer to open the main screen.
        click(login, R.id.tv_login);
        return next(MainActivity.class);
    }

    protected MainActivity login() {
        return login(MOBILE, PASSWORD);
    }

    /** The page a WebActivity shows, fetched from the server with the headers its WebView sent. */
    protected String page(WebActivity web) throws IOException {
        // The shadow records the URL and extra headers the screen passed to loadUrl.
        ShadowWebView view = shadowOf((WebView) web.findViewById(R.id.webview));
        return fetch(view.getLastLoadedUrl(), view.getLastAdditionalHttpHeaders(), null);
    }

    /** The server's answer to a GET (body null) or a form POST with these headers. */
    protected String fetch(String url, Map<String, String> headers, String body) throws IOException {
        URLConnection c = new URL(url).openConnection();
        // Sends the WebView's headers so the server answers with the same session the page would
        // see.
        for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
        if (body != null) {
            // Setting output makes URLConnection send a POST.
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // The \A delimiter matches only at the start of input, so the whole body is read as one
        // token.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Taps the page's link to pay through "alipay" or "weixin" and waits for the payment's tip. */
    protected void pay(WebActivity web, String page, String sdk, String tip) {
        // The match runs to the next double quote, so it takes the whole href of the first link
        // for that sdk.
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("app://payments/" + sdk + "[^\"]*").matcher(page);
        assertTrue(page, link.find());
        WebView view = (WebView) web.findViewById(R.id.webview);
        // Without the reset an earlier toast with the same text would satisfy the wait at once.
        ShadowToast.reset();
        // true means the app's client handled the link itself instead of letting the WebView load
        // it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group()));
        waitFor(() -> tip.equals(toast()));
    }
}
