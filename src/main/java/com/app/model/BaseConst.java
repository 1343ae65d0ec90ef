/*
 * Shared constants for logging, broadcasts, the API version and push-related server paths.
 */
package com.app.model;

public class BaseConst {
	/**
	 * Not final, so any code can reassign the log tag at runtime.
	 */
	public static String DEBUG_TAG = "wzc";

	/**
	 * Same value as APIDefineConst.BROADCAST_ACTION_NOTIFICATION.
	 */
	public final static String BROADCAST_ACTION_NOTIFICATION = "action.notification";
	public static final String API_VERSION = "1.5";
	/**个推未读消息类型*/
	public static final String GETUI_UNREAD_MESSAGE = "unread_message_num";

	/**
	 * 消息功能类型
	 */
	public static String MSG_FUNCTIONS = "msg_yf,msg_gift,msg_burn,msg_red_envelope";

	/**
	 * 获取app相关版本和地址接口
	 */
	public static final String API_SOFT_VERSIONS = "/api/soft_versions/latest";

	public static final String API_NOTIFIES = "/api/notifies";

	/**
	 * 各类型push服务绑定cid的接口
	 */
	public static final String API_BIND_PUSH_CID = "/api/users/push_token";



}
