package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.ApiServer.Req;
import stubserver.State.Address;
import stubserver.State.Brand;
import stubserver.State.Cart;
import stubserver.State.Category;
import stubserver.State.Express;
import stubserver.State.Line;
import stubserver.State.Order;
import stubserver.State.OrderProduct;
import stubserver.State.Package;
import stubserver.State.PackageCheckout;
import stubserver.State.Product;
import stubserver.State.Ship;
import stubserver.State.Sku;
import stubserver.State.User;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** Catalogue, carts, the three checkouts (single, cart, package), orders and the payment page. */
class ShopApi extends Api {
    ShopApi(ApiServer server, State st) {
        super(server, st);
    }

    @Override
    Object handle(Req r) {
        switch (r.path) {
            case "/api/banners/index": return banners(r);
            case "/api/brands/index": return brands(r);
            case "/api/categories/index": return map("error", 0, "error_reason", "", "categories", categories(r));
            case "/api/categories/index_product": return categoryProducts(r);
            case "/api/search_keywords/index": return keywords(r);
            case "/api/products/sorts": return map("error", 0, "error_reason", "", "sorts", st.sorts);
            case "/api/products/search": return search(r);
            case "/api/products/detail": return productDetail(r);
            case "/api/products/amount_detail": return amountDetail(r);
            case "/api/products/confirm": return confirm(r, singleItems(r), null);
            case "/api/orders/create": return createOrder(r, singleItems(r), null);
            case "/api/shop_carts/add": return addToCart(r);
            case "/api/shop_carts/detail": return carts(r, false);
            case "/api/shop_carts/get_detail_by_ids": return carts(r, true);
            case "/api/shop_carts/del": return deleteCarts(r);
            case "/api/shop_carts/change_num": return changeCart(r, false);
            case "/api/shop_carts/edit_express": return changeCart(r, true);
            case "/api/shop_carts/select": return selectCarts(r);
            case "/api/shop_carts/confirm": return confirm(r, cartItems(r), null);
            case "/api/orders/cart_order_create": return cartOrder(r);
            case "/api/product_packages/filters": return filters();
            case "/api/product_packages/index": return packages(r);
            case "/api/product_packages/detail": return packageDetail(r);
            case "/api/product_packages/change_num": return packageNum(r);
            case "/api/product_packages/edit_express_company": return packageExpress(r);
            case "/api/product_packages/set_user_address": return packageAddress(r);
            case "/api/product_packages/confirm": return packageConfirm(r, checkout(r.user()));
            case "/api/orders/package_order_create": return packageOrder(r);
            case "/api/order_products/get_nav": return nav(r);
            case "/api/order_products/index": return orders(r);
            case "/api/order_products/detail": return orderDetail(r);
            case "/api/order_products/ship_info": return shipInfo(r);
            case "/api/orders/cancel": return cancel(r);
            case "/api/order_products/order_product_finish": return finish(r);
            case "/api/order_products/order_product_delete": return deleteOrderProduct(r);
            case "/m/payments/index": return paymentPage(r);
            case "/m/payments/pay": return pay(r);
            default: return null;
        }
    }

    // ---- catalogue ----

    private Object banners(Req r) {
        List<Object> list = new ArrayList<Object>();
        for (State.Banner b : st.banners) {
            list.add(map("id", b.id, "url", b.url, "image_url", r.img(b.image_url)));
        }
        return map("error", 0, "error_reason", "", "scroll_banners", list);
    }

    private Object brands(Req r) {
        int hot = r.num(0, "is_hot", "hot");
        List<Object> list = new ArrayList<Object>();
        for (Brand b : st.brands) {
            if (hot == 0 || b.is_hot == 1) {
                list.add(map("id", b.id, "name", b.name, "image_url", r.img(b.image_url),
                        "image_small_url", r.img(b.image_url), "is_hot", b.is_hot));
            }
        }
        return page(ok(), "brands", list, r);
    }

    private List<Object> categories(Req r) {
        List<Object> list = new ArrayList<Object>();
        for (Category c : st.categories) {
            List<Object> subs = new ArrayList<Object>();
            for (Category s : c.sub_categories) {
                subs.add(map("id", s.id, "parent_id", c.id, "name", s.name, "image_small_url", r.img(s.image_small_url)));
            }
            list.add(map("id", c.id, "name", c.name, "image_small_url", r.img(c.image_small_url), "sub_categories", subs));
        }
        return list;
    }

    private Object categoryProducts(Req r) {
        User u = r.userOrNull();
        int per = r.num(6, "product_num");
        List<Object> list = new ArrayList<Object>();
        for (Category c : st.categories) {
            List<Object> products = new ArrayList<Object>();
            for (Product p : st.products) {
                if (p.first_cid == c.id && products.size() < per) {
                    products.add(productView(p, u, r, false));
                }
            }
            list.add(map("id", c.id, "name", c.name, "products", products));
        }
        return page(ok(), "categories", list, r);
    }

    private Object keywords(Req r) {
        List<Object> list = new ArrayList<Object>();
        for (String k : st.search_keywords) {
            list.add(map("keyword", k));
        }
        return page(ok(), "search_keywords", list, r);
    }

    private Object search(Req r) {
        final User u = r.userOrNull();
        String keyword = r.str("keyword");
        int first = r.num(0, "first_cid"), second = r.num(0, "second_cid"), brand = r.num(0, "brand_id");
        int discount = r.num(0, "discount_level");
        List<Product> found = new ArrayList<Product>();
        for (Product p : st.products) {
            if ((keyword == null || p.name.contains(keyword) || p.description != null && p.description.contains(keyword))
                    && (first == 0 || p.first_cid == first) && (second == 0 || p.second_cid == second)
                    && (brand == 0 || p.brand_id == brand) && (discount == 0 || p.discount_level == discount)) {
                found.add(p);
            }
        }
        final String sorting = r.str("sorting") == null ? "" : r.str("sorting");
        Collections.sort(found, new Comparator<Product>() {
            @Override
            public int compare(Product a, Product b) {
                if (sorting.contains("sale")) {
                    return b.sale_num - a.sale_num;
                }
                if (sorting.contains("amount") || sorting.contains("price")) {
                    return unit(u, a, null).compareTo(unit(u, b, null));
                }
                if (sorting.contains("new") || sorting.contains("created")) {
                    return Long.compare(b.created_at, a.created_at);
                }
                return a.id - b.id;
            }
        });
        List<Object> list = new ArrayList<Object>();
        for (Product p : found) {
            list.add(productView(p, u, r, false));
        }
        return page(ok(), "products", list, r);
    }

    /** The price this user pays: gold price for levels 10 and up, else the standard price. */
    static BigDecimal unit(User u, Product p, Sku s) {
        boolean gold = u != null && u.member_level >= 10;
        String price = gold ? (s != null && s.gold_member_amount != null ? s.gold_member_amount : p.gold_member_amount)
                : (s != null && s.standard_member_amount != null ? s.standard_member_amount : p.standard_member_amount);
        return dec(price);
    }

    private List<Object> expressViews(Product p) {
        List<Object> list = new ArrayList<Object>();
        for (Integer id : p.express_ids) {
            Express e = State.find(st.express_companies, id);
            list.add(map("id", "" + e.id, "name", e.name, "fee", e.fee));
        }
        return list;
    }

    private Map<String, Object> productView(Product p, User u, Req r, boolean detail) {
        int stock = 0;
        for (Sku s : p.product_sku) {
            stock += s.stock;
        }
        BigDecimal minFee = null;
        for (Integer id : p.express_ids) {
            BigDecimal fee = dec(State.find(st.express_companies, id).fee);
            minFee = minFee == null || fee.compareTo(minFee) < 0 ? fee : minFee;
        }
        Map<String, Object> m = map("id", p.id, "name", p.name, "amount", p.amount, "discount_level", "" + p.discount_level,
                "gold_member_amount", p.gold_member_amount, "standard_member_amount", p.standard_member_amount,
                "member_amount", money(unit(u, p, null)), "start_order_num", p.start_order_num,
                "multiple_num", p.multiple_num, "free_post_num", p.free_post_num, "stock", stock,
                "sale_num", p.sale_num, "is_essence", p.is_essence, "is_bargain", p.is_bargain, "is_new", p.is_new,
                "image_url", r.img(p.image_url), "image_small_url", r.img(p.image_url), "brand_id", p.brand_id,
                "express_amount", minFee == null ? "0" : money(minFee));
        if (detail) {
            List<Object> images = new ArrayList<Object>();
            for (String i : p.images) {
                images.add(map("image_url", r.img(i), "image_small_url", r.img(i), "image_big_url", r.img(i)));
            }
            List<Object> skus = new ArrayList<Object>();
            for (Sku s : p.product_sku) {
                skus.add(map("id", "" + s.id, "attribute", s.attribute, "amount", s.amount == null ? p.amount : s.amount,
                        "gold_member_amount", s.gold_member_amount, "standard_member_amount", s.standard_member_amount,
                        "member_amount", money(unit(u, p, s)), "stock", s.stock,
                        "sku_picture_image", r.img(s.sku_picture_image == null ? p.image_url : s.sku_picture_image),
                        "express_companies", expressViews(p)));
            }
            m.put("description", p.description);
            m.put("product_images", images);
            m.put("product_sku", skus);
        }
        return m;
    }

    private Object productDetail(Req r) {
        Product p = State.find(st.products, r.id("商品", "product_id", "id"));
        if (p == null) {
            throw fail("商品不存在");
        }
        return map("error", 0, "error_reason", "", "product", productView(p, r.userOrNull(), r, true));
    }

    // ---- priced lines ----

    /** One priced line: a SKU, a count and the express company, checked against the catalogue. */
    class Item {
        Product p;
        Sku sku;
        Express ex;
        int num, id;
        BigDecimal unit, sub, fee;

        Item(User u, int skuId, int num, int exId, boolean checkStock) {
            sku = st.sku(skuId);
            p = st.productOfSku(skuId);
            if (sku == null) {
                throw fail("商品规格不存在");
            }
            if (num < 1) {
                throw fail("购买数量至少为1");
            }
            if (checkStock && num > sku.stock) {
                throw fail(p.name + " 库存不足");
            }
            if (exId == 0 && !p.express_ids.isEmpty()) {
                exId = p.express_ids.get(0);
            }
            if (!p.express_ids.contains(exId)) {
                throw fail("该商品不支持此快递");
            }
            this.num = num;
            ex = State.find(st.express_companies, exId);
            unit = unit(u, p, sku);
            sub = unit.multiply(new BigDecimal(num));
            fee = p.free_post_num > 0 && num >= p.free_post_num ? BigDecimal.ZERO : dec(ex.fee);
            id = p.id;
        }

        Map<String, Object> view(Req r) {
            List<Object> exs = new ArrayList<Object>();
            for (Integer e : p.express_ids) {
                exs.add(map("id", e, "name", State.find(st.express_companies, e).name));
            }
            return map("id", id, "product_id", p.id, "sku_id", sku.id, "name", p.name, "product_name", p.name,
                    "image_url", r.img(p.image_url), "product_image_url", r.img(p.image_url),
                    "gold_member_amount", sku.gold_member_amount, "standard_member_amount", sku.standard_member_amount,
                    "amount", sku.amount == null ? p.amount : sku.amount, "member_amount", money(unit),
                    "express_amount", money(fee), "sub_total_amount", money(sub.add(fee)),
                    "product_sku", sku.attribute, "num", num, "express_company_id", ex.id,
                    "express_company_name", ex.name, "express_companies", exs);
        }
    }

    static BigDecimal[] totals(List<Item> items) {
        BigDecimal member = BigDecimal.ZERO, express = BigDecimal.ZERO;
        for (Item i : items) {
            member = member.add(i.sub);
            express = express.add(i.fee);
        }
        return new BigDecimal[]{member, express, member.add(express)};
    }

    private Object amountDetail(Req r) {
        User u = r.user();
        String json = r.need("商品", "sku_collects", "skus", "sku_collects_json", "products");
        List<Item> items = new ArrayList<Item>();
        JsonArray array;
        try {
            array = new JsonParser().parse(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw fail("商品参数格式错误");
        }
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            items.add(new Item(u, o.get("sku_id").getAsInt(), o.get("num").getAsInt(),
                    o.has("express_company_id") ? o.get("express_company_id").getAsInt() : 0, true));
        }
        if (items.isEmpty()) {
            throw fail("请选择商品");
        }
        BigDecimal[] t = totals(items);
        return map("error", 0, "error_reason", "", "total_member_amount", money(t[0]),
                "total_express_amount", money(t[1]), "total_amount", money(t[2]));
    }

    private List<Item> singleItems(Req r) {
        User u = r.user();
        List<Item> items = new ArrayList<Item>();
        items.add(new Item(u, r.id("商品规格", "sku_id"), r.num(1, "num"), r.num(0, "express_company_id"), true));
        return items;
    }

    /** A checkout answer (ConfirmOderP): the lines, the address that will be used and the totals. */
    private Map<String, Object> confirm(Req r, List<Item> items, Address address) {
        User u = r.user();
        List<Object> views = new ArrayList<Object>();
        int count = 0;
        for (Item i : items) {
            views.add(i.view(r));
            count += i.num;
        }
        BigDecimal[] t = totals(items);
        return map("error", 0, "error_reason", "", "products", views, "num", count, "total_sum", count,
                "total_member_amount", money(t[0]), "total_express_amount", money(t[1]), "total_amount", money(t[2]),
                "user_address", addressView(address != null ? address : defaultAddress(u)));
    }

    private Order createOrder(Req r, List<Item> items, Address address) {
        User u = r.user();
        if (u.merchant_auth != 1) {
            throw fail("商户认证通过后才能下单");
        }
        int addressId = r.num(0, "user_address_id", "address_id");
        Address a = addressId > 0 ? address(u, addressId) : address != null ? address : defaultAddress(u);
        if (a == null) {
            throw fail("请先添加收货地址");
        }
        if (items.isEmpty()) {
            throw fail("请选择商品");
        }
        Order o = new Order();
        o.id = State.nextId(st.orders);
        o.user_id = u.id;
        o.order_no = String.format("%tY%<tm%<td%04d%s", new java.util.Date(), o.id, code(4));
        o.receiver_name = a.receiver_name;
        o.mobile = a.mobile;
        o.address_detail = a.province_name + a.city_name + a.address_detail;
        o.created_at = now();
        int next = 1;
        for (Order x : st.orders) {
            next = Math.max(next, State.nextId(x.products));
        }
        for (Item i : items) {
            OrderProduct op = new OrderProduct();
            op.id = next++;
            op.product_id = i.p.id;
            op.sku_id = i.sku.id;
            op.num = i.num;
            op.express_company_id = i.ex.id;
            op.amount = money(i.unit);
            op.express_amount = money(i.fee);
            o.products.add(op);
            i.sku.stock -= i.num;
            i.p.sale_num += i.num;
        }
        st.orders.add(o);
        return o;
    }

    private Map<String, Object> orderAnswer(Req r, Order o) {
        BigDecimal total = BigDecimal.ZERO;
        for (OrderProduct op : o.products) {
            total = total.add(dec(op.amount).multiply(new BigDecimal(op.num))).add(dec(op.express_amount));
        }
        return map("error", 0, "error_reason", "", "order_id", o.id, "id", o.id, "order_no", o.order_no,
                "total_amount", money(total), "pay_url", r.base + "/m/payments/index?order_id=" + o.id);
    }

    // ---- cart ----

    private Cart cart(User u, int id) {
        Cart c = State.find(st.carts, id);
        if (c == null || c.user_id != u.id) {
            throw fail("购物车商品不存在");
        }
        return c;
    }

    private List<Integer> ids(Req r) {
        List<Integer> ids = new ArrayList<Integer>();
        for (String s : r.need("商品", "ids", "id", "shop_cart_ids", "cart_ids").split("[,\\s]+")) {
            try {
                ids.add(Integer.parseInt(s));
            } catch (NumberFormatException e) {
                throw fail("参数格式错误: " + s);
            }
        }
        return ids;
    }

    private Object addToCart(Req r) {
        User u = r.user();
        int skuId = r.id("商品规格", "sku_id");
        int num = r.num(1, "num");
        int ex = r.num(0, "express_company_id");
        Item item = new Item(u, skuId, num, ex, true);
        for (Cart c : st.carts) {
            if (c.user_id == u.id && c.sku_id == skuId && c.express_company_id == item.ex.id) {
                new Item(u, skuId, c.num + num, item.ex.id, true);
                c.num += num;
                return ok();
            }
        }
        Cart c = new Cart();
        c.id = State.nextId(st.carts);
        c.user_id = u.id;
        c.sku_id = skuId;
        c.num = num;
        c.express_company_id = item.ex.id;
        st.carts.add(c);
        return ok();
    }

    private Object carts(Req r, boolean byIds) {
        User u = r.user();
        List<Integer> ids = byIds ? ids(r) : null;
        List<Object> list = new ArrayList<Object>();
        for (int k = st.carts.size() - 1; k >= 0; k--) {
            Cart c = st.carts.get(k);
            if (c.user_id != u.id || (ids != null && !ids.contains(c.id))) {
                continue;
            }
            Item i = new Item(u, c.sku_id, c.num, c.express_company_id, false);
            Map<String, Object> v = i.view(r);
            v.put("id", "" + c.id);
            v.put("sku_id", "" + c.sku_id);
            v.put("express_company_id", "" + c.express_company_id);
            v.put("current_express_company_name", i.ex.name);
            v.put("express_companies", expressViews(i.p));
            v.put("start_order_num", i.p.start_order_num);
            v.put("multiple_num", i.p.multiple_num);
            v.put("total_amount", money(i.sub));
            v.put("stock", i.sku.stock);
            v.put("is_valid", i.sku.stock >= c.num);
            v.put("selected", c.selected);
            list.add(v);
        }
        return page(ok(), "products", list, r);
    }

    private Object deleteCarts(Req r) {
        User u = r.user();
        for (Integer id : ids(r)) {
            st.carts.remove(cart(u, id));
        }
        return ok();
    }

    private Object changeCart(Req r, boolean express) {
        User u = r.user();
        Cart c = cart(u, r.id("购物车商品", "id", "shop_cart_id", "cart_id"));
        int num = express ? c.num : r.num(0, "num");
        int ex = express ? r.id("快递", "express_company_id") : c.express_company_id;
        new Item(u, c.sku_id, num, ex, true);
        c.num = num;
        c.express_company_id = ex;
        return ok();
    }

    private Object selectCarts(Req r) {
        User u = r.user();
        List<Integer> ids = ids(r);
        for (Integer id : ids) {
            Cart c = cart(u, id);
            new Item(u, c.sku_id, c.num, c.express_company_id, true);
        }
        for (Cart c : st.carts) {
            if (c.user_id == u.id) {
                c.selected = ids.contains(c.id);
            }
        }
        return ok();
    }

    private List<Item> cartItems(Req r) {
        User u = r.user();
        List<Item> items = new ArrayList<Item>();
        for (Cart c : st.carts) {
            if (c.user_id == u.id && c.selected) {
                Item i = new Item(u, c.sku_id, c.num, c.express_company_id, true);
                i.id = c.id;
                items.add(i);
            }
        }
        if (items.isEmpty()) {
            throw fail("请选择要结算的商品");
        }
        return items;
    }

    private Object cartOrder(Req r) {
        Order o = createOrder(r, cartItems(r), null);
        for (Iterator<Cart> it = st.carts.iterator(); it.hasNext(); ) {
            Cart c = it.next();
            if (c.user_id == o.user_id && c.selected) {
                it.remove();
            }
        }
        return orderAnswer(r, o);
    }

    // ---- product packages ----

    private Object filters() {
        TreeSet<Integer> types = new TreeSet<Integer>();
        for (Package p : st.packages) {
            types.add(p.type);
        }
        List<Object> cats = new ArrayList<Object>();
        for (Category c : st.package_categories) {
            cats.add(map("id", c.id, "name", c.name));
        }
        return map("error", 0, "error_reason", "", "types", new ArrayList<Integer>(types),
                "product_package_categories", cats);
    }

    private List<Item> packageItems(User u, Package p, PackageCheckout c, boolean checkStock) {
        List<Item> items = new ArrayList<Item>();
        for (Line l : p.lines) {
            Integer ex = c == null ? null : c.express.get(l.product_id);
            items.add(new Item(u, l.sku_id, l.num * (c == null ? 1 : c.num), ex == null ? l.express_company_id : ex,
                    checkStock));
        }
        return items;
    }

    private Map<String, Object> packageView(Req r, Package p, List<Item> items) {
        List<Object> views = new ArrayList<Object>();
        for (Item i : items) {
            views.add(i.view(r));
        }
        BigDecimal[] t = totals(items);
        return map("id", p.id, "name", p.name, "image_url", r.img(p.image_url), "description", p.description,
                "type", p.type, "product_package_category_id", p.product_package_category_id,
                "product_num", p.lines.size(), "amount", money(t[0]), "total_amount", money(t[2]), "products", views);
    }

    private Object packages(Req r) {
        User u = r.userOrNull();
        int type = r.num(0, "type"), cat = r.num(0, "product_package_category_id");
        List<Object> list = new ArrayList<Object>();
        for (Package p : st.packages) {
            if ((type == 0 || p.type == type) && (cat == 0 || p.product_package_category_id == cat)) {
                list.add(packageView(r, p, packageItems(u, p, null, false)));
            }
        }
        return page(ok(), "product_packages", list, r);
    }

    private PackageCheckout checkout(User u) {
        PackageCheckout c = st.package_checkouts.get(u.id);
        if (c == null) {
            throw fail("请先选择套餐");
        }
        return c;
    }

    private Map<String, Object> packageConfirm(Req r, PackageCheckout c) {
        User u = r.user();
        Package p = State.find(st.packages, c.package_id);
        List<Item> items = packageItems(u, p, c, false);
        Address a = c.address_id > 0 ? State.find(st.addresses, c.address_id) : defaultAddress(u);
        Map<String, Object> m = confirm(r, items, a);
        m.put("product_list", m.get("products"));
        m.put("num", c.num);
        m.put("product_package", packageView(r, p, items));
        return m;
    }

    private Object packageDetail(Req r) {
        User u = r.user();
        Package p = State.find(st.packages, r.id("套餐", "product_package_id", "id"));
        if (p == null) {
            throw fail("套餐不存在");
        }
        PackageCheckout c = new PackageCheckout();
        c.package_id = p.id;
        st.package_checkouts.put(u.id, c);
        return packageConfirm(r, c);
    }

    private Object packageNum(Req r) {
        PackageCheckout c = checkout(r.user());
        int num = r.num(0, "num");
        if (num < 1) {
            throw fail("套餐数量至少为1");
        }
        Package p = State.find(st.packages, c.package_id);
        PackageCheckout probe = new PackageCheckout();
        probe.num = num;
        probe.express = c.express;
        packageItems(r.user(), p, probe, true);
        c.num = num;
        return packageConfirm(r, c);
    }

    private Object packageExpress(Req r) {
        User u = r.user();
        PackageCheckout c = checkout(u);
        int product = r.id("商品", "product_id", "id");
        int ex = r.id("快递", "express_company_id");
        Product p = State.find(st.products, product);
        boolean inPackage = false;
        for (Line l : State.find(st.packages, c.package_id).lines) {
            inPackage |= l.product_id == product;
        }
        if (p == null || !inPackage) {
            throw fail("套餐中没有该商品");
        }
        if (!p.express_ids.contains(ex)) {
            throw fail("该商品不支持此快递");
        }
        c.express.put(product, ex);
        return packageConfirm(r, c);
    }

    private Object packageAddress(Req r) {
        User u = r.user();
        PackageCheckout c = checkout(u);
        c.address_id = address(u, r.id("收货地址", "user_address_id", "address_id", "id")).id;
        return packageConfirm(r, c);
    }

    private Object packageOrder(Req r) {
        User u = r.user();
        PackageCheckout c = checkout(u);
        Package p = State.find(st.packages, c.package_id);
        Address a = c.address_id > 0 ? State.find(st.addresses, c.address_id) : null;
        Order o = createOrder(r, packageItems(u, p, c, true), a);
        st.package_checkouts.remove(u.id);
        return orderAnswer(r, o);
    }

    // ---- orders ----

    static final int[] STATUSES = {0, 20, 30, 40, 50, 60};

    static String statusText(int status) {
        switch (status) {
            case 10: return "已取消";
            case 20: return "待付款";
            case 30: return "待发货";
            case 40: return "待收货";
            case 50: return "已完成";
            case 60: return "退款";
            default: return "全部订单";
        }
    }

    private Object nav(Req r) {
        User u = r.user();
        List<Object> nav = new ArrayList<Object>();
        for (int s : STATUSES) {
            int n = 0;
            for (Order o : st.orders) {
                for (OrderProduct op : o.products) {
                    n += o.user_id == u.id && (s == 0 || op.status == s) ? 1 : 0;
                }
            }
            nav.add(map("name", statusText(s), "status", s, "num", n));
        }
        return map("error", 0, "error_reason", "", "order_nav", nav);
    }

    private Map<String, Object> orderProductView(Req r, Order o, OrderProduct op) {
        Product p = State.find(st.products, op.product_id);
        Sku s = st.sku(op.sku_id);
        Express e = State.find(st.express_companies, op.express_company_id);
        BigDecimal sub = dec(op.amount).multiply(new BigDecimal(op.num));
        long left = op.status == 20 ? Math.max(0, o.created_at + 1800 - now()) : 0;
        Ship last = op.ship_info.isEmpty() ? null : op.ship_info.get(op.ship_info.size() - 1);
        return map("id", op.id, "order_id", o.id, "product_id", op.product_id, "sku_id", op.sku_id,
                "status", op.status, "status_text", statusText(op.status), "created_at", o.created_at,
                "created_at_text", time(o.created_at), "surplus_at", left, "receiver_name", o.receiver_name,
                "mobile", o.mobile, "address_detail", o.address_detail, "order_no", o.order_no,
                "paid_at_text", o.paid_at > 0 ? time(o.paid_at) : "", "product_icon_small", r.img(p.image_url),
                "product_name", p.name, "attribute_name", s == null ? "" : s.attribute, "num", op.num,
                "unit_amount", money(dec(op.amount)), "amount", sub, "express_amount", money(dec(op.express_amount)),
                "pay_amount", money(sub.add(dec(op.express_amount))), "express_company_name", e == null ? "" : e.name,
                "express_no", op.express_no, "ship_info", last);
    }

    private Object orders(Req r) {
        User u = r.user();
        int status = r.num(0, "status");
        List<Object> list = new ArrayList<Object>();
        for (int i = st.orders.size() - 1; i >= 0; i--) {
            Order o = st.orders.get(i);
            for (OrderProduct op : o.products) {
                if (o.user_id == u.id && (status == 0 || op.status == status)) {
                    list.add(orderProductView(r, o, op));
                }
            }
        }
        return page(ok(), "order_products", list, r);
    }

    /** The user's order product with this id; [0] order, [1] order product. */
    private Object[] orderProduct(Req r) {
        User u = r.user();
        int id = r.id("订单", "order_product_id", "id");
        for (Order o : st.orders) {
            OrderProduct op = State.find(o.products, id);
            if (op != null && o.user_id == u.id) {
                return new Object[]{o, op};
            }
        }
        throw fail("订单不存在");
    }

    private Object orderDetail(Req r) {
        Object[] x = orderProduct(r);
        return map("error", 0, "error_reason", "", "now_at", now(),
                "order_product", orderProductView(r, (Order) x[0], (OrderProduct) x[1]));
    }

    private Object shipInfo(Req r) {
        Object[] x = orderProduct(r);
        OrderProduct op = (OrderProduct) x[1];
        Map<String, Object> v = orderProductView(r, (Order) x[0], op);
        v.put("ship_status_text", op.status == 40 ? "运输中" : op.status == 50 ? "已签收" : statusText(op.status));
        List<Ship> ships = new ArrayList<Ship>(op.ship_info);
        Collections.reverse(ships);
        return map("error", 0, "error_reason", "", "order_product", v, "ship_info", ships);
    }

    private Order order(Req r) {
        User u = r.user();
        Order o = State.find(st.orders, r.id("订单", "order_id", "id"));
        if (o == null || o.user_id != u.id) {
            throw fail("订单不存在");
        }
        return o;
    }

    private Object cancel(Req r) {
        Order o = order(r);
        for (OrderProduct op : o.products) {
            if (op.status != 20) {
                throw fail("只有待付款的订单可以取消");
            }
        }
        for (OrderProduct op : o.products) {
            op.status = 10;
            st.sku(op.sku_id).stock += op.num;
        }
        return ok();
    }

    private Object finish(Req r) {
        OrderProduct op = (OrderProduct) orderProduct(r)[1];
        if (op.status != 40) {
            throw fail("只有待收货的订单可以确认收货");
        }
        op.status = 50;
        Ship s = new Ship();
        s.text = "已签收，感谢使用";
        s.time = time(now());
        op.ship_info.add(s);
        return ok();
    }

    private Object deleteOrderProduct(Req r) {
        Object[] x = orderProduct(r);
        Order o = (Order) x[0];
        OrderProduct op = (OrderProduct) x[1];
        if (op.status != 50 && op.status != 60 && op.status != 10) {
            throw fail("只有已完成、已退款或已取消的订单可以删除");
        }
        o.products.remove(op);
        if (o.products.isEmpty()) {
            st.orders.remove(o);
        }
        return ok();
    }

    // ---- payment page ----

    private Order anyOrder(Req r) {
        Order o = State.find(st.orders, r.id("订单", "order_id"));
        if (o == null) {
            throw fail("订单不存在");
        }
        return o;
    }

    private Object paymentPage(Req r) {
        Order o;
        try {
            o = anyOrder(r);
        } catch (ApiServer.Fail f) {
            return UserApi.page("支付", "<p>" + f.getMessage() + "</p>");
        }
        StringBuilder rows = new StringBuilder();
        BigDecimal total = BigDecimal.ZERO;
        boolean toPay = true;
        for (OrderProduct op : o.products) {
            BigDecimal sum = dec(op.amount).multiply(new BigDecimal(op.num)).add(dec(op.express_amount));
            total = total.add(sum);
            toPay &= op.status == 20;
            rows.append("<li>").append(State.find(st.products, op.product_id).name).append(" x").append(op.num)
                    .append(" ¥").append(money(sum)).append("</li>");
        }
        String action = toPay ? "<form method=\"post\" action=\"/m/payments/pay?order_id=" + o.id
                + "\"><button type=\"submit\">确认支付 ¥" + money(total) + "</button></form>"
                : "<p>" + statusText(o.products.isEmpty() ? 0 : o.products.get(0).status) + "</p>";
        return UserApi.page("订单支付", "<p>订单号 " + o.order_no + "</p><ul>" + rows + "</ul><p>应付 ¥"
                + money(total) + "</p>" + action);
    }

    private Object pay(Req r) {
        Order o = anyOrder(r);
        for (OrderProduct op : o.products) {
            if (op.status != 20) {
                return UserApi.page("订单支付", "<p>该订单不能支付</p>");
            }
        }
        for (OrderProduct op : o.products) {
            op.status = 30;
        }
        o.paid_at = now();
        return UserApi.page("订单支付", "<p>支付成功</p><p>订单号 " + o.order_no + "</p>");
    }
}
