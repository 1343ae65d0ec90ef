/*
 * Robolectric tests drive the account screens against a stub server and check both what the UI
 * shows and the server State. The helpers build on TestSupport's polling waitFor. started() pops
 * the next queued activity intent, so every assertStarted consumes one intent, and the order of
 * clicks and checks must match. The server-side checks read the State.User records and sessions
 * directly, and some tests seed these records before logging in.
 */
package com.app.qzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.app.activity.CropActivity;
import com.app.activity.WebActivity;
import com.app.controller.navigation.AppDataController;
import com.app.model.QiRuntimeData;
import com.app.model.form.WebForm;
import com.app.param.AddressParam;
import com.app.param.FilterParam;
import com.app.qizhuli.activity.BankCardsActivity;
import com.app.qizhuli.activity.MainActivity;
import com.app.qizhuli.activity.MerchantActivity;
import com.app.qizhuli.activity.MessageActivity;
import com.app.qizhuli.activity.MyAddressActivity;
import com.app.qizhuli.activity.MyOrderActivity;
import com.app.qizhuli.activity.MyWalletActivity;
import com.app.qizhuli.activity.OfficialMessageActivity;
import com.app.qizhuli.activity.PackageMealActivity;
import com.app.qizhuli.activity.QrCodeActivity;
import com.app.qizhuli.activity.SettingActivity;
import com.app.qizhuli.login.AuthenticationMsgActivity;
import com.app.qizhuli.login.ForgetPasswordActivity;
import com.app.qizhuli.login.LoginActivity;
import com.app.qizhuli.login.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.State;

/**
 * Register, passwords, settings and logout, certification, user centre, invite QR,
 * messages.
 */
public class AccountTest extends TestSupport {
    /**
     * The tests below expect this user to be a standard member, uncertified and without an invite
     * code, with only the merchant entry in the backstage menu.
     */
    private static final String STANDARD = "13800000003";

    /** The next screen the app starts, not created. */
    private Intent started() {
        // A one-element array lets the Callable store the intent it found.
        final Intent[] intent = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // This call removes the intent from the queue. A screen that was started but never
                // checked would therefore be returned by the next call instead.
                intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        return intent[0];
    }

    private void assertStarted(Class<?> screen) {
        assertEquals(screen.getName(), started().getComponent().getClassName());
    }

    private void waitText(final Activity a, final int id, final String text) {
        waitFor(() -> text.equals(text(a, id)));
    }

    private void waitFinish(final Activity a) {
        waitFor(() -> a.isFinishing());
    }

    private void waitToast(final String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** Waits until the code button counts down (the code's token has arrived). */
    private void waitCountdown(final Activity a, final int id) {
        // The button shows the resend prefix only after the code request has been answered. It
        // must also stop being clickable while the countdown runs.
        waitFor(() -> text(a, id).startsWith(str(R.string.txt_mobile_verity_again_send)));
        assertFalse(a.findViewById(id).isClickable());
    }

    /**
     * The toast is read at once and not polled, so this helper suits checks that show their
     * message synchronously when clicked.
     */
    private void expectToast(Activity a, int id, int message) {
        click(a, id);
        assertEquals(a.getString(message), toast());
    }

    private String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private State.User user(String mobile) {
        // Searches the stub server's live user records, so changes made by the app show up here
        // directly. Returns null when no user has that mobile number.
        for (State.User u : server.state().users) {
            if (mobile.equals(u.mobile)) return u;
        }
        return null;
    }

    /** Logs in and shows the user centre tab once the user has loaded. */
    private MainActivity userCentre(String mobile) {
        MainActivity main = login(mobile, PASSWORD);
        click(main, R.id.view_user_info);
        // The name appears only after the user has loaded from the server, so the tests can then
        // read the user centre.
        waitText(main, R.id.tv_user_name, mobile);
        return main;
    }

    private void clickItem(Activity a, int gridId, final int position) {
        final GridView grid = (GridView) a.findViewById(gridId);
        // Waits until the adapter has more than position items. It then clicks with a view built
        // by the adapter, passing the position as the id.
        waitFor(() -> grid.getAdapter().getCount() > position);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    // Account, settings, invite code, backstage menu
    @Test
    public void userCentrePartner() {
        // MOBILE is the partner account: certified, with no renewal or grade labels, an invite
        // code and three backstage entries.
        MainActivity main = userCentre(MOBILE);
        assertEquals("已认证", text(main, R.id.tv_certification_status));
        assertEquals(View.GONE, main.findViewById(R.id.tv_user_renewals).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_user_grades).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_invite_code).getVisibility());
        assertEquals(3, ((GridView) main.findViewById(R.id.grid_user_my_backstage)).getAdapter().getCount());
        click(main, R.id.iv_user_setting);
        assertStarted(SettingActivity.class);
        click(main, R.id.rl_invite_code);
        assertStarted(QrCodeActivity.class);
        // The menu entries must open these screens in this order.
        Class<?>[] menu = {MyWalletActivity.class, PackageMealActivity.class, MerchantActivity.class};
        for (int i = 0; i < 3; i++) {
            clickItem(main, R.id.grid_user_my_backstage, i);
            assertStarted(menu[i]);
        }
    }

    @Test
    public void userCentreStandard() {
        MainActivity main = userCentre(STANDARD);
        assertEquals("标准会员", text(main, R.id.tv_user_grades));
        // The expiry line is the resource prefix followed by the date the server gives and the
        // word for "expires".
        assertEquals(str(R.string.txt_user_expire_time) + "2026-01-31 到期", text(main, R.id.tv_grades_time));
        assertEquals("未认证", text(main, R.id.tv_certification_status));
        assertEquals(View.GONE, main.findViewById(R.id.rl_invite_code).getVisibility());
        GridView menu = (GridView) main.findViewById(R.id.grid_user_my_backstage);
        assertEquals(1, menu.getAdapter().getCount());
        assertEquals(str(R.string.txt_backstage_merchants), text(menu.getAdapter().getView(0, null, menu)));
        clickItem(main, R.id.grid_user_my_backstage, 0);
        assertStarted(MerchantActivity.class);
        // The renewal button opens a WebActivity whose WebForm url ends in the member-groups path.
        click(main, R.id.tv_user_renewals);
        Intent web = started();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(((WebForm) web.getSerializableExtra("param")).getUrl().endsWith("/m/member_groups/index"));
    }

    /**
     * Reads the label of one backstage menu cell. This is different from TestSupport's
     * text(activity, id).
     */
    private String text(View view) {
        return ((android.widget.TextView) view.findViewById(R.id.tv_backstage_menu)).getText().toString();
    }

    // Order-status shortcuts and all orders
    @Test
    public void orderShortcuts() {
        MainActivity main = userCentre(MOBILE);
        final GridView grid = (GridView) main.findViewById(R.id.grid_order_status);
        // The status grid fills in asynchronously, so the test waits for all 5 shortcuts before
        // clicking.
        waitFor(() -> grid.getAdapter().getCount() == 5);
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent first = started();
        assertEquals(MyOrderActivity.class.getName(), first.getComponent().getClassName());
        // The first shortcut filters status 20, the second 30, and "all orders" filters status 0
        // with its first tab named "全部订单".
        assertEquals(20, ((FilterParam) first.getSerializableExtra("param")).getStatus());
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals(30, ((FilterParam) started().getSerializableExtra("param")).getStatus());
        click(main, R.id.rl_all_order);
        FilterParam all = (FilterParam) started().getSerializableExtra("param");
        assertEquals(0, all.getStatus());
        assertEquals("全部订单", all.getOrderNav().order_nav.get(0).getName());
    }

    // Customer service dials the bootstrap's number, fetched by the tap
    @Test
    public void customerService() {
        MainActivity main = userCentre(MOBILE);
        // After the bootstrap has loaded once, clearing the queued starts and then the bootstrap
        // forces the tap to fetch it again. The dialled number must then come from that new fetch.
        waitFor(() -> QiRuntimeData.getInstance().getBootStrap() != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        QiRuntimeData.getInstance().setBootStrap(null);
        click(main, R.id.iv_customer_service);
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-5678", dial.getDataString());
    }

    // Certification of a certified user, later and back
    @Test
    public void certifiedUserLater() {
        MainActivity main = userCentre(MOBILE);
        click(main, R.id.rl_corporate_certification);
        AuthenticationMsgActivity auth = next(AuthenticationMsgActivity.class);
        // A certified user sees read-only details and a submit button that cannot be clicked.
        waitText(auth, R.id.tv_authentication, "已认证");
        assertEquals("利民超市", text(auth, R.id.edt_merchant_name));
        assertFalse(auth.findViewById(R.id.tv_authentication).isClickable());
        click(auth, R.id.view_top_right);
        assertTrue(auth.isFinishing());
    }

    // Load my merchant detail, each empty field, licence photo (camera + crop), submit
    @Test
    public void certificationSubmit() {
        MainActivity main = userCentre(STANDARD);
        click(main, R.id.rl_corporate_certification);
        AuthenticationMsgActivity auth = next(AuthenticationMsgActivity.class);
        // Waits for the merchant detail to load before any field is changed.
        waitText(auth, R.id.edt_merchant_name, "标准小店");
        assertEquals("张标", text(auth, R.id.edt_responsible_person));
        // A name of only a space counts as empty. After that, each click reports the first empty
        // field, in this order: name, person, entity, company, code, licence image.
        type(auth, R.id.edt_merchant_name, " ");
        expectToast(auth, R.id.tv_authentication, R.string.txt_hint_merchant_name);
        type(auth, R.id.edt_merchant_name, "标准小店");
        type(auth, R.id.edt_responsible_person, "");
        expectToast(auth, R.id.tv_authentication, R.string.txt_hint_responsible_person);
        type(auth, R.id.edt_responsible_person, "张标");
        expectToast(auth, R.id.tv_authentication, R.string.txt_hint_business_entity);
        type(auth, R.id.edt_business_entity, "个体工商户");
        expectToast(auth, R.id.tv_authentication, R.string.txt_hint_corporate_name);
        type(auth, R.id.edt_corporate_name, "标准商贸有限公司");
        expectToast(auth, R.id.tv_authentication, R.string.txt_hint_institution_code);
        type(auth, R.id.edt_institution_code, "91310000MA1K000003");
        expectToast(auth, R.id.tv_authentication, R.string.txt_hint_business_license_img);

        // The camera returns a 40 by 30 bitmap in the "data" extra. The app then starts the
        // cropper, which is built from that intent, confirmed, and has its result passed back to
        // the certification screen.
        click(auth, R.id.iv_business_license);
        Intent camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(auth).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        Intent cropRequest = started();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropRequest).setup().get();
        click(crop, R.id.tv_crop_confirm);
        shadowOf(auth).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(shadowOf(crop).getResultIntent().getStringExtra("path").endsWith(".jpg"));

        // The submit must finish the screen, set merchant_auth to 3 on the server and on the
        // current user, and store the uploaded licence under the auth_3_ prefix.
        click(auth, R.id.tv_authentication);
        waitFinish(auth);
        State.User u = user(STANDARD);
        assertEquals(3, u.merchant_auth);
        assertEquals("个体工商户", u.business_entity);
        assertTrue(u.attachment_images.get(0).startsWith("auth_3_"));
        assertEquals(3, AppDataController.getInstance().getCurrentUser().getMerchant_auth());
    }

    // Details given before, the licence shown among them, are submitted again as they are
    @Test
    public void certificationKeepsTheShownLicence() {
        // Seeding the server record before logging in makes the screen load these details already
        // filled in.
        State.User u = user(STANDARD);
        u.business_entity = "个体工商户";
        u.company_name = "标准商贸有限公司";
        u.company_institution_code = "91310000MA1K000003";
        u.attachment_images.add("licence");
        MainActivity main = userCentre(STANDARD);
        click(main, R.id.rl_corporate_certification);
        AuthenticationMsgActivity auth = next(AuthenticationMsgActivity.class);
        waitText(auth, R.id.edt_corporate_name, "标准商贸有限公司");
        click(auth, R.id.tv_authentication);
        waitFinish(auth);
        assertEquals(3, u.merchant_auth);
        // The licence shown in the form is sent back as its stored image url and is not uploaded
        // again.
        assertTrue(u.attachment_images.get(0).endsWith("/img/licence.png"));
    }

    // Register with phone, SMS code and password
    @Test
    public void register() {
        LoginActivity login = launch();
        click(login, R.id.txt_login_phone_register);
        RegisterActivity reg = next(RegisterActivity.class);
        // With no phone number, both the code button and the register button report the missing
        // number.
        expectToast(reg, R.id.tv_register_getcode, R.string.txt_edt_hint_regist_mobile_number);
        expectToast(reg, R.id.tv_register, R.string.txt_edt_hint_regist_mobile_number);
        String phone = "13900000009";
        type(reg, R.id.edt_register_phone, phone);
        expectToast(reg, R.id.tv_register, R.string.txt_edt_hint_mobile_verity);
        type(reg, R.id.edt_register_code, "1");
        expectToast(reg, R.id.tv_register, R.string.txt_edt_hint_mobile_password);
        // "ab12" gives the length message, while "ab_123" has the right length but gives the
        // password-rule message.
        type(reg, R.id.edt_register_password, "ab12");
        expectToast(reg, R.id.tv_register, R.string.txt_edt_hint_mobile_password);
        type(reg, R.id.edt_register_password, "ab_123");
        expectToast(reg, R.id.tv_register, R.string.txt_edt_hint_password);
        type(reg, R.id.edt_register_password, "ab1234");
        // Once all fields are valid, registering without first requesting a code shows the
        // get-code message.
        expectToast(reg, R.id.tv_register, R.string.txt_edt_hint_get_verity);
        click(reg, R.id.tv_register_getcode);
        waitCountdown(reg, R.id.tv_register_getcode);
        click(reg, R.id.tv_register);
        // The code "1" typed earlier must be rejected by the server once a real code has been
        // requested.
        waitToast("验证码错误");
        // The stub server hands out the code it sent to this number.
        type(reg, R.id.edt_register_code, server.smsCode(phone));
        click(reg, R.id.tv_register);
        Intent main = started();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The server stores the new password, and the app is logged in as the new user.
        assertEquals("ab1234", user(phone).password);
        assertEquals(phone, AppDataController.getInstance().getCurrentUser().getMobile());
    }

    /** Gets a code, then fills code and passwords on the password screen and submits. */
    private void changePassword(ForgetPasswordActivity f, String mobile, String password) {
        type(f, R.id.edt_forgetpwd_phone, mobile);
        click(f, R.id.tv_forgetpwd_getcode);
        waitCountdown(f, R.id.tv_forgetpwd_getcode);
        submitPassword(f, mobile, password);
    }

    /**
     * Waits for the password screen to finish, which happens only after the change succeeds.
     */
    private void submitPassword(ForgetPasswordActivity f, String mobile, String password) {
        type(f, R.id.edt_forgetpwd_code, server.smsCode(mobile));
        type(f, R.id.edt_forgetpwd_password, password);
        type(f, R.id.edt_forgetpwd_again, password);
        click(f, R.id.tv_forgetpwd);
        waitFinish(f);
    }

    // Forgotten password, every message, countdown, success
    @Test
    public void forgottenPassword() {
        LoginActivity login = launch();
        click(login, R.id.txt_forget_password);
        ForgetPasswordActivity f = next(ForgetPasswordActivity.class);
        assertEquals(str(R.string.txt_forget_password), text(f, R.id.txt_top_center));
        // Opened from the login screen, the password screen shows the forgotten-password title and
        // the go-to-login button text.
        assertEquals(str(R.string.txt_go_login), text(f, R.id.tv_forgetpwd));
        expectToast(f, R.id.tv_forgetpwd_getcode, R.string.txt_edt_hint_regist_mobile_number);
        expectToast(f, R.id.tv_forgetpwd, R.string.txt_edt_hint_regist_mobile_number);
        type(f, R.id.edt_forgetpwd_phone, MOBILE);
        expectToast(f, R.id.tv_forgetpwd, R.string.txt_edt_hint_mobile_verity);
        type(f, R.id.edt_forgetpwd_code, "123456");
        expectToast(f, R.id.tv_forgetpwd, R.string.txt_edt_hint_mobile_password);
        // Both a 13-character password and one containing a space are rejected, each with its own
        // message.
        type(f, R.id.edt_forgetpwd_password, "abc1234567890");
        expectToast(f, R.id.tv_forgetpwd, R.string.txt_edt_hint_mobile_password);
        type(f, R.id.edt_forgetpwd_password, "abc 12");
        expectToast(f, R.id.tv_forgetpwd, R.string.txt_edt_hint_password);
        type(f, R.id.edt_forgetpwd_password, "abc789");
        expectToast(f, R.id.tv_forgetpwd, R.string.txt_edt_hint_mobile_password_again);
        type(f, R.id.edt_forgetpwd_again, "abc788");
        expectToast(f, R.id.tv_forgetpwd, R.string.txt_edt_hint_mobile_password_equals);
        // Both clear buttons empty their fields, which the empty concatenation of the two texts
        // proves.
        click(f, R.id.iv_forgetpwd_del_again);
        click(f, R.id.iv_forgetpwd_del);
        assertEquals("", text(f, R.id.edt_forgetpwd_password) + text(f, R.id.edt_forgetpwd_again));
        type(f, R.id.edt_forgetpwd_password, "abc789");
        type(f, R.id.edt_forgetpwd_again, "abc789");
        expectToast(f, R.id.tv_forgetpwd, R.string.txt_edt_hint_get_verity);
        click(f, R.id.tv_forgetpwd_getcode);
        waitCountdown(f, R.id.tv_forgetpwd_getcode);
        submitPassword(f, MOBILE, "abc789");
        assertEquals("abc789", user(MOBILE).password);
        // Logging in with the new password shows that the server accepted the change.
        login(MOBILE, "abc789");
    }

    // Change login password and set withdraw password from the settings
    @Test
    public void settingsPasswords() {
        MainActivity main = userCentre(MOBILE);
        click(main, R.id.iv_user_setting);
        SettingActivity s = next(SettingActivity.class);
        click(s, R.id.layout_setting_presentation_pwd);
        ForgetPasswordActivity w = next(ForgetPasswordActivity.class);
        // Opened for the withdraw password, the screen receives an AddressParam of type 2.
        assertEquals(2, ((AddressParam) w.getParam()).type);
        assertEquals(str(R.string.txt_setting_presentation_pwd), text(w, R.id.txt_top_center));
        // Setting the flag to 0 first makes the switch to 1 after the change observable.
        AppDataController.getInstance().getCurrentUser().setIs_withdraw_password(0);
        changePassword(w, MOBILE, "654321");
        assertEquals("654321", user(MOBILE).withdraw_password);
        assertEquals(1, AppDataController.getInstance().getCurrentUser().getIs_withdraw_password());
        click(s, R.id.layout_setting_account_security);
        ForgetPasswordActivity l = next(ForgetPasswordActivity.class);
        assertEquals(str(R.string.txt_setting_login_pwd), text(l, R.id.txt_top_center));
        // Opened for the login password, the screen shows the change-login-password title and the
        // confirm-revision button text.
        assertEquals(str(R.string.string_confirm_revision), text(l, R.id.tv_forgetpwd));
        changePassword(l, MOBILE, "xyz123");
        assertEquals("xyz123", user(MOBILE).password);
    }

    // Bank cards, addresses, log out
    @Test
    public void settingsAndLogout() {
        MainActivity main = userCentre(MOBILE);
        click(main, R.id.iv_user_setting);
        SettingActivity s = next(SettingActivity.class);
        click(s, R.id.layout_setting_bank_card);
        assertStarted(BankCardsActivity.class);
        click(s, R.id.layout_setting_address);
        assertStarted(MyAddressActivity.class);
        // The single session from the login must be removed when the user logs out.
        assertEquals(1, server.state().sessions.size());
        click(s, R.id.tv_login_out);
        Intent login = started();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logout opens the login screen with CLEAR_TASK and clears the current user.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(server.state().sessions.isEmpty());
        assertNull(AppDataController.getInstance().getCurrentUser());
    }

    // Message centre, unread badge, official messages paged, online service
    @Test
    public void messages() {
        // Adds four system messages with ids 10 to 13. The last one, "通知3", is expected as the
        // preview, and the badge is expected to show 7.
        for (int i = 0; i < 4; i++) {
            State.Message m = new State.Message();
            m.id = 10 + i;
            m.content = "通知" + i;
            m.type_text = "系统消息";
            server.state().messages.add(m);
        }
        MainActivity main = login();
        click(main, R.id.v_message);
        MessageActivity msg = next(MessageActivity.class);
        waitText(msg, R.id.tv_count, "7");
        assertEquals(View.VISIBLE, msg.findViewById(R.id.tv_count).getVisibility());
        assertEquals("通知3", text(msg, R.id.tv_official_content));
        // Clearing the bootstrap makes the online-service tap fetch the number again.
        QiRuntimeData.getInstance().setBootStrap(null);
        click(msg, R.id.v_online);
        assertEquals("tel:400-800-5678", started().getDataString());
        click(msg, R.id.v_official);
        // Opening the official messages hides the unread badge straight away.
        assertEquals(View.GONE, msg.findViewById(R.id.tv_count).getVisibility());
        OfficialMessageActivity official = next(OfficialMessageActivity.class);
        final RecyclerView list = (RecyclerView) official.findViewById(R.id.rv_messages);
        // The first page gives 5 message rows plus 2 other rows. The second scroll adds 3 more,
        // and the next scroll must report that nothing is left.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5 + 2);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 8 + 2);
        scrollToEnd(list);
        waitToast("已经没有啦~");
    }

    /** The user scrolls the list to its end and lets it rest. */
    private void scrollToEnd(RecyclerView list) {
        // Jumping to the last item and idling the main looper lets the layout settle. Reporting
        // the idle scroll state by hand then triggers the list's load-more check.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    // Invite code and QR, copy, save (refused and granted), share, back
    @Test
    public void inviteQrCode() {
        MainActivity main = userCentre(MOBILE);
        click(main, R.id.rl_invite_code);
        QrCodeActivity qr = next(QrCodeActivity.class);
        assertEquals("INV001", text(qr, R.id.txt_invite_code));
        click(qr, R.id.txt_copy_order_no);
        // Copying must show the success toast and place the invite code on the clipboard.
        assertEquals(str(R.string.copy_success), toast());
        ClipboardManager cm = (ClipboardManager) qr.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INV001", cm.getPrimaryClip().getItemAt(0).getText().toString());
        final View image = qr.findViewById(R.id.img_qrcode);
        // The long-click listener is attached only after the QR image has loaded.
        waitFor(() -> image.hasOnLongClickListeners());
        image.performLongClick();
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denied storage permission is simulated through request code 1001 and must produce the
        // permission toast.
        qr.onRequestPermissionsResult(1001, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("手机权限未打开!", toast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        image.performLongClick();
        // With the permission granted, the image is saved into the public Pictures folder, and
        // saving it a second time reports that it is already saved.
        waitToast(str(R.string.string_save_success));
        File pictures = android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES);
        assertTrue(pictures.list().length > 0);
        image.performLongClick();
        waitToast(str(R.string.string_saved));

        click(qr, R.id.txt_share);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The share popup's friend option opens a chooser that wraps an ACTION_SEND intent
        // containing the invite code.
        popup.getContentView().findViewById(R.id.tv_share_friend).performClick();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("INV001"));
        click(qr, R.id.tv_qrcode_back);
        assertTrue(qr.isFinishing());
    }
}
