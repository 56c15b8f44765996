/*
 * Posts a status through the auth entry at index 2, sending the picture at picFolder as a
 * multipart upload or plain text as form parameters. Any failure while sending is logged and
 * rethrown as WeiboException. The JSON reply's ret and errcode are then checked, and a non-zero
 * errcode becomes a WeiboException carrying mapped Chinese text where one exists.
 */
package cn.taldeno.core.thirdpart.auth.qqwb;

import android.text.TextUtils;

import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.json.JSONObject;
import cn.taldeno.core.thirdpart.auth.AppKeyInfo;
import cn.taldeno.core.thirdpart.auth.Thirdpart;
import cn.taldeno.core.thirdpart.auth.WeiboApiRequest;
import cn.taldeno.core.thirdpart.auth.WeiboAsyncRequest;
import cn.taldeno.core.thirdpart.auth.WeiboException;
import cn.taldeno.core.thirdpart.auth.WeiboHttpAPi;
import cn.taldeno.core.thirdpart.auth.dto.AccessToken;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * QQ微博插件接口类实现
 * 
 */
public class QQWeiboApiRequest implements WeiboApiRequest {

	@Override
	public String post(WeiboHttpAPi api, Thirdpart auth, AppKeyInfo appKey, String content, String picFolder,
			WeiboAsyncRequest.RequestListener listener) throws WeiboException {
		// These defaults matter: if the reply can't be read, errCode stays 0 and the raw result is
		// returned as a success.
		String result = "", msg = null;
		int errCode = 0, ret = 0;
		try {
			AccessToken token = auth.getAccessToken(2);
			// A non-empty picFolder is treated as the path of one image file and switches the
			// request to multipart.
			if (!TextUtils.isEmpty(picFolder)) {
				MultipartEntity entity = new MultipartEntity();
				entity.addPart("oauth_consumer_key", new StringBody(appKey.getApp_key(), Charset.forName("UTF-8")));
				entity.addPart("access_token", new StringBody(token.getToken(), Charset.forName("UTF-8")));
				entity.addPart("openid", new StringBody(token.getOpenid(), Charset.forName("UTF-8")));
				// oauth_version, scope and format are fixed values; format=json is what lets the
				// reply be parsed below.
				entity.addPart("oauth_version", new StringBody("2.a", Charset.forName("UTF-8")));
				entity.addPart("scope", new StringBody("all", Charset.forName("UTF-8")));
				entity.addPart("format", new StringBody("json", Charset.forName("UTF-8")));
				entity.addPart("content", new StringBody(content, Charset.forName("UTF-8")));
				entity.addPart("pic", new FileBody(new File(picFolder)));
				result = api.post(auth.getUploadUrl(2), entity);
			} else {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("oauth_consumer_key", appKey.getApp_key()));
				params.add(new BasicNameValuePair("access_token", token.getToken()));
				params.add(new BasicNameValuePair("openid", token.getOpenid()));
				params.add(new BasicNameValuePair("oauth_version", "2.a"));
				params.add(new BasicNameValuePair("scope", "all"));
				params.add(new BasicNameValuePair("format", "json"));
				params.add(new BasicNameValuePair("content", content));
				// 发表微博和上传图片调用的URL不一样，需要注意
				result = api.post(auth.getUpdateUrl(2), params);
			}

		} catch (Exception e) {
			CorePreferences.ERROR(e);
			throw new WeiboException("send weibo occurs exception", e);
		}
		// Keys are read in the order ret, errcode, msg; a read that throws leaves the later ones
		// at their defaults, so a reply with a non-zero errcode but no msg and no mapped text
		// yields a WeiboException with a null message.
		try {
			JSONObject json = new JSONObject(result);
			ret = json.getInt("ret");
			errCode = json.getInt("errcode");
			msg = json.getString("msg");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (errCode != 0) {
			// Codes not listed in getReadableMsg fall back to the server message.
			String readableMsg = getReadableMsg(ret, errCode);
			throw new WeiboException(readableMsg != null ? readableMsg : msg, errCode);
		}

		return result;
	}

	/**
	 * Maps errcode to fixed Chinese text; ret only matters for codes 9 and 10, where the same
	 * errcode has two meanings.
	 */
	private String getReadableMsg(int ret, int errCode) {
		String readableMsg = null;
		switch (errCode) {
		case 1:
			readableMsg = "clientip错误！";
			break;
		case 2:
			readableMsg = "内容超出长度限制或为空！";
			break;
		case 4:
			readableMsg = "讲文明，树新风！";
			break;
		case 5:
			readableMsg = "禁止访问！";
			break;
		// For example errCode 9 with ret 1 gives the spam text, while ret 4 gives the picture-size
		// text.
		case 9:
			if (ret == 1) {
				readableMsg = "包含垃圾信息！";
			} else {
				readableMsg = "图片大小超出限制或为0！";
			}
			break;
		case 10:
			if (ret == 1) {
				readableMsg = "频率限制！";
			} else {
				readableMsg = " 图片格式错误，目前仅支持gif、jpeg、jpg、png、bmp及ico格式";
			}
			break;
		case 13:
			readableMsg = "请不要连续发表重复内容！";
			break;
		// Codes 16 and 1472 share the same server-failure text.
		case 16:
			readableMsg = "腾讯服务器内部错误导致发表失败！";
			break;
		case 70:
			readableMsg = "上传图片失败！";
			break;
		case 1472:
			readableMsg = "腾讯服务器内部错误导致发表失败！";
			break;
		default:
			readableMsg = null;
		}
		return readableMsg;
	}

}
