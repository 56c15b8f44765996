/*
 * Builds one WeChat message from the Share fields and sends it as soon as the object is
 * constructed. The constructor registers the app ID and only then calls sendMultiData. That method
 * fills the body, title, description and thumbnail, then wraps them in a request whose scene
 * follows isFriendCircle.
 */
package cn.taldeno.core.sop.weixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.taldeno.core.R;
import cn.taldeno.core.sop.Constants;
import cn.taldeno.core.sop.bean.Share;
import cn.taldeno.core.sop.bean.ShareType;
import cn.taldeno.core.util.FileUtil;
import cn.taldeno.core.util.store.IOUtil;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.io.FileInputStream;

/**
 * 单条消息的对象封装：发送指定格式的多媒体（如表情、视频等）消息
 */
public class WXEntryApp {
	private Context context;
	private Share share;
	private IWXAPI api;

	public WXEntryApp(Context context, Share share, IWXAPI api) {
		this.api = api;
		this.share = share;
		this.context = context;
		// If registration returns false, nothing is sent and the object does nothing more.
		boolean isSupport = api.registerApp(Constants.WEIXIN_APP_ID);
		if (isSupport) {
			sendMultiData();
		}
	}

	/**
	 * Makes the request tag from the type name followed by the current milliseconds; with a null
	 * type it is just the milliseconds.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	private void sendMultiData() {
		WXMediaMessage msg = new WXMediaMessage();

		if (share.getShareType() == ShareType.TXT) {
			WXTextObject textObj = new WXTextObject();
			textObj.text = share.getDescription();
			msg.mediaObject = textObj;
		} else {
			// 根据分享的类型，创建多媒体消息对象（IMediaObject）
			if (share.getMediaObject() != null) {
				msg.mediaObject = share.getMediaObject();
			}
		}

		msg.title = share.getTitle(); // 消息标题
		// For a timeline share the title comes from systemMsg instead of title.
		if (share.isFriendCircle()) // 朋友圈分享
			msg.title = share.getSystemMsg();
		msg.description = share.getDescription(); // 消息描述
		// A thumbnail failure, such as a missing file, is only printed; the message is still sent
		// without thumbData.
		try {
			if (!TextUtils.isEmpty(share.getFilePath_thumb())) {
				// 缩略图文件
				msg.thumbData = IOUtil.toByteArray(new FileInputStream(share.getFilePath_thumb()));
			} else {
				Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_share);
				msg.thumbData = FileUtil.Bitmap2Bytes(bmp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 构造一个Req 发送给微信
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction(share.getShareType().toString()); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = share.isFriendCircle() ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;

		// 调用api接口，发送数据到微信
		api.sendReq(req);

	}

}
