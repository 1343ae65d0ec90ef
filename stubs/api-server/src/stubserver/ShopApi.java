// Part of the stand-in for the shop's HTTP API (stubs/api-server), which can't be had here.
package stubserver;

import com.google.gson.*;

import stubserver.ApiServer.Req;
import stubserver.State.*;

import java.math.BigDecimal;
import java.util.*;

/** Catalogue, cart, the three checkouts (one product, cart, package), orders and the payment page. */
class ShopApi extends Api {
    ShopApi(ApiServer server, State state) {
        super(server, state);
    }

    @Override
    Object handle(Req r) {
        switch (r.path) {
            case "/api/banners/index": return banners(r);
            case "/api/brands/index": return brands(r);
            case "/api/categories/index": return categories(r);
            case "/api/categories/index_product": return categoryProducts(r);
            case "/api/search_keywords/index": return keywords(r);
            case "/api/products/sorts": return ok("sorts", state.sorts);
            case "/api/products/search": return search(r);
            case "/api/products/detail": return productDetail(r);
            case "/api/products/amount_detail": return amountDetail(r);
            case "/api/products/confirm": return confirm(r, productItems(r), null);
            case "/api/orders/create": return createOrder(r, productItems(r));
            case "/api/shop_carts/add": return addToCart(r);
            case "/api/shop_carts/detail": return carts(r);
            case "/api/shop_carts/del": return deleteCarts(r);
            case "/api/shop_carts/change_num": return changeCart(r);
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
            case "/m/payments/sdk": return paySdk(r);
            case "/m/payments/notify": return payNotify(r);
            default: return null;
        }
    }

    // ---- catalogue ----

    private Object banners(Req r) {
        List<Object> list = new ArrayList<Object>();
        for (Banner b : state.banners) list.add(map("url", b.url.startsWith("/") ? r.base + b.url : b.url, "image_url", r.img(b.image_url)));
        return ok("scroll_banners", list);
    }

    private Object brands(Req r) {
        List<Object> list = new ArrayList<Object>();
        for (Brand b : state.brands) {
            list.add(map("id", b.id, "name", b.name, "image_url", r.img(b.image_url), "image_small_url", r.img(b.image_url)));
        }
        return page("brands", list, r);
    }

    private Object categories(Req r) {
        List<Object> list = new ArrayList<Object>();
        for (Category c : state.categories) {
            List<Object> subs = new ArrayList<Object>();
            for (Category s : c.sub_categories) {
                subs.add(map("id", s.id, "parent_id", c.id, "name", s.name, "image_small_url", r.img(s.image_small_url)));
            }
            list.add(map("id", c.id, "name", c.name, "sub_categories", subs));
        }
        return ok("categories", list);
    }

    /** Top categories, each with its first 6 products (home page). */
    private Object categoryProducts(Req r) {
        List<Object> list = new ArrayList<Object>();
        for (Category c : state.categories) {
            List<Object> products = new ArrayList<Object>();
            for (Product p : state.products) if (p.first_cid == c.id && products.size() < 6) products.add(productView(p, r, false));
            list.add(map("id", c.id, "name", c.name, "products", products));
        }
        return page("categories", list, r);
    }

    private Object keywords(Req r) {
        List<Object> list = new ArrayList<Object>();
        for (String k : state.search_keywords) list.add(map("keyword", k));
        return page("search_keywords", list, r);
    }

    /** Filters (0 / empty: none): keyword, first_cid, second_cid, brand_id, discount_level; sorting: a sort name. */
    private Object search(Req r) {
        final User u = r.userOrNull();
        String keyword = r.str("keyword"), sorting = "" + r.str("sorting");
        int first = r.num("first_cid", 0), second = r.num("second_cid", 0), brand = r.num("brand_id", 0);
        int discount = r.num("discount_level", 0);
        List<Product> found = new ArrayList<Product>();
        for (Product p : state.products) {
            if ((keyword == null || p.name.contains(keyword) || p.description.contains(keyword)) && (first == 0 || p.first_cid == first)
                    && (second == 0 || p.second_cid == second) && (brand == 0 || p.brand_id == brand)
                    && (discount == 0 || p.discount_level == discount)) found.add(p);
        }
        found.sort((a, b) -> sorting.equals("sale_num") ? b.sale_num - a.sale_num
                : sorting.equals("amount") ? unit(u, a, null).compareTo(unit(u, b, null))
                : sorting.equals("new") ? Long.compare(b.created_at, a.created_at) : a.id - b.id);
        List<Object> list = new ArrayList<Object>();
        for (Product p : found) list.add(productView(p, r, false));
        return page("products", list, r);
    }

    /** What this user pays for one: the gold price from level 10 on, else the standard price. */
    static BigDecimal unit(User u, Product p, Sku s) {
        boolean gold = u != null && u.member_level >= 10;
        if (s != null) return dec(gold ? s.gold_member_amount : s.standard_member_amount);
        return dec(gold ? p.gold_member_amount : p.standard_member_amount);
    }

    private List<Object> expressViews(Product p) {
        List<Object> list = new ArrayList<Object>();
        for (Integer id : p.express_ids) list.add(map("id", "" + id, "name", State.find(state.express_companies, id).name));
        return list;
    }

    /** ProductB; with images and SKUs for the detail (a SKU without express companies has no list). express_amount: the cheapest express fee. */
    private Map<String, Object> productView(Product p, Req r, boolean detail) {
        int stock = 0;
        for (Sku s : p.product_sku) stock += s.stock;
        BigDecimal fee = null;
        for (Integer id : p.express_ids) {
            BigDecimal f = dec(State.find(state.express_companies, id).fee);
            fee = fee == null || f.compareTo(fee) < 0 ? f : fee;
        }
        Map<String, Object> m = map("id", p.id, "name", p.name, "amount", p.amount, "discount_level", "" + p.discount_level,
                "gold_member_amount", p.gold_member_amount, "standard_member_amount", p.standard_member_amount,
                "member_amount", money(unit(r.userOrNull(), p, null)), "start_order_num", p.start_order_num,
                "multiple_num", p.multiple_num, "free_post_num", p.free_post_num, "description", p.description,
                "express_amount", money(fee == null ? BigDecimal.ZERO : fee), "stock", stock, "sale_num", p.sale_num,
                "is_essence", p.is_essence, "is_bargain", p.is_bargain, "is_new", p.is_new,
                "image_url", r.img(p.image_url), "image_small_url", r.img(p.image_url));
        if (detail) {
            List<Object> images = new ArrayList<Object>(), skus = new ArrayList<Object>();
            for (String i : p.images) images.add(map("image_url", r.img(i), "image_small_url", r.img(i), "image_big_url", r.img(i)));
            for (Sku s : p.product_sku) {
                skus.add(map("id", "" + s.id, "attribute", s.attribute, "gold_member_amount", s.gold_member_amount,
                        "standard_member_amount", s.standard_member_amount, "stock", s.stock,
                        "sku_picture_image", r.img(s.sku_picture_image == null ? p.image_url : s.sku_picture_image),
                        "express_companies", p.express_ids.isEmpty() ? null : expressViews(p)));
            }
            m.put("product_images", images);
            m.put("product_sku", skus);
        }
        return m;
    }

    private Object productDetail(Req r) {
        Product p = State.find(state.products, r.id("id", "商品"));
        if (p == null) throw fail("商品不存在");
        return ok("product", productView(p, r, true));
    }

    // ---- priced lines ----

    /** One line to buy: a SKU, a count and an express company (0: the product's first), checked. */
    class Item {
        final Product p;
        final Sku sku;
        final Express ex;
        final int num;
        final BigDecimal unit, sub, fee;
        int id;

        Item(User u, int skuId, int num, int exId, boolean checkStock) {
            p = state.productOfSku(skuId);
            if (p == null) throw fail("商品规格不存在");
            sku = state.sku(skuId);
            if (num < 1) throw fail("购买数量至少为1");
            if (checkStock && num > sku.stock) throw fail(p.name + " 库存不足");
            if (exId == 0) exId = p.express_ids.get(0);
            if (!p.express_ids.contains(exId)) throw fail("该商品不支持此快递");
            this.num = num;
            ex = State.find(state.express_companies, exId);
            unit = unit(u, p, sku);
            sub = unit.multiply(new BigDecimal(num));
            fee = p.free_post_num > 0 && num >= p.free_post_num ? BigDecimal.ZERO : dec(ex.fee);
            id = p.id;
        }

        /** ConfirmOderB (with ShopCartsB's ids). id: the product's, or the cart line's. */
        Map<String, Object> view(Req r) {
            List<Object> exs = new ArrayList<Object>();
            for (Integer e : p.express_ids) exs.add(map("id", e, "name", State.find(state.express_companies, e).name));
            return map("id", id, "product_id", p.id, "sku_id", "" + sku.id, "name", p.name, "product_name", p.name,
                    "image_url", r.img(p.image_url), "product_image_url", r.img(p.image_url), "amount", p.amount,
                    "gold_member_amount", sku.gold_member_amount, "standard_member_amount", sku.standard_member_amount,
                    "member_amount", money(unit), "express_amount", money(fee), "sub_total_amount", money(sub.add(fee)),
                    "num", num, "product_sku", sku.attribute, "express_company_id", "" + ex.id,
                    "express_company_name", ex.name, "express_companies", exs);
        }
    }

    /** {goods, express, goods + express}. */
    static BigDecimal[] totals(List<Item> items) {
        BigDecimal goods = BigDecimal.ZERO, express = BigDecimal.ZERO;
        for (Item i : items) {
            goods = goods.add(i.sub);
            express = express.add(i.fee);
        }
        return new BigDecimal[]{goods, express, goods.add(express)};
    }

    /** sku_collects: a JSON array of {sku_id, express_company_id, num}. */
    private Object amountDetail(Req r) {
        User u = r.user();
        List<Item> items = new ArrayList<Item>();
        try {
            for (JsonElement e : new JsonParser().parse(r.need("sku_collects", "商品")).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                items.add(new Item(u, o.get("sku_id").getAsInt(), o.get("num").getAsInt(),
                        o.has("express_company_id") ? o.get("express_company_id").getAsInt() : 0, true));
            }
        } catch (IllegalStateException | NullPointerException | com.google.gson.JsonParseException | NumberFormatException e) {
            throw fail("商品参数格式错误");
        }
        if (items.isEmpty()) throw fail("请选择商品");
        BigDecimal[] t = totals(items);
        return ok("total_member_amount", money(t[0]), "total_express_amount", money(t[1]), "total_amount", money(t[2]));
    }

    /** sku_id, num, express_company_id. */
    private List<Item> productItems(Req r) {
        List<Item> items = new ArrayList<Item>();
        items.add(new Item(r.user(), r.id("sku_id", "商品规格"), r.num("num", 1), r.num("express_company_id", 0), true));
        return items;
    }

    /** ConfirmOderP: the lines, their count, the total and the address the order would go to. */
    private Map<String, Object> confirm(Req r, List<Item> items, Address address) {
        List<Object> views = new ArrayList<Object>();
        int count = 0;
        for (Item i : items) {
            views.add(i.view(r));
            count += i.num;
        }
        return ok("products", views, "num", count, "total_sum", count, "total_amount", money(totals(items)[2]),
                "user_address", addressView(address != null ? address : defaultAddress(r.user())));
    }

    /** An order to pay (20) from checked lines, sent to user_address_id (one of the user's); stock goes down. */
    private Map<String, Object> createOrder(Req r, List<Item> items) {
        User u = r.user();
        if (u.merchant_auth != 1) throw fail("商户认证通过后才能下单");
        Address a = address(u, r.id("user_address_id", "收货地址"));
        Order o = new Order();
        o.id = State.nextId(state.orders);
        o.user_id = u.id;
        o.order_no = String.format("NO%tY%<tm%<td%05d", new Date(), o.id);
        o.receiver_name = a.receiver_name;
        o.mobile = a.mobile;
        o.address_detail = a.province_name + a.city_name + a.address_detail;
        o.created_at = now();
        int next = 1;
        for (Order x : state.orders) next = Math.max(next, State.nextId(x.products));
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
        state.orders.add(o);
        return ok("order_id", "" + o.id);
    }

    /** Orders the selected cart lines, which then leave the cart. */
    private Object cartOrder(Req r) {
        Map<String, Object> m = createOrder(r, cartItems(r));
        state.carts.removeIf(c -> c.user_id == r.user().id && c.selected);
        return m;
    }

    // ---- cart ----

    private Cart cart(User u, int id) {
        Cart c = State.find(state.carts, id);
        if (c == null || c.user_id != u.id) throw fail("购物车商品不存在");
        return c;
    }

    /** ids: cart line ids joined with commas. */
    private static List<Integer> ids(Req r) {
        List<Integer> ids = new ArrayList<Integer>();
        for (String s : r.need("ids", "商品").split("[,\\s]+")) {
            if (!s.matches("\\d+")) throw fail("参数格式错误: " + s);
            ids.add(Integer.parseInt(s));
        }
        return ids;
    }

    /** sku_id, num, express_company_id; the same SKU and express add up in one line. */
    private Object addToCart(Req r) {
        User u = r.user();
        Item item = new Item(u, r.id("sku_id", "商品规格"), r.num("num", 1), r.num("express_company_id", 0), true);
        for (Cart c : state.carts) {
            if (c.user_id == u.id && c.sku_id == item.sku.id && c.express_company_id == item.ex.id) {
                new Item(u, c.sku_id, c.num + item.num, c.express_company_id, true);
                c.num += item.num;
                return ok();
            }
        }
        Cart c = new Cart();
        c.id = State.nextId(state.carts);
        c.user_id = u.id;
        c.sku_id = item.sku.id;
        c.num = item.num;
        c.express_company_id = item.ex.id;
        state.carts.add(c);
        return ok();
    }

    /** ShopCartsP: the user's lines, newest first. */
    private Object carts(Req r) {
        User u = r.user();
        List<Object> list = new ArrayList<Object>();
        for (Cart c : state.carts) {
            if (c.user_id != u.id) continue;
            Item i = new Item(u, c.sku_id, c.num, c.express_company_id, false);
            i.id = c.id;
            Map<String, Object> v = i.view(r);
            v.put("id", "" + c.id);
            v.put("current_express_company_name", i.ex.name);
            v.put("express_companies", expressViews(i.p));
            v.put("start_order_num", i.p.start_order_num);
            v.put("multiple_num", i.p.multiple_num);
            v.put("total_amount", money(i.sub));
            v.put("stock", i.sku.stock);
            v.put("is_valid", i.sku.stock >= c.num);
            list.add(0, v);
        }
        return page("products", list, r);
    }

    private Object deleteCarts(Req r) {
        User u = r.user();
        List<Integer> ids = ids(r);
        for (Integer id : ids) cart(u, id);
        state.carts.removeIf(c -> c.user_id == u.id && ids.contains(c.id));
        return ok();
    }

    /** id, num. */
    private Object changeCart(Req r) {
        User u = r.user();
        Cart c = cart(u, r.id("id", "购物车商品"));
        int num = r.num("num", 0);
        new Item(u, c.sku_id, num, c.express_company_id, true);
        c.num = num;
        return ok();
    }

    /** ids: the lines of the next cart order (checked for stock); the others are unselected. */
    private Object selectCarts(Req r) {
        User u = r.user();
        List<Integer> ids = ids(r);
        for (Integer id : ids) {
            Cart c = cart(u, id);
            new Item(u, c.sku_id, c.num, c.express_company_id, true);
        }
        for (Cart c : state.carts) if (c.user_id == u.id) c.selected = ids.contains(c.id);
        return ok();
    }

    private List<Item> cartItems(Req r) {
        User u = r.user();
        List<Item> items = new ArrayList<Item>();
        for (Cart c : state.carts) {
            if (c.user_id != u.id || !c.selected) continue;
            Item i = new Item(u, c.sku_id, c.num, c.express_company_id, true);
            i.id = c.id;
            items.add(i);
        }
        if (items.isEmpty()) throw fail("请选择要结算的商品");
        return items;
    }

    // ---- product packages ----

    /** FiltersP: the package types that exist, and the package categories. */
    private Object filters() {
        TreeSet<Integer> types = new TreeSet<Integer>();
        for (ProductPackage p : state.packages) types.add(p.type);
        List<Object> cats = new ArrayList<Object>();
        for (Category c : state.package_categories) cats.add(map("id", c.id, "name", c.name));
        return ok("types", new ArrayList<Integer>(types), "product_package_categories", cats);
    }

    /** The package's lines, times c.num and with c's express choices when c is given. */
    private List<Item> packageItems(User u, ProductPackage p, PackageCheckout c, boolean checkStock) {
        List<Item> items = new ArrayList<Item>();
        for (Line l : p.lines) {
            Integer ex = c == null ? null : c.express.get(l.product_id);
            items.add(new Item(u, l.sku_id, l.num * (c == null ? 1 : c.num), ex == null ? l.express_company_id : ex, checkStock));
        }
        return items;
    }

    /** ProductPackageB; amount: the goods total. */
    private Map<String, Object> packageView(Req r, ProductPackage p, List<Item> items) {
        List<Object> views = new ArrayList<Object>();
        for (Item i : items) views.add(i.view(r));
        return map("id", p.id, "name", p.name, "image_url", r.img(p.image_url), "amount", money(totals(items)[0]), "products", views);
    }

    /** type and product_package_category_id: 0 for any. */
    private Object packages(Req r) {
        int type = r.num("type", 0), cat = r.num("product_package_category_id", 0);
        List<Object> list = new ArrayList<Object>();
        for (ProductPackage p : state.packages) {
            if ((type == 0 || p.type == type) && (cat == 0 || p.product_package_category_id == cat)) {
                list.add(packageView(r, p, packageItems(r.userOrNull(), p, null, false)));
            }
        }
        // The filters come back with the page: the app sends its last answer as the next request.
        return page("product_packages", list, r, "type", type, "product_package_category_id", cat);
    }

    private PackageCheckout checkout(User u) {
        PackageCheckout c = state.package_checkouts.get(u.id);
        if (c == null) throw fail("请先选择套餐");
        return c;
    }

    /** ConfirmOderP of the package being ordered: product_package, product_list, num, total_amount, address. */
    private Map<String, Object> packageConfirm(Req r, PackageCheckout c) {
        ProductPackage p = State.find(state.packages, c.package_id);
        List<Item> items = packageItems(r.user(), p, c, false);
        Map<String, Object> m = confirm(r, items, c.address_id > 0 ? address(r.user(), c.address_id) : null);
        m.put("product_list", m.get("products"));
        m.put("num", c.num);
        m.put("product_package", packageView(r, p, items));
        return m;
    }

    /** id: starts ordering this package (1 of it, default address, the lines' express companies). */
    private Object packageDetail(Req r) {
        ProductPackage p = State.find(state.packages, r.id("id", "套餐"));
        if (p == null) throw fail("套餐不存在");
        PackageCheckout c = new PackageCheckout();
        c.package_id = p.id;
        state.package_checkouts.put(r.user().id, c);
        return packageConfirm(r, c);
    }

    /** num: how many packages (stock checked). */
    private Object packageNum(Req r) {
        PackageCheckout c = checkout(r.user()), probe = new PackageCheckout();
        probe.num = r.num("num", 0);
        probe.express = c.express;
        if (probe.num < 1) throw fail("套餐数量至少为1");
        packageItems(r.user(), State.find(state.packages, c.package_id), probe, true);
        c.num = probe.num;
        return packageConfirm(r, c);
    }

    /** id: a product of the package; express_company_id: one of that product's. */
    private Object packageExpress(Req r) {
        PackageCheckout c = checkout(r.user());
        int product = r.id("id", "商品"), ex = r.id("express_company_id", "快递");
        for (Line l : State.find(state.packages, c.package_id).lines) {
            if (l.product_id != product) continue;
            if (!State.find(state.products, product).express_ids.contains(ex)) throw fail("该商品不支持此快递");
            c.express.put(product, ex);
            return packageConfirm(r, c);
        }
        throw fail("套餐中没有该商品");
    }

    /** user_address_id: where the package order goes. */
    private Object packageAddress(Req r) {
        PackageCheckout c = checkout(r.user());
        c.address_id = address(r.user(), r.id("user_address_id", "收货地址")).id;
        return packageConfirm(r, c);
    }

    private Object packageOrder(Req r) {
        User u = r.user();
        PackageCheckout c = checkout(u);
        Map<String, Object> m = createOrder(r, packageItems(u, State.find(state.packages, c.package_id), c, true));
        state.package_checkouts.remove(u.id);
        return m;
    }

    // ---- orders ----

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
        r.user();
        List<Object> nav = new ArrayList<Object>();
        for (int s : new int[]{0, 20, 30, 40, 50, 60}) nav.add(map("name", statusText(s), "status", s));
        return ok("order_nav", nav);
    }

    /** OrderIndexB. amount: goods (a number); pay_amount: goods + express; surplus_at: seconds an order stays open to pay, from created_at. */
    private Map<String, Object> orderProductView(Req r, Order o, OrderProduct op) {
        Product p = State.find(state.products, op.product_id);
        BigDecimal sub = dec(op.amount).multiply(new BigDecimal(op.num));
        return map("id", op.id, "order_id", o.id, "product_id", op.product_id, "status", op.status,
                "status_text", statusText(op.status), "created_at", o.created_at,
                "surplus_at", op.status == 20 ? 1800 : 0,
                "receiver_name", o.receiver_name, "mobile", o.mobile, "address_detail", o.address_detail,
                "order_no", o.order_no, "paid_at_text", o.paid_at > 0 ? time(o.paid_at) : "",
                "product_icon_small", r.img(p.image_url), "product_name", p.name, "attribute_name", state.sku(op.sku_id).attribute,
                "amount", sub, "express_amount", money(dec(op.express_amount)),
                "pay_amount", money(sub.add(dec(op.express_amount))), "num", op.num,
                "ship_info", op.ship_info.isEmpty() ? null : op.ship_info.get(op.ship_info.size() - 1));
    }

    /** status: 0 for all. */
    private Object orders(Req r) {
        User u = r.user();
        int status = r.num("status", 0);
        List<Object> list = new ArrayList<Object>();
        for (Order o : state.orders) {
            for (OrderProduct op : o.products) {
                if (o.user_id == u.id && (status == 0 || op.status == status)) list.add(0, orderProductView(r, o, op));
            }
        }
        return page("order_products", list, r);
    }

    /** The user's order whose product line has this id; [0] the order, [1] the line. */
    private Object[] orderProduct(Req r) {
        User u = r.user();
        int id = r.id("id", "订单");
        for (Order o : state.orders) {
            OrderProduct op = State.find(o.products, id);
            if (op != null && o.user_id == u.id) return new Object[]{o, op};
        }
        throw fail("订单不存在");
    }

    private Object orderDetail(Req r) {
        Object[] x = orderProduct(r);
        return ok("now_at", now(), "order_product", orderProductView(r, (Order) x[0], (OrderProduct) x[1]));
    }

    /** LogisticsInfoP: the line's express and its ship info, newest first. */
    private Object shipInfo(Req r) {
        OrderProduct op = (OrderProduct) orderProduct(r)[1];
        List<Ship> ships = new ArrayList<Ship>(op.ship_info);
        Collections.reverse(ships);
        return ok("order_product", map("product_icon_small", r.img(State.find(state.products, op.product_id).image_url),
                "express_company_name", State.find(state.express_companies, op.express_company_id).name,
                "express_no", op.express_no, "ship_status_text", op.status == 40 ? "运输中" : statusText(op.status)),
                "ship_info", ships);
    }

    /** order_id: only an order to pay (20) is cancelled (10); its stock comes back. */
    private Object cancel(Req r) {
        Order o = State.find(state.orders, r.id("order_id", "订单"));
        if (o == null || o.user_id != r.user().id) throw fail("订单不存在");
        for (OrderProduct op : o.products) if (op.status != 20) throw fail("只有待付款的订单可以取消");
        for (OrderProduct op : o.products) {
            op.status = 10;
            state.sku(op.sku_id).stock += op.num;
        }
        return ok();
    }

    /** id: only a shipped line (40) is received (50). */
    private Object finish(Req r) {
        OrderProduct op = (OrderProduct) orderProduct(r)[1];
        if (op.status != 40) throw fail("只有待收货的订单可以确认收货");
        op.status = 50;
        Ship s = new Ship();
        s.text = "已签收";
        s.time = time(now());
        op.ship_info.add(s);
        return ok();
    }

    /** id: only a done (50), refunded (60) or cancelled (10) line is deleted. */
    private Object deleteOrderProduct(Req r) {
        Object[] x = orderProduct(r);
        Order o = (Order) x[0];
        OrderProduct op = (OrderProduct) x[1];
        if (op.status != 50 && op.status != 60 && op.status != 10) throw fail("只有已完成、已退款或已取消的订单可以删除");
        o.products.remove(op);
        if (o.products.isEmpty()) state.orders.remove(o);
        return ok();
    }

    // ---- payment page ----

    /** To its owner's session (x-sid): the order's lines and total, with the SDK links while it is to pay. */
    private Object paymentPage(Req r) {
        Order o = State.find(state.orders, r.num("order_id", 0));
        User u = r.userOrNull();
        if (o == null || u == null || o.user_id != u.id) return UserApi.html("订单支付", "订单不存在");
        StringBuilder rows = new StringBuilder();
        BigDecimal total = BigDecimal.ZERO;
        for (OrderProduct op : o.products) {
            BigDecimal sum = dec(op.amount).multiply(new BigDecimal(op.num)).add(dec(op.express_amount));
            total = total.add(sum);
            rows.append("<br>").append(State.find(state.products, op.product_id).name).append(" x").append(op.num).append(" ¥").append(money(sum));
        }
        int status = o.products.get(0).status;
        return UserApi.html("订单支付", "订单号 " + o.order_no + rows + "<br>应付 ¥" + money(total)
                + (status != 20 ? "<br>" + statusText(status) : sdkLinks(r, o)));
    }

    /** Links to pay through the app's Alipay and WeChat Pay: app://payments/alipay|weixin?url=(paySdk). */
    private static String sdkLinks(Req r, Order o) {
        String sdk = r.base + "/m/payments/sdk?order_id=" + o.id + "&pay_type=";
        return "<br><a href=\"app://payments/alipay?url=" + enc(sdk + "alipay") + "\">支付宝支付</a>"
                + "<br><a href=\"app://payments/weixin?url=" + enc(sdk + "weixin") + "\">微信支付</a>";
    }

    static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * order_id, pay_type: what the payment SDK is handed for the user's order to pay (PaymentsP),
     * with a new trade number (alipay: an order string with out_trade_no and notify_url) or prepay id
     * (weixin: PayReq's fields as JSON, signed with the shop's key), kept on the order.
     */
    private Object paySdk(Req r) {
        Order o = State.find(state.orders, r.num("order_id", 0));
        if (o == null || o.user_id != r.user().id) throw fail("订单不存在");
        if (o.products.get(0).status != 20) throw fail("该订单不能支付");
        String info;
        if ("weixin".equals(r.need("pay_type", "支付方式"))) {
            o.pay_no = "wx" + code(28);
            Map<String, Object> req = new TreeMap<String, Object>(map("appid", state.wxpay.get("appid"), "partnerid",
                    state.wxpay.get("partnerid"), "prepayid", o.pay_no, "package", "Sign=WXPay", "noncestr", code(16),
                    "timestamp", "" + now()));
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, Object> e : req.entrySet()) signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
            req.put("sign", md5(signed + "key=" + state.wxpay.get("key")));
            info = server.gson.toJson(req);
        } else {
            o.pay_no = code(20);
            // The order string holds only out_trade_no and notify_url, and it is not signed. An
            // Alipay app order string also carries app_id, method, biz_content (where out_trade_no
            // sits) and sign, among other fields.
            info = "out_trade_no=" + o.pay_no + "&notify_url=" + enc(r.base + "/m/payments/notify");
        }
        return ok("result_url", "/m/payments/index?order_id=" + o.id, "pay_info", info);
    }

    /**
     * The payment provider's notice that a trade is paid, out_trade_no (Alipay) or prepayid (WeChat
     * Pay): the order to pay (20) it was issued for becomes paid (30).
     */
    private Object payNotify(Req r) {
        // Both providers are read here from form parameters. WeChat Pay's notification is an XML
        // body that names out_trade_no rather than prepayid. Alipay's is signed and carries
        // trade_status, and this stub checks neither the signature nor that status.
        String no = r.str("prepayid") != null ? r.str("prepayid") : r.str("out_trade_no");
        for (Order o : state.orders) {
            if (no != null && no.equals(o.pay_no) && o.products.get(0).status == 20) {
                for (OrderProduct op : o.products) op.status = 30;
                o.paid_at = now();
                // This answers JSON for both providers. Alipay expects the plain text success
                // back, and WeChat Pay expects an XML reply.
                return ok();
            }
        }
        throw fail("交易不存在");
    }

    /** Upper-case hex MD5 of the UTF-8 text, as WeChat Pay signs. */
    private static String md5(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032X", new java.math.BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
