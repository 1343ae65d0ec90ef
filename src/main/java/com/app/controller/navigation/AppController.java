/*
 * Provides one shared controller that starts and stops the app, starts the configured background
 * service, opens activities with Form parameters and keeps a small key-value cache. Nearly all
 * state comes from the RuntimeData singleton, so start or startWithData must run first: it
 * initialises RuntimeData and registers a connectivity receiver, and exit unregisters that
 * receiver and shuts RuntimeData down. Page navigation goes through startPage, which picks a
 * context and intent flags and stores the Form under the "param" key that getFormExtra reads back.
 * Data requests are forwarded to the AppFunctionRouter held in the app configuration.
 */
package com.app.controller.navigation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.app.activity.CoreActivity;
import com.app.controller.AppFunctionRouter;
import com.app.controller.DataCallback;
import com.app.controller.IAppController;
import com.app.controller.WeexAdapter;
import com.app.download.DownloadInfo;
import com.app.model.ActivityManager;
import com.app.model.AppConfig;
import com.app.model.LocationManager;
import com.app.model.RuntimeData;
import com.app.model.form.Form;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.util.DeviceInfoUtil;
import com.app.util.LogUtil;
import com.app.util.NUtil;
import com.app.util.PreferenceUtil;

import java.util.HashMap;

/**
 * 此类抽象出了App全局通用的方法。
 */
public class AppController implements IAppController {

	/**
	 * The single shared instance, created on the first getInstance call and then kept, so the
	 * cache and location manager outlive any one activity.
	 */
	public static AppController instance = null;

	/**
	 * Created on the first requestLocation call and reused by every later one.
	 */
	private LocationManager locationManager = null;

	/**
	 * Stays null until the first putCachedValue, so reading, removing or clearing before then does
	 * nothing and reads return null.
	 */
	private HashMap<String, Object> cache = null;

	/**
	 * Registered in start and unregistered in exit; on each connectivity change it asks
	 * RuntimeData to recheck whether the network is usable instead of reading the state itself.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			RuntimeData.getInstance().checkNetUsable();
		}
	};

	/**
	 * Private so that instances come only from getInstance.
	 */
	private AppController() {
	}

	public static AppController getInstance() {
		if (instance == null) {
			instance = new AppController();
		}
		return instance;
	}

	/**
	 * 
	 * 默认方法实现:App被启动时，需要调用的方法
	 * 
	 */
	@Override
	public void start(final Context context, final AppConfig appConfig) {
		// 日志输出
		LogUtil.log("appStart");
		// RuntimeData must be initialised first, because the next lines read its context and the
		// router comes from the same configuration.
		RuntimeData.getInstance().init(context, appConfig);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // 添加action
		// The receiver is registered on RuntimeData's context, not on the context argument, and
		// exit unregisters it from that same context; calling exit with no earlier start makes
		// unregisterReceiver throw IllegalArgumentException.
		RuntimeData.getInstance().getContext().registerReceiver(connectivityReceiver, filter);
		appConfig.appFunctionRouter.onStart();
	}

	@Override
	public void startWithData(final Context context, final AppConfig appConfig,
			final RuntimeData data) {
		// Installs the supplied RuntimeData before start, so start initialises that object and not
		// the previous singleton.
		RuntimeData.setInstance(data);
		start(context, appConfig);
	}

	/**
	 * 
	 * 默认方法实现:App 退出时需要调用此方法
	 * 
	 */
	@Override
	public void exit() {
		LogUtil.d("appExit");
		ActivityManager.getInstance().appExit();
		RuntimeData.getInstance().getContext().unregisterReceiver(connectivityReceiver);
		RuntimeData.getInstance().exit();
		// The cache belongs to the singleton and is not cleared by exit, so this entry is dropped
		// here to keep it from carrying over to a later start in the same process.
		removeCachedValue("checkUpdate_doing");
	};

	@Override
	public void restartApp(Activity act) {
		// Clearing isInit marks RuntimeData for initialisation again; the start activity then
		// opens with CLEAR_TASK and NEW_TASK, which replace any flags startPage would add, and act
		// is finished because finishActivity is true.
		RuntimeData.getInstance().isInit = false;
		startPage(act, RuntimeData.getInstance().getAppConfig().startActivity,
				null, true, Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
	}
	
	/*********************************************************************************************
	 * DATA LAYER
	 *********************************************************************************************/

	@Override
	public void startServiceWithVisibility(boolean state) {
		// Sends the same type 3 request as startPollingService plus an "isshow" flag; the
		// configured service tells requests apart by the "type" extra: 0 from startDataService, 1
		// from startBackService, 2 from startDownload and 3 for polling.
		Context context = RuntimeData.getInstance().getContext();
		Intent intent = new Intent(context, RuntimeData.getInstance().getAppConfig().service);
		intent.putExtra("type", 3);//进行轮询
		intent.putExtra("isshow", state);
		context.startService(intent);
	}

	@Override
	public void requestLocation(DataCallback<double[]> callback) {
		if (locationManager == null) {
			locationManager = new LocationManager(RuntimeData.getInstance()
					.getContext());
		}
		// Each call hands a new callback to the same LocationManager.
		locationManager.start(callback);
	}

	@Override
	public void requestGeneralResult(final DataCallback<GeneralResultP> callback) {
		this.getAppFunctionRouter().loadGeneralResult(callback);
	}

	@Override
	public void postGeneralRequest(final String url, final String feedbackId,
			final String score, final DataCallback<GeneralResultP> callback) {
		this.getAppFunctionRouter().postGeneralResult(url, feedbackId, score, callback);
	}

	@Override
	public void requestUrlList(final DataCallback<ProtocolUrlListP> callback) {
		this.getAppFunctionRouter().loadUrlList(callback);
	}

	/**
	 * 发送Weex事件
	 */
	@Override
	public void sendWeexEvent(String name, String text) {
		// When no Weex adapter is set, the event is dropped without error.
		WeexAdapter adapter = RuntimeData.getInstance().getWeexAdapter();
		if (adapter != null) {
			adapter.sendEvent(name, text);
		}
	}

	/**
	 * 退出app后清除数据
	 */
	@Override
	public void clearData() {
		Context context = RuntimeData.getInstance().getContext();
		DeviceInfoUtil.clearExternalCache(context, true);
		DeviceInfoUtil.clearInternalCache(context, true);
	}

	/**
	 * 网络是否可达
	 */
	@Override
	public boolean isNetworkUsable() {
		return DeviceInfoUtil.isNetworkAvailable(RuntimeData.getInstance().getContext());
	}

	@Override
	public void createShortcut(Context context, int shortcutIcon,
			String activityName) {
		// The "shortcut" preference lets this run at most once while preferences are kept; it is
		// set before the broadcast, so a broadcast the launcher ignores is not retried.
		if (!PreferenceUtil.getInstance().getBoolean("shortcut")) {
			PreferenceUtil.getInstance().putBoolean("shortcut", true);
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// 快捷方式名称
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					DeviceInfoUtil.getAppName(context));
			// Asks the launcher not to add a second icon when one with the same name already
			// exists.
			shortcut.putExtra("duplicate", false);
			Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
			shortcutIntent.setClassName(context, activityName);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(context, shortcutIcon));
			context.sendBroadcast(shortcut);
		}
	}

	@Override
	public String getUrl(final String path) {
		return RuntimeData.getInstance().getURL(path);
	}

	@Override
	public String getFullUrl(final String path, final boolean superService) {
		return RuntimeData.getInstance().getURL(path, superService);
	}

	@Override
	public void startDataService() {
		Context context = RuntimeData.getInstance().getContext();
		Intent intent = new Intent(context,
				RuntimeData.getInstance().getAppConfig().service);
		intent.putExtra("type", 0);
		context.startService(intent);
	}

	@Override
	public void startDownload(DownloadInfo down) {
		Context context = RuntimeData.getInstance().getContext();
		Intent intent = new Intent(context,
				RuntimeData.getInstance().getAppConfig().service);
		intent.putExtra("type", 2);
		Bundle bundle = new Bundle();
		// The DownloadInfo travels as a Serializable under "down", and the service reads it back
		// by that key.
		bundle.putSerializable("down", down);
		intent.putExtras(bundle);
		context.startService(intent);
	}

	@Override
	public void startPollingService() {
		Context context = RuntimeData.getInstance().getContext();
		Intent intent = new Intent(context, RuntimeData.getInstance().getAppConfig().service);
		intent.putExtra("type", 3);//进行轮询
		context.startService(intent);
	}//添加轮询服务

	/*********************************************************************************************
	 * UI LAYER
	 *********************************************************************************************/
	@Override
	public void setCurrentActivity(final Activity activity) {
		RuntimeData.getInstance().setCurrentActivity(activity);
	}

	@Override
	public Activity getCurrentActivity() {
		return RuntimeData.getInstance().getCurrentActivity();
	}

	@Override
	public CoreActivity getCurrentCoreActivity() {
		Activity act = getCurrentActivity();
		// Returns null when no activity is current or the current one is not a CoreActivity, so
		// callers must check before use.
		if (act instanceof CoreActivity) {
			return (CoreActivity) act;
		}
		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getCachedValue(final String key, final boolean remove) {
		// With remove true the entry is taken out as it is read, so a second read returns null;
		// the cast is unchecked, so a wrong T fails with ClassCastException only where the caller
		// uses the result.
		Object obj = null;
		if (cache != null) {
			if (remove) {
				obj = cache.remove(key);
			} else {
				obj = cache.get(key);

			}
			if (obj != null) {
				return (T) obj;
			}
		}
		return null;
	}

	@Override
	public void removeCachedValue(final String key) {
		if (cache != null) {
			cache.remove(key);
		}
	}

	@Override
	public void clearCachedValues() {
		if (cache != null) {
			cache.clear();
		}
	}

	@Override
	public void putCachedValue(final String key, final Object obj) {
		if (cache == null) {
			cache = new HashMap<String, Object>();
		}
		// A null value can be stored, but getCachedValue then returns null just as for a missing
		// key.
		cache.put(key, obj);
	}

	@Override
	public AppFunctionRouter getAppFunctionRouter() {
		return RuntimeData.getInstance().getAppConfig().appFunctionRouter;
	}

	/**
	 * 
	 * 默认方法实现:发送本地广播
	 * 
	 * @param intent
	 *            需要广播的内容
	 * @param form   
	 *            传递对象
	 */
	@Override
	public void sendLocalBroadcast(Intent intent, Form form) {
		// setFlags replaces any flags the caller put on the intent with
		// FLAG_INCLUDE_STOPPED_PACKAGES on API 12 and later; a non-null Form is then added under
		// "param".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		putFormExtra(form, intent);
		// Only receivers registered with LocalBroadcastManager in this process get the intent.
		LocalBroadcastManager.getInstance(RuntimeData.getInstance().getContext()).sendBroadcast(intent);
	}

	@Override
	public void sendLocalAction(final String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		LocalBroadcastManager.getInstance(RuntimeData.getInstance().getContext()).sendBroadcast(intent);
	}

	/**
	 * 
	 * 默认方法实现:打开下一个页面，并允许传递参数
	 */
	@Override
	public void openPage(Class<? extends Activity> activity, Form form) {
		// With no Form the current page stays open; with one, its closeCurrentPage decides, and -1
		// means no explicit flags.
		if (form == null) {
			openPageWithFlags(activity, null, false, -1);
		} else {
			openPageWithFlags(activity, form, form.closeCurrentPage, -1);
		}
	}

	@Override
	public void openPageWithFlags(
			Class<? extends Activity> activity, Form form, boolean finishActivity, int flags) {
		// Passing null as the current activity lets startPage fall back to the tracked current
		// activity.
		startPage(null, activity, form, finishActivity, flags);
	}

	@Override
	public void startPage(Activity current,
			Class<? extends Activity> activity, Form form,
			boolean finishActivity, int flags) {
		Intent intent = new Intent();
		if (current == null) {
			// The tracked activity taken here is also the one finished at the end when finishing
			// is asked for.
			current = getCurrentActivity();
		}
		Context context = null;
		// With no activity at all the application context is used, which needs NEW_TASK to start
		// an activity; CLEAR_TASK makes the new task start empty.
		if (current == null) {
			context = RuntimeData.getInstance().getContext();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			// When RuntimeData's back flag is set, NEW_TASK is added even when starting from an
			// activity.
			if (RuntimeData.getInstance().getBack()) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context = current;
		}
		// Any value of zero or more replaces every flag added above, so only -1 keeps them.
		if (flags > -1) {
			intent.setFlags(flags);
		}
		// isOpenNewTask is applied after the explicit flags, so it holds whatever flags were
		// passed.
		if (form != null && form.isOpenNewTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.setClass(context, activity);
		putFormExtra(form, intent);
		context.startActivity(intent);
		// A page is finished only when an activity was given or tracked, and then when either
		// finishActivity or the Form's closeCurrentPage is true.
		if (current != null) {
			if (form == null) {
				if (finishActivity) {
					current.finish();
				}
			} else if (finishActivity || form.closeCurrentPage) {
				current.finish();
			}
		}
	}

	private void putFormExtra(final Form form, Intent intent) {
		if (form != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("param", form);
			intent.putExtras(bundle);
		}
	}

	/**
	 * 
	 * 默认方法实现:获取传递的对象。从接收到的Intent中获取Extra数据包，从而获取传递过来的对象。
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getFormExtra(final Intent intent) {
		// Returns null when the intent has no extras or no "param" entry; the unchecked cast fails
		// only where the caller uses the result as the wrong type.
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Object form = bundle.getSerializable("param");
			if (form != null) {
				return (T) form;
			}
		}
		return null;
	}

	@Override
	public Context getContext() {
		return RuntimeData.getInstance().getContext();
	}

	@Override
	public AppConfig getAppConfig() {
		return RuntimeData.getInstance().getAppConfig();
	}

	@Override
	public void startBackService(boolean enterBack) {
		// The current activity serves as the context, so one must be set before this is called;
		// enterBack goes to the service as the "back" extra with type 1.
		Activity aty = getCurrentActivity();
		Intent intent = new Intent();
		intent.setClass(aty,
				RuntimeData.getInstance().getAppConfig().service);
		intent.putExtra("back", enterBack);
		intent.putExtra("type", 1);
		aty.startService(intent);
	}

	@Override
	public String getEncryptedUrl(String path) {
		// The path is first resolved to a full URL by RuntimeData and only then encoded by NUtil.
		return NUtil.encodeUrl(RuntimeData.getInstance().getURL(path));
	}

}
