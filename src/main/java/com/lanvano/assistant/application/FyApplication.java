/*
 * Holds app-wide state. At startup it initializes push, instant messaging, city data and the emoji
 * parser. It keeps the logged-in Broker and the shared PullServiceManager, and stores credentials,
 * the chosen city and cached lists in shared preferences and the cache service. The push classes
 * read and replace the manager through its getter and setter, and IM and push both take their
 * account name from the stored user's ID. Search history is kept per city and per type, so it
 * depends on the CityManager set up in onAppCreate.
 */
package com.lanvano.assistant.application;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.taldeno.apn.client.PullServiceManager;
import cn.taldeno.core.application.BaseApplicationWithMapService;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.im.client.IMAccount;
import cn.taldeno.im.client.IMConfiguration;
import cn.taldeno.im.client.IMManager;
import cn.taldeno.im.client.db.IMDBService;
import cn.taldeno.im.client.util.SmileyParser;

import com.lanvano.assistant.MenuActivity;
import com.lanvano.assistant.R;
import com.lanvano.assistant.SplashActivity;
import com.lanvano.assistant.api.HttpApi;
import com.lanvano.assistant.model.Broker;
import com.lanvano.assistant.model.CacheHouseXieyi;
import com.lanvano.assistant.model.SearchHistory;
import com.lanvano.assistant.task.GetCityTask;
import com.lanvano.assistant.tools.CityManager;
import com.lanvano.assistant.ui.im.face.FaceManager;
import com.lanvano.assistant.ui.im.model.FaceDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FyApplication extends BaseApplicationWithMapService<HttpApi> {
	public final String KEY_CITY = "city";
	/**
	 * Prefix for cached API entries; clearPrefsCache removes the matching entries through
	 * sharedPrefsUtil.cleanContain.
	 */
	public final String KEY_APICACHE = "apicache_";
	public final String KEY_LAST_DATE = "last_request_date_";
	public final String KEY_SEARCH_HISTORY = "cache_search_history";
	private final String SPLIT_CHAR = "_";
	public final int CACHE_MAX_SIZE=50; //最大缓存为50

	public final String KEY_REG_XIEYI = "cache_reg_xieyi";

	private Broker user;
	private String userId;
	
	private static final String PREFERENCE_USERNAME = "username";
	private static final String PREFERENCE_PASSWORD = "password";
	private static final String PREFERENCE_REM_PASSWORD = "rem_password";
	/**
	 * Null until startPNService stores a manager, and null again after removePullServiceManager.
	 */
	private PullServiceManager pullServiceManager = null;

	
	/**
	 * Both IM addresses can be overridden through system properties; otherwise the defaults apply.
	 */
	private String IM_HOST = System.getProperty("assistant.im.host", "im.app.example");
	private String IM_UPLOAD_URL = System.getProperty("assistant.im.upload", "http://im.app.example:8080/im-server/file_api.do");
	
	/** 好友 */
	public static final int TYPE_FRIEND = 1;

	/** 讨论组 */
	public static final int TYPE_GROUP = 2;
	

	@Override
	protected void onAppCreate() {
		JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
		JPushInterface.init(this);     		// 初始化 JPush
		IMManager.init(this,new IMConfiguration(MenuActivity.class.getName(),
												"cn.taldeno.im.client.broadcast.sell",
												"cn.taldeno.im.client.heartbeat.sell",
												"cn.taldeno.im.client.sys.sell",
												getResources().getString(R.string.app_name),
												R.drawable.ic_launcher,
												"1234567890",
												IM_HOST,
												6222,
												IM_UPLOAD_URL,
												MenuActivity.class.getName()));
		// initializeInstance must come before getInstance. The manager is kept in mCityManager,
		// which getCityName and getCityKey depend on.
		CityManager.initializeInstance(getApplicationContext());
		mCityManager = CityManager.getInstance();
		mCityManager.ensureCityDataLoaded();
		new GetCityTask(getApplicationContext()).execute();
		new CommonAsyncTask<Integer>(getApplicationContext()) {
			@Override
			public void onAfterDoInBackgroup(Integer result) {
			}

			@Override
			public Integer onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
				Integer integer;
				try {
					integer = 1;
				} catch (Exception e) {
					integer = 0;
				}
				return integer;
			}
		}.execute();
		initSmiley();
	}
	
	private void initSmiley() {
		// Flattens every face group into two parallel lists, so faceText[i] and faceIcons[i]
		// describe the same face; their order follows the map's iteration order.
		Map<String, List<FaceDto>> faces = FaceManager.getInstance(this).getFaces();
		List<String> faceText = new ArrayList<String>();
		List<String> faceIcons = new ArrayList<String>();
		for (Map.Entry<String, List<FaceDto>> entry : faces.entrySet()) {
			List<FaceDto> faceDtos = entry.getValue();
			for (FaceDto facedto : faceDtos) {
				faceText.add(facedto.getFaceText());
				faceIcons.add(facedto.getFacePath());
			}
		}

		SmileyParser.init(this, faceText, faceIcons);
	}

	@Override
	protected void onAppDestory() {
	}

	@Override
	public void onAppCancel() {
	}

	@Override
	protected HttpApi instanceApi() {
		return new HttpApi(sharedPrefsUtil, this);
	}
	
	public PullServiceManager getPullServiceManager() {
		return pullServiceManager;
	}

	public void setPullServiceManager(PullServiceManager pullServiceManager) {
		this.pullServiceManager = pullServiceManager;
	}

	/** remove the instance of the pull manager */
	public void removePullServiceManager() {
		// Stops the service before dropping the reference, so the next startPNService builds a new
		// manager. Does nothing when no manager is held.
		if (pullServiceManager != null) {
			pullServiceManager.stopService();
			pullServiceManager = null;
		}
	}

	public void clearPrefsCache() {
		sharedPrefsUtil.cleanContain(KEY_APICACHE);
	}

	public Broker getUser_2() {
		return user;
	}

	public void setUser(Broker user) {
		this.user = user;
	}

	public String getUserId_2() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUserPass(String username, String password) {
		setUserPass(sharedPrefsUtil.getSharedPreferences(), username, password);
	}

	public String getUsername() {
		return getUsername(sharedPrefsUtil.getSharedPreferences());
	}

	public String getPassword() {
		return getPassword(sharedPrefsUtil.getSharedPreferences());
	}

	private static void setUserPass(SharedPreferences prefs, String username, String password) {
		// Both values are written in one edit, and commit writes synchronously.
		prefs.edit().putString(PREFERENCE_USERNAME, username).putString(PREFERENCE_PASSWORD, password).commit();
	}
	private static String getUsername(SharedPreferences prefs) {
		return prefs.getString(PREFERENCE_USERNAME, "");
	}

	private static String getPassword(SharedPreferences prefs) {
		return prefs.getString(PREFERENCE_PASSWORD, "");
	}
	/**
	 * Both getters default to "", so auto-login needs a non-empty username and password saved
	 * through setUserPass.
	 */
	public boolean canAutoLogin() {
		return !TextUtils.isEmpty(getUsername()) && !TextUtils.isEmpty(getPassword());
	}
	
	private CityManager mCityManager = null;
	@Override
	public String getCityName() {
		// mCityManager is set in onAppCreate; until then the fixed name is returned.
		if (mCityManager!=null){
			mCityManager.ensureCityDataLoaded();
			return mCityManager.getNameByFullname(getCity());
		}else{
			return "南京";
		}
	}

	public String getCity() {
		// Defaults to "nanjing" when no city has been chosen. setCity stores the pinyin full name,
		// which CityManager uses for lookup.
		String city=sharedPrefsUtil.getString(KEY_CITY, "nanjing");
		return city; 
	}
	
	public String getCityKey() {
		// Unlike getCityName, this does not check mCityManager, so it must run after onAppCreate.
		return mCityManager.getKeyByFullname(getCity());
	}

	/**
	 * @param citypy 城市全称（拼音）
	 * */
	public void setCity(String citypy) {
		CorePreferences.ERROR("==="+citypy);
		sharedPrefsUtil.putString(KEY_CITY, citypy);
	}

	public boolean hasAddedRegXieyi(CacheHouseXieyi xieyi) {
		return getCacheService().hasListItem(KEY_REG_XIEYI, xieyi);
	}

	/**
	 * Appends as given; hasAddedRegXieyi is the separate membership test.
	 */
	public void addRegXieyi(CacheHouseXieyi xieyi) {
		getCacheService().addListItem(KEY_REG_XIEYI, xieyi);
	}

	@Override
	public Class getRestartClass() {
		return SplashActivity.class;
	}
	
	/**
	 * 重置IM账号
	 * */
	public void resetIMAccount() {
		if(getUser_2()!=null){
			// Disconnects before the account is swapped, so the next login uses the user's ID.
			IMManager.getIMManager().disconnect();
			IMManager.getIMManager().setAccount(new IMAccount(getUser_2().getUserId().toString(), "123456"));
			// Login runs on its own thread, so the system users below are initialized while login
			// may still be in progress.
			new Thread() {
				@Override
				public void run() {
					IMManager.getIMManager().login(true);
				}
			}.start();
			IMDBService.getDBService(this).initSysUsers(getUser_2().getUserId());
		}
	}
	
	public boolean hasAddedSearchHistory(SearchHistory searchHistory,int type){
		// The key is KEY_SEARCH_HISTORY + "_" + city key + "_" + type. For example, city key "k"
		// and type 2 give "cache_search_history_k_2", so each city and type keeps its own list.
		return getCacheService().hasListItem(KEY_SEARCH_HISTORY+SPLIT_CHAR+getCityKey()+SPLIT_CHAR+type, searchHistory);
	}
	
	public void addSearchHistory(SearchHistory searchHistory,int type){
		// Entries that the cache service already reports as present are skipped.
		if(!hasAddedSearchHistory(searchHistory, type)){
			List<SearchHistory> list=getCacheService().getListWithCast(new SearchHistory(), KEY_SEARCH_HISTORY+SPLIT_CHAR+getCityKey()+SPLIT_CHAR+type);
			// The oldest entry is dropped only once the list holds more than 20, so the list
			// settles at 21. With 20 entries the new one makes 21; with 21 the first is removed
			// and the new one is added.
			if(list.size()>20){
				list.remove(0);
			}
			list.add(searchHistory);
			getCacheService().putList(KEY_SEARCH_HISTORY+SPLIT_CHAR+getCityKey()+SPLIT_CHAR+type, list);
		}
	}
	
	public List<SearchHistory> getSearchHistory(int type){
		return getCacheService().getListWithCast(new SearchHistory(), KEY_SEARCH_HISTORY+SPLIT_CHAR+getCityKey()+SPLIT_CHAR+type);
	}
	
	public void clearSearchHistory(int type){
		// Clears only the list for the current city and this type.
		getCacheService().deleteCache(KEY_SEARCH_HISTORY+SPLIT_CHAR+getCityKey()+SPLIT_CHAR+type);
	}
}
