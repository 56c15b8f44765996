/*
 * Records app usage events and uploads them in batches to a configured URL. setInitConfig must be
 * called first, because onEvent reads the app name and channel from the config. The first onEvent
 * also runs init(), which collects the device id, app version, provider label, network type and
 * the application digest sent as header "d", and creates the DAO. Events marked for caching are
 * inserted through AnalyticsDao. ayncFlush then uploads on a background thread once at least
 * flushSize rows are stored, while flush() uploads everything synchronously. Both hold upload_obj
 * and delete rows only after the server answers with result "success" and returnobject 1.
 */
package cn.taldeno.app.analyse;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.taldeno.app.analyse.dao.AnalyticsDao;
import cn.taldeno.app.analyse.data.AnalyseMetaData;
import cn.taldeno.core.json.JSONArray;
import cn.taldeno.core.json.JSONException;
import cn.taldeno.core.json.JSONObject;
import cn.taldeno.app.analyse.http.AnalyseHttpAPI;
import cn.taldeno.core.util.store.SharedPreferencesUtil;
import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.constant.CorePreferences;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Ihouse 统计
 */
public class HouseAnalyse {

	/**
	 * A single HTTP client is shared by both upload paths.
	 */
	private static AnalyseHttpAPI api=new AnalyseHttpAPI();
	public static final int OP_E = 0; // 时长结束
	public static final int OP_S = 1; // 时长开始
	private static AnalyseConfig config;
	private static String deviceId;
	/**
	 * setInitConfig replaces this with the config's buffer size, and only ayncFlush checks it.
	 */
	private static int flushSize = 10; // 默认每10条记录调用接口上传一次统计数据
	private static String network;
	private static final String HOUSE_ANALYSE="HOUSE_ANALYSE";
	private static String screen;
	private static String version;
	public static String provider;
	/**
	 * init() creates this, or onEvent and onAppDestory create it lazily while it is null.
	 * onPagePause uses it without a null check.
	 */
	private static AnalyticsDao mAnalyticsDao;
	/**
	 * onEvent calls init() while this is null; init() itself only does work while deviceId is
	 * null.
	 */
	private static String  digest;
	private static Map<String,String> headers;
	private static SharedPreferencesUtil pref;
	/**
	 * This lock guards only isAyncing, through getAync() and setAync().
	 */
	private static Object syn_obj=new Object();
	/**
	 * Held from select() to delete() by every upload, so no two uploads send the same rows.
	 */
	private static Object upload_obj=new Object();
	public static boolean isAyncing=false;
	
	/**
	 * 异步上传统计信息（正在上传时不重复启动）
	 */
	@SuppressWarnings("unchecked")
	public static void ayncFlush(){
		// If an upload thread is already marked as running, the call does nothing, and pending
		// rows stay in the database for a later flush.
		if(!getAync()){
			// This flips the flag to true before the thread starts, and the thread flips it back
			// at the end, so the two calls must stay paired.
			setAync();
			new Thread(){
				public void run() {
					synchronized (upload_obj) {
					List<AnalyseMetaData> records=null;
					try{
						// If select() throws, records stays null, nothing is sent, and the flag is
						// still reset below.
						records=mAnalyticsDao.select();
					}catch (Exception e) {
						e.printStackTrace();
					}
					// Below flushSize nothing is sent. For example, with flushSize 10 and 7 stored
					// rows, the thread only resets the flag and the rows wait for later events.
					if(records!=null && records.size()>=flushSize){ //批量处理
						if(flushData(records)){
							for(AnalyseMetaData d:records){
								// Rows are deleted only after the server confirms the whole batch;
								// on a rejection, all rows stay and are sent again next time.
								mAnalyticsDao.delete(d);
							}
						}
					}
					}
					setAync();
				}
			}.start();
		}
	}

	/**
	 * Synchronous, and not bound by flushSize: it sends whatever is stored and on success deletes
	 * the rows it sent. It returns false if the DAO has not been created yet.
	 */
	public static boolean flush() {
		synchronized (upload_obj) {
		try {
			if (mAnalyticsDao == null) {
				return false;
			}
			List<AnalyseMetaData> records = mAnalyticsDao.select();
			boolean isFlush=flushData(records);
			// 数据上传后，删除已上传的数据
			if (isFlush)  {
				for (AnalyseMetaData d : records) {
					mAnalyticsDao.delete(d);
				}
			}
			return isFlush;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
		}
	}

	/**
	 * Posts the batch as the single form field "service" to the configured URL with the digest
	 * header, then parses the reply. Any exception (network error, bad JSON or a missing key)
	 * gives false, so the callers keep the rows.
	 */
	private static boolean flushData(List<AnalyseMetaData> records) {
		try{
			List<NameValuePair> pairs=new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("service", generateRequestData("analyse", "addAnalyseMetaDataWithList", records).toString()));
			String response=api.post(config.getUrl(), pairs, headers);
			JSONObject json=new JSONObject(response);
			// Both conditions must hold: for example, a reply of result "success" with
			// returnobject 0 counts as a failure.
			if(json!=null&&"success".equals(json.getString("result"))&&1==json.getInt("returnobject")){
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 生成请求数据
	 * 
	 * @throws JSONException
	 */
	private static JSONObject generateRequestData(String name, String method,
			List<AnalyseMetaData> analytics) throws JSONException {
		// Produces name, method and params, where params is an array whose single element is the
		// array of records. The whole payload is logged at info level.
		JSONObject jsonObject = new JSONObject();
			jsonObject.put("name", name);
			jsonObject.put("method", method);
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(new JSONArray(analytics));
			jsonObject.put("params", jsonArray);
			Log.i("HouseAnalyse", jsonObject.toString());
			return jsonObject;
	}

	/**
	 * 获取页面Info
	 * 
	 * @param context
	 * @return
	 */
	private static ActivityInfo getActivityInfo(Activity context) {
		// Returns null when the package manager has no entry for this component, and callers then
		// fall back to the class name.
		ActivityInfo activityInfo = null;
		try {
			activityInfo = context.getPackageManager().getActivityInfo(
					context.getComponentName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return activityInfo;
	}

	public static boolean getAync(){
		synchronized (syn_obj) {
			return isAyncing;
		}
	}

	
	/**
	 * 获取屏幕分辨率字符串表示
	 * @param context
	 * @return
	 */
	public static String getScreen(Context context) {
		// Computed once from the configured metrics and then cached, so it stays null until
		// setInitConfig has run; the context argument is unused. For example, a 1080-wide,
		// 1920-high display gives "1080*1920".
		if (screen == null && config != null) {
			DisplayMetrics dm = config.getDispalyMetrics();
			screen = dm.widthPixels + "*" + dm.heightPixels;
		}
		return screen;
	}

	private static long getTimeWithSeconds(Date d){
		// Gives Unix time in whole seconds, truncated, so 1500 ms becomes 1.
		return d.getTime()/1000;
	}
	
	/**
	 * 初始化
	 */
	private static void init(Context context) {
		// The class lock and the deviceId check keep concurrent first events from running setup
		// twice; setup repeats on a later call only if getDeviceId() returned null.
		synchronized (HouseAnalyse.class) {
			if (deviceId == null){
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = tm.getDeviceId();// 获取设备ID
				
				headers=new HashMap<String, String>();
				// The application object must be a BaseApplication, otherwise this cast throws.
				BaseApplication appliction=(BaseApplication) context.getApplicationContext();
				digest=appliction.getDigest();
				headers.put("d", digest);
				// 版本号
				try {
					version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				// 运营商
				String imsi = tm.getSubscriberId();
				// The IMSI prefix selects the provider label, and a null IMSI or any unmatched
				// prefix gives the unknown label.
				if(imsi!=null){
					if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
						provider = "中国移动";// 中国移动
					} else if (imsi.startsWith("46001")) {
						provider = "中国联通";// 中国联通
					} else if (imsi.startsWith("46003")) {
						provider = "中国电信";// 中国电信
					}else{
						provider = "未知";
					} 
				}else{
					provider = "未知";
				}
				
				// 网络状态
				ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netinfo = connectivityManager.getActiveNetworkInfo();  
				// With no active network, network stays null. It is read only here, so later
				// connectivity changes don't reach the events.
				if(netinfo!=null){
					network = netinfo.getTypeName();
				}
	            
	            // 初始化数据库访问层服务
	            mAnalyticsDao=new AnalyticsDao(context);
	            
			}
		}
	}
	
	/**
	 * 通讯录
	 * @param context
	 * @param etop
	 * @param ename
	 * @param nickname
	 * @return
	 */
	public static AnalyseMetaData onAD(Context context,String etop,String ename,String nickname) {
		CorePreferences corePreferences=CorePreferences.getInstance(context);
		// Only when analytics is enabled does this record event type 5, with start and end both
		// set to now and the nickname as extra info, store it and try a background upload;
		// otherwise it returns null.
		if(corePreferences.getCoreConfig().isAnalyse()){
			AnalyseMetaData mAnalytic=onEvent(context, 5,etop,ename,new Date(),new Date(),nickname,true);
			ayncFlush();
			return mAnalytic;
		}
		return null;
	}

	/**
	 * destroy
	 * @param application
	 * @param mAnalytics
	 * @return
	 */
	public static AnalyseMetaData onAppDestory(BaseApplication application,AnalyseMetaData mAnalytics) {
		// Completes a record from onAppStart by setting the city and end time and storing it. It
		// skips the analytics switch and does not upload, and it creates the DAO if no event has
		// done so yet.
		mAnalytics.setCity(application.getCityName());
		mAnalytics.setEndtime(HouseAnalyse.getTimeWithSeconds(new Date()));
		if(mAnalyticsDao==null){
			mAnalyticsDao=new AnalyticsDao(application);
		}
		mAnalyticsDao.insert(mAnalytics);
		return mAnalytics;
	}

	/**
	 * onStart
	 * @param context
	 * @return
	 */
	public static AnalyseMetaData onAppStart(Context context) {
		// Records event type 1 with the app name as ename and an end of -1. It is not cached, so
		// the caller keeps it and later passes it to onAppDestory.
		return onEvent(context, 1,config.getApp(),null,new Date(),null,false);
	}
	
	/**
	 * 接听电话
	 * @param context
	 * @param etop
	 * @param ename
	 * @return
	 */
	public static AnalyseMetaData onCall(Context context,String etop,String ename) {
		CorePreferences corePreferences=CorePreferences.getInstance(context);
		if(corePreferences.getCoreConfig().isAnalyse()){
			AnalyseMetaData mAnalytic= onEvent(context, 6,etop,ename,new Date(),new Date(),true);
			ayncFlush();
			return mAnalytic;
		}
		return null;
	}

	/**
	 * 调用接口
	 * @param context
	 * @param etop
	 * @param ename
	 * @return
	 */
	public static AnalyseMetaData onCallAPI(Context context,String etop,String ename) {
		CorePreferences corePreferences=CorePreferences.getInstance(context);
		if(corePreferences.getCoreConfig().isAnalyse()){
			AnalyseMetaData mAnalytic= onEvent(context, 3,etop,ename,new Date(),new Date(),true);
			ayncFlush();
			return mAnalytic;
		}
		return null;
	}
	
	/**
	 * 城市切换
	 * @param context
	 * @return
	 */
	public static AnalyseMetaData onCity(Context context) {
		CorePreferences corePreferences=CorePreferences.getInstance(context);
		if(corePreferences.getCoreConfig().isAnalyse()){
			// The context must be an Activity, or this cast throws. The page name, taken from the
			// activity label (empty if it has none) or the class name, fills both ename and city.
			ActivityInfo activityInfo = getActivityInfo((Activity)context);
			String c = null;
			if(activityInfo != null){
				CharSequence l = activityInfo.loadLabel(context.getPackageManager());
				if(l == null){
					c = "";
				}else{
					c = l.toString();
				}
			}else{
				c = context.getClass().getName();
			}
			AnalyseMetaData mAnalytic= onEvent(context, 11, c,c,new Date(),new Date(),true);
			ayncFlush();
			return mAnalytic;
		}
		return null;
	}
	
	/**
	 * 异常信息捕获
	 * 
	 * @param context
	 */
	public static void onCrash(Context context, Throwable th) {
		CorePreferences corePreferences=CorePreferences.getInstance(context);
		// 判断是否统计
		if(corePreferences.getCoreConfig().isAnalyse()){
			StringWriter str = new StringWriter();
			PrintWriter pw = new PrintWriter(str);
			th.printStackTrace(pw);
			// The full stack trace becomes the event name of type 99, and flush() then uploads
			// synchronously, so the upload is attempted before this method returns, whatever
			// flushSize is.
			HouseAnalyse.onEvent(context, 99, str
					.toString(), "", new Date(), new Date(), true);
			HouseAnalyse.flush();
		}
	}
	
	public static AnalyseMetaData onEvent(Context context, int etype, String ename, String city,Date start, Date end, String infostr,
			boolean isCache) {
		if (digest == null){
			// The first call runs init(), which fills the static device fields read below.
			init(context);
		}
		// 获取应用工程 操作系统 autype phone_type current_time
		BaseApplication application=(BaseApplication) context.getApplicationContext();
		String city2=application.getCityName();
		String app=config.getApp();
		String version=HouseAnalyse.version;
		String deviceStatus=HouseAnalyse.deviceId;
		long currentTime=HouseAnalyse.getTimeWithSeconds(new Date());
		String provider=HouseAnalyse.provider;
		String screen=HouseAnalyse.getScreen(context);
		String phoneType=android.os.Build.MODEL;
		// A null start or end is stored as -1; for example, a page resume has no end yet and gets
		// endtime -1.
		long startTime=start==null?-1:getTimeWithSeconds(start);
		long endTime=end==null?-1:getTimeWithSeconds(end);
		String channel=config.getChannel();
		String netStatus=network;
		String androidVersion=Build.VERSION.RELEASE;
		// This overload differs from the one below only in passing infostr as the last argument.
		AnalyseMetaData mAnalytics=new AnalyseMetaData(app, version, 1,deviceStatus, etype, ename, currentTime, city, provider, screen, phoneType, startTime, endTime, channel, netStatus, city2, androidVersion, infostr);
		// Only cached records reach the database and can be uploaded; uncached ones exist only in
		// the returned object.
		if(isCache){
			if(mAnalyticsDao==null){
				mAnalyticsDao=new AnalyticsDao(context);
			}
			mAnalyticsDao.insert(mAnalytics);
		}
		return mAnalytics;
	}
	
	public static AnalyseMetaData onEvent(Context context,int etype,String ename,String city,Date start,Date end,boolean isCache){
		if (digest == null){
			init(context);
		}
		BaseApplication application=(BaseApplication) context.getApplicationContext();
		String city2=application.getCityName();
		String app=config.getApp();
		String version=HouseAnalyse.version;
		String deviceStatus=HouseAnalyse.deviceId;
		long currentTime=getTimeWithSeconds(new Date());
		String provider=HouseAnalyse.provider;
		String screen=HouseAnalyse.getScreen(context);
		String phoneType=android.os.Build.MODEL;
		long startTime=start==null?-1:getTimeWithSeconds(start);
		long endTime=end==null?-1:getTimeWithSeconds(end);
		String channel=config.getChannel();
		String netStatus=network;
		String androidVersion=Build.VERSION.RELEASE;
		AnalyseMetaData mAnalytics=new AnalyseMetaData(app, version, 1, deviceStatus, etype, ename, currentTime, city, provider, screen, phoneType, startTime, endTime, channel, netStatus, city2, androidVersion);
		if(isCache){
			if(mAnalyticsDao==null){
				mAnalyticsDao=new AnalyticsDao(context);
			}
			mAnalyticsDao.insert(mAnalytics);
		}
		return mAnalytics;
	}
	
	/**
	 * onPause
	 * @param mAnalytics
	 * @return
	 */
	public static AnalyseMetaData onPagePause(AnalyseMetaData mAnalytics) {
		mAnalytics.setEndtime(getTimeWithSeconds(new Date()));
		// Stores the record from onPageResume with its end time. It relies on the DAO that init()
		// created on the first onEvent call, and it does not check the analytics switch.
		mAnalyticsDao.insert(mAnalytics);
		ayncFlush();
		return mAnalytics;
	}
	
	/**
	 * onResume
	 * @param context
	 * @return
	 */
	public static AnalyseMetaData onPageResume(Context context) {
		ActivityInfo activityInfo = getActivityInfo((Activity)context);
		String c = null;
		if(activityInfo != null){
			CharSequence l = activityInfo.loadLabel(context.getPackageManager());
			if(l == null){
				c = "";
			}else{
				c = l.toString();
			}
		}else{
			c = context.getClass().getName();
		}
		// Records event type 2 with an end of -1 and does not cache it; onPagePause later
		// completes and stores it. No analytics switch is checked here.
		return onEvent(context, 2, c,c,new Date(),null,false);
	}
	
	/**
	 * 点击广告
	 * @param context
	 * @param etop
	 * @param ename
	 * @param nickname
	 * @return
	 */
	public static AnalyseMetaData onViewClick(Context context,String etop,String ename,String nickname) {
		
		CorePreferences corePreferences=CorePreferences.getInstance(context);
		if(corePreferences.getCoreConfig().isAnalyse()){
			ActivityInfo activityInfo = getActivityInfo((Activity)context);
			String c = null;
			if(activityInfo != null){
				CharSequence l = activityInfo.loadLabel(context.getPackageManager());
				if(l == null){
					c = "";
				}else{
					c = l.toString();
				}
			}else{
				c = context.getClass().getName();
			}
			// Here etop goes into ename, and the page name goes into the city field.
			AnalyseMetaData mAnalytic=onEvent(context, 4,etop,c,new Date(),new Date(),nickname,true);
			ayncFlush();
			return mAnalytic;
		}
		return null;
	}
	
	public static void setAync(){
		synchronized (syn_obj) {
			// This toggles rather than sets, so each call reverses the one before.
			isAyncing=!isAyncing;
		}
	}
	
	public static void setInitConfig(AnalyseConfig config) {
		// Must run before any event, because onEvent and onAppStart dereference config. The buffer
		// size is copied now, so later changes to it in the config object do not reach flushSize.
		HouseAnalyse.config = config;
		flushSize = HouseAnalyse.config.getBufferSize();
	}
	
}
