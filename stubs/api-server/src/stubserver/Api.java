// Part of the stand-in for the shop's HTTP API (stubs/api-server), which can't be had here.
package stubserver;

import stubserver.ApiServer.Req;
import stubserver.State.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.*;

/** A group of endpoints, with what the groups share: answers, paging, money, times, addresses. */
abstract class Api {
    final ApiServer server;
    final State state;

    Api(ApiServer server, State state) {
        this.server = server;
        this.state = state;
    }

    /** The answer (a Map as JSON, a String as HTML) for r.path, or null when not served here. */
    abstract Object handle(Req r);

    static ApiServer.Fail fail(String reason) { return new ApiServer.Fail(-1, reason); }

    /** Keys and values; null values are left out. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** error 0, empty error_reason, then these keys and values. */
    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("error", 0, "error_reason", "");
        m.putAll(map(kv));
        return m;
    }

    /** ok() with a page of items under key (params page, per_page; 1 and 10 by default) and the paging fields. */
    static Map<String, Object> page(String key, List<?> items, Req r, Object... kv) {
        int per = perPage(r), page = Math.max(1, r.num("page", 1)), from = Math.min(items.size(), (page - 1) * per);
        Map<String, Object> m = ok(kv);
        m.put(key, new ArrayList<Object>(items.subList(from, Math.min(items.size(), from + per))));
        m.put("current_page", page);
        m.put("total_page", Math.max(1, (items.size() + per - 1) / per));
        m.put("per_page", per);
        m.put("total_entries", items.size());
        return m;
    }

    static int perPage(Req r) {
        int per = r.num("per_page", 10);
        return per < 1 ? 10 : per;
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String time(long seconds) { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000)); }

    static BigDecimal dec(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /** "0" for zero, else two decimals ("12.50"). */
    static String money(BigDecimal d) { return d.signum() == 0 ? "0" : d.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    static String levelText(int level) {
        return level == 20 ? "合伙人" : level == 15 ? "钻石会员" : level == 10 ? "金卡会员" : "标准会员";
    }

    static String authText(int auth) { return auth == 1 ? "已认证" : auth == 2 ? "认证失败" : auth == 3 ? "待审核" : "未认证"; }

    /** Random digits. */
    String code(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) sb.append(server.random.nextInt(10));
        return sb.toString();
    }

    Address address(User u, int id) {
        Address a = State.find(state.addresses, id);
        if (a == null || a.user_id != u.id) throw fail("收货地址不存在");
        return a;
    }

    /** The default address, else the first one, else null. */
    Address defaultAddress(User u) {
        Address first = null;
        for (Address a : state.addresses) {
            if (a.user_id == u.id && a.default_status == 1) return a;
            if (a.user_id == u.id && first == null) first = a;
        }
        return first;
    }

    static Map<String, Object> addressView(Address a) {
        return a == null ? null : map("id", a.id, "receiver_name", a.receiver_name, "mobile", a.mobile,
                "province_name", a.province_name, "city_name", a.city_name, "address_detail", a.address_detail,
                "default_status", a.default_status, "can_change", a.can_change);
    }
}
