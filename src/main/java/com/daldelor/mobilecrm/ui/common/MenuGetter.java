/*
 * Builds role-dependent home-screen menus of MenuItem entries and launches the screens those
 * entries point to. getQuickAddMenu and getSpeedDialMenu each first rebuild a shared static map
 * from tag string to MenuItem, then pick entries from it in a fixed order chosen by the user's
 * role code. The ByTag getters read whichever map was built last. Each menu click opens
 * FragmentContainerActivity with the target fragment's class name in the FRAGMENT_NAME extra,
 * sometimes with further extras. Quick-add listeners reach the activity through a weak reference,
 * while speed-dial listeners hold it directly.
 */
package com.daldelor.mobilecrm.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerURL;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.followup.CustomerAddFragment;
import com.daldelor.mobilecrm.ui.followup.CustomerContactFragment;
import com.daldelor.mobilecrm.ui.home.todo.TodoAddFragment;
import com.daldelor.mobilecrm.ui.home.todo.TodoManagerFragment;
import com.daldelor.mobilecrm.ui.newhome.EnterpriseContactFragment;
import com.daldelor.mobilecrm.ui.newhome.PersonalSmsSendFragment;
import com.daldelor.mobilecrm.ui.newhome.PublicityMateriaListFragment;
import com.daldelor.mobilecrm.ui.newhome.PublicityMaterialsFragment;
import com.daldelor.mobilecrm.ui.newhome.SalesSaleTrendsFragment;
import com.daldelor.mobilecrm.ui.newhome.SignInFragment;
import com.daldelor.mobilecrm.ui.newhome.associates.AssociatesCirclesFragment;
import com.daldelor.mobilecrm.ui.sales.chance.SalesOpportunityAddFragment;
import com.daldelor.mobilecrm.ui.sales.clue.ClueAddFragment;
import com.daldelor.mobilecrm.ui.sales.clue.ClueAllListFragment;
import com.daldelor.mobilecrm.ui.sales.clue.ClueSharedListFragment;
import com.daldelor.mobilecrm.ui.sales.order.SalesContractAddFragment;
import com.daldelor.mobilecrm.ui.view.webview.WebViewFragment;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.util.ToastUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class MenuGetter {

	/**
	 * Quick-add tags serve as keys of quickItems; lookups find an entry only because the same
	 * values are used in initQuickAddMenus and in getQuickAddMenu.
	 */
	public static String MENU_QUICKADD_ADD_CUSTOMER="addcustomer";
	public static String MENU_QUICKADD_ADD_LEAD="addlead";
	public static String MENU_QUICKADD_ADD_OPPORTUNITY = "addopportunity";
	public static String MENU_QUICKADD_ADD_ORDER = "addorder";
	public static String MENU_QUICKADD_ADD_TODO = "addtodo";
	public static String MENU_QUICKADD_ADD_SMS = "addsms";
	public static String MENU_QUICKADD_ADD_MATERIA = "addmateria";
	
	
	/**
	 * Speed-dial tags serve as keys of speedDialItems; every one of these eighteen values is put
	 * in initSpeedDialMenus, so role lists built from them contain no null entries.
	 */
	public static String MENU_SPEEDDIAL_ASSOCIATES = "associates";
	public static String MENU_SPEEDDIAL_MATERIA = "materia";
	public static String MENU_SPEEDDIAL_MAKERS = "makers";
	public static String MENU_SPEEDDIAL_MYDATA = "mydata";
	public static String MENU_SPEEDDIAL_TODO = "todo"; 
	public static String MENU_SPEEDDIAL_SENDTASK = "sendtask"; 
	public static String MENU_SPEEDDIAL_INSIDECONTACT = "insidecontact";
	public static String MENU_SPEEDDIAL_MYLEAD = "mylead";
	public static String MENU_SPEEDDIAL_SHARELEAD = "sharelead";
	public static String MENU_SPEEDDIAL_TARGET = "target";
	public static String MENU_SPEEDDIAL_FINDLEAD = "findlead";
	public static String MENU_SPEEDDIAL_OUTSIDECONTACT = "outsidecontact";
	public static String MENU_SPEEDDIAL_INPUTRECORD = "inputrecord";
	public static String MENU_SPEEDDIAL_CREATEMATERIA = "createmeteria";
	public static String MENU_SPEEDDIAL_TRENDE = "trends";
	public static String MENU_SPEEDDIAL_FINANCE = "finance";
	public static String MENU_SPEEDDIAL_ANALYSIS = "analysis";
	public static String MENU_SPEEDDIAL_ADD_SIGNIN = "addsignin";
	
	/**
	 * Both maps stay null until the first matching menu build, and each later build replaces the
	 * map with a fresh one rather than clearing it; they are shared by every caller.
	 */
	private static Map<String, MenuItem> quickItems = null;
	private static Map<String, MenuItem> speedDialItems = null;
	
	/**
	 * Returns a new list on each call, so callers may change it freely, but the MenuItem objects
	 * inside are the ones held in quickItems. The user's role code must be non-null, because a
	 * switch on a null String throws NullPointerException.
	 */
	public static List<MenuItem> getQuickAddMenu(final Activity activity, User user) {
		// The map must be rebuilt before the switch reads it; the rebuild also discards items that
		// earlier calls or getQuickAddMenuByTag handed out.
		initQuickAddMenus(activity, user);

		List<MenuItem> items = new ArrayList<>();
		if (user != null) {
			switch (user.getRoleCode()) {
			case "role_boss":
				items.add(quickItems.get(MENU_QUICKADD_ADD_CUSTOMER));
				items.add(quickItems.get(MENU_QUICKADD_ADD_LEAD));
				items.add(quickItems.get(MENU_QUICKADD_ADD_OPPORTUNITY));
				items.add(quickItems.get(MENU_QUICKADD_ADD_ORDER));
				items.add(quickItems.get(MENU_QUICKADD_ADD_TODO));
				items.add(quickItems.get(MENU_QUICKADD_ADD_SMS));
				items.add(quickItems.get(MENU_QUICKADD_ADD_MATERIA));
				break;
			// role_manager receives the same seven items, in the same order, as role_boss.
			case "role_manager":
				items.add(quickItems.get(MENU_QUICKADD_ADD_CUSTOMER));
				items.add(quickItems.get(MENU_QUICKADD_ADD_LEAD));
				items.add(quickItems.get(MENU_QUICKADD_ADD_OPPORTUNITY));
				items.add(quickItems.get(MENU_QUICKADD_ADD_ORDER));
				items.add(quickItems.get(MENU_QUICKADD_ADD_TODO));
				items.add(quickItems.get(MENU_QUICKADD_ADD_SMS));
				items.add(quickItems.get(MENU_QUICKADD_ADD_MATERIA));
				break;
			// role_saler gets six items: the seven of role_boss without the materia entry.
			case "role_saler":
				items.add(quickItems.get(MENU_QUICKADD_ADD_CUSTOMER));
				items.add(quickItems.get(MENU_QUICKADD_ADD_LEAD));
				items.add(quickItems.get(MENU_QUICKADD_ADD_OPPORTUNITY));
				items.add(quickItems.get(MENU_QUICKADD_ADD_ORDER));
				items.add(quickItems.get(MENU_QUICKADD_ADD_TODO));
				items.add(quickItems.get(MENU_QUICKADD_ADD_SMS));
				break;
			// Any other role code, including role_staff, yields an empty list rather than null.
			default:
				break;
			}
		}
		return items;
	}
	/**
	 * Returns null before the first getQuickAddMenu call or when the tag is unknown; otherwise it
	 * returns the instance from the most recent build, so changes made through
	 * changeMenuToDeveloping apply to that instance.
	 */
	public static MenuItem getQuickAddMenuByTag(String tag){
		MenuItem item = null;
		if(quickItems!=null){
			item = quickItems.get(tag);
		}
		return item;
	}

	public static List<MenuItem> getSpeedDialMenu(final Activity activity, User user) {
		initSpeedDialMenus(activity, user);

		List<MenuItem> items = new ArrayList<MenuItem>();
		if (user != null) {
			switch (user.getRoleCode()) {
			case "role_boss":
				items.add(speedDialItems.get(MENU_SPEEDDIAL_ASSOCIATES));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_MATERIA));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_MAKERS));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_TRENDE));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_TODO));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_SHARELEAD));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_SENDTASK));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_FINANCE));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_ANALYSIS));
				break;
			case "role_manager":
				items.add(speedDialItems.get(MENU_SPEEDDIAL_ASSOCIATES));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_MATERIA));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_MAKERS));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_CREATEMATERIA));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_TODO));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_SHARELEAD));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_ADD_SIGNIN));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_TRENDE));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_SENDTASK));
				break;
			case "role_saler":
				items.add(speedDialItems.get(MENU_SPEEDDIAL_ASSOCIATES));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_MATERIA));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_TRENDE));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_TARGET));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_TODO));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_FINDLEAD));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_ADD_SIGNIN));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_OUTSIDECONTACT));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_INPUTRECORD));
				break;
			case "role_staff":
				items.add(speedDialItems.get(MENU_SPEEDDIAL_ASSOCIATES));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_MATERIA));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_MAKERS));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_MYDATA));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_TODO));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_SENDTASK));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_INSIDECONTACT));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_MYLEAD));
				items.add(speedDialItems.get(MENU_SPEEDDIAL_SHARELEAD));
				break;
			default:
				break;
			}
		}
		return items;
	}
	
	/**
	 * Same contract as getQuickAddMenuByTag, but over the speed-dial map, which only
	 * getSpeedDialMenu fills.
	 */
	public static MenuItem getSpeedDialMenuByTag(String tag){
		MenuItem item = null;
		if(speedDialItems!=null){
			item = speedDialItems.get(tag);
		}
		return item;
	}

	/**
	 * Each listener looks the activity up through activityRef at click time, so a click after the
	 * activity has been collected does nothing instead of starting an intent.
	 */
	private static void initQuickAddMenus(final Activity activity, final User user) {
		quickItems = new HashMap<String, MenuItem>();
		final WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
		quickItems.put(MENU_QUICKADD_ADD_CUSTOMER, new MenuItem("添加客户", R.drawable.home_quick_add_customer, new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoFragmentActivity(activityRef, CustomerAddFragment.class.getName());
			}
		}));

		quickItems.put(MENU_QUICKADD_ADD_LEAD, new MenuItem("分享线索", R.drawable.home_quick_add_lead, new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFragmentActivity(activityRef, ClueAddFragment.class.getName());
			}
		}));
		quickItems.put(MENU_QUICKADD_ADD_OPPORTUNITY, new MenuItem("创建机会", R.drawable.home_quick_add_opptunity, new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFragmentActivity(activityRef, SalesOpportunityAddFragment.class.getName());
			}
		}));
		quickItems.put(MENU_QUICKADD_ADD_ORDER, new MenuItem("创建订单", R.drawable.home_quick_add_order, new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFragmentActivity(activityRef, SalesContractAddFragment.class.getName());
			}
		}));
		quickItems.put(MENU_QUICKADD_ADD_TODO, new MenuItem("发起任务", R.drawable.home_quick_add_task, new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFragmentActivity(activityRef, TodoAddFragment.class.getName());
			}
		}));
		quickItems.put(MENU_QUICKADD_ADD_SMS, new MenuItem("群发短信", R.drawable.home_quick_add_sms, new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFragmentActivity(activityRef, PersonalSmsSendFragment.class.getName());
			}
		}));

		quickItems.put(MENU_QUICKADD_ADD_MATERIA, new MenuItem("宣传资料", R.drawable.home_quick_add_materia, new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFragmentActivity(activityRef, PublicityMateriaListFragment.class.getName());
			}
		}));
	}

	/**
	 * Calls the public Activity overload, not itself, because overloads are resolved by the static
	 * parameter type; the null check is the only guard against a cleared reference.
	 */
	private static void gotoFragmentActivity(WeakReference<Activity> activityRef, String fragmentName) {
		Activity activity = activityRef.get();
		if (activity != null) {
			gotoFragmentActivity(activity, fragmentName);
		}
	}

	/**
	 * These listeners capture activity and user directly, so the activity stays reachable for as
	 * long as the map holds them. Web entries call InterfaceManagerURL only when clicked, so the
	 * URL reflects the captured user at click time.
	 */
	private static void initSpeedDialMenus(final Activity activity, final User user) {
		speedDialItems = new HashMap<String, MenuItem>();

		speedDialItems.put(MENU_SPEEDDIAL_ASSOCIATES, new MenuItem("同事圈", R.drawable.home_index_speeddial_associates, new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFragmentActivity(activity, AssociatesCirclesFragment.class.getName());
			}
		}));
		speedDialItems.put(MENU_SPEEDDIAL_MATERIA, new MenuItem("宣传资料", R.drawable.home_index_speeddial_materia, new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFragmentActivity(activity, PublicityMaterialsFragment.class.getName());
			}
		}));
		speedDialItems.put(MENU_SPEEDDIAL_MAKERS, new MenuItem("创客会", R.drawable.home_index_speeddial_makers, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each map entry becomes one intent extra with the same key, so WebViewFragment's
				// host receives url, title, shareurl and menu_default as separate extras.
				Map<String, Serializable> params = new HashMap<String, Serializable>();
				params.put("url", InterfaceManagerURL.getYnmakerUrl(user));
				params.put("title", "创客会");
				params.put("shareurl","http://share.example/");
				// The menu options travel as one comma-separated string, not as a list.
				params.put("menu_default", "refresh,share,close");
				gotoFragmentInActivity(activity, WebViewFragment.class.getName(), params);
			}
		}));
		// MYDATA, TARGET and ANALYSIS send identical title, URL and menu_default extras; only the
		// drawable of TARGET differs, and ANALYSIS reuses the mydata drawable.
		speedDialItems.put(MENU_SPEEDDIAL_MYDATA, new MenuItem("数据统计", R.drawable.home_index_speeddial_mydata, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Serializable> params = new HashMap<String, Serializable>();
				params.put("url", InterfaceManagerURL.getStaticUrl(user));
				params.put("title", "数据统计");
				params.put("menu_default", "refresh,close");
				gotoFragmentInActivity(activity, WebViewFragment.class.getName(), params);
			}
		}));

		speedDialItems.put(MENU_SPEEDDIAL_TODO, new MenuItem("我的待办", R.drawable.home_index_speeddial_todo, new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFragmentActivity(activity, TodoManagerFragment.class.getName());
			}
		}));

		speedDialItems.put(MENU_SPEEDDIAL_SENDTASK, new MenuItem("发起任务", R.drawable.home_index_speeddial_sendtaskmanager, new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFragmentActivity(activity, TodoAddFragment.class.getName());
			}
		}));

		speedDialItems.put(MENU_SPEEDDIAL_INSIDECONTACT, new MenuItem("公司通讯录", R.drawable.home_index_speeddial_insidecontact, new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFragmentActivity(activity, EnterpriseContactFragment.class.getName());
			}
		}));

		speedDialItems.put(MENU_SPEEDDIAL_MYLEAD, new MenuItem("我的线索", R.drawable.home_index_speeddial_mylead, new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFragmentActivity(activity, ClueSharedListFragment.class.getName());
			}
		}));

		speedDialItems.put(MENU_SPEEDDIAL_SHARELEAD, new MenuItem("分享线索", R.drawable.home_index_speeddial_sharelead, new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFragmentActivity(activity, ClueAddFragment.class.getName());
			}
		}));

		speedDialItems.put(MENU_SPEEDDIAL_TARGET, new MenuItem("数据统计", R.drawable.home_index_speeddial_target, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Serializable> params = new HashMap<String, Serializable>();
				params.put("url", InterfaceManagerURL.getStaticUrl(user));
				params.put("title", "数据统计");
				params.put("menu_default", "refresh,close");
				gotoFragmentInActivity(activity, WebViewFragment.class.getName(), params);
			}
		}));

		speedDialItems.put(MENU_SPEEDDIAL_FINDLEAD, new MenuItem("找线索", R.drawable.home_index_speeddial_findlead, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the single-parameter overload, adding one extra named cluefrom with the
				// string value cluefromspeeddial next to FRAGMENT_NAME.
				gotoFragmentInActivity(activity, ClueAllListFragment.class.getName(), "cluefrom", "cluefromspeeddial");
			}
		}));

		speedDialItems.put(MENU_SPEEDDIAL_OUTSIDECONTACT, new MenuItem("客户通讯录", R.drawable.home_index_speeddial_outsidecontact, new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFragmentActivity(activity, CustomerContactFragment.class.getName());
			}
		}));

		speedDialItems.put(MENU_SPEEDDIAL_INPUTRECORD, new MenuItem("拜访记录录入", R.drawable.home_index_speeddial_inputrecord, new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFragmentActivity(activity, NewRecordFragment.class.getName());
			}
		}));

		speedDialItems.put(MENU_SPEEDDIAL_CREATEMATERIA, new MenuItem("制作宣传资料", R.drawable.home_index_speeddial_createmeteria, new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFragmentActivity(activity, PublicityMateriaListFragment.class.getName());
			}
		}));
		speedDialItems.put(MENU_SPEEDDIAL_TRENDE, new MenuItem("销售动态", R.drawable.home_index_speeddial_trends, new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFragmentActivity(activity, SalesSaleTrendsFragment.class.getName());
			}
		}));
		// Unlike the other web entries, the title is put before the url; order does not matter
		// because extras are keyed by name.
		speedDialItems.put(MENU_SPEEDDIAL_FINANCE, new MenuItem("金融服务", R.drawable.home_index_speeddial_finance,new OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Serializable> params = new HashMap<String, Serializable>();
				params.put("title", "金融服务");
				params.put("url", InterfaceManagerURL.getFinanceUrl(user));
				params.put("menu_default", "refresh,share,close");
				gotoFragmentInActivity(activity, WebViewFragment.class.getName(), params);
			}
		}));
		speedDialItems.put(MENU_SPEEDDIAL_ANALYSIS, new MenuItem("数据统计", R.drawable.home_index_speeddial_mydata, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Serializable> params = new HashMap<String, Serializable>();
				params.put("url", InterfaceManagerURL.getStaticUrl(user));
				params.put("title", "数据统计");
				params.put("menu_default", "refresh,close");
				gotoFragmentInActivity(activity, WebViewFragment.class.getName(), params);
			}
		}));
		speedDialItems.put(MENU_SPEEDDIAL_ADD_SIGNIN, new MenuItem("签到", R.drawable.home_quick_add_signin, new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFragmentActivity(activity, SignInFragment.class.getName());
			}
		}));
	}

	/**
	 * Builds an explicit class-based intent, so the activity must be non-null; the container
	 * activity is expected to read FRAGMENT_NAME to pick the fragment to show.
	 */
	public static void gotoFragmentActivity(Activity activity, String fragmentName) {
		Intent intent = new Intent();
		intent.setClass(activity, FragmentContainerActivity.class);
		intent.putExtra("FRAGMENT_NAME", fragmentName);
		activity.startActivity(intent);
	}

	/**
	 * The parameter is passed to putExtra as a Serializable, so any Serializable value works, for
	 * example a String as in the findlead entry.
	 */
	public static void gotoFragmentInActivity(Activity activity, String fragmentName, String paramName, Serializable param) {
		Intent intent = new Intent();
		intent.setClass(activity, FragmentContainerActivity.class);
		intent.putExtra("FRAGMENT_NAME", fragmentName);
		intent.putExtra(paramName, param);
		activity.startActivity(intent);
	}

	public static void gotoFragmentInActivity(Activity activity, String fragmentName, Map<String, Serializable> params) {
		Intent intent = new Intent();
		intent.setClass(activity, FragmentContainerActivity.class);
		intent.putExtra("FRAGMENT_NAME", fragmentName);

		// With null params the intent carries only FRAGMENT_NAME. A params key equal to
		// FRAGMENT_NAME would replace the fragment name, since a later putExtra with the same key
		// overwrites the earlier value.
		if (params != null) {
			// Map iteration order is not fixed for a HashMap, but each key is distinct, so the
			// resulting extras are the same whatever the order.
			for (Entry<String, Serializable> param : params.entrySet()) {
				intent.putExtra(param.getKey(), param.getValue());
			}
		}
		activity.startActivity(intent);
	}
	
	/**
	 * Changes the given item in place and returns that same instance: it is marked disabled and
	 * its previous click listener is replaced by one that only shows a short toast. The toast
	 * listener holds the activity directly.
	 */
	public static MenuItem changeMenuToDeveloping(final Activity activity, MenuItem menuItem){
		menuItem.setEnable(false);
		menuItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.msgShow(activity, "下版更精彩", Toast.LENGTH_SHORT);
			}
		});
		return menuItem;
	}

}
