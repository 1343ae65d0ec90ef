package stubserver;

import stubserver.ApiServer.Req;
import stubserver.State.Address;
import stubserver.State.BalanceHistory;
import stubserver.State.Bank;
import stubserver.State.Message;
import stubserver.State.User;
import stubserver.State.Withdrawal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Accounts, sessions, SMS codes, addresses, bank cards, wallet, messages, merchants, bootstrap. */
class UserApi extends Api {
    UserApi(ApiServer server, State st) {
        super(server, st);
    }

    @Override
    Object handle(Req r) {
        switch (r.path) {
            case "/api/users/send_auth": return sendAuth(r);
            case "/api/users/login": return login(r);
            case "/api/users/register": return register(r);
            case "/api/users/logout": st.sessions.remove(r.sid); return ok();
            case "/api/users/forget_password": return forgetPassword(r);
            case "/api/users/reset_password": return resetPassword(r);
            case "/api/users/reset_withdraw_password": return resetWithdrawPassword(r);
            case "/api/users/user_info": return userAnswer(r.user(), r, null);
            case "/api/users/push_token": return pushToken(r);
            case "/api/users/qrcode": return qrcode(r);
            case "/api/users/merchants": return merchants(r);
            case "/api/users/create_member": return createMember(r);
            case "/api/users/auth_member": return authMember(r);
            case "/api/users/merchant_detail": return merchantDetail(r.user(), r);
            case "/api/users/update_merchant": return updateMerchant(r);
            case "/api/merchant_categories/index": return map("error", 0, "error_reason", "", "categories", st.merchant_categories);
            case "/api/user_addresses": return addresses(r);
            case "/api/user_addresses/create": return saveAddress(r, false);
            case "/api/user_addresses/update": return saveAddress(r, true);
            case "/api/user_addresses/set_default": return setDefaultAddress(r);
            case "/api/banks/index": return banks(r);
            case "/api/banks/create": return saveBank(r, false);
            case "/api/banks/update": return saveBank(r, true);
            case "/api/banks/delete": return deleteBank(r);
            case "/api/banks/set_default": return setDefaultBank(r);
            case "/api/withdraw_histories/apply_withdraw": return applyWithdraw(r);
            case "/api/withdraw_histories/index": return withdrawals(r);
            case "/api/balance_change_histories/index": return balanceHistories(r);
            case "/api/balance_change_histories/fee_types": return map("error", 0, "error_reason", "", "fee_types", st.fee_types);
            case "/api/messages/index": return messages(r);
            case "/api/messages/unread_num": return unread(r);
            case "/api/bootstrap/index": return withUrls(st.bootstrap, r);
            case "/api/soft_versions/upgrade": return upgrade(r);
            case "/api/devices/active": return ok();
            case "/m/member_groups/index": return page("会员权益", "<p>" + levelText(5) + " / " + levelText(10) + " / "
                    + levelText(15) + " / " + levelText(20) + "</p>");
            case "/m/agreement/register": return page("注册协议", "<p>" + st.bootstrap.get("name") + " 用户注册协议</p>");
            default: return null;
        }
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    // ---- accounts and sessions ----

    User byMobile(String mobile) {
        for (User u : st.users) {
            if (mobile.equals(u.mobile) || mobile.equals(u.login_name)) {
                return u;
            }
        }
        return null;
    }

    static String mobile(Req r) {
        String m = r.need("手机号", "mobile", "phone");
        if (!m.matches("1\\d{10}")) {
            throw fail("手机号格式不正确");
        }
        return m;
    }

    private Object sendAuth(Req r) {
        String mobile = mobile(r);
        String type = r.str("type", "auth_type");
        type = type == null || type.isEmpty() ? "register" : type;
        boolean known = byMobile(mobile) != null;
        if (type.equals("register") && known) {
            throw fail("该手机号已注册");
        }
        if (!type.equals("register") && !known) {
            throw fail("该手机号未注册");
        }
        String code = code(6);
        String token = UUID.randomUUID().toString().replace("-", "");
        server.sms.put(mobile, new String[]{code, token, type});
        System.out.println("[sms] " + mobile + " " + type + " code " + code);
        return map("error", 0, "error_reason", "验证码已发送", "sms_token", token);
    }

    /** Checks auth_code + sms_token against the last code sent to this mobile, then uses it up. */
    private void checkCode(Req r, String mobile) {
        String code = r.need("验证码", "auth_code", "code");
        String token = r.need("短信令牌", "sms_token");
        String[] sent = server.sms.get(mobile);
        if (sent == null || !sent[1].equals(token)) {
            throw fail("请先获取验证码");
        }
        if (!sent[0].equals(code)) {
            throw fail("验证码错误");
        }
        server.sms.remove(mobile);
    }

    private static String newPassword(Req r) {
        String pwd = r.need("密码", "password", "new_password");
        String again = r.str("verify_password", "password_confirmation");
        if (pwd.length() < 6) {
            throw fail("密码至少6位");
        }
        if (again != null && !again.equals(pwd)) {
            throw fail("两次输入的密码不一致");
        }
        return pwd;
    }

    Map<String, Object> userAnswer(User u, Req r, String sid) {
        Map<String, Object> m = ok();
        m.putAll(userView(u, r));
        if (sid != null) {
            m.put("sid", sid);
        }
        return m;
    }

    Map<String, Object> userView(User u, Req r) {
        int standard = 0;
        for (User c : st.users) {
            if (c.parent_id == u.id && c.member_level == 5) {
                standard++;
            }
        }
        Bank bank = null;
        for (Bank b : st.banks) {
            if (b.user_id == u.id && (bank == null || b.is_default == 1)) {
                bank = b;
            }
        }
        return map("id", u.id, "mobile", u.mobile, "login_name", u.login_name, "avatar_url", r.img(u.avatar_url),
                "avatar_small_url", r.img(u.avatar_url), "member_level", u.member_level,
                "member_level_text", levelText(u.member_level), "member_expire_text", u.member_expire_text,
                "is_expired", u.member_expire_text.contains("过期"), "merchant_auth", u.merchant_auth,
                "merchant_auth_text", authText(u.merchant_auth), "merchant_name", u.merchant_name,
                "invite_code", u.invite_code, "balance", money(dec(u.balance)),
                "withdrew_amount", money(dec(u.withdrew_amount)),
                "is_withdraw_password", u.withdraw_password == null || u.withdraw_password.isEmpty() ? 0 : 1,
                "standard_member_num", "" + standard,
                "surplus_standard_member_num", "" + surplus(u, 5), "surplus_gold_member_num", "" + surplus(u, 10),
                "surplus_diamond_member_num", "" + surplus(u, 15),
                "user_address", addressView(defaultAddress(u)), "default_bank", bank == null ? null : bankView(bank));
    }

    static int surplus(User u, int level) {
        Integer n = u.surplus.get("" + level);
        return n == null ? 0 : n;
    }

    private String newSession(User u) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        st.sessions.put(sid, u.id);
        return sid;
    }

    private Object login(Req r) {
        String mobile = r.need("手机号", "mobile", "login_name", "phone");
        String pwd = r.need("密码", "password");
        User u = byMobile(mobile);
        if (u == null || !pwd.equals(u.password)) {
            throw fail("手机号或密码错误");
        }
        if (u.register_auth == 2) {
            throw fail("该账号已被关闭");
        }
        return userAnswer(u, r, newSession(u));
    }

    private Object register(Req r) {
        String mobile = mobile(r);
        if (byMobile(mobile) != null) {
            throw fail("该手机号已注册");
        }
        String pwd = newPassword(r);
        checkCode(r, mobile);
        User u = new User();
        u.id = State.nextId(st.users);
        u.mobile = mobile;
        u.password = pwd;
        u.invite_code = "I" + code(6);
        u.created_at = now();
        String invite = r.str("invite_code");
        for (User p : st.users) {
            if (invite != null && invite.equalsIgnoreCase(p.invite_code)) {
                u.parent_id = p.id;
            }
        }
        st.users.add(u);
        return userAnswer(u, r, newSession(u));
    }

    private Object forgetPassword(Req r) {
        String mobile = mobile(r);
        User u = byMobile(mobile);
        if (u == null) {
            throw fail("该手机号未注册");
        }
        String pwd = newPassword(r);
        checkCode(r, mobile);
        u.password = pwd;
        return ok();
    }

    private Object resetPassword(Req r) {
        User u = r.user();
        String pwd = newPassword(r);
        checkCode(r, u.mobile);
        u.password = pwd;
        return ok();
    }

    private Object resetWithdrawPassword(Req r) {
        User u = r.user();
        String pwd = r.need("提现密码", "password", "withdraw_password");
        String again = r.str("verify_password");
        if (!pwd.matches("\\d{6}")) {
            throw fail("提现密码为6位数字");
        }
        if (again != null && !again.equals(pwd)) {
            throw fail("两次输入的密码不一致");
        }
        checkCode(r, u.mobile);
        u.withdraw_password = pwd;
        return ok();
    }

    private Object pushToken(Req r) {
        String token = r.need("推送标识", "push_token", "cid", "token", "client_id");
        User u = r.userOrNull();
        if (u != null) {
            u.push_token = token + "/" + r.str("cid_from", "push_type", "from");
        }
        return ok();
    }

    private Object qrcode(Req r) {
        User u = r.user();
        if (u.member_level < 10) {
            throw fail("升级为金卡会员后可邀请");
        }
        String url = r.base + "/m/agreement/register?invite_code=" + u.invite_code;
        return map("error", 0, "error_reason", "", "qrcode", r.img("qr_" + u.invite_code), "invite_code", u.invite_code,
                "url", url, "share_url", url, "title", st.bootstrap.get("name") + "邀请码 " + u.invite_code,
                "content", "注册时填写邀请码 " + u.invite_code, "image_url", r.img("qr_" + u.invite_code));
    }

    /** ok() plus these values, with paths ("/m/...") made into addresses on this server. */
    private static Map<String, Object> withUrls(Map<String, Object> values, Req r) {
        Map<String, Object> m = ok();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            m.put(e.getKey(), v instanceof String && ((String) v).startsWith("/") ? r.base + v : v);
        }
        return m;
    }

    private Object upgrade(Req r) {
        String latest = "" + st.soft_version.get("version");
        String current = r.str("version", "app_version", "api_version");
        boolean newer = current != null && compare(latest, current) > 0;
        Map<String, Object> m = withUrls(st.soft_version, r);
        m.put("is_upgrade", newer);
        m.put("force_upgrade", false);
        return m;
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0)
                    - (i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    // ---- merchants (members created by a user) ----

    Map<String, Object> merchantView(User m) {
        return map("id", m.id, "member_level", m.member_level, "member_level_text", levelText(m.member_level),
                "member_expire_text", m.member_expire_text, "merchant_name", m.merchant_name,
                "login_name", m.login_name, "leader_name", m.leader_name, "mobile", m.mobile,
                "created_at_text", time(m.created_at), "merchant_auth", m.merchant_auth,
                "merchant_auth_text", authText(m.merchant_auth), "register_auth", m.register_auth,
                "open", m.register_auth == 1, "province_name", m.province_name, "city_name", m.city_name,
                "address_detail", m.address_detail, "business_time_start", m.business_time_start,
                "business_time_end", m.business_time_end, "average_consume", m.average_consume,
                "business_first_category_id", m.business_first_category_id,
                "business_second_category_id", m.business_second_category_id);
    }

    private Object merchants(Req r) {
        User u = r.user();
        List<Object> list = new ArrayList<Object>();
        for (int i = st.users.size() - 1; i >= 0; i--) {
            if (st.users.get(i).parent_id == u.id) {
                list.add(merchantView(st.users.get(i)));
            }
        }
        return page(ok(), "merchants", list, r);
    }

    private Object createMember(Req r) {
        User u = r.user();
        int level = r.num(5, "member_level", "choose_type");
        boolean allowed = u.member_level == 20 ? level == 5 || level == 15 : u.member_level >= 10 && level == 5;
        if (!allowed) {
            throw fail("当前等级不能开通" + levelText(level));
        }
        if (surplus(u, level) <= 0) {
            throw fail(levelText(level) + "名额已用完");
        }
        String login = r.need("登录账号", "login_name");
        String pwd = r.need("登录密码", "password");
        String mobile = mobile(r);
        if (byMobile(login) != null || byMobile(mobile) != null) {
            throw fail("账号或手机号已存在");
        }
        User m = new User();
        m.merchant_name = r.need("商户名称", "merchant_name");
        m.leader_name = r.need("负责人", "leader_name");
        m.id = State.nextId(st.users);
        m.parent_id = u.id;
        m.member_level = level;
        m.login_name = login;
        m.password = pwd;
        m.mobile = mobile;
        m.invite_code = "I" + code(6);
        m.province_name = r.str("province_name");
        m.city_name = r.str("city_name", "city_mame");
        m.address_detail = r.str("address_detail");
        m.business_time_start = r.str("business_time_start");
        m.business_time_end = r.str("business_time_end");
        m.average_consume = r.num(0, "average_consume");
        m.business_first_category_id = r.num(0, "business_first_category_id");
        m.business_second_category_id = r.num(0, "business_second_category_id");
        m.register_auth = r.num(1, "register_auth") == 1 ? 1 : 2;
        m.member_expire_text = time(now() + 365 * 86400L).substring(0, 10) + " 到期";
        m.created_at = now();
        st.users.add(m);
        u.surplus.put("" + level, surplus(u, level) - 1);
        Map<String, Object> out = ok();
        out.put("merchant", merchantView(m));
        return out;
    }

    private Object authMember(Req r) {
        User u = r.user();
        User m = st.user(r.id("商户", "id", "merchant_id", "user_id"));
        if (m == null || m.parent_id != u.id) {
            throw fail("商户不存在");
        }
        m.register_auth = r.num(0, "register_auth") == 1 ? 1 : 2;
        if (m.register_auth == 2) {
            st.sessions.values().removeIf(id -> id == m.id);
        }
        Map<String, Object> out = ok();
        Map<String, Object> state = map("id", m.id, "register_auth", m.register_auth);
        out.put("auth_member", state);
        out.put("register_auth", m.register_auth);
        return out;
    }

    private Object merchantDetail(User u, Req r) {
        List<String> images = new ArrayList<String>();
        for (String i : u.attachment_images) {
            images.add(r.img(i));
        }
        return map("error", 0, "error_reason", "", "merchant_name", u.merchant_name, "leader_name", u.leader_name,
                "business_entity", u.business_entity, "company_name", u.company_name,
                "company_institution_code", u.company_institution_code, "attachment_images", images,
                "merchant_auth", u.merchant_auth, "merchant_auth_text", authText(u.merchant_auth));
    }

    private Object updateMerchant(Req r) {
        User u = r.user();
        if (u.merchant_auth == 1 || u.merchant_auth == 3) {
            throw fail(u.merchant_auth == 1 ? "已认证，不能修改" : "审核中，不能修改");
        }
        String name = r.need("商户名称", "merchant_name");
        String leader = r.need("负责人", "leader_name");
        String entity = r.need("经营主体", "business_entity");
        String company = r.need("公司名称", "company_name");
        String code = r.need("机构代码", "company_institution_code");
        List<String> images = new ArrayList<String>();
        for (String k : r.files.keySet()) {
            images.add("auth_" + u.id + "_" + images.size() + "_" + r.files.get(k).length);
        }
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (e.getKey().startsWith("attachment_images") && !e.getValue().isEmpty()) {
                images.add(e.getValue());
            }
        }
        if (images.isEmpty()) {
            throw fail("请上传认证资料图片");
        }
        u.merchant_name = name;
        u.leader_name = leader;
        u.business_entity = entity;
        u.company_name = company;
        u.company_institution_code = code;
        u.attachment_images = images;
        u.merchant_auth = 3;
        return merchantDetail(u, r);
    }

    // ---- addresses ----

    private Object addresses(Req r) {
        User u = r.user();
        List<Object> list = new ArrayList<Object>();
        for (Address a : st.addresses) {
            if (a.user_id == u.id) {
                list.add(a.default_status == 1 ? 0 : list.size(), addressView(a));
            }
        }
        return map("error", 0, "error_reason", "", "user_addresses", list);
    }

    private Object saveAddress(Req r, boolean update) {
        User u = r.user();
        Address a = update ? address(u, r.id("地址", "id", "user_address_id", "address_id")) : new Address();
        a.receiver_name = r.need("收货人", "receiver_name");
        a.mobile = mobile(r);
        a.province_name = r.need("省份", "province_name");
        a.city_name = r.need("城市", "city_name");
        a.address_detail = r.need("详细地址", "address_detail");
        if (!update) {
            a.id = State.nextId(st.addresses);
            a.user_id = u.id;
            a.default_status = defaultAddress(u) == null ? 1 : 0;
            st.addresses.add(a);
        }
        if (r.num(0, "default_status", "is_default") == 1) {
            makeDefault(u, a);
        }
        return map("error", 0, "error_reason", "", "user_address", addressView(a));
    }

    private void makeDefault(User u, Address a) {
        for (Address x : st.addresses) {
            if (x.user_id == u.id) {
                x.default_status = x == a ? 1 : 0;
            }
        }
    }

    private Object setDefaultAddress(Req r) {
        User u = r.user();
        Address a = address(u, r.id("地址", "id", "user_address_id", "address_id"));
        makeDefault(u, a);
        return map("error", 0, "error_reason", "", "user_address", addressView(a));
    }

    // ---- bank cards, withdrawals, balance ----

    static Map<String, Object> bankView(Bank b) {
        return map("id", b.id, "name", b.name, "account", b.account, "cardholder", b.cardholder,
                "mobile", b.mobile, "is_default", b.is_default);
    }

    private Bank bank(User u, int id) {
        Bank b = State.find(st.banks, id);
        if (b == null || b.user_id != u.id) {
            throw fail("银行卡不存在");
        }
        return b;
    }

    private static void checkWithdrawPassword(User u, Req r) {
        if (u.withdraw_password == null || u.withdraw_password.isEmpty()) {
            throw fail("请先设置提现密码");
        }
        if (!u.withdraw_password.equals(r.need("提现密码", "withdraw_password"))) {
            throw fail("提现密码错误");
        }
    }

    private Object banks(Req r) {
        User u = r.user();
        List<Object> list = new ArrayList<Object>();
        for (Bank b : st.banks) {
            if (b.user_id == u.id) {
                list.add(b.is_default == 1 ? 0 : list.size(), bankView(b));
            }
        }
        return page(ok(), "banks", list, r);
    }

    private Object saveBank(Req r, boolean update) {
        User u = r.user();
        Bank b = update ? bank(u, r.id("银行卡", "id", "bank_id")) : new Bank();
        String name = r.need("开户银行", "name", "bank_name");
        String account = r.need("银行卡号", "account").replace(" ", "");
        String holder = r.need("持卡人", "cardholder");
        if (!account.matches("\\d{12,19}")) {
            throw fail("银行卡号格式不正确");
        }
        checkWithdrawPassword(u, r);
        b.name = name;
        b.account = account;
        b.cardholder = holder;
        b.mobile = r.str("mobile") == null ? u.mobile : r.str("mobile");
        if (!update) {
            b.id = State.nextId(st.banks);
            b.user_id = u.id;
            boolean first = true;
            for (Bank x : st.banks) {
                first &= x.user_id != u.id;
            }
            b.is_default = first ? 1 : 0;
            st.banks.add(b);
        }
        return map("error", 0, "error_reason", "", "bank", bankView(b));
    }

    private Object deleteBank(Req r) {
        User u = r.user();
        Bank b = bank(u, r.id("银行卡", "id", "bank_id"));
        st.banks.remove(b);
        if (b.is_default == 1) {
            for (Bank x : st.banks) {
                if (x.user_id == u.id) {
                    x.is_default = 1;
                    break;
                }
            }
        }
        return ok();
    }

    private Object setDefaultBank(Req r) {
        User u = r.user();
        Bank b = bank(u, r.id("银行卡", "id", "bank_id"));
        for (Bank x : st.banks) {
            if (x.user_id == u.id) {
                x.is_default = x == b ? 1 : 0;
            }
        }
        return ok();
    }

    private Object applyWithdraw(Req r) {
        User u = r.user();
        Bank b = bank(u, r.id("银行卡", "bank_id", "id"));
        BigDecimal amount = dec(r.need("提现金额", "amount"));
        if (amount.signum() <= 0) {
            throw fail("提现金额须大于0");
        }
        if (amount.compareTo(dec(u.balance)) > 0) {
            throw fail("余额不足");
        }
        checkWithdrawPassword(u, r);
        u.balance = money(dec(u.balance).subtract(amount));
        u.withdrew_amount = money(dec(u.withdrew_amount).add(amount));
        Withdrawal w = new Withdrawal();
        w.id = State.nextId(st.withdrawals);
        w.user_id = u.id;
        w.bank_id = b.id;
        w.bank_name = b.name;
        w.account = b.account;
        w.amount = money(amount);
        w.created_at = now();
        st.withdrawals.add(w);
        BalanceHistory h = new BalanceHistory();
        h.id = State.nextId(st.balance_histories);
        h.user_id = u.id;
        h.fee_type = 2;
        h.amount = "-" + money(amount);
        h.balance = u.balance;
        h.mobile = u.mobile;
        h.remark = "提现到" + b.name;
        h.created_at = now();
        st.balance_histories.add(h);
        Map<String, Object> out = ok();
        out.put("balance", u.balance);
        out.put("withdraw_history_id", w.id);
        return out;
    }

    private Object withdrawals(Req r) {
        User u = r.user();
        List<Object> list = new ArrayList<Object>();
        for (int i = st.withdrawals.size() - 1; i >= 0; i--) {
            Withdrawal w = st.withdrawals.get(i);
            if (w.user_id == u.id) {
                String acc = w.account.length() > 4 ? w.account.substring(w.account.length() - 4) : w.account;
                list.add(map("id", w.id, "amount", w.amount, "bank_name", w.bank_name, "account", acc,
                        "status", w.status, "status_text", w.status == 1 ? "已到账" : w.status == 2 ? "已拒绝" : "审核中",
                        "created_at_text", time(w.created_at)));
            }
        }
        return page(ok(), "withdraw_histories", list, r);
    }

    private Object balanceHistories(Req r) {
        User u = r.user();
        int type = r.num(0, "fee_type");
        String order = r.str("order_id", "order_no");
        String mobile = r.str("mobile");
        List<Object> list = new ArrayList<Object>();
        for (int i = st.balance_histories.size() - 1; i >= 0; i--) {
            BalanceHistory h = st.balance_histories.get(i);
            if (h.user_id == u.id && (type == 0 || h.fee_type == type) && matches(h.order_no, order)
                    && matches(h.mobile, mobile)) {
                String text = "";
                for (State.FeeType f : st.fee_types) {
                    text = f.index == h.fee_type ? f.text : text;
                }
                list.add(map("id", h.id, "fee_type", h.fee_type, "fee_type_text", text, "amount", h.amount,
                        "balance", h.balance, "order_no", h.order_no, "mobile", h.mobile, "remark", h.remark,
                        "created_at_text", time(h.created_at)));
            }
        }
        Map<String, Object> out = ok();
        out.put("balance", money(dec(u.balance)));
        return page(out, "balance_change_histories", list, r);
    }

    private static boolean matches(String value, String filter) {
        return filter == null || filter.isEmpty() || (value != null && value.contains(filter));
    }

    // ---- messages ----

    private List<Message> messagesOf(User u) {
        List<Message> list = new ArrayList<Message>();
        for (int i = st.messages.size() - 1; i >= 0; i--) {
            Message m = st.messages.get(i);
            if (m.user_id == 0 || m.user_id == u.id) {
                list.add(m);
            }
        }
        return list;
    }

    private static Map<String, Object> messageView(Message m) {
        return map("id", m.id, "content", m.content, "type_text", m.type_text, "created_at", m.created_at,
                "created_at_text", time(m.created_at));
    }

    private Object messages(Req r) {
        User u = r.user();
        List<Message> all = messagesOf(u);
        List<Object> views = new ArrayList<Object>();
        for (Message m : all) {
            views.add(messageView(m));
        }
        Map<String, Object> out = page(ok(), "messages", views, r);
        for (Object v : (List<?>) out.get("messages")) {
            Message m = State.find(st.messages, (Integer) ((Map<?, ?>) v).get("id"));
            if (!m.read_by.contains(u.id)) {
                m.read_by.add(u.id);
            }
        }
        return out;
    }

    private Object unread(Req r) {
        User u = r.user();
        List<Message> all = messagesOf(u);
        int unread = 0;
        for (Message m : all) {
            unread += m.read_by.contains(u.id) ? 0 : 1;
        }
        return map("error", 0, "error_reason", "", "unread_num", unread,
                "last_message", all.isEmpty() ? null : messageView(all.get(0)));
    }
}
