// Part of the stand-in for the shop's HTTP API (stubs/api-server), which can't be had here.
package stubserver;

import stubserver.ApiServer.Req;
import stubserver.State.*;

import java.math.BigDecimal;
import java.util.*;

/** Accounts, sessions, SMS codes, addresses, bank cards, wallet, messages, merchants, bootstrap. */
class UserApi extends Api {
    UserApi(ApiServer server, State state) {
        super(server, state);
    }

    @Override
    Object handle(Req r) {
        switch (r.path) {
            case "/api/users/send_auth": return sendAuth(r);
            case "/api/users/login": return login(r);
            case "/api/users/register": return register(r);
            case "/api/users/logout": state.sessions.remove(r.sid); return ok();
            case "/api/users/forget_password": return setPassword(r, byMobile(mobile(r)), false);
            case "/api/users/reset_password": return setPassword(r, r.user(), false);
            case "/api/users/reset_withdraw_password": return setPassword(r, r.user(), true);
            case "/api/users/user_info": return userView(r.user(), r, null);
            case "/api/users/push_token": return pushToken(r);
            case "/api/users/qrcode": return qrcode(r);
            case "/api/users/merchants": return merchants(r);
            case "/api/users/create_member": return createMember(r);
            case "/api/users/auth_member": return authMember(r);
            case "/api/users/merchant_detail": return merchantDetail(r.user(), r);
            case "/api/users/update_merchant": return updateMerchant(r);
            case "/api/merchant_categories/index": return ok("categories", state.merchant_categories);
            case "/api/user_addresses": return addresses(r);
            case "/api/user_addresses/create": return saveAddress(r, false);
            case "/api/user_addresses/update": return saveAddress(r, true);
            case "/api/user_addresses/set_default": return setDefaultAddress(r);
            case "/api/banks/index": return banks(r);
            case "/api/banks/create": return saveBank(r);
            case "/api/banks/delete": return deleteBank(r);
            case "/api/banks/set_default": return setDefaultBank(r, bank(r.user(), r.id("id", "银行卡")));
            case "/api/withdraw_histories/apply_withdraw": return applyWithdraw(r);
            case "/api/withdraw_histories/index": return withdrawals(r);
            case "/api/balance_change_histories/index": return balanceHistories(r);
            case "/api/balance_change_histories/fee_types": return ok("fee_types", state.fee_types);
            case "/api/messages/index": return messages(r);
            case "/api/messages/unread_num": return unread(r);
            case "/api/bootstrap/index": return withUrls(state.bootstrap, r);
            case "/api/soft_versions/upgrade": return upgrade(r);
            case "/api/notifies": return ok();
            case "/m/member_groups/index": return html("会员权益", levelText(5) + " / " + levelText(10) + " / "
                    + levelText(15) + " / " + levelText(20));
            default: return null;
        }
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + body + "</p></body></html>";
    }

    /** ok() plus these values; paths ("/m/...") become addresses on this server. */
    private static Map<String, Object> withUrls(Map<String, Object> values, Req r) {
        Map<String, Object> m = ok();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            m.put(e.getKey(), v instanceof String && ((String) v).startsWith("/") ? r.base + v : v);
        }
        return m;
    }

    // ---- accounts and sessions ----

    /** The user with this mobile or login name, or null. */
    User byMobile(String mobile) {
        for (User u : state.users) if (mobile.equals(u.mobile) || mobile.equals(u.login_name)) return u;
        return null;
    }

    static String mobile(Req r) {
        String m = r.need("mobile", "手机号");
        if (!m.matches("1\\d{10}")) throw fail("手机号格式不正确");
        return m;
    }

    /** type: register (the mobile must be new) or forget_password, reset_password, reset_withdraw_password. */
    private Object sendAuth(Req r) {
        String mobile = mobile(r), type = r.str("type") == null ? "register" : r.str("type");
        if (type.equals("register") == (byMobile(mobile) != null)) {
            throw fail(type.equals("register") ? "该手机号已注册" : "该手机号未注册");
        }
        String code = code(6), token = UUID.randomUUID().toString().replace("-", "");
        server.sms.put(mobile, new String[]{code, token, type});
        // The code and token are only kept in memory and printed to the console, while the reply
        // still says the code was sent; unlike a real SMS service, no text message reaches the
        // mobile.
        System.out.println("[sms] " + mobile + " " + type + " code " + code);
        return ok("error_reason", "验证码已发送", "sms_token", token);
    }

    /** Checks auth_code and sms_token against the last code sent to this mobile, then uses it up. */
    private void checkCode(Req r, String mobile) {
        String code = r.need("auth_code", "验证码"), token = r.need("sms_token", "短信令牌");
        String[] sent = server.sms.get(mobile);
        if (sent == null || !sent[1].equals(token)) throw fail("请先获取验证码");
        if (!sent[0].equals(code)) throw fail("验证码错误");
        server.sms.remove(mobile);
    }

    /** password (at least 6 characters) and verify_password. */
    private static String newPassword(Req r) {
        String pwd = r.need("password", "密码"), again = r.str("verify_password");
        if (pwd.length() < 6) throw fail("密码至少6位");
        if (again != null && !again.equals(pwd)) throw fail("两次输入的密码不一致");
        return pwd;
    }

    /** UserSimpleP of u; with sid when a session was just made. */
    Map<String, Object> userView(User u, Req r, String sid) {
        int standard = 0;
        for (User c : state.users) standard += c.parent_id == u.id && c.member_level == 5 ? 1 : 0;
        Bank bank = null;
        for (Bank b : state.banks) bank = b.user_id == u.id && (bank == null || b.is_default == 1) ? b : bank;
        return ok("sid", sid, "mobile", u.mobile, "avatar_url", r.img(u.avatar_url), "avatar_small_url", r.img(u.avatar_url),
                "invite_code", u.invite_code, "member_level", u.member_level, "member_level_text", levelText(u.member_level),
                "member_expire_text", u.member_expire_text, "is_expired", u.member_expire_text.contains("过期"),
                "merchant_auth", u.merchant_auth, "merchant_auth_text", authText(u.merchant_auth),
                "is_withdraw_password", u.withdraw_password == null ? 0 : 1, "balance", money(dec(u.balance)),
                "withdrew_amount", money(dec(u.withdrew_amount)), "standard_member_num", "" + standard,
                "surplus_standard_member_num", "" + surplus(u, 5), "surplus_gold_member_num", "" + surplus(u, 10),
                "surplus_diamond_member_num", "" + surplus(u, 15), "user_address", addressView(defaultAddress(u)),
                "default_bank", bank == null ? null : bankView(bank));
    }

    static int surplus(User u, int level) {
        Integer n = u.surplus.get("" + level);
        return n == null ? 0 : n;
    }

    private Map<String, Object> session(User u, Req r) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        state.sessions.put(sid, u.id);
        return userView(u, r, sid);
    }

    private Object login(Req r) {
        User u = byMobile(r.need("mobile", "手机号"));
        if (u == null || !r.need("password", "密码").equals(u.password)) throw fail("手机号或密码错误");
        if (u.register_auth == 2) throw fail("该账号已被关闭");
        return session(u, r);
    }

    private Object register(Req r) {
        String mobile = mobile(r), pwd = newPassword(r);
        if (byMobile(mobile) != null) throw fail("该手机号已注册");
        checkCode(r, mobile);
        User u = new User();
        u.id = State.nextId(state.users);
        u.mobile = mobile;
        u.password = pwd;
        u.invite_code = "I" + code(6);
        u.created_at = now();
        state.users.add(u);
        return session(u, r);
    }

    /** forget_password (u by mobile), reset_password and reset_withdraw_password (u of the session). */
    private Object setPassword(Req r, User u, boolean withdraw) {
        if (u == null) throw fail("该手机号未注册");
        String pwd = newPassword(r);
        checkCode(r, u.mobile);
        if (withdraw) u.withdraw_password = pwd;
        else u.password = pwd;
        return ok();
    }

    private Object pushToken(Req r) {
        String cid = r.need("cid", "推送标识");
        User u = r.userOrNull();
        if (u != null) u.push_token = cid + "/" + r.str("cid_from");
        return ok();
    }

    private Object qrcode(Req r) {
        User u = r.user();
        if (u.member_level < 10) throw fail("升级为金卡会员后可邀请");
        return ok("qrcode", r.img("qr_" + u.invite_code), "title", state.bootstrap.get("name") + "邀请码 " + u.invite_code,
                "content", "注册时填写邀请码 " + u.invite_code, "url", r.base + "/m/agreement/register?invite_code=" + u.invite_code);
    }

    /** UpdateP for the update check's query (versionName, isWifi, ...): the latest version; is_upgrade when versionName is older. */
    private Object upgrade(Req r) {
        r.need("isWifi", "网络状态");
        String[] latest = ("" + state.soft_version.get("version")).split("\\."), asked = ("" + r.str("versionName")).split("\\.");
        int diff = 0;
        for (int i = 0; diff == 0 && i < latest.length; i++) diff = Integer.parseInt(latest[i]) - (i < asked.length && asked[i].matches("\\d+") ? Integer.parseInt(asked[i]) : 0);
        Map<String, Object> m = withUrls(state.soft_version, r);
        m.put("is_upgrade", diff > 0);
        return m;
    }

    // ---- merchants: members created by a user ----

    private Object merchants(Req r) {
        User u = r.user();
        List<Object> list = new ArrayList<Object>();
        for (User m : state.users) {
            if (m.parent_id != u.id) continue;
            list.add(0, map("id", m.id, "login_name", m.login_name, "mobile", m.mobile, "merchant_name", m.merchant_name,
                    "leader_name", m.leader_name, "member_level", m.member_level, "member_expire_text", m.member_expire_text,
                    "created_at_text", time(m.created_at), "merchant_auth_text", authText(m.merchant_auth),
                    "register_auth", m.register_auth, "average_consume", m.average_consume, "province_name", m.province_name,
                    "city_name", m.city_name, "address_detail", m.address_detail,
                    "business_first_category_id", m.business_first_category_id,
                    "business_second_category_id", m.business_second_category_id,
                    "business_time_start", m.business_time_start, "business_time_end", m.business_time_end));
        }
        return page("merchants", list, r);
    }

    /** Gold and diamond create standard members, partners standard, gold and diamond ones, within surplus. */
    private Object createMember(Req r) {
        User u = r.user();
        int level = r.num("member_level", 5);
        if (!(u.member_level == 20 ? level == 5 || level == 10 || level == 15 : u.member_level >= 10 && level == 5)) {
            throw fail("当前等级不能开通" + levelText(level));
        }
        if (surplus(u, level) <= 0) throw fail(levelText(level) + "名额已用完");
        User m = new User();
        m.login_name = r.need("login_name", "登录账号");
        m.password = r.need("password", "登录密码");
        m.mobile = mobile(r);
        if (byMobile(m.login_name) != null || byMobile(m.mobile) != null) throw fail("账号或手机号已存在");
        m.merchant_name = r.need("merchant_name", "商户名称");
        m.leader_name = r.need("leader_name", "负责人");
        m.province_name = r.str("province_name");
        m.city_name = r.str("city_name");
        m.address_detail = r.str("address_detail");
        m.business_time_start = r.str("business_time_start");
        m.business_time_end = r.str("business_time_end");
        m.average_consume = r.num("average_consume", 0);
        m.business_first_category_id = r.num("business_first_category_id", 0);
        m.business_second_category_id = r.num("business_second_category_id", 0);
        m.id = State.nextId(state.users);
        m.parent_id = u.id;
        m.member_level = level;
        m.invite_code = "I" + code(6);
        m.created_at = now();
        m.member_expire_text = time(m.created_at + 365 * 86400L).substring(0, 10) + " 到期";
        state.users.add(m);
        u.surplus.put("" + level, surplus(u, level) - 1);
        return ok();
    }

    /** register_auth 1 opens the member's account, 0 closes it (and ends its sessions). */
    private Object authMember(Req r) {
        User u = r.user(), m = state.user(r.id("id", "商户"));
        if (m == null || m.parent_id != u.id) throw fail("商户不存在");
        m.register_auth = r.num("register_auth", 0) == 1 ? 1 : 2;
        state.sessions.values().removeIf(id -> m.register_auth == 2 && id == m.id);
        return ok("auth_member", map("register_auth", m.register_auth), "register_auth", m.register_auth);
    }

    private Object merchantDetail(User u, Req r) {
        List<String> images = new ArrayList<String>();
        for (String i : u.attachment_images) images.add(r.img(i));
        return ok("merchant_name", u.merchant_name, "leader_name", u.leader_name, "business_entity", u.business_entity,
                "company_name", u.company_name, "company_institution_code", u.company_institution_code,
                "attachment_images", images, "merchant_auth", u.merchant_auth, "merchant_auth_text", authText(u.merchant_auth));
    }

    /** Submits the authentication (attachment_images: an uploaded file or a text); it goes to review (3). */
    private Object updateMerchant(Req r) {
        User u = r.user();
        if (u.merchant_auth == 1 || u.merchant_auth == 3) throw fail(u.merchant_auth == 1 ? "已认证，不能修改" : "待审核，不能修改");
        String name = r.need("merchant_name", "商户名称"), leader = r.need("leader_name", "负责人");
        String entity = r.need("business_entity", "经营主体"), company = r.need("company_name", "公司名称");
        String code = r.need("company_institution_code", "机构代码");
        byte[] file = r.files.get("attachment_images");
        String image = file != null ? "auth_" + u.id + "_" + file.length : r.str("attachment_images");
        if (image == null || image.isEmpty()) throw fail("请上传认证资料图片");
        u.merchant_name = name;
        u.leader_name = leader;
        u.business_entity = entity;
        u.company_name = company;
        u.company_institution_code = code;
        u.attachment_images = new ArrayList<String>();
        u.attachment_images.add(image);
        u.merchant_auth = 3;
        return ok();
    }

    // ---- addresses ----

    private Object addresses(Req r) {
        User u = r.user();
        List<Object> list = new ArrayList<Object>();
        for (Address a : state.addresses) if (a.user_id == u.id) list.add(a.default_status == 1 ? 0 : list.size(), addressView(a));
        return ok("user_addresses", list);
    }

    /** The first address of a user becomes the default one. */
    private Object saveAddress(Req r, boolean update) {
        User u = r.user();
        Address a = update ? address(u, r.id("id", "地址")) : new Address();
        // An update without a new province and city keeps the old ones.
        boolean keep = update && (r.str("province_name") == null || r.str("province_name").isEmpty());
        String name = r.need("receiver_name", "收货人"), mobile = mobile(r), province = keep ? a.province_name : r.need("province_name", "省份");
        String city = keep ? a.city_name : r.need("city_name", "城市"), detail = r.need("address_detail", "详细地址");
        a.receiver_name = name;
        a.mobile = mobile;
        a.province_name = province;
        a.city_name = city;
        a.address_detail = detail;
        if (!update) {
            a.id = State.nextId(state.addresses);
            a.user_id = u.id;
            a.default_status = defaultAddress(u) == null ? 1 : 0;
            state.addresses.add(a);
        }
        return ok("user_address", addressView(a));
    }

    private Object setDefaultAddress(Req r) {
        User u = r.user();
        Address a = address(u, r.id("id", "地址"));
        for (Address x : state.addresses) if (x.user_id == u.id) x.default_status = x == a ? 1 : 0;
        return ok("user_address", addressView(a));
    }

    // ---- bank cards, withdrawals, balance ----

    static Map<String, Object> bankView(Bank b) {
        return map("id", b.id, "name", b.name, "account", b.account, "mobile", b.mobile, "is_default", b.is_default);
    }

    private Bank bank(User u, int id) {
        Bank b = State.find(state.banks, id);
        if (b == null || b.user_id != u.id) throw fail("银行卡不存在");
        return b;
    }

    private static void checkWithdrawPassword(User u, Req r) {
        if (u.withdraw_password == null) throw fail("请先设置提现密码");
        if (!u.withdraw_password.equals(r.need("withdraw_password", "提现密码"))) throw fail("提现密码错误");
    }

    private Object banks(Req r) {
        User u = r.user();
        List<Object> list = new ArrayList<Object>();
        for (Bank b : state.banks) if (b.user_id == u.id) list.add(b.is_default == 1 ? 0 : list.size(), bankView(b));
        return page("banks", list, r);
    }

    /** name, account (12 to 19 digits), cardholder, withdraw_password; a user's first card is the default. */
    private Object saveBank(Req r) {
        User u = r.user();
        Bank b = new Bank();
        String name = r.need("name", "开户银行"), account = r.need("account", "银行卡号").replace(" ", "");
        String holder = r.need("cardholder", "持卡人");
        if (!account.matches("\\d{12,19}")) throw fail("银行卡号格式不正确");
        // A user without a withdraw password sets it with the first card.
        if (u.withdraw_password == null) u.withdraw_password = r.need("withdraw_password", "提现密码");
        b.name = name;
        b.account = account;
        b.cardholder = holder;
        b.mobile = u.mobile;
        b.id = State.nextId(state.banks);
        b.user_id = u.id;
        state.banks.add(b);
        if (b == firstBank(u)) b.is_default = 1;
        return ok();
    }

    private Bank firstBank(User u) {
        for (Bank x : state.banks) if (x.user_id == u.id) return x;
        return null;
    }

    private Object deleteBank(Req r) {
        User u = r.user();
        Bank b = bank(u, r.id("id", "银行卡"));
        state.banks.remove(b);
        return b.is_default == 1 && firstBank(u) != null ? setDefaultBank(r, firstBank(u)) : ok();
    }

    private Object setDefaultBank(Req r, Bank b) {
        for (Bank x : state.banks) if (x.user_id == b.user_id) x.is_default = x == b ? 1 : 0;
        return ok();
    }

    /** bank_id, amount, withdraw_password: the balance goes down, a withdrawal and a history are added. */
    private Object applyWithdraw(Req r) {
        User u = r.user();
        Bank b = bank(u, r.id("bank_id", "银行卡"));
        BigDecimal amount = dec(r.need("amount", "提现金额"));
        if (amount.signum() <= 0) throw fail("提现金额须大于0");
        if (amount.compareTo(dec(u.balance)) > 0) throw fail("余额不足");
        checkWithdrawPassword(u, r);
        u.balance = money(dec(u.balance).subtract(amount));
        u.withdrew_amount = money(dec(u.withdrew_amount).add(amount));
        Withdrawal w = new Withdrawal();
        w.id = State.nextId(state.withdrawals);
        w.user_id = u.id;
        w.bank_name = b.name;
        w.account = b.account;
        w.amount = money(amount);
        w.created_at = now();
        state.withdrawals.add(w);
        BalanceHistory h = new BalanceHistory();
        h.id = State.nextId(state.balance_histories);
        h.user_id = u.id;
        h.fee_type = 2;
        h.amount = "-" + w.amount;
        h.mobile = u.mobile;
        h.created_at = w.created_at;
        state.balance_histories.add(h);
        return ok();
    }

    /** Optional start_time / end_time ("yyyy-MM-dd") bound the day of the withdrawal. */
    private Object withdrawals(Req r) {
        User u = r.user();
        String from = r.str("start_time"), to = r.str("end_time");
        List<Object> list = new ArrayList<Object>();
        for (Withdrawal w : state.withdrawals) {
            String day = time(w.created_at).substring(0, 10);
            if (w.user_id == u.id && (from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0)) {
                list.add(0, map("amount", w.amount, "bank_name", w.bank_name, "account", w.account.substring(w.account.length() - 4),
                        "status_text", w.status == 1 ? "已到账" : w.status == 2 ? "已拒绝" : "审核中",
                        "created_at_text", time(w.created_at)));
            }
        }
        return page("withdraw_histories", list, r);
    }

    /** Filters: fee_type (0 all), order_id and mobile (parts of). */
    private Object balanceHistories(Req r) {
        User u = r.user();
        int type = r.num("fee_type", 0);
        String order = r.str("order_id"), mobile = r.str("mobile");
        List<Object> list = new ArrayList<Object>();
        for (BalanceHistory h : state.balance_histories) {
            if (h.user_id != u.id || type != 0 && h.fee_type != type || order != null && (h.order_id == null || !h.order_id.contains(order))
                    || mobile != null && (h.mobile == null || !h.mobile.contains(mobile))) continue;
            String text = "";
            for (State.FeeType f : state.fee_types) text = f.index == h.fee_type ? f.text : text;
            list.add(0, map("fee_type_text", text, "amount", h.amount, "order_id", h.order_id, "mobile", h.mobile,
                    "created_at_text", time(h.created_at)));
        }
        return page("balance_change_histories", list, r);
    }

    // ---- messages ----

    private List<Message> messagesOf(User u) {
        List<Message> list = new ArrayList<Message>();
        for (Message m : state.messages) if (m.user_id == 0 || m.user_id == u.id) list.add(0, m);
        return list;
    }

    private static Map<String, Object> messageView(Message m) {
        return map("content", m.content, "type_text", m.type_text, "created_at_text", time(m.created_at));
    }

    /** A page of messages, newest first; they are then read. */
    private Object messages(Req r) {
        User u = r.user();
        List<Message> all = messagesOf(u);
        int per = perPage(r), from = (Math.max(1, r.num("page", 1)) - 1) * per;
        List<Object> views = new ArrayList<Object>();
        for (int i = 0; i < all.size(); i++) {
            views.add(messageView(all.get(i)));
            if (i >= from && i < from + per && !all.get(i).read_by.contains(u.id)) all.get(i).read_by.add(u.id);
        }
        return page("messages", views, r);
    }

    private Object unread(Req r) {
        User u = r.user();
        List<Message> all = messagesOf(u);
        int unread = 0;
        for (Message m : all) unread += m.read_by.contains(u.id) ? 0 : 1;
        return ok("unread_num", unread, "last_message", all.isEmpty() ? null : messageView(all.get(0)));
    }
}
