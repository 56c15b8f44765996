/*
 * Posts a status through the auth entry at index 1, sending picFolder as an attached image in a
 * multipart request when it is non-empty and plain form parameters otherwise. Any failure while
 * sending is logged and rethrown as WeiboException. The JSON reply's error and error_code are then
 * read, and a non-zero error_code is thrown as a WeiboException with readable text.
 */
package cn.taldeno.core.thirdpart.auth.sina;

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
 * 新浪微博插件接口实现
 * 
 */
public class SinaWeiboApiRequest implements WeiboApiRequest {

	@Override
	public String post(WeiboHttpAPi api, Thirdpart auth, AppKeyInfo appKey, String content, String picFolder,
			WeiboAsyncRequest.RequestListener listener) throws WeiboException {
		String result = "";
		String errorMsg = "";
		int errorCode = 0;
		try {
			// Only the token string is sent; unlike the QQ request, no app key or openid goes with
			// it.
			AccessToken token = auth.getAccessToken(1);
			if (!TextUtils.isEmpty(picFolder)) {
				MultipartEntity entity = new MultipartEntity();
				entity.addPart("access_token", new StringBody(token.getToken(), Charset.forName("UTF-8")));
				entity.addPart("status", new StringBody(content, Charset.forName("UTF-8")));
				// The file at picFolder goes under the part name pic, next to the status text.
				entity.addPart("pic", new FileBody(new File(picFolder)));
				result = api.post(auth.getUploadUrl(1), entity);
			} else {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("access_token", token.getToken()));
				params.add(new BasicNameValuePair("status", content));
				result = api.post(auth.getUpdateUrl(1), params);
			}
		} catch (Exception e) {
			CorePreferences.ERROR(e);
			throw new WeiboException("send weibo occurs exception", e);
		}
		// Because error is read first, if that read throws, error_code is never read and errorCode
		// stays 0, so the raw result is returned as a success.
		try {
			JSONObject json = new JSONObject(result);
			errorMsg = json.getString("error");
			errorCode = json.getInt("error_code");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Every non-zero code throws, including 20032, whose text says the post went out but may
		// appear late.
		if (errorCode != 0) {
			throw new WeiboException(getReadableMsg(errorMsg, errorCode), errorCode);
		}

		return result;
	}

	/**
	 * 新浪微博错误代码转换为可读信息，未知代码返回原错误信息
	 */
	private static String getReadableMsg(String errMsg, int errCode) {
		// Codes 20017 and 20019 map to the same duplicate-content text; the 100xx cases cover
		// request limits, permissions and system load.
		switch (errCode) {
		case 20006:
			errMsg = "图片太大！";
			break;
		case 20008:
			errMsg = "内容为空！";
			break;
		case 20012:
			errMsg = "输入文字太长，请确认不超过140个字符！";
			break;
		case 20014:
			errMsg = "安全检查参数有误，请再调用一次！";
			break;
		case 20015:
			errMsg = "账号、IP或应用非法，暂时无法完成此操作！";
			break;
		case 20017:
			errMsg = "不能重复分享相同内容！";
			break;
		case 20019:
			errMsg = "不能重复分享相同内容！";
			break;
		case 20032:
			errMsg = "发布成功，目前服务器可能会有延迟，请耐心等待1-2分钟！";
			break;
		case 10022:
			errMsg = "IP请求频次超过上限！";
			break;
		case 10023:
			errMsg = "用户请求频次超过上限！";
			break;
		case 10013:
			errMsg = "不合法的微博用户！";
			break;
		case 10014:
			errMsg = "应用的接口访问权限受限！";
			break;
		case 10018:
			errMsg = "请求长度超过限制！";
			break;
		case 10009:
			errMsg = "任务过多，系统繁忙！";
			break;
		case 10010:
			errMsg = "任务超时！";
			break;
		case 21301:
			errMsg = "认证失败！";
			break;
		case 21603:
			errMsg = "通知发送达到限制！";
			break;
		}
		return errMsg;
	}

}
