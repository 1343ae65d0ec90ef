// Part of the stand-in for the shop's HTTP API (stubs/api-server), which can't be had here.
package stubserver;

import com.google.gson.*;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

/**
 * The stand-in's data, loaded from seed.json (keys = field names) and changed by requests. Money is
 * kept as strings like the protocol, ids are ints, times are epoch seconds (in the seed, values
 * <= 0 are relative to the start: -86400 = a day before).
 */
public class State {
    public static class Ent { public int id; }

    public static class User extends Ent {
        /** parent_id: the user who created this one as a member (merchant). */
        public int parent_id, member_level = 5, merchant_auth, register_auth = 1;
        public String mobile, password, withdraw_password, login_name, invite_code, avatar_url, push_token;
        public String balance = "0", withdrew_amount = "0", member_expire_text = "";
        /** Members this user may still create, by level ("5", "10", "15"). */
        public Map<String, Integer> surplus = new LinkedHashMap<String, Integer>();
        public String merchant_name, leader_name, business_entity, company_name, company_institution_code;
        public String province_name, city_name, address_detail, business_time_start, business_time_end;
        public int business_first_category_id, business_second_category_id, average_consume;
        public List<String> attachment_images = new ArrayList<String>();
        public long created_at;
    }

    /** Also a sub-category, a merchant category and a package category. */
    public static class Category extends Ent {
        public String name, image_small_url;
        public List<Category> sub_categories = new ArrayList<Category>();
    }

    public static class Express extends Ent { public String name, fee = "0"; }

    public static class Sku extends Ent {
        public String attribute, gold_member_amount, standard_member_amount, sku_picture_image;
        public int stock;
    }

    public static class Product extends Ent {
        public String name, amount, gold_member_amount, standard_member_amount, description, image_url;
        public int brand_id, first_cid, second_cid, discount_level, start_order_num = 1, multiple_num = 1;
        /** From this count on a line ships free; 0: never. */
        public int free_post_num, sale_num, is_essence, is_bargain, is_new;
        public long created_at;
        public List<String> images = new ArrayList<String>();
        public List<Sku> product_sku = new ArrayList<Sku>();
        public List<Integer> express_ids = new ArrayList<Integer>();
    }

    public static class Brand extends Ent { public String name, image_url; }

    public static class Banner { public String url, image_url; }

    public static class Sort { public String name, text; }

    public static class Line { public int product_id, sku_id, num = 1, express_company_id; }

    public static class ProductPackage extends Ent {
        public String name, image_url;
        public int type, product_package_category_id;
        public List<Line> lines = new ArrayList<Line>();
    }

    public static class Cart extends Ent {
        public int user_id, sku_id, num, express_company_id;
        public boolean selected;
    }

    /** The package a user is ordering: package, count, address, express company by product. */
    public static class PackageCheckout {
        public int package_id, num = 1, address_id;
        public Map<Integer, Integer> express = new LinkedHashMap<Integer, Integer>();
    }

    public static class Address extends Ent {
        public int user_id, default_status;
        public String receiver_name, mobile, province_name, city_name, address_detail;
        public boolean can_change = true;
    }

    /** time: "yyyy-MM-dd HH:mm"; in the seed, seconds relative to the start ("-3600"). */
    public static class Ship { public String text, time; }

    /** status: 10 cancelled, 20 to pay, 30 paid, 40 shipped, 50 done, 60 refund. */
    public static class OrderProduct extends Ent {
        public int product_id, sku_id, num, express_company_id, status = 20;
        public String amount, express_amount = "0", express_no;
        public List<Ship> ship_info = new ArrayList<Ship>();
    }

    public static class Order extends Ent {
        public int user_id;
        public String order_no, receiver_name, mobile, address_detail;
        public long created_at, paid_at;
        /** The trade number (Alipay) or prepay id (WeChat Pay) last issued to pay it. */
        public String pay_no;
        public List<OrderProduct> products = new ArrayList<OrderProduct>();
    }

    public static class Bank extends Ent {
        public int user_id, is_default;
        public String name, account, cardholder, mobile;
    }

    public static class FeeType { public int index; public String text; }

    public static class BalanceHistory extends Ent {
        public int user_id, fee_type;
        public String amount, order_id, mobile;
        public long created_at;
    }

    /** status: 0 reviewing, 1 paid out, 2 refused. */
    public static class Withdrawal extends Ent {
        public int user_id, status;
        public String amount, bank_name, account;
        public long created_at;
    }

    /** user_id 0: sent to every user. */
    public static class Message extends Ent {
        public int user_id;
        public String content, type_text;
        public long created_at;
        public List<Integer> read_by = new ArrayList<Integer>();
    }

    public List<User> users = new ArrayList<User>();
    public List<Category> categories = new ArrayList<Category>();
    public List<Express> express_companies = new ArrayList<Express>();
    public List<Product> products = new ArrayList<Product>();
    public List<Brand> brands = new ArrayList<Brand>();
    public List<Banner> banners = new ArrayList<Banner>();
    public List<String> search_keywords = new ArrayList<String>();
    public List<Sort> sorts = new ArrayList<Sort>();
    public List<Category> package_categories = new ArrayList<Category>();
    public List<ProductPackage> packages = new ArrayList<ProductPackage>();
    public List<Cart> carts = new ArrayList<Cart>();
    public List<Address> addresses = new ArrayList<Address>();
    public List<Order> orders = new ArrayList<Order>();
    public List<Bank> banks = new ArrayList<Bank>();
    public List<FeeType> fee_types = new ArrayList<FeeType>();
    public List<BalanceHistory> balance_histories = new ArrayList<BalanceHistory>();
    public List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();
    public List<Message> messages = new ArrayList<Message>();
    public List<Category> merchant_categories = new ArrayList<Category>();
    /** BootStrap's fields; values starting with "/" are answered as addresses on the server. */
    public Map<String, Object> bootstrap = new LinkedHashMap<String, Object>();
    /** The latest app version: version ("1.6"), description, url. */
    public Map<String, Object> soft_version = new LinkedHashMap<String, Object>();
    /** The shop's WeChat Pay account: appid, partnerid and the key that signs payments. */
    public Map<String, String> wxpay = new LinkedHashMap<String, String>();
    /** sid to user id. */
    public Map<String, Integer> sessions = new LinkedHashMap<String, Integer>();
    /** user id to the package being ordered. */
    public Map<Integer, PackageCheckout> package_checkouts = new LinkedHashMap<Integer, PackageCheckout>();

    public static State load(String path) {
        State s;
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(path)), "UTF-8")) {
            s = new Gson().fromJson(in, State.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed " + path + ": " + e, e);
        }
        long now = System.currentTimeMillis() / 1000;
        for (User u : s.users) u.created_at += u.created_at <= 0 ? now : 0;
        for (Product p : s.products) p.created_at += p.created_at <= 0 ? now : 0;
        for (BalanceHistory h : s.balance_histories) h.created_at += h.created_at <= 0 ? now : 0;
        for (Withdrawal w : s.withdrawals) w.created_at += w.created_at <= 0 ? now : 0;
        for (Message m : s.messages) m.created_at += m.created_at <= 0 ? now : 0;
        for (Order o : s.orders) {
            o.created_at += o.created_at <= 0 ? now : 0;
            o.paid_at += o.paid_at < 0 ? now : 0;
            for (OrderProduct op : o.products) {
                for (Ship sh : op.ship_info) sh.time = Api.time(now + Long.parseLong(sh.time));
            }
        }
        // Oldest first, like records added later: lists are answered newest first.
        s.orders.sort((a, b) -> Long.compare(a.created_at, b.created_at));
        s.balance_histories.sort((a, b) -> Long.compare(a.created_at, b.created_at));
        s.withdrawals.sort((a, b) -> Long.compare(a.created_at, b.created_at));
        s.messages.sort((a, b) -> Long.compare(a.created_at, b.created_at));
        return s;
    }

    public static <T extends Ent> T find(List<T> list, int id) {
        for (T t : list) if (t.id == id) return t;
        return null;
    }

    public static int nextId(List<? extends Ent> list) {
        int max = 0;
        for (Ent e : list) max = Math.max(max, e.id);
        return max + 1;
    }

    public User user(int id) { return find(users, id); }

    public Product productOfSku(int skuId) {
        for (Product p : products) if (find(p.product_sku, skuId) != null) return p;
        return null;
    }

    public Sku sku(int id) {
        Product p = productOfSku(id);
        return p == null ? null : find(p.product_sku, id);
    }
}
