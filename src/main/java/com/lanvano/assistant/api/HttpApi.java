/*
 * Wraps the server calls of the broker app. Each public method builds a list of name/value pairs,
 * or a multipart entity when a file is uploaded, appends the shared city, device, key and user
 * fields through addCommonParams, and passes the request to the inherited getWithObject,
 * postWithObject or getWithString helpers. It then turns the returned text or envelope data into
 * model objects. Most calls go to the bare base URL with a method parameter naming the server
 * action, while the rest append a .do path. City lists and house search dictionaries are cached in
 * the application's cache service under prefixed keys, with a date stamp that limits how long they
 * stay fresh. Network and parse failures mostly propagate as the declared exceptions, while the
 * configuration loaders log them and return null.
 */
package com.lanvano.assistant.api;

import android.os.Bundle;
import android.text.TextUtils;

import cn.taldeno.app.analyse.HouseAnalyse;
import cn.taldeno.core.bean.VersionInfo;
import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.http.HttpAPIAdapter;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.json.JSONArray;
import cn.taldeno.core.util.TimeUtil;
import cn.taldeno.core.util.store.SharedPreferencesUtil;
import cn.taldeno.im.client.dto.UserDto;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.constant.Links;
import com.lanvano.assistant.model.Ad;
import com.lanvano.assistant.model.Broker;
import com.lanvano.assistant.model.CardInfo;
import com.lanvano.assistant.model.CityInfo;
import com.lanvano.assistant.model.Client;
import com.lanvano.assistant.model.ClientResultInfo;
import com.lanvano.assistant.model.CreditInfo;
import com.lanvano.assistant.model.Dictionary;
import com.lanvano.assistant.model.ExperienceInfo;
import com.lanvano.assistant.model.ExperienceResultInfo;
import com.lanvano.assistant.model.HomeHouseBean;
import com.lanvano.assistant.model.House;
import com.lanvano.assistant.model.LogData;
import com.lanvano.assistant.model.LoginResultInfo;
import com.lanvano.assistant.model.MallProductInfo;
import com.lanvano.assistant.model.Message;
import com.lanvano.assistant.model.Money;
import com.lanvano.assistant.model.NoticeInfo;
import com.lanvano.assistant.model.Point;
import com.lanvano.assistant.model.RegisterInfo;
import com.lanvano.assistant.model.StatisticPerformance;
import com.lanvano.assistant.model.StoreApp;
import com.lanvano.assistant.model.TeamModel;
import com.lanvano.assistant.model.TrendInfo;
import com.lanvano.assistant.model.User;
import com.lanvano.assistant.ui.im.group.model.IMGroupInfo;
import com.lanvano.assistant.ui.im.model.IMGroupApplyInfo;
import com.lanvano.assistant.ui.im.model.IMUserApplyInfo;
import com.lanvano.assistant.ui.im.model.SyncModel;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class HttpApi extends HttpAPIAdapter{
    /**
     * Root address for every request. Methods that name a server action through the method
     * parameter use it unchanged, and the path-style calls append a segment such as
     * /assistant/login.do to it.
     */
    private String baseUrl = Links.TOUCH_BASE_URL;
	
	private SharedPreferencesUtil mPrefs;
	
	/**
	 * Source of the city key, version, device id, logged-in user, location and cache service. The
	 * parameter helpers and the cache helpers read these on every call, so their values at call
	 * time decide what each request carries.
	 */
	private FyApplication mApplication;
	
	/**
	 * Sent as api_key by both addCommonParams overloads and by getVerifyCode, which builds its
	 * base fields by hand.
	 */
	private final String API_KEY = "android";
	
	/**
	 * Sent as appkey next to api_key on the same requests. Because it is public and static, it can
	 * be read without an HttpApi instance.
	 */
	public static final String APP_KEY = "sell";
	
	/**
	 * Prefix for every key this class writes to the cache service. Each cached payload is paired
	 * with a stamp key, so getCityList is stored as apicache_getCityList together with
	 * apicache_last_request_date_getCityList.
	 */
	private static final String CACHE_PRE = "apicache_";
	
	/**
	 * The application is passed to the adapter constructor and also kept here, because the
	 * parameter helpers and the cache helpers read device, user, location and cache data from it
	 * on every call.
	 */
	public HttpApi(SharedPreferencesUtil mPrefs,FyApplication mApplication) {
		super(mApplication);
		this.mPrefs = mPrefs;
		this.mApplication = mApplication;
	}
	
	/**
	 * Asks appUpdateAssistantInfo.do for update details and parses the data field of the envelope
	 * as a VersionInfo. Any exception, whether from the network, the envelope or fastjson, is
	 * logged and reported as null, so a null result covers both "no information" and "request
	 * failed".
	 */
	@Override
	public VersionInfo getAppNewVersion() {
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		try{
			addCommonParams(olist);
			CommonResultInfo resultInfo = getWithObject(baseUrl + "/appUpdateAssistantInfo.do", olist, new CommonResultInfo());
			return JSON.parseObject(resultInfo.getData(), VersionInfo.class);
		}catch(Exception e){
			CorePreferences.ERROR(e);
		}
		return null;
	}
	
	@SuppressWarnings("unused")
	private void addPageInfo(Map<String, String> params){
		params.put("pagesize", "" + CorePreferences.avgpage);
	}
	
	private void addPageInfo(List<NameValuePair> olist){
		olist.add(new BasicNameValuePair("pagesize", ""+CorePreferences.avgpage));
	}
	/**
	 * Appends the shared fields and also calls setEncode("UTF-8") on the adapter, so every
	 * list-based request built through this helper is sent with that encoding. openid and uid both
	 * carry the logged-in user's id and phone carries their username, and all three are added only
	 * when a user is present. Anonymous calls send just city, api_key, ver, deviceid and appkey.
	 * Most callers invoke this after their own fields, so the common fields usually come last in
	 * the list.
	 */
	private void addCommonParams(List<NameValuePair> olist){
		setEncode("UTF-8");
		olist.add(new BasicNameValuePair("city", mApplication.getCityKey()));
		olist.add(new BasicNameValuePair("api_key", API_KEY));
		olist.add(new BasicNameValuePair("ver", mApplication.getVersion()));
		olist.add(new BasicNameValuePair("deviceid", mApplication.getDeviceId_2()));
		olist.add(new BasicNameValuePair("appkey", APP_KEY));
		if(mApplication.getUser_2()!=null){
			olist.add(new BasicNameValuePair("openid", mApplication.getUser_2().getUserId().toString()));
			olist.add(new BasicNameValuePair("uid", mApplication.getUser_2().getUserId().toString()));
			olist.add(new BasicNameValuePair("phone", mApplication.getUser_2().getUsername()));
		}
		if(mApplication.getLocation()!=null){
			Bundle bundle = mApplication.getLocation().getExtras();
			if(bundle!=null){
				bundle.getString("city");
			}
		}
	}
	/**
	 * Multipart counterpart of the list version. Each field is a StringBody in the adapter's
	 * CHARENCODE charset, and setEncode is not called here. It can also attach coordinates, which
	 * the list version does not send.
	 */
	private void addCommonParams(MultipartEntity entity) throws UnsupportedEncodingException{
		entity.addPart("city",new StringBody(mApplication.getCityKey(),Charset.forName(CHARENCODE)));
		entity.addPart("api_key",new StringBody(API_KEY,Charset.forName(CHARENCODE)));
		entity.addPart("ver",new StringBody(mApplication.getVersion(),Charset.forName(CHARENCODE)));
		entity.addPart("deviceid",new StringBody(mApplication.getDeviceId_2(),Charset.forName(CHARENCODE)));
		entity.addPart("appkey",new StringBody(APP_KEY,Charset.forName(CHARENCODE)));
		if(mApplication.getUser_2()!=null){
			entity.addPart("openid",new StringBody(mApplication.getUser_2().getUserId().toString(),Charset.forName(CHARENCODE)));
			entity.addPart("uid",new StringBody(mApplication.getUser_2().getUserId().toString(),Charset.forName(CHARENCODE)));
			entity.addPart("phone",new StringBody(mApplication.getUser_2().getUsername(),Charset.forName(CHARENCODE)));
		}
		// lng and lat are added only when the location's extras name the same city as the app's
		// selected city. With no extras, bdCity stays null, equals returns false and no
		// coordinates are sent. For example, a selected city and a bundle city that match give lng
		// and lat as decimal text, while a bundle naming another city gives neither.
		if(mApplication.getLocation()!=null){
			Bundle bundle = mApplication.getLocation().getExtras();
			String bdCity = null;
			if(bundle!=null){
				bdCity = bundle.getString("city");
			}
			if (mApplication.getCityName().equals(bdCity)) {
				entity.addPart("lng",new StringBody(""+mApplication.getLocation().getLongitude(),Charset.forName(CHARENCODE)));
				entity.addPart("lat",new StringBody(""+mApplication.getLocation().getLatitude(),Charset.forName(CHARENCODE)));
			}
		}
	}
	
	/**
	 * 获取验证码
	 * @param phone
	 * @return
	 */
	public CommonResultInfo getVerifyCode(String phone) throws HtppApiException, NetworkUnavailableException, HttpParseException {
		// Builds the base fields by hand instead of calling addCommonParams. As a result no
		// openid, uid or logged-in phone is sent and setEncode is not called. The only phone in
		// the request is the number passed in, sent once after appkey.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "user.sendAuthcode"));
		olist.add(new BasicNameValuePair("city", mApplication.getCityKey()));
		olist.add(new BasicNameValuePair("api_key", API_KEY));
		olist.add(new BasicNameValuePair("ver", mApplication.getVersion()));
		olist.add(new BasicNameValuePair("deviceid", mApplication.getDeviceId_2()));
		olist.add(new BasicNameValuePair("appkey", APP_KEY));
		olist.add(new BasicNameValuePair("phone", phone));
		return getWithObject(baseUrl, olist,new CommonResultInfo());
	}
	
	/**
	 * 用户登录
	 * @param username
	 * @param password
	 * @param isneedtime
	 * @return userId
	 * @throws HtppApiException 
	 */
	public String login(String username,String password,String registration,boolean isneedtime) throws HtppApiException, NetworkUnavailableException, HttpParseException {
		// Posts the username, password and push registrationId to login.do, with the common fields
		// added after them. The response is decoded into the app-level CommonResultInfo, which is
		// fully qualified because the core class of the same name is imported. It exposes errcode
		// and errmsg.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("username", username));
		list.add(new BasicNameValuePair("password", password));
		list.add(new BasicNameValuePair("registrationId", registration));
		
		addCommonParams(list);
		com.lanvano.assistant.model.CommonResultInfo res = postWithObject(baseUrl + "/assistant/login.do" , list, new com.lanvano.assistant.model.CommonResultInfo());
		// A string "0" errcode counts as success, and the errmsg field is then returned as the
		// result. Any other code gives null. Transport and parse failures are thrown instead, so a
		// null return alone means the server refused the login.
		if (res.getErrcode().equals("0")) {
			return  res.getErrmsg();
		}
		return  null;
	}
	/**
	 * 获取用户信息
	 * @param userId
	 * @return
	 */
	public Broker getBrokerInfo(String userId) throws HtppApiException, NetworkUnavailableException, HttpParseException {
		// The whole response body is parsed directly as a Broker, with none of the data-envelope
		// unwrapping that the method-style calls use. getUserInfo(Long) relies on this method for
		// its profile data.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("userId", userId));
		
		addCommonParams(list);
		String jsonStr = getWithString(baseUrl + "/broker/brokerInfo.do", list);
		return JSON.parseObject(jsonStr, Broker.class);
	}
	
	
	/**
	 * 重置密码
	 * @param
	 * @return
	 */
	public com.lanvano.assistant.model.CommonResultInfo resetPassword(String oldpass,String password,String comfrim,String username) throws HtppApiException, NetworkUnavailableException, HttpParseException {
		// Sends the old password, the new password and the confirmation as a POST to
		// updatePass.do. This method does not compare the new password with the confirmation, so
		// whatever the caller passes is sent as is.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("oldPassword", oldpass));
		list.add(new BasicNameValuePair("newPassword", password));
		list.add(new BasicNameValuePair("affirmPassword", comfrim));
		list.add(new BasicNameValuePair("username", username));
		
		addCommonParams(list);
		return postWithObject(baseUrl + "/assistant/updatePass.do", list, new com.lanvano.assistant.model.CommonResultInfo());
	}
	
	/**
	 * 用户注册
	 * @param
	 * @return
	 */
	public LoginResultInfo register(RegisterInfo info) throws HtppApiException, NetworkUnavailableException, HttpParseException {
		// Posts the registration form to createBroker.do. The RegisterInfo phone travels as
		// username and its realname as name, followed by password, code and the common fields. The
		// response is decoded as LoginResultInfo.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("name", info.getRealname()));
		olist.add(new BasicNameValuePair("password", info.getPassword()));
		olist.add(new BasicNameValuePair("username",info.getPhone()));
		olist.add(new BasicNameValuePair("code",info.getCode()));
		
		addCommonParams(olist);
		return postWithObject(baseUrl + "/broker/createBroker.do", olist,new LoginResultInfo());
	}
	
	
	/**
	 * 获取城市配置信息
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 */
	public List<CityInfo> getCityConfig() throws HtppApiException, NetworkUnavailableException{
		// iscache records whether the text came from the day-scoped cache, so that only a freshly
		// fetched network response is written back. Re-storing a cached value would renew its
		// stamp and keep it alive indefinitely.
		try{
			boolean iscache = true;
			String result = getCacheResult("getCityList");
			if(TextUtils.isEmpty(result)){
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("sort","CITY"));
				addCommonParams(list);
				// The network fallback asks the dictionary endpoint with sort=CITY.
				// getDictionaryConfig uses the same endpoint with other sort values and no
				// caching.
				String jsonStr = getWithString(baseUrl +"/dictionary/list.do", list);
				result = jsonStr;
				iscache = false;
			}
			// When both the cache and the network produce empty text, the failure is logged and
			// execution falls through to the null return.
			if(TextUtils.isEmpty(result)){
				CorePreferences.ERROR("Failed to load city list.");
			}else{
				// Parsing happens before the cache write, so text that fastjson cannot read as a
				// CityInfo array throws into the catch below and is never stored.
				List<CityInfo> list = JSON.parseArray(result, CityInfo.class);
				if(!iscache){
					setCacheResult("getCityList", result);
				}
				return list;
			}
		}catch(Exception e){
			// Every exception, including the declared network ones raised by getWithString, is
			// caught here. Callers therefore see failure only as a null list, never as a thrown
			// exception.
			CorePreferences.ERROR("Failed to load city list.",e);
		}
		return null;
	}
	
	
	/**
	 * 获取房源列表
	 * @param keyword
	 * @param page
	 * @param pageSize
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<House> getHouseList(String keyword,Map<String,String> searchParamsHouseStatus,Map<String,String> searchParamsHouseRegion,Map<String,String> searchParamsHouseType, Map<String,String> searchParamsHouseTag, int page, int pageSize) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		// Fields are appended in this order: the optional keyword, pageSize and pageNo paging
		// (camel case, unlike the pagesize/page pair used by the method-style calls), the fixed
		// recommend=1 and type=android, then each filter map, and finally the common fields.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if(!TextUtils.isEmpty(keyword)){
			list.add(new BasicNameValuePair("keyword", keyword));
		}
		list.add(new BasicNameValuePair("pageSize", ""+pageSize));
		list.add(new BasicNameValuePair("pageNo", ""+page));
		//是否需要推荐
		list.add(new BasicNameValuePair("recommend", "1"));
		list.add(new BasicNameValuePair("type", "android"));
		
		// Each map is appended only when it is non-null and non-empty. The order is status,
		// region, type and then tag, and each map is converted by the adapter's
		// mapParams2ListParams. A caller can pass null for any filter it does not use.
		if(searchParamsHouseStatus!=null&&searchParamsHouseStatus.size()>0){
			list.addAll(mapParams2ListParams(searchParamsHouseStatus));
		}
		if(searchParamsHouseRegion!=null&&searchParamsHouseRegion.size()>0){
			list.addAll(mapParams2ListParams(searchParamsHouseRegion));
		}
		if(searchParamsHouseType!=null&&searchParamsHouseType.size()>0){
			list.addAll(mapParams2ListParams(searchParamsHouseType));
		}
		if(searchParamsHouseTag!=null&&searchParamsHouseTag.size()>0){
			list.addAll(mapParams2ListParams(searchParamsHouseTag));
		}
		addCommonParams(list);
		// Only the data field of the envelope, not the whole body, is handed to getListWithString.
		// The House instance passed with it tells the helper which element type to build.
		CommonResultInfo resultInfo = getWithObject(baseUrl + "/project/list.do", list, new CommonResultInfo());
		String data = resultInfo.getData();
		return (List<House>) getListWithString(data, new House());
	}
	
	/**
	 * 获取房源或者项目地图
	 * @param leftlat
	 * @param leftlng
	 * @param rightlat
	 * @param rightlng
	 * @return
	 */
	public List<House> getHouseListOfMap(double leftlat,double leftlng,double rightlat,double rightlng) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		// The two corners are sent as four separate decimal strings under leftlat, leftlng,
		// rightlat and rightlng, exactly as passed in. For example, 31.2 becomes "31.2". No
		// ordering or normalisation of the corners happens here.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "house.getHouseListByLL"));
		list.add(new BasicNameValuePair("leftlat", ""+leftlat));
		list.add(new BasicNameValuePair("leftlng", ""+leftlng));
		list.add(new BasicNameValuePair("rightlat", ""+rightlat));
		list.add(new BasicNameValuePair("rightlng", ""+rightlng));
		addCommonParams(list);
		CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
		String data = resultInfo.getData();
		return getListWithString(data, new House());
	}
	
	public List<House> getSimpleHouseList(Map<String,String> params, int page, int pageSize) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		// Follows the same paging and filter pattern as getHouseList, but calls the
		// house.getSimpleHouseList method. It uses lower-case pagesize and page and accepts a
		// single optional filter map, which is appended before the common fields.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "house.getSimpleHouseList"));
		list.add(new BasicNameValuePair("pagesize", ""+pageSize));
		list.add(new BasicNameValuePair("page", ""+page));
		if(params!=null&&params.size()>0){
			list.addAll(mapParams2ListParams(params));
		}
		addCommonParams(list);
		CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
		String data = resultInfo.getData();
		return getListWithString(data, new House());
	}
	
	/**
	 * 房源详情
	 * @param id
	 * @return
	 */
	public CommonResultInfo getHouseDetail(String id) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		// Returns the raw envelope, and the caller decodes its data. ""+id turns a null id into
		// the text "null" rather than leaving the field out.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "house.getHouseDetail"));
		list.add(new BasicNameValuePair("h_id", ""+id));
		addCommonParams(list);
		return getWithObject(baseUrl, list, new CommonResultInfo());
	}
	
	/**
	 * 客户列表
	 * @param keyword
	 * @param status
	 * @param pid
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public List<Client> getCustomerList(String keyword,String status,String pid, int page, int pagesize) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		// keyword, pid and status are each added only when they are non-empty, so null or ""
		// leaves that filter out of the request. Paging is always sent, after whichever of these
		// filters are present.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "customer.getCustomerList"));
		if(!TextUtils.isEmpty(keyword)){
			list.add(new BasicNameValuePair("keyword", ""+keyword));
		}
		if(!TextUtils.isEmpty(pid)){
			list.add(new BasicNameValuePair("pid", ""+pid));
		}
		if(!TextUtils.isEmpty(status)){
			list.add(new BasicNameValuePair("status", ""+status));
		}
		list.add(new BasicNameValuePair("pagesize", ""+pagesize));
		list.add(new BasicNameValuePair("page", ""+page));
		addCommonParams(list);
		CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
		String data = resultInfo.getData();
		return getListWithString(data, new Client());
	}
	
	/**
	 * 楼盘对应客户列表
	 * @param pid
	 * @return
	 */
	public List<Client> getHouseCustomerList(String pid) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		// The pid argument is sent under h_id, the same key that getHouseDetail and addCustomer
		// use for a house id.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "house.getHouseCustomer"));
		list.add(new BasicNameValuePair("h_id", pid));
		addCommonParams(list);
		CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
		String data = resultInfo.getData();
		return getListWithString(data, new Client());
	}
	
	/**
	 * 客户详情
	 * @param c_id
	 * @return
	 */
	public ClientResultInfo getCustomerDetail(String c_id) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		// The response is decoded into ClientResultInfo rather than the generic core envelope, so
		// the caller gets the client-specific fields directly.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "customer.getCustomerDetail"));
		list.add(new BasicNameValuePair("c_id", c_id));
		addCommonParams(list);
		return getWithObject(baseUrl, list, new ClientResultInfo());
	}
	
	/**
	 * 添加客户
	 * @param editid
	 * @param c_name
	 * @param c_phone
	 * @param remark
	 * @param zongjia
	 * @param quyu
	 * @param huxing
	 * @param sex
	 * @return
	 */
	public ClientResultInfo addCustomer(String editid,String c_name,String c_phone,String c_house,int focus,String remark,String zongjia,String quyu,String huxing,int sex)  throws HtppApiException, NetworkUnavailableException, HttpParseException{
		// Serves both create and edit. A non-empty editid is appended near the end, and otherwise
		// the request has no editid at all. c_name, c_phone, c_isfocus, c_desc and sex are always
		// sent, with focus and sex as decimal text. h_id, zongjia, quyu and huxing are sent only
		// when non-empty.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "customer.addCustomer"));
		list.add(new BasicNameValuePair("c_name", c_name));
		list.add(new BasicNameValuePair("c_phone", c_phone));
		if(!TextUtils.isEmpty(c_house)){
			list.add(new BasicNameValuePair("h_id", c_house));
		}
		list.add(new BasicNameValuePair("c_isfocus", ""+focus));
		list.add(new BasicNameValuePair("c_desc", remark));
		if(!TextUtils.isEmpty(zongjia)){
			list.add(new BasicNameValuePair("zongjia", zongjia));
		}
		if(!TextUtils.isEmpty(quyu)){
			list.add(new BasicNameValuePair("quyu", quyu));
		}
		if(!TextUtils.isEmpty(huxing)){
			list.add(new BasicNameValuePair("huxing", huxing));
		}
		if(!TextUtils.isEmpty(editid)){
			list.add(new BasicNameValuePair("editid", editid));
		}
		list.add(new BasicNameValuePair("sex", sex+""));
		addCommonParams(list);
		return getWithObject(baseUrl, list, new ClientResultInfo());				
	}

    /**
     * 删除客户
     *
     * @param uid
     * @param id
     * @return
     */
    public CommonResultInfo removeCustomer(String uid, String id) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // The HouseAnalyse event is recorded before the request is built, so it is logged whether
        // or not the deletion succeeds. The uid argument is not placed in the request, and the
        // user identity comes only from addCommonParams.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "removeCustomer", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "customer.delCustomer"));
        olist.add(new BasicNameValuePair("c_id", id));
        addCommonParams(olist);
        return getWithObject(baseUrl, olist, new CommonResultInfo());
    }
	
	/**
	 * 关联楼盘
	 * @param h_ids
	 * @param c_ids
	 * @return
	 */
	public CommonResultInfo addCustomerHouse(String h_ids,String c_ids)  throws HtppApiException, NetworkUnavailableException, HttpParseException{
		// Both id strings are sent as given under h_id and c_id, with no splitting, joining or
		// validation in this method.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "customer.addHouseCustomer"));
		list.add(new BasicNameValuePair("h_id", h_ids));
		list.add(new BasicNameValuePair("c_id", c_ids));
		addCommonParams(list);
		return getWithObject(baseUrl, list, new CommonResultInfo());
	}

    public CommonResultInfo updateCustomerHouseStatus(String hid, String cid, int status, long applyvisittime, int applyvisittype) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // status, applyvisittime and applyvisittype are all sent as decimal text. applyvisittime
        // is passed through unchanged, so the unit is whatever the caller supplies.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "customer.updateHouseCustomer"));
        list.add(new BasicNameValuePair("h_id", hid));
        list.add(new BasicNameValuePair("c_id", cid));
        list.add(new BasicNameValuePair("status", status + ""));
        list.add(new BasicNameValuePair("applyvisittime", applyvisittime + ""));
        list.add(new BasicNameValuePair("applyvisittype", applyvisittype + ""));
        addCommonParams(list);
        return getWithObject(baseUrl, list, new CommonResultInfo());
    }

    /**
     * 报备客户
     * @param hid
     * @param cid
     * @param content
     * @return
     */
    public CommonResultInfo appyCustomerHouse(String hid, String cid, String content) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // Sends the house id, the customer id and free text content under the customer.addApply
        // method. The content is always included, even when empty.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "customer.addApply"));
        list.add(new BasicNameValuePair("h_id", hid));
        list.add(new BasicNameValuePair("c_id", cid));
        list.add(new BasicNameValuePair("content", content));
        addCommonParams(list);
        return getWithObject(baseUrl, list, new CommonResultInfo());
    }
	
	/**
	 * 获取客户跟踪日志
	 * @param cid
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public List<LogData> getCustomerLog(String cid,int page,int pagesize) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		// Pages through the customer's follow-up entries, decoding the data field of the envelope
		// into LogData elements.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "customer.getCustomerLog"));
		list.add(new BasicNameValuePair("c_id", cid));
		list.add(new BasicNameValuePair("pagesize", "" + pagesize));
		list.add(new BasicNameValuePair("page", "" + page));
		addCommonParams(list);
		CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
		String data = resultInfo.getData();
		return getListWithString(data, new LogData());
	}
	
	/**
	 * 添加跟踪日志
	 * @param lid
	 * @param cid
	 * @param content
	 * @return
	 */
	public CommonResultInfo addCustomerLog(String lid,String cid, String content) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		// log_id is appended only when lid is non-empty, so the same call can go out with or
		// without a log id. c_id and content are always sent.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "customer.addCustomerLog"));
		list.add(new BasicNameValuePair("c_id", cid));
		if(!TextUtils.isEmpty(lid)){
			list.add(new BasicNameValuePair("log_id", lid));
		}
		list.add(new BasicNameValuePair("content", content));
		addCommonParams(list);
		return getWithObject(baseUrl, list, new CommonResultInfo());
	}
	
	/**
	 * 删除跟踪日志
	 * @param lid
	 * @param cid
	 * @return
	 */
	public CommonResultInfo delCustomerLog(String lid,String cid) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		// log_id is optional here as well. When lid is empty, the request carries only c_id and
		// the common fields.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "customer.delCustomerLog"));
		list.add(new BasicNameValuePair("c_id", cid));
		if(!TextUtils.isEmpty(lid)){
			list.add(new BasicNameValuePair("log_id", lid));
		}
		addCommonParams(list);
		return getWithObject(baseUrl, list, new CommonResultInfo());
	}
	
	/**
	 * 文章列表
	 * @param pid
	 * @param type
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public List<TrendInfo> getTrendList(String pid,int type,int page,int pagesize) throws HtppApiException, NetworkUnavailableException,HttpParseException{
		// type selects the server method: 0 gives getTopicList, 1 gives getHotTopicList and 2
		// gives getRelateTopicList. Any other value keeps the initial getTopicList, so type 5
		// behaves like 0.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		String method = "group.getTopicList";
		if(type == 0){
			method = "group.getTopicList";
		}else if (type == 1){
			method = "group.getHotTopicList";
		}else if (type == 2){
			method = "group.getRelateTopicList";
		}
		list.add(new BasicNameValuePair("method", method));
		list.add(new BasicNameValuePair("pagesize", ""+pagesize));
		list.add(new BasicNameValuePair("page", ""+page));
		// pid is added only when non-empty, after the paging fields. Without it the list is not
		// narrowed by pid.
		if(!TextUtils.isEmpty(pid)){
			list.add(new BasicNameValuePair("pid", pid));
		}
		addCommonParams(list);
		CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
		String data = resultInfo.getData();
		return getListWithString(data, new TrendInfo());
	}
	
	/**
	 * 获取我的文章列表
	 * @param fopenid
	 * @param pid
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public List<TrendInfo> getTrendListByOpenid(String fopenid, String pid,int page, int pagesize) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		// Here addCommonParams runs before pid and fopenid are appended, so these two optional
		// fields follow the common ones in the list. Either field is left out when empty.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "group.getTopicListByUid"));
		list.add(new BasicNameValuePair("pagesize", "" + pagesize));
		list.add(new BasicNameValuePair("page", "" + page));
		addCommonParams(list);
		if(!TextUtils.isEmpty(pid)){
			list.add(new BasicNameValuePair("pid", pid));
		}
		if(!TextUtils.isEmpty(fopenid)){
			list.add(new BasicNameValuePair("fopenid", fopenid));
		}
		CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
		String data = resultInfo.getData();
		return getListWithString(data, new TrendInfo());
	}
	
	/**
	 * 文章详情
	 * @param tid
	 * @return
	 */
	public CommonResultInfo getTrendDetail(String tid) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		// Returns the envelope unchanged, and the caller decodes the topic content from its data
		// field.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "group.getTopicContentByTid"));
		list.add(new BasicNameValuePair("tid", tid));
		addCommonParams(list);
		CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
		return resultInfo;
	}
	
	/**
	 * 动态评论
	 * @param tid
	 * @param type
	 * @param content
	 * @return
	 */
	public CommonResultInfo addComment(String tid,int type,String content)  throws HtppApiException, NetworkUnavailableException, HttpParseException{
		// An empty or null content is left out of the request entirely rather than sent blank.
		// type is sent as decimal text before tid.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "group.addTopicComment"));
		list.add(new BasicNameValuePair("type", type+""));
		list.add(new BasicNameValuePair("tid", tid));
		if(!TextUtils.isEmpty(content)){
			list.add(new BasicNameValuePair("content", content));
		}
		addCommonParams(list);
		return getWithObject(baseUrl, list, new CommonResultInfo());
	}

    /**
     * 获取用户信息
     * @param userId
     * @return
     */
	public LoginResultInfo getUserInfo(Long userId) throws HtppApiException, NetworkUnavailableException, HttpParseException {
		// Wraps the profile from getBrokerInfo in a locally built LoginResultInfo marked errcode
		// "0", so callers expecting the login envelope can use it. The success code is set without
		// inspecting the broker result, and failures reach the caller only as exceptions from
		// getBrokerInfo. A null userId fails at toString.
		LoginResultInfo userInfo = new LoginResultInfo();
		Broker broker = getBrokerInfo(userId.toString());
		userInfo.setData(broker);
        userInfo.setErrcode("0");
		return userInfo;
	}
	
	/**
	 * 佣金明细
	 * @param status
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public List<Money> getMoneyList(int status,int page,int pagesize) throws HtppApiException, NetworkUnavailableException,HttpParseException{
		// status is sent only when it is positive. For example, status 2 adds status=2, while 0 or
		// any negative value leaves the field out.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "my.getSalaryList"));
		list.add(new BasicNameValuePair("pagesize", ""+pagesize));
		list.add(new BasicNameValuePair("page", ""+page));
		if(status>0){
			list.add(new BasicNameValuePair("status", status+""));
		}
		addCommonParams(list);
		CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
		String data = resultInfo.getData();
		return getListWithString(data, new Money());
	}
	
	/**
	 * 提现明细
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public List<Money> getCashList(int status,int page,int pagesize) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		// The status argument is not placed in the request. Only paging and the common fields are
		// sent.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "my.getCashList"));
		list.add(new BasicNameValuePair("pagesize", ""+pagesize));
		list.add(new BasicNameValuePair("page", ""+page));
		addCommonParams(list);
		CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
		String data = resultInfo.getData();
		return getListWithString(data, new Money());
	}
	
	/**
	 * 积分明细
	 * @param status
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public List<Point> getPointList(int status,int page,int pagesize) throws HtppApiException, NetworkUnavailableException,HttpParseException{
		// Uses the same rule as getMoneyList: a positive status is sent as text, and 0 or below
		// leaves the field out.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "my.getPointList"));
		list.add(new BasicNameValuePair("pagesize", ""+pagesize));
		list.add(new BasicNameValuePair("page", ""+page));
		if(status > 0){
			list.add(new BasicNameValuePair("status", status+""));
		}
		addCommonParams(list);
		CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
		String data = resultInfo.getData();
		return getListWithString(data, new Point());
	}
	
	/**
	 * 报备记录
	 * @param status
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public List<CreditInfo> getCreditList(int status,int page,int pagesize) throws HtppApiException, NetworkUnavailableException,HttpParseException{
		// The cutoff here is -2 rather than 0. Values of -1, 0 and above are all sent, so -1 goes
		// out as status=-1, and only -2 or lower omits the field.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "my.getCreditList"));
		list.add(new BasicNameValuePair("pagesize", ""+pagesize));
		list.add(new BasicNameValuePair("page", ""+page));
		if(status>-2){
			list.add(new BasicNameValuePair("status", status+""));
		}
		addCommonParams(list);
		CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
		String data = resultInfo.getData();
		return getListWithString(data, new CreditInfo());
	}
	
	/**
	 * 银行卡列表
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public List<CardInfo> getCardList(int page,int pagesize) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		// Pages through bank cards, with pagesize then page, and decodes the data field of the
		// envelope into CardInfo elements.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "my.getBankCardList"));
		list.add(new BasicNameValuePair("pagesize", ""+pagesize));
		list.add(new BasicNameValuePair("page", ""+page));
		addCommonParams(list);
		CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
		String data = resultInfo.getData();
		return getListWithString(data, new CardInfo());
	}
	
	/**
	 * 删除银行卡
	 * @param id
	 * @return
	 */
	public CommonResultInfo delCard(String id) throws HtppApiException, NetworkUnavailableException, HttpParseException {
		// Sends the card id under id together with the common fields and returns the envelope
		// unchanged.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "my.delBankCard"));
		list.add(new BasicNameValuePair("id", id));
		addCommonParams(list);
		return getWithObject(baseUrl, list, new CommonResultInfo());
	}
	
	/**
	 * 添加银行卡
	 * @param name
	 * @param depositname
	 * @param banknumber
	 * @return
	 */
	public CommonResultInfo addBankCard(String name,String depositname,String banknumber) throws HtppApiException, NetworkUnavailableException, HttpParseException {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "my.addBankCard"));
		list.add(new BasicNameValuePair("depositname", depositname));  //开户行
		list.add(new BasicNameValuePair("name", name));  // 开户名 
		list.add(new BasicNameValuePair("banknumber", banknumber));  //银行卡号
		addCommonParams(list);
		return getWithObject(baseUrl, list, new CommonResultInfo());
	}
	
	/**
	 * 申请提现
	 * @param num
	 * @param code
	 * @param name
	 * @param depositname
	 * @param banknumber
	 * @return
	 */
	public CommonResultInfo applyCash(String num,String code,String name,String depositname,String banknumber) throws HtppApiException, NetworkUnavailableException, HttpParseException {
		// num is sent as text exactly as the caller formats it. No numeric parsing or range check
		// happens in this method.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "my.applyCash"));
		list.add(new BasicNameValuePair("num", num));  // 提现金额
		list.add(new BasicNameValuePair("code", code));  // 验证码
		list.add(new BasicNameValuePair("depositname", depositname));  //开户行
		list.add(new BasicNameValuePair("name", name));  // 开户名 
		list.add(new BasicNameValuePair("banknumber", banknumber));  //银行卡号
		addCommonParams(list);
		return getWithObject(baseUrl, list, new CommonResultInfo());
	}
	
	public LoginResultInfo sign() throws HtppApiException, NetworkUnavailableException, HttpParseException {
		// Sends only the method name and the common fields. The user is identified by the openid
		// and uid from addCommonParams, so with no logged-in user the request carries no user
		// fields.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "my.signup"));
		addCommonParams(list);
		return getWithObject(baseUrl, list, new LoginResultInfo());
	}
	
	/**
	 * 收藏楼盘
	 * @param isfav
	 * @param hid
	 * @return
	 */
	public CommonResultInfo fav(boolean isfav,String hid) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		// isfav set to true sends house.addSubscribe and false sends house.delSubscribe. The house
		// id goes under h_id in both cases.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if(isfav){
			list.add(new BasicNameValuePair("method", "house.addSubscribe"));
		}else{
			list.add(new BasicNameValuePair("method", "house.delSubscribe"));
		}
		list.add(new BasicNameValuePair("h_id", hid));
		addCommonParams(list);
		return getWithObject(baseUrl, list, new CommonResultInfo());
	}
	
	/**
	 * 更新用户头像
	 * @param avatar
	 * @return
	 */
	public LoginResultInfo updateUserAvatar(File avatar) throws HtppApiException, NetworkUnavailableException, HttpParseException {
		// The avatar file part and the method part come first, then the common fields, including
		// coordinates when the city check passes. The UnsupportedEncodingException that StringBody
		// may throw is rethrown as HtppApiException, so callers handle a single failure type.
		try {
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("avatar",new FileBody(avatar));
			entity.addPart("method",new StringBody("my.updateAvatar",Charset.forName(CHARENCODE)));
			addCommonParams(entity);
			return postWithObject(baseUrl,entity,new LoginResultInfo());
		} catch (UnsupportedEncodingException e) {
			throw new HtppApiException(e);
		}
	}
	
	/**
	 * 消息列表
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public List<Message> getMessageList(int page,int pagesize) throws HtppApiException, NetworkUnavailableException,HttpParseException{
		// Pages through pushed messages, with pagesize before page, and decodes the data field
		// into Message elements.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "my.getPushMessageList"));
		list.add(new BasicNameValuePair("pagesize", ""+pagesize));
		list.add(new BasicNameValuePair("page", ""+page));
		addCommonParams(list);
		CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
		String data = resultInfo.getData();
		return getListWithString(data, new Message());
	}
	
	/**
	 * 修改经纪人信息
	 * @param nickname
	 * @param idnum
	 * @param gender
	 * @return
	 */
	public LoginResultInfo updateUserInfo(String nickname,String idnum,String gender) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		// gender is already a string, so gender+"" changes nothing except turning a null into the
		// text "null". idnum and nickname are sent as given.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "my.updateInfo"));
		olist.add(new BasicNameValuePair("idnum", idnum));
		olist.add(new BasicNameValuePair("nickname", nickname));
		olist.add(new BasicNameValuePair("gender", gender+""));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new LoginResultInfo());
	}
	
	/**
	 * 修改手机号
	 * @param newphone
	 * @param pwd
	 * @param code
	 * @return
	 */
	public LoginResultInfo updateUserMobile(String newphone,String pwd,String code) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		// Uses postWithObject rather than getWithObject, like login and resetPassword. The new
		// phone, password and code are sent together with the common fields.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "my.updateMobile"));
		olist.add(new BasicNameValuePair("newphone", newphone));
		olist.add(new BasicNameValuePair("pwd", pwd));
		olist.add(new BasicNameValuePair("code", code));
		addCommonParams(olist);
		return postWithObject(baseUrl, olist, new LoginResultInfo());
	}
	
	/**
	 * 团队列表
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public List<TeamModel> getTeamList(int page,int pagesize) throws HtppApiException, NetworkUnavailableException,HttpParseException{
		// Pages through team members and decodes the data field into TeamModel elements.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "my.getTeam"));
		list.add(new BasicNameValuePair("pagesize", ""+pagesize));
		list.add(new BasicNameValuePair("page", ""+page));
		addCommonParams(list);
		CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
		String data = resultInfo.getData();
		return getListWithString(data, new TeamModel());
	}
	
	/**
	 * 意见反馈
	 * @return
	 */
	public CommonResultInfo feedback(String feedback) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		// Sends the feedback text unchanged under feedback and returns the envelope.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "common.feedback"));
		olist.add(new BasicNameValuePair("feedback", feedback));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new CommonResultInfo());
	}
	
	/**
	 * 房源筛选条件
	 * @return
	 */
	public JSONArray getHouseSearchDictInfo(){
		// The cache key includes the current city, so each city keeps its own dictionary. For a
		// city value c, the payload is stored as apicache_c_house.getHouseSearchDict next to its
		// matching stamp key.
		String cacheKey = mApplication.getCity()+"_"+"house.getHouseSearchDict";
		String result = getCacheResult(cacheKey);
		boolean fromNet = TextUtils.isEmpty(result);
		JSONArray jsonObject = null;
		try{
			// Only a response whose result field equals 1 supplies data. Otherwise result stays
			// empty and null is returned. A missing result field makes getInteger return null, and
			// the comparison then throws while unboxing, which the catch below logs.
			if(fromNet){
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("method", "house.getHouseSearchDict"));
				addCommonParams(list);
				String jsonStr = getWithString(baseUrl, list);
				JSONObject json = (JSONObject) JSON.parse(jsonStr);
				if(json.getInteger("result")==1){
					result = json.getString("data");
				}
			}
			// Converting the text to the core JSONArray before the cache write means data that
			// cannot be read as an array throws first and is never stored. Only text fetched from
			// the network is written back.
			if(!TextUtils.isEmpty(result)){
				jsonObject = new JSONArray(result);
				if(fromNet){
					setCacheResult(cacheKey, result);
				}
			}
		}catch(Exception e){
			CorePreferences.ERROR("获取配置信息出错",e);
		}
		return jsonObject;
	}
	
	/**
	 * 房源筛选条件new
	 * @return
	 */
	public JSONArray getHouseSearchDictInfoNew(){
		// Follows the same flow as getHouseSearchDictInfo but with its own method name and cache
		// key, so the two dictionaries are fetched, cached and expire independently.
		String cacheKey = mApplication.getCity() + "_" + "house.getHouseSearchDictNew";
		String result = getCacheResult(cacheKey);
		boolean fromNet = TextUtils.isEmpty(result);
		JSONArray jsonObject = null;
		try{
			if(fromNet){
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("method", "house.getHouseSearchDictNew"));
				addCommonParams(list);
				String jsonStr = getWithString(baseUrl, list);
				JSONObject json = (JSONObject) JSON.parse(jsonStr);
				if(json.getInteger("result")==1){
					result = json.getString("data");
				}
			}
			if(!TextUtils.isEmpty(result)){
				jsonObject = new JSONArray(result);
				if(fromNet){
					setCacheResult(cacheKey, result);
				}
			}
		}catch(Exception e){
			CorePreferences.ERROR("获取配置信息出错",e);
		}
		return jsonObject;
	}
	
	/**
	 * Reads the payload and its date stamp together. A missing, empty, unparseable or expired
	 * stamp replaces the payload with "", which callers test with TextUtils.isEmpty to decide
	 * whether to fetch from the network. The old payload stays in the cache but is not returned
	 * from here.
	 */
	private String getCacheResult(String key){
		String result = mApplication.getCacheService().getCache(CACHE_PRE+key);
		String time = mApplication.getCacheService().getCache(CACHE_PRE+"last_request_date_"+key);
		if(!useableCache(time)){
			result = "";
		}
		return result;
	}
	
	/**
	 * Writes the payload and its stamp as a pair. The stamp comes from TimeUtil.toDate, and
	 * useableCache parses it as yyyy-MM-dd, so a stamp that does not start in that form makes
	 * every later read count as expired.
	 */
	private void setCacheResult(String key,String value){
		mApplication.getCacheService().addCache(CACHE_PRE+key, value);
		mApplication.getCacheService().addCache(CACHE_PRE+"last_request_date_"+key, TimeUtil.toDate());
	}
	
	/**
	 * 缓存日期距今不足一天时可用
	 */
	private boolean useableCache(String timeString){
		// "".endsWith(timeString) is true only when timeString is itself empty, so null and ""
		// both count as no usable cache before any parsing is attempted.
		if(timeString==null||"".endsWith(timeString)){
			return false;
		}
		boolean flag = false;
		try{
			// The stamp is parsed as midnight of its date, and any trailing text such as a time is
			// ignored, so freshness is measured from the start of that day. For example, read at
			// 23:00 the same day, the difference is 82,800,000 ms, which is below 86,400,000, so
			// the cache is usable. At 00:00 the next day the difference is exactly 86,400,000,
			// which is not less, so the cache has expired.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date fdate = sdf.parse(timeString);
			long time = new Date().getTime()-fdate.getTime();
			if(time<86400000L){
				flag = true;
			}
		}catch(Exception e){
			// A parse failure is logged and flag stays false, so a stamp in an unexpected format
			// behaves like an expired cache.
			CorePreferences.ERROR(e);
		}
		return flag;
	}
	
	/**
	 * Returns the raw cached city list with no date check, so it can hand back a list that
	 * getCityConfig would treat as expired.
	 */
	public String getVirtualCityCache(){
		return mApplication.getCacheService().getCache(CACHE_PRE+"getCityList");
	}
	
	/**
	 * 获取启动广告
	 * @return
	 */
	public List<Ad> getAdList() throws HtppApiException, NetworkUnavailableException, HttpParseException {
		// type=1 and from=android are fixed values. The data field of the envelope is decoded into
		// Ad elements.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("type", "1"));
		list.add(new BasicNameValuePair("from", "android"));
		addCommonParams(list);
		CommonResultInfo resultInfo = getWithObject(baseUrl+"/ad/list.do", list, new CommonResultInfo());
		String data = resultInfo.getData();
		return getListWithString(data, new Ad());
	}
	
	/**
	 * 晒到账
	 * @param file
	 * @param c_id
	 * @param h_id
	 * @return
	 */
	public CommonResultInfo uploadDateList(File file,String c_id,String h_id) throws HtppApiException, NetworkUnavailableException, HttpParseException{
		try {
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("method", new StringBody("customer.addCertify",Charset.forName(CHARENCODE)));
			entity.addPart("pic",new FileBody(file));
			entity.addPart("c_id",new StringBody(c_id,Charset.forName(CHARENCODE)));
			entity.addPart("h_id",new StringBody(h_id,Charset.forName(CHARENCODE)));
			addCommonParams(entity);
			return postWithObject(baseUrl,entity,new CommonResultInfo());
		} catch (UnsupportedEncodingException e) {
			throw new HtppApiException(e);
		}
	}
	
	/**
	 * Sends the same endpoint and the same fixed parameters as getAdList. Only the element type
	 * used to decode the data differs, here NoticeInfo.
	 */
	public List<NoticeInfo> getNotice() throws HtppApiException, NetworkUnavailableException, HttpParseException {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("type", "1"));
		list.add(new BasicNameValuePair("from", "android"));
		addCommonParams(list);
		CommonResultInfo resultInfo = getWithObject(baseUrl+"/ad/list.do", list, new CommonResultInfo());
		String data = resultInfo.getData();
		return getListWithString(data, new NoticeInfo());
	}
	
	/**
	 * imgWidth is sent as decimal text after tid. Any failure to parse the data field as
	 * NoticeInfo is wrapped in HttpParseException, so it surfaces as a declared exception rather
	 * than a fastjson runtime error.
	 */
	public NoticeInfo getNoticeDetail(String id,int imgWidth) throws HtppApiException, NetworkUnavailableException, HttpParseException {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "index.getNoticeDetail"));
		list.add(new BasicNameValuePair("tid", id));
		list.add(new BasicNameValuePair("imgWidth", imgWidth + ""));
		addCommonParams(list);
		CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
		String data = resultInfo.getData();
		try{
			return JSON.parseObject(data, NoticeInfo.class);
		}catch(Exception e){
			throw new HttpParseException(e);
		}
	}
	
	/**
	 * Pages through work-experience entries and decodes the data field into ExperienceInfo
	 * elements.
	 */
	public List<ExperienceInfo> getExperienceList(int page, int pagesize) throws HtppApiException, NetworkUnavailableException, HttpParseException {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "my.getWorkExpList"));
		list.add(new BasicNameValuePair("pagesize", "" + pagesize));
		list.add(new BasicNameValuePair("page", "" + page));
		addCommonParams(list);
		CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
		String data = resultInfo.getData();
		return getListWithString(data, new ExperienceInfo());
	}
	
	/**
	 * Sends ex_id under the my.getExperienceDetail method and decodes the response into
	 * ExperienceResultInfo rather than the generic envelope.
	 */
	public ExperienceResultInfo getExperienceDetail(String ex_id) throws HtppApiException, NetworkUnavailableException, HttpParseException {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "my.getExperienceDetail"));
		list.add(new BasicNameValuePair("ex_id", ex_id));
		addCommonParams(list);
		return getWithObject(baseUrl, list, new ExperienceResultInfo());
	}
	
	/**
	 * A non-empty id selects my.updateWorkExp and sends the id. An empty or null id selects
	 * my.addWorkExp, so one form object serves both cases. The company name, position, start time,
	 * end time and description are always sent as given.
	 */
	public CommonResultInfo editExperience(ExperienceInfo bean) throws HtppApiException, NetworkUnavailableException, HttpParseException {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if(!TextUtils.isEmpty(bean.getId())){
			list.add(new BasicNameValuePair("method", "my.updateWorkExp"));
			list.add(new BasicNameValuePair("id", bean.getId()));
		}else{
			list.add(new BasicNameValuePair("method", "my.addWorkExp"));
		}
		list.add(new BasicNameValuePair("company_name", bean.getCompany_name()));
		list.add(new BasicNameValuePair("company_position", bean.getCompany_position()));
		list.add(new BasicNameValuePair("starttime", bean.getStarttime()));
		list.add(new BasicNameValuePair("endtime", bean.getEndtime()));
		list.add(new BasicNameValuePair("desc", bean.getDesc()));
		addCommonParams(list);
		return getWithObject(baseUrl, list, new CommonResultInfo());
	}
	
	public CommonResultInfo removeExperience(String ex_id) throws HtppApiException, NetworkUnavailableException, HttpParseException {
		// The analytics event is recorded before the request is built, as in removeCustomer. The
		// ex_id argument is sent under the key id.
		HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "removeExperience", "");
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "my.delWorkExp"));
		olist.add(new BasicNameValuePair("id", ex_id));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new CommonResultInfo());
	}

    /**
     * @param synctime
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public SyncModel syncIMData(long synctime) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // timeline carries the caller's last sync time as decimal text. A result other than 1
        // gives null instead of throwing, while a result of 1 with data that cannot be decoded
        // throws HttpParseException.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.sync"));
        list.add(new BasicNameValuePair("timeline", synctime + ""));
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
        if (resultInfo.getResult() == 1) {
            try {
                return JSON.parseObject(resultInfo.getData(), SyncModel.class);
            } catch (Exception e) {
                throw new HttpParseException(e);
            }
        } else {
            return null;
        }
    }

    /**
     * The keyword is sent only when non-empty. The data field is decoded into the IM client's
     * UserDto type rather than a model of this app.
     */
    public List<UserDto> getUserList(String keyword) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.getUserList"));
        if (!TextUtils.isEmpty(keyword)) {
            list.add(new BasicNameValuePair("keyword", "" + keyword));
        }
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new UserDto());
    }

    /**
     * The optional keyword is followed by page and then pagesize, and the data field is decoded
     * into IMGroupInfo elements.
     */
    public List<IMGroupInfo> getIMGroupList(String keyword, int page, int pageSize) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.getMTagList"));
        if (!TextUtils.isEmpty(keyword)) {
            list.add(new BasicNameValuePair("keyword", "" + keyword));
        }
        list.add(new BasicNameValuePair("page", "" + page));
        list.add(new BasicNameValuePair("pagesize", "" + pageSize));
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new IMGroupInfo());
    }

    /**
     * Only "hot" and "friendcreate" set a method field. Any other type, including null, sends the
     * request with only the common fields and no method.
     */
    public List<IMGroupInfo> getSearchHomeIMGroupList(String type) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        if ("hot".equals(type)) {
            list.add(new BasicNameValuePair("method", "im.getHotMTagList"));
        } else if ("friendcreate".equals(type)) {
            list.add(new BasicNameValuePair("method", "im.getMyfriendMTagList"));
        }
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new IMGroupInfo());
    }

    /**
     * Returns the envelope unchanged, and the caller reads the group-creation cost from it.
     */
    public CommonResultInfo getCreateImGroupScore() throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.createGroupCost"));
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
        return resultInfo;
    }

    /**
     * The group face is sent as pic and the description as describe. This call uses
     * postWithObject, whereas modifyIMGroupBasic sends similar fields through getWithObject.
     */
    public CommonResultInfo addIMGroupBasic(IMGroupInfo group) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.createMTag"));
        list.add(new BasicNameValuePair("groupname", group.getGroupname()));
        list.add(new BasicNameValuePair("pic", group.getFace()));
        list.add(new BasicNameValuePair("describe", group.getGroupdesc()));
        addCommonParams(list);
        return postWithObject(baseUrl, list, new CommonResultInfo());
    }

    /**
     * Adds groupid so the server knows which group to change, then sends the same pic, groupname
     * and describe fields as addIMGroupBasic.
     */
    public CommonResultInfo modifyIMGroupBasic(IMGroupInfo group) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.updateMTag"));
        list.add(new BasicNameValuePair("groupid", group.getGroupid()));
        list.add(new BasicNameValuePair("pic", group.getFace()));
        list.add(new BasicNameValuePair("groupname", group.getGroupname()));
        list.add(new BasicNameValuePair("describe", group.getGroupdesc()));
        addCommonParams(list);
        return getWithObject(baseUrl, list, new CommonResultInfo());
    }

    /**
     * Sends only groupid under the im.deleteMTag method and returns the envelope.
     */
    public CommonResultInfo dissolveIMGroup(String groupid) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.deleteMTag"));
        list.add(new BasicNameValuePair("groupid", groupid));
        addCommonParams(list);
        return getWithObject(baseUrl, list, new CommonResultInfo());
    }

    /**
     * addopenid names the user being added, and groupid names the target group.
     */
    public CommonResultInfo inviteIMGroup(String addopenid, String groupid) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.addMTagMember"));
        list.add(new BasicNameValuePair("addopenid", addopenid));
        list.add(new BasicNameValuePair("groupid", groupid));
        addCommonParams(list);
        return getWithObject(baseUrl, list, new CommonResultInfo());
    }

    /**
     * note carries the applicant's message and is always sent, even when empty.
     */
    public CommonResultInfo applyJoinIMGroup(String groupid, String note) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.applyJoinMTag"));
        list.add(new BasicNameValuePair("groupid", groupid));
        list.add(new BasicNameValuePair("note", note));
        addCommonParams(list);
        return getWithObject(baseUrl, list, new CommonResultInfo());
    }

    /**
     * delopenid names the member to remove from the group given by groupid.
     */
    public CommonResultInfo deleteIMGroupMember(String groupid, String delopenid) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.deleteMTagMember"));
        list.add(new BasicNameValuePair("groupid", groupid));
        list.add(new BasicNameValuePair("delopenid", delopenid));
        addCommonParams(list);
        return getWithObject(baseUrl, list, new CommonResultInfo());
    }

    /**
     * Sends only groupid. The leaving user is identified through the common openid and uid fields.
     */
    public CommonResultInfo exitIMGroup(String groupid) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.quitMTag"));
        list.add(new BasicNameValuePair("groupid", groupid));
        addCommonParams(list);
        return getWithObject(baseUrl, list, new CommonResultInfo());
    }

    /**
     * Returns the envelope unchanged, and the caller decodes the group details from its data.
     */
    public CommonResultInfo getIMGroupDetail(String groupid) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.getMTagDetail"));
        list.add(new BasicNameValuePair("groupid", groupid));
        addCommonParams(list);
        return getWithObject(baseUrl, list, new CommonResultInfo());
    }

    /**
     * Overload of getUserInfo(Long) that queries im.getVCardDetail and returns the raw envelope
     * rather than a Broker. fopenId + "" turns a null into the text "null".
     */
    public CommonResultInfo getUserInfo(String fopenId) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.getVCardDetail"));
        list.add(new BasicNameValuePair("fopenId", fopenId + ""));
        addCommonParams(list);
        return getWithObject(baseUrl, list, new CommonResultInfo());
    }

    /**
     * note accompanies the request and is always sent, even when empty.
     */
    public CommonResultInfo applyFriend(String fopenId, String note) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.applyfriend"));
        list.add(new BasicNameValuePair("fopenId", fopenId + ""));
        list.add(new BasicNameValuePair("note", note));
        addCommonParams(list);
        return getWithObject(baseUrl, list, new CommonResultInfo());
    }

    /**
     * Sends only fopenId, with the requesting user taken from the common fields.
     */
    public CommonResultInfo cancelfriend(String fopenId) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.cancelfriend"));
        list.add(new BasicNameValuePair("fopenId", fopenId + ""));
        addCommonParams(list);
        return getWithObject(baseUrl, list, new CommonResultInfo());
    }

    /**
     * fremarkname is the display name to store for the friend given by fopenId.
     */
    public CommonResultInfo updateFriendRemarkname(String fopenId, String fremarkname) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.updateFriendRemarkname"));
        list.add(new BasicNameValuePair("fopenId", fopenId + ""));
        list.add(new BasicNameValuePair("fremarkname", fremarkname));
        addCommonParams(list);
        return getWithObject(baseUrl, list, new CommonResultInfo());
    }

    /**
     * ftagname is attached to the friend given by fopenId under the im.addFriendTag method.
     */
    public CommonResultInfo addFriendTag(String fopenId, String ftagname) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.addFriendTag"));
        list.add(new BasicNameValuePair("fopenId", fopenId + ""));
        list.add(new BasicNameValuePair("ftagname", ftagname));
        addCommonParams(list);
        return getWithObject(baseUrl, list, new CommonResultInfo());
    }

    /**
     * Accepts the pending request from fopenId, with the accepting user taken from the common
     * fields.
     */
    public CommonResultInfo agreeFriend(String fopenId) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.agreefriend"));
        list.add(new BasicNameValuePair("fopenId", fopenId + ""));
        addCommonParams(list);
        return getWithObject(baseUrl, list, new CommonResultInfo());
    }

    /**
     * Takes no paging arguments and decodes the data field into IMUserApplyInfo elements.
     */
    public List<IMUserApplyInfo> getInviteApplyfriendList() throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.getInviteApplyfriendList"));
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new IMUserApplyInfo());
    }

    /**
     * agreeopenid names the applicant being admitted to groupid, which differs from
     * agreeInviteJoinGroup, where inviteopenid names the user who sent the invitation.
     */
    public CommonResultInfo agreeUserJoinGroup(String groupid, String agreeopenid) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.agreeJoinMTag"));
        list.add(new BasicNameValuePair("groupid", groupid));
        list.add(new BasicNameValuePair("agreeopenid", agreeopenid));
        addCommonParams(list);
        return getWithObject(baseUrl, list, new CommonResultInfo());
    }

    /**
     * inviteopenid is sent together with groupid under the im.agreeInviteJoinMTag method.
     */
    public CommonResultInfo agreeInviteJoinGroup(String groupid, String inviteopenid) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.agreeInviteJoinMTag"));
        list.add(new BasicNameValuePair("groupid", groupid));
        list.add(new BasicNameValuePair("inviteopenid", inviteopenid));
        addCommonParams(list);
        return getWithObject(baseUrl, list, new CommonResultInfo());
    }

    /**
     * Takes no paging arguments and decodes the data field into IMGroupApplyInfo elements.
     */
    public List<IMGroupApplyInfo> getInviteJoinMTagList() throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.getInviteJoinMTagList"));
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new IMGroupApplyInfo());
    }

    /**
     * 统计上月业绩
     *
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public StatisticPerformance getPerformance() throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // agentcode is fixed at "1". The whole body from comdata.do is parsed as
        // StatisticPerformance, with no envelope unwrapping.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("agentcode", "1"));
        addCommonParams(list);
        String jsonStr = getWithString(baseUrl + "/system/comdata.do", list);
        StatisticPerformance performance = JSON.parseObject(jsonStr, StatisticPerformance.class);
        return performance;
    }

    /**
     * Sends only the method and common fields, and decodes the data field into HomeHouseBean
     * elements.
     */
    public List<HomeHouseBean> getCoopHouseList() throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "index.getProjectIcon"));
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new HomeHouseBean());
    }

    /**
     * Works like updateUserAvatar, but the file part is named pic and the method is common.upload.
     * The encoding exception is wrapped the same way.
     */
    public CommonResultInfo commonUploadPic(File pic) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        try {
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("pic",new FileBody(pic));
            entity.addPart("method",new StringBody("common.upload",Charset.forName(CHARENCODE)));
            addCommonParams(entity);
            return postWithObject(baseUrl,entity,new CommonResultInfo());
        } catch (UnsupportedEncodingException e) {
            throw new HtppApiException(e);
        }
    }

    /**
     * pid is always sent as an empty string. The pictures are serialized through the core
     * JSONArray and sent as one pics text field, and only when the list is non-null and non-empty.
     */
    public CommonResultInfo addTrendTopic(TrendInfo trend) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "group.addTopic"));
        list.add(new BasicNameValuePair("content", trend.getContent()));
        list.add(new BasicNameValuePair("pid", ""));
        if (trend.getPic() != null && !trend.getPic().isEmpty()) {
            JSONArray json = new JSONArray(trend.getPic());
            list.add(new BasicNameValuePair("pics", json.toString()));
        }
        addCommonParams(list);
        return getWithObject(baseUrl, list, new CommonResultInfo());
    }

    /**
     * The topic id is sent under tid, the same key used by getTrendDetail.
     */
    public CommonResultInfo removeTrendTopic(String id) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "group.delTopic"));
        olist.add(new BasicNameValuePair("tid", id));
        addCommonParams(olist);
        return getWithObject(baseUrl, olist, new CommonResultInfo());
    }

    /**
     * Sends only the method and common fields, and decodes the data field into MallProductInfo
     * elements.
     */
    public List<MallProductInfo> getIndexMallProduct() throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "index.getProductsList"));
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new MallProductInfo());
    }

    /**
     * The caller's whole contacts string goes out as a single cphone field. Any joining of several
     * numbers must already be done by the caller.
     */
    public CommonResultInfo uploadMobileContact(String cphones) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "im.createMobileContact"));
        olist.add(new BasicNameValuePair("cphone", cphones));
        addCommonParams(olist);
        return getWithObject(baseUrl, olist, new CommonResultInfo());
    }

    /**
     * Decodes the data field into User elements, with no paging parameters.
     */
    public List<User> getMobileContact() throws HtppApiException, NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.getMobileContact"));
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl, list, new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new User());
    }

    // 修改--绑定银行卡
    public com.lanvano.assistant.model.CommonResultInfo bindingCard(File pic, String userId) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // Posts to updateBrokerBank.do with the image file, a common.upload method part, pic3Path
        // fixed at "1" and userId. addCommonParams is not called, so city, version, device and key
        // fields are absent from this request.
        try {
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("image", new FileBody(pic));
            entity.addPart("method", new StringBody("common.upload", Charset.forName(CHARENCODE)));
            entity.addPart("pic3Path", new StringBody("1",Charset.forName(CHARENCODE)));
            entity.addPart("userId",new StringBody(userId,Charset.forName(CHARENCODE)));
            return postWithObject(baseUrl +"/broker/updateBrokerBank.do",entity,new com.lanvano.assistant.model.CommonResultInfo());
        } catch (UnsupportedEncodingException e) {
            throw new HtppApiException(e);
        }
    }

    /**
     * 根据sort参数获取系统相关配置信息
     *
     * @param sort
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     */
    public List<Dictionary> getDictionaryConfig(String sort) throws HtppApiException, NetworkUnavailableException {
        // Uncached counterpart of the city loader. It calls the same dictionary endpoint with a
        // sort chosen by the caller and parses the whole body as a Dictionary array. Any failure
        // is logged and null is returned.
        try {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("sort", sort));
            addCommonParams(list);
            String jsonStr = getWithString(baseUrl + "/dictionary/list.do", list);
            return JSON.parseArray(jsonStr, Dictionary.class);
        } catch (Exception e) {
            CorePreferences.ERROR("Failed to load Dictionary list.", e);
        }
        return null;
    }

    /**
     * 获取门店列表
     * @param agentcode
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     */
    public List<StoreApp> getStoreConfig(String agentcode) throws HtppApiException, NetworkUnavailableException{
        // Sends the agent code and the common fields to store/list.do and parses the whole body as
        // a StoreApp array. There is no cache, and any failure is logged and turned into null.
        try{
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("agentcode",agentcode));
            addCommonParams(list);
            String jsonStr = getWithString(baseUrl +"/store/list.do", list);
            return JSON.parseArray(jsonStr, StoreApp.class);
        }catch(Exception e){
            CorePreferences.ERROR("Failed to load StoreApp list.",e);
        }
        return null;
    }

    /**
     * 修改经纪人验证
     * @param pic
     * @param agentcode
     * @param userId
     * @param storeId
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public com.lanvano.assistant.model.CommonResultInfo validateUser(File pic,String agentcode,String userId,Integer storeId) throws HtppApiException,NetworkUnavailableException,HttpParseException{
        try {
            MultipartEntity entity = new MultipartEntity();
            // With a picture, the request carries image, the common.upload method and pic1Path
            // "0". Without one, only pic1Path "1" is added and no file part is sent.
            if (pic != null) {
                entity.addPart("image", new FileBody(pic));
                entity.addPart("method", new StringBody("common.upload", Charset.forName(CHARENCODE)));
                entity.addPart("pic1Path", new StringBody("0",Charset.forName(CHARENCODE)));
            }else{
                entity.addPart("pic1Path", new StringBody("1",Charset.forName(CHARENCODE)));
            }
            // userId, store and agency are always sent. storeId must be non-null because toString
            // is called on it directly, and the common fields are not added to this request.
            entity.addPart("userId",new StringBody(userId, Charset.forName(CHARENCODE)));
            entity.addPart("store",new StringBody(storeId.toString(),Charset.forName(CHARENCODE)));
            entity.addPart("agency",new StringBody(agentcode,Charset.forName(CHARENCODE)));
            return postWithObject(baseUrl +"/broker/updateBrokerCard.do",entity,new com.lanvano.assistant.model.CommonResultInfo());
        } catch (UnsupportedEncodingException e) {
            throw new HtppApiException(e);
        }
    }

    /**
     * 修改经纪人信息
     * @param pic
     * @param userId
     * @param storeId
     * @param sex
     * @param name
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public com.lanvano.assistant.model.CommonResultInfo editUser(File pic,String userId,Integer storeId,String sex,String name) throws HtppApiException,NetworkUnavailableException,HttpParseException{
        try {
            MultipartEntity entity = new MultipartEntity();
            // Here pic2Path is "1" when a picture is attached, along with the image and method
            // parts, and "0" when no file is sent.
            if(pic!=null){
                entity.addPart("image", new FileBody(pic));
                entity.addPart("method", new StringBody("common.upload", Charset.forName(CHARENCODE)));
                entity.addPart("pic2Path", new StringBody("1",Charset.forName(CHARENCODE)));
            }else{
                entity.addPart("pic2Path", new StringBody("0",Charset.forName(CHARENCODE)));
            }
            entity.addPart("userId",new StringBody(userId, Charset.forName(CHARENCODE)));
            // A null storeId is sent as an empty store part instead of failing. sex and name are
            // passed through as text, and the common fields are not added.
            entity.addPart("store", new StringBody(storeId == null ? "" : storeId.toString(),Charset.forName(CHARENCODE)));
            entity.addPart("sex",new StringBody(sex,Charset.forName(CHARENCODE)));
            entity.addPart("name",new StringBody(name,Charset.forName(CHARENCODE)));
            return postWithObject(baseUrl +"/broker/updateBrokerInfo.do",entity,new com.lanvano.assistant.model.CommonResultInfo());
        } catch (UnsupportedEncodingException e) {
            throw new HtppApiException(e);
        }
    }

}
