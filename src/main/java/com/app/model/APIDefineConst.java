/*
 * Host-relative request paths for the shop's server API, grouped by resource such as users, banks,
 * orders, shop carts, product packages and addresses, plus one broadcast action name. Each value
 * holds only a path, with no host. Most start with "/api/", while the payment and member pages sit
 * under "/m/" or "m/". BaseConst declares an API_SOFT_VERSIONS with the same name but a different
 * path, so which class is referenced decides the endpoint.
 */
package com.app.model;

/**
 * 商城API常量
 */
public class APIDefineConst {
	// socket
	public static final String API_SOFTS_SOCKET_SERVER = "";

	// 接口方法！！！

	public static final String API_SOFT_VERSIONS = "/api/soft_versions/upgrade";

	/**
	 * Device activation path, filed under devices rather than users.
	 */
	public static final String API_APP_ACTIVES = "/api/devices/active";

	/** 登陆 */
	public static final String API_USER_LOGIN = "/api/users/login";
	/** 申请提现 */
	public static final String API_USERS_APPLY_WITHDRAW = "/api/withdraw_histories/apply_withdraw";
	/** 余额变动对内 */
	public static final String API_USERS_BALANCE_HISTORIES = "/api/balance_change_histories/index";
	/** 消费类型 */
	public static final String API_USERS_FEE_TYPES = "/api/balance_change_histories/fee_types";
	/** 收银 */
	public static final String API_USERS_CREATE_MEMBER = "/api/users/create_member";
	/** 收银 后获取信息 */
	public static final String API_USERS_AUTH_MEMBER = "/api/users/auth_member";
	/** 获取商户号信息接口 */
	public static final String API_APP_MERCHANT_DETAIL = "/api/users/merchant_detail";
	/** 商户名显示选择 */
	public static final String API_APP_UPDATE_MERCHANT = "/api/users/update_merchant";
	/** 退出登录 */
	public static final String API_LOG_OUT = "/api/users/logout";

	/** 申请提现详情 */
	public static final String API_USERS_WITHDRAW_HISTORIES = "/api/withdraw_histories/index";

	/** 重置提现密码 */
	public static final String API_RESET_WITHDRAW_PWD = "/api/users/reset_withdraw_password";

	/** 注册 */
	public static final String API_USER_REGISTER = "/api/users/register";

	/** 获取验证码 */
	public static final String API_APP_GET_MOBILE_VERIFY_CODE = "/api/users/send_auth";

	/** 重置密码 */
	public static final String API_RESET_PASSWORD = "/api/users/reset_password";

	/**
	 * Separate from API_RESET_PASSWORD above; the two paths differ only in their last segment.
	 */
	public static final String API_FORGET_PASSWORD = "/api/users/forget_password";

	public static final String API_BANNERS_INDEX = "/api/banners/index";

	public static final String API_BOOTSTRAP_INDEX = "/api/bootstrap/index";

	/** 查询二维码 */
	public static final String API_USERS_QRCODE = "/api/users/qrcode";

	/** 查询商户 */
	public static final String API_USERS_MERCHANTS = "/api/users/merchants";

	/**
	 * 商品分类
	 */
	public static final String API_CATEGORIES_INDEX = "/api/categories/index";
	/**
	 * Bank-card paths share /api/banks. API_SET_DEFAULT also belongs there even though its name
	 * lacks BANKS; the address default is API_ADDRESSES_SET_DEFAULT.
	 */
	public static final String API_BANKS_INDEX = "/api/banks/index";
	public static final String API_BANKS_CREATE = "/api/banks/create";
	public static final String API_BANKS_UPDATE = "/api/banks/update";
	public static final String API_BANKS_DELETE = "/api/banks/delete";
	public static final String API_SET_DEFAULT = "/api/banks/set_default";
	/** 下单方法 */
	public static final String API_ORDERS_CREATE = "/api/orders/create";
	/**
	 * Together with API_ORDERS_CREATE these give three order-creation paths: plain, from the cart
	 * and from a product package, all under /api/orders.
	 */
	public static final String API_ORDERS_CART_ORDER_CREATE = "/api/orders/cart_order_create";
	public static final String API_ORDERS_PACKAGE_ORDER_CREATE = "/api/orders/package_order_create";

	/**
	 * Ends in "order_id=", so the order id is appended directly: order 42 gives
	 * "/m/payments/index?order_id=42". It is a page under /m/, not an /api/ call.
	 */
	public static final String API_PAY = "/m/payments/index?order_id=";


	/**
	 * Lists products under a category, beside API_CATEGORIES_INDEX, which lists the categories
	 * themselves.
	 */
	public static final String API_CATEGORIES_INDEX_PRODUCT = "/api/categories/index_product";

	public static final String API_MERCHANT_CATEGORIES = "/api/merchant_categories/index";

	public static final String API_SEARCH_KEYWORDS_INDEX = "/api/search_keywords/index";

	/**
	 * Base path with no action segment; the create, set_default and update paths below extend it
	 * with one.
	 */
	public static final String API_USER_ADDRESSES = "/api/user_addresses";
	public static final String API_MESSAGES_INDEX = "/api/messages/index";
	/**
	 * Unread message count, kept next to the message list path above.
	 */
	public static final String API_MESSAGES_UNREAD_NUM = "/api/messages/unread_num";

	public static final String API_CREATE_ADDRESSES = "/api/user_addresses/create";

	public static final String API_ADDRESSES_SET_DEFAULT = "/api/user_addresses/set_default";

	public static final String API_UPDATE_ADDRESSES = "/api/user_addresses/update";

	public static final String API_PRODUCT_CONFIRM = "/api/products/confirm";

	public static final String API_PRODUCTS_AMOUNT_DETAIL = "/api/products/amount_detail";

	public static final String API_PRODUCT_PACKAGE_INDEX = "/api/product_packages/index";
	/**
	 * Product-package paths for the list, filters, address, confirm, quantity change, detail and
	 * express-company edit all share /api/product_packages.
	 */
	public static final String API_PRODUCT_PACKAGES_FILTERS = "/api/product_packages/filters";

	public static final String API_PRODUCTS_PACKAGES_SET_ADDRESS = "/api/product_packages/set_user_address";
	public static final String API_PRODUCT_PACKAGES_CONFIRM = "/api/product_packages/confirm";
	public static final String API_PRODUCTS_PACKAGES_CHANGE_NUM = "/api/product_packages/change_num";
	public static final String API_PRODUCTS_PACKAGES_DETAIL = "/api/product_packages/detail";
	//修改快递和取货地址
	public static final String API_PRODUCTS_PACKAGES_EDIT_EXPRESS = "/api/product_packages/edit_express_company";


	/**
	 * Shop-cart paths share /api/shop_carts: add, detail, delete, quantity change, selection,
	 * confirm, lookup by ids and express edit.
	 */
	public static final String API_SHOP_CARTS_ADD = "/api/shop_carts/add";

	public static final String API_SHOP_CARTS_DETAIL = "/api/shop_carts/detail";
	public static final String API_SHOP_CARTS_DEL = "/api/shop_carts/del";
	public static final String API_SHOP_CARTS_CHANGE_NUM = "/api/shop_carts/change_num";
	public static final String API_SHOP_CARTS_SELECT = "/api/shop_carts/select";
	public static final String API_SHOP_CARTS_CONFIRM = "/api/shop_carts/confirm";
	public static final String API_SHOP_CARTS_GET_DETAIL_BY_IDS = "/api/shop_carts/get_detail_by_ids";
	public static final String API_SHOP_CARTS_EDIT_EXPRESS = "/api/shop_carts/edit_express";

	/**
	 * 分类馆（会员馆和管理馆）列表
	 */
	public static final String API_BRANDS_INDEX = "/api/brands/index";

	/**
	 * These two have no leading slash, unlike the "/m/payments" path, so whatever base they are
	 * appended to has to supply the separator.
	 */
	public static final String API_MEMBER_GROUPS = "m/member_groups/index";
	public static final String API_AGREEMENT = "m/agreement/register";
	/**
	 * 各分类下面各分类列表
	 */
	public static final String API_PRODUCTS_SORTS = "/api/products/sorts";
	/** 返回商品搜索值 */
	public static final String API_PRODUCTS_SEARCH = "/api/products/search";
	/**
	 * 获取商品详情信息
	 */
	public static final String API_PRODUCTS_DETAIL = "/api/products/detail";

	/**
	 * Current user's info path under /api/users.
	 */
	public static final String API_USER_INFO = "/api/users/user_info";



	/** 获取订单列表接口 */
	public static final String API_ORDER_PRODUCTS_INDEX = "/api/order_products/index";
	/** 获取订单最外边tab状态接口 */
	public static final String API_ORDER_PRODUCTS_NAV = "/api/order_products/get_nav";

	/**
	 * 订单详情接口
	 */
	public static final String API_ORDER_PRODUCTS_DETAIL = "/api/order_products/detail";

	/**
	 * 物流信息
	 */
	public static final String API_ORDER_PRODUCTS_SHIPINFO = "/api/order_products/ship_info";
	/**
	 * 取消订单
	 */
	public static final String API_ORDER_PRODUCTS_CANCEL = "/api/orders/cancel";
	/**
	 * 确认完成订单
	 */
	public static final String API_ORDER_PRODUCTS_FINISH = "/api/order_products/order_product_finish";
	/**
	 * 删除订单
	 */
	public static final String API_ORDER_PRODUCTS_DELETE = "/api/order_products/order_product_delete";

	/**
	 * Same string as BaseConst.BROADCAST_ACTION_NOTIFICATION, so a receiver registered with either
	 * constant matches intents built with the other.
	 */
	public static final String BROADCAST_ACTION_NOTIFICATION = "action.notification";
}
