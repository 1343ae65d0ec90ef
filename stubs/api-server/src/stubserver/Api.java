package stubserver;

import stubserver.ApiServer.Req;
import stubserver.State.Address;
import stubserver.State.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What both handler groups share: answers, paging, money, times and common views. */
abstract class Api {
    final ApiServer server;
    final State st;

    Api(ApiServer server, State st) {
        this.server = server;
        this.st = st;
    }

    /** The answer for r.path, or null when the path is not served here. */
    abstract Object handle(Req r);

    static Map<String, Object> ok() { return ApiServer.ok(); }

    static ApiServer.Fail fail(String reason) { return ApiServer.fail(reason); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    /** Puts one page of items under key, with current_page, total_page, per_page, total_entries. */
    static Map<String, Object> page(Map<String, Object> out, String key, List<?> items, Req r) {
        int per = Math.max(1, r.num(10, "per_page"));
        int page = Math.max(1, r.num(1, "page"));
        int total = Math.max(1, (items.size() + per - 1) / per);
        int from = Math.min(items.size(), (page - 1) * per);
        out.put(key, new ArrayList<Object>(items.subList(from, Math.min(items.size(), from + per))));
        out.put("current_page", page);
        out.put("total_page", total);
        out.put("per_page", per);
        out.put("total_entries", items.size());
        return out;
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    static BigDecimal dec(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /** "0" for zero, else two decimals ("12.50"). */
    static String money(BigDecimal d) {
        return d.signum() == 0 ? "0" : d.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String levelText(int level) {
        return level == 20 ? "合伙人" : level == 15 ? "钻石会员" : level == 10 ? "金卡会员" : "标准会员";
    }

    static String authText(int auth) {
        return auth == 1 ? "已认证" : auth == 2 ? "认证失败" : auth == 3 ? "审核中" : "未认证";
    }

    String code(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(server.random.nextInt(10));
        }
        return sb.toString();
    }

    Address address(User u, int id) {
        Address a = State.find(st.addresses, id);
        if (a == null || a.user_id != u.id) {
            throw fail("收货地址不存在");
        }
        return a;
    }

    Address defaultAddress(User u) {
        Address first = null;
        for (Address a : st.addresses) {
            if (a.user_id == u.id) {
                if (a.default_status == 1) {
                    return a;
                }
                if (first == null) {
                    first = a;
                }
            }
        }
        return first;
    }

    static Map<String, Object> addressView(Address a) {
        return a == null ? null : map("id", a.id, "receiver_name", a.receiver_name, "mobile", a.mobile,
                "province_name", a.province_name, "city_name", a.city_name, "address_detail", a.address_detail,
                "default_status", a.default_status, "can_change", true);
    }
}
