/*
 * Process-wide holder for third-party login settings: endpoint URLs per service type, the current
 * AppKeyInfo, and access tokens persisted in a private SharedPreferences file. bind,
 * getAccessToken, isBind and unBind all build the same key from a prefix plus the type, so a token
 * bound for one type is invisible to the others. The URL getters map a type constant to an
 * endpoint and fall back to the SINA_ URLs for other values.
 */
package cn.taldeno.core.thirdpart.auth;

import android.content.Context;
import android.text.TextUtils;

import cn.taldeno.core.thirdpart.auth.dto.AccessToken;
import cn.taldeno.core.util.store.SharedPreferenceException;
import cn.taldeno.core.util.store.SharedPreferencesUtil;

public class Thirdpart {

	public static final int TYPE_SINA_WEIBO = 1;
	public static final int TYPE_QQ_WEIBO = 2;
	public static final int TYPE_QQ_COMMUNITY_LOGIN = 3;
	public static final int TYPE_SINA_LOGIN = 4;

	/**
	 * These URL fields are public and non-final, so any code can repoint them at runtime.
	 */
	public static String SINA_URL_OAUTH2_ACCESS_AUTHORIZE = "https://api.weibo.com/oauth2/authorize";

	public static String SINA_SERVER = "https://api.weibo.com/2/";
	public static String SINA_UPLOAD_URL = SINA_SERVER + "statuses/upload.json";
	public static String SINA_UPDATE_URL = SINA_SERVER + "statuses/update.json";

	public static String QQ_URL_OAUTH2_ACCESS_AUTHORIZE = "https://open.t.qq.com/cgi-bin/oauth2/authorize";


	public static String QQ_UPLOAD_URL = "https://open.t.qq.com/api/t/add_pic";
	public static String QQ_UPDATE_URL = "https://open.t.qq.com/api/t/add";

    private static String QQ_COMM_URL_OAUTH2_ACCESS_AUTHORIZE_url="https://graph.qq.com/oauth2.0/authorize";

	public static final String ACTION_THIRDPART_TYPE = "ACTION_THIRDPART_TYPE";

	/**
	 * Created by the first getInstace call; later calls ignore their context.
	 */
	private static Thirdpart instance;

	private SharedPreferencesUtil sharedPrefUtil;
	private AppKeyInfo appKeyInfo;
	
	/**
	 * Example: type 2 stores its token under "ACCESS_TOKEN_2".
	 */
	private String KEY_PREFIX="ACCESS_TOKEN_";


	private Thirdpart(Context context) {
		sharedPrefUtil = new SharedPreferencesUtil(context
				.getSharedPreferences("weibo", Context.MODE_PRIVATE));
	}

	public static Thirdpart getInstace(Context context) {
		if (instance == null) {
			instance = new Thirdpart(context);
		}
		return instance;
	}
	
	public void bind(int type,AccessToken accessToken){
		sharedPrefUtil.putObject(KEY_PREFIX+type, accessToken);
	}
	
	public AccessToken getAccessToken(int type){
		
		AccessToken accessToken = null;
		// A failing read is only logged, so callers get null when the read throws.
		try {
			accessToken = (AccessToken) sharedPrefUtil.getObject(KEY_PREFIX+type,
					AccessToken.class);
		} catch (SharedPreferenceException e) {
			e.printStackTrace();
		}

		return accessToken;
	}

	public AppKeyInfo getAppKeyInfo() {
		return appKeyInfo;
	}

	public String getAuthUrl(int type) {
		// TYPE_SINA_LOGIN and any unknown value fall through to SINA_URL_OAUTH2_ACCESS_AUTHORIZE.
		return type == TYPE_SINA_WEIBO ? SINA_URL_OAUTH2_ACCESS_AUTHORIZE
				: type == TYPE_QQ_WEIBO ? QQ_URL_OAUTH2_ACCESS_AUTHORIZE
						: type == TYPE_QQ_COMMUNITY_LOGIN?QQ_COMM_URL_OAUTH2_ACCESS_AUTHORIZE_url:SINA_URL_OAUTH2_ACCESS_AUTHORIZE;
	}

	public String getUpdateUrl(int type) {
		// Every type except TYPE_QQ_WEIBO, including TYPE_QQ_COMMUNITY_LOGIN, gets
		// SINA_UPDATE_URL; getUploadUrl chooses in the same way.
		return type == TYPE_SINA_WEIBO ? SINA_UPDATE_URL
				: type == TYPE_QQ_WEIBO ? QQ_UPDATE_URL : SINA_UPDATE_URL;
	}

	public String getUploadUrl(int type) {
		return type == TYPE_SINA_WEIBO ? SINA_UPLOAD_URL
				: type == TYPE_QQ_WEIBO ? QQ_UPLOAD_URL : SINA_UPLOAD_URL;
	}

	public boolean isBind(int type) {
		AccessToken accessToken = null;
		try {
			accessToken = (AccessToken) sharedPrefUtil.getObject(KEY_PREFIX+type,
					AccessToken.class);
		} catch (SharedPreferenceException e) {
			e.printStackTrace();
		}

		// A stored token counts as bound only while isSessionValid reports true.
		if (accessToken != null && accessToken.isSessionValid()) {
			return true;
		}
		return false;
	}

	public void setAppKeyInfo(AppKeyInfo appKeyInfo) {
		this.appKeyInfo = appKeyInfo;
	}

    /**
     * The field is static, so the change applies to all callers; null or empty input keeps the
     * current URL.
     */
    public void setQQ_COMM_URL_OAUTH2_ACCESS_AUTHORIZE_url(String url) {
        if(TextUtils.isEmpty(url)){
          return;
        }

        QQ_COMM_URL_OAUTH2_ACCESS_AUTHORIZE_url = url;
    }
	
	public void unBind(int type){
		sharedPrefUtil.clean(KEY_PREFIX+type);
	}

}
