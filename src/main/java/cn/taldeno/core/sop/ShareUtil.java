/*
 * Builds a bottom popup of share targets and sends a tap on one to WeChat, to QQ through the Umeng
 * SDK, to the system message sender, or to a caller-supplied listener. Callers set the Share data
 * with setShare and then call show, which stores the context, lays out the visible ShareView
 * entries four to a row and opens the popup. A tap reaches onClick. For target items it first
 * saves a downloaded thumbnail to files when needed (BigDataShare), then dispatches by view id in
 * onSuccess, which closes the popup. onClick dismisses the static shareWindow, so show must run
 * before any tap is handled.
 */
package cn.taldeno.core.sop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldeno.core.R;
import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.image.ImageViewLoadListener;
import cn.taldeno.core.sop.bean.Share;
import cn.taldeno.core.sop.bean.ShareType;
import cn.taldeno.core.sop.message.SystemMessage;
import cn.taldeno.core.sop.weixin.WXEntryApp;
import cn.taldeno.core.util.FileUtil;
import cn.taldeno.core.util.ViewUtil;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享工具类
 */
@Deprecated
public class ShareUtil implements View.OnClickListener, PreferenceManager.OnActivityResultListener {
	private static final String TAG = "ShareUtil";
	/**
	 * Holds 20dp converted to pixels. It is set in show and used for row padding and icon spacing.
	 */
	private int dp20;
	private Context context;
	private static ShareUtil shareUtil;
	private Share share;
	/**
	 * Compared with the content view of the static shareWindow to tell whether this instance built
	 * the current popup.
	 */
	private View contentView;
	/**
	 * Static, so it is shared by every ShareUtil instance, and the last one built wins.
	 */
	private static PopupWindow shareWindow;
	private LinearLayout share_container;
	private Button cancelButton;
	private ShareClickListener shareClickListene;
	private List<ShareView> shareViews = new ArrayList<ShareView>();// 分享列表
	/**
	 * Written by weixinApi just before it posts to the handler, which reads it when it shows the
	 * toast.
	 */
	private String toastText;
	public static Object syncObj = new Object();

	/**
	 * The no-argument Handler binds to the looper of the thread that creates this instance, so the
	 * toast is shown on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * One share target. id becomes the TextView id that onSuccess switches on, logo is the
	 * drawable drawn above the label, and show decides whether show() lays the item out.
	 */
	class ShareView {
		String text;
		int id;
		int logo;
		boolean show = true;// 默认true 显示

		public ShareView(String text, int id, int logo) {
			this.text = text;
			this.id = id;
			this.logo = logo;
		}
	}

	/**
	 * The order sets the indexes the setters use: 0 is friend, 1 is friend circle and 2 is WeChat.
	 */
	public ShareUtil() {
		shareViews.add(new ShareView("好友", R.id.friend, R.drawable.sop_fy_friend_logo));
		shareViews.add(new ShareView("朋友圈", R.id.friend_circle, R.drawable.sop_wx_friend_circle_logo));
		shareViews.add(new ShareView("微信", R.id.weixin, R.drawable.sop_wx_friend_logo));
	}

	/**
	 * 大数据,分享数据图片
	 */
	@SuppressWarnings("resource")
	private void BigDataShare(final View view) {

		// context must be a BaseCommonActivity here, or this cast throws.
		final BaseCommonActivity activity = ((BaseCommonActivity) context);
		activity.getmApplication();
		// 图片的处理
		if (!TextUtils.isEmpty(share.getThumbUrl())
				&& TextUtils.isEmpty(share.getFilePath())) {
			Bitmap bitmap = ((BaseCommonActivity) context).getImageLoader()
					.loadDrawableFromUrl(share.getThumbUrl(),
					new ImageViewLoadListener() {

						public void imageLoaded(Bitmap bitmap, String url) {

							activity.dismissLoadingDialog();
							if (bitmap != null && bitmap.isRecycled()) {
							}

							try {
								// Saves the full bitmap to a file, then writes a copy compressed
								// with a parameter of 20 to a temp file as the thumbnail. Both
								// paths are stored in share before dispatch.
								File imageFile = FileUtil.saveImage(bitmap);// 绝对路径
								share.setFilePath(imageFile.getAbsolutePath());
								byte[] output = Util.compressImage(bitmap, 20);

								File thumbFile = FileUtil.createTempFile();
								BufferedOutputStream bos = new BufferedOutputStream(
										new FileOutputStream(thumbFile.getAbsolutePath()));
								try {
									bos.write(output);
									bos.flush();
								} finally {
									bos.close();
								}
								share.setFilePath_thumb(thumbFile.getAbsolutePath());
								onSuccess(view);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						// A failed load only shows a toast. onSuccess is not called, so nothing is
						// shared.
						public void imageLoadedFailure() {
							activity.dismissLoadingDialog();
							Toast.makeText(activity, "分享信息生成失败,请重试",
									Toast.LENGTH_LONG).show();
						}

						public void imageLoading() {
							activity.showLoadingDialog(R.string.text_share_loading);
						}
					}, 4);

			// The same save-and-dispatch steps run on the bitmap returned directly by
			// loadDrawableFromUrl.
			if (bitmap != null && bitmap.isRecycled()) {
			}

			try {
				File imageFile = FileUtil.saveImage(bitmap);// 绝对路径
				share.setFilePath(imageFile.getAbsolutePath());
				byte[] output = Util.compressImage(bitmap, 20);

				File thumbFile = FileUtil.createTempFile();
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(thumbFile.getAbsolutePath()));
				try {
					bos.write(output);
					bos.flush();
				} finally {
					bos.close();
				}
				share.setFilePath_thumb(thumbFile.getAbsolutePath());
				onSuccess(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			onSuccess(view);
		}

	}

	/**
	 * Each cell has weight 1 in a row whose weight sum is 4, so four cells share the width
	 * equally. With dp20 at 60px, the space between icon and label is 15px.
	 */
	private TextView createTextView(ShareView sv) {
		TextView tv = new TextView(context);
		tv.setId(sv.id);
		tv.setText(sv.text);
		tv.setCompoundDrawablesWithIntrinsicBounds(0, sv.logo, 0, 0);
		tv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		tv.setCompoundDrawablePadding(dp20 / 4);
		tv.setTextAppearance(context, R.style.share_name);
		tv.setOnClickListener(this);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		return tv;
	}

	/**
	 * 获取可以进行分享的应用列表
	 */
	public static List<ResolveInfo> getShareList(Context activity) {
		// 设置要分享内容
		Intent shareIntent = new Intent(Intent.ACTION_SEND, null);
		// Finds activities that accept ACTION_SEND with any image type. Flags of 0 apply no extra
		// filter.
		shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
		shareIntent.setType("image/*");
		List<ResolveInfo> resolveInfoList = activity.getPackageManager()
				.queryIntentActivities(shareIntent, 0);
		return resolveInfoList;
	}

	/**
	 * Creates the instance lazily on the first call and returns that same object afterwards.
	 */
	public static ShareUtil getInstance() {
		if (shareUtil == null) {
			shareUtil = new ShareUtil();
		}
		return shareUtil;
	}

	public ShareClickListener getShareClickListene() {
		return shareClickListene;
	}

	private void initWeiXin() {
		// Wraps the share's webpage URL in a WeChat page object and marks the share as WEBPAGE.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = share.getWebpageUrl();
		share.setMediaObject(webpage);
		share.setShareType(ShareType.WEBPAGE);
	}

	private void onSuccess(View view) {
		// The WeChat item keeps a non-WEBPAGE share type as set by the caller. The friend-circle
		// item below always rebuilds the share as a webpage.
		if (view.getId() == R.id.weixin) {
			share.setFriendCircle(false);
			if (share.getShareType() == null || share.getShareType() == ShareType.WEBPAGE) {
				initWeiXin();
			}
			weixinApi();
		} else if (view.getId() == R.id.sina_weibo) {
			shareToApp(context, "com.sina.weibo", "", share
					.getSystemMsg(), "", "");
		} else if (view.getId() == R.id.friend_circle) {
			share.setFriendCircle(true);
			initWeiXin();
			weixinApi();
		} else if (view.getId() == R.id.qqzone) {
			shareToApp(context, "com.qzone", "", share
					.getSystemMsg(), "", "");
		} else if (view.getId() == R.id.tencent_weibo) {
			shareToApp(context, "com.tencent.WBlog", "", share
					.getSystemMsg(), "", "");
		} else if (view.getId() == R.id.tencent_weibo) {
			shareToApp(context, "com.tencent.WBlog", "", share
					.getSystemMsg(), "", "");
		} else if (view.getId() == R.id.qq) {
			shareQQByUM(context);
		} else {
			// Ids without a branch of their own, such as the friend item, go to the caller's
			// listener. This happens only after show has built share_container.
			if (share_container != null && shareClickListene != null) {
				shareClickListene.onShareClick(view, share);
			}
		}

		// Needs shareWindow to be set by show, and closes it after every dispatch.
		shareWindow.dismiss();
	}

	/**
	 * 使用友盟服务 直接分享到QQ
	 */
	private void shareQQByUM(final Context ctx) {

		// 添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) ctx,
				Constants.QQ_APP_ID, Constants.QQ_APP_KEY);
		qqSsoHandler.addToSocialSDK();

		UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");

		QQShareContent qqShareContent = new QQShareContent();

		qqShareContent.setTitle(share.getTitle());
		qqShareContent.setShareContent(share.getDescription());

			// An image is attached only when BigDataShare or the caller has stored a file path.
			if(! TextUtils.isEmpty(share.getFilePath())){
				File imageFile = new File(share.getFilePath());
				qqShareContent
						.setShareMedia(new UMImage(ctx, imageFile));
			}
		
		if (!TextUtils.isEmpty(share.getWebpageUrl())) {
			qqShareContent.setTargetUrl(share.getWebpageUrl());
		}

		mController.setShareMedia(qqShareContent);

		// 现在仅仅分享到QQ
		mController.postShare(ctx, SHARE_MEDIA.QQ,
				new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						// 只对未授权的失败给出提示
						if (eCode != 200 && eCode == -101) {
							Toast.makeText(ctx, "分享失败[" + eCode + "] 没有授权",
									Toast.LENGTH_SHORT).show();
						}
					}

				});

	}

	public void onClick(View v) {
		if (v.getId() == R.id.share_poplayout_cancel) {
			shareWindow.dismiss();
		} else if (v.getId() == R.id.system_msg) {
			SystemMessage.sendMsg(context, share.getSystemMsg());
			shareWindow.dismiss();
		} else {
			// Any other id is a share item, so it may need the thumbnail download before dispatch.
			BigDataShare(v);
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void setActivity(Context context) {
		this.context = context;
	}

	/**
	 * Passing false hides the item and true shows it. The change takes effect on the next show.
	 * Items the list does not hold (QQ, Qzone, the weibos, SMS) are left alone.
	 */
	public void setFriendCircleDisable(boolean show) {
		// Index 1 is the friend-circle entry added in the constructor.
		shareViews.get(1).show = show;
	}

	public void setFriendDisable(boolean show) {
		shareViews.get(0).show = show;
	}

	public void setQQDisable(boolean show) {
		if (shareViews.size() > 3) {
			shareViews.get(3).show = show;
		}
	}

	public void setQqzoneDisable(boolean show) {
		if (shareViews.size() > 4) {
			shareViews.get(4).show = show;
		}
	}

	public void setShare(final Share share) {
		this.share = share;
	}

	public void setShareClickListene(ShareClickListener shareClickListene) {
		this.shareClickListene = shareClickListene;
	}

	public void setSinaWeiboDisable(boolean show) {
		if (shareViews.size() > 5) {
			shareViews.get(5).show = show;
		}
	}

	public void setSmsDisable(boolean show) {
		if (shareViews.size() > 7) {
			shareViews.get(7).show = show;
		}
	}

	public void setTencentWeiboDisable(boolean show) {
		if (shareViews.size() > 6) {
			shareViews.get(6).show = show;
		}
	}

	public void setWeixinDisable(boolean show) {
		shareViews.get(2).show = show;
	}

	public boolean shareToApp(Context context, String packageName,
			String className, String title, String imagePath, String imageUrl) {
		return true;
	}

	/**
	 * Replaces the stored context with ctx, so later dispatch calls use the context from the
	 * latest show call.
	 */
	public void show(Context ctx, View parent) {
		context = ctx;
		// The popup, its listeners and dp20 are built on this instance's first call (shareWindow is
		// static and may come from another instance). Later calls only rebuild the item rows.
		if (shareWindow == null || shareWindow.getContentView() != contentView) {
			BaseApplication applicaton = (BaseApplication) (ctx.getApplicationContext());

			contentView = LayoutInflater.from(applicaton).inflate(
					R.layout.sop_share_poplayout, null);
			shareWindow = new PopupWindow(contentView,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);

			shareWindow.setFocusable(true);
			shareWindow.setTouchable(true);
			shareWindow
					.setBackgroundDrawable(ctx.getApplicationContext()
							.getResources()
							.getDrawable(
									android.R.color.transparent));
			shareWindow.setOutsideTouchable(false);
			share_container = (LinearLayout) contentView
					.findViewById(R.id.share_container);
			int screenWidth;
			screenWidth = ((WindowManager) ctx.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getWidth();
			int remainWidth = (int) (screenWidth - ctx.getResources()
					.getDimension(R.dimen.screen_width));

			cancelButton = (Button) contentView
					.findViewById(R.id.share_poplayout_cancel);
			// Scales a 49-pixel base by remainWidth/388. For example, 1080 wide minus a 304 dimen
			// gives 776, and 49 × 2 = 98px.
			int cancelHeight = (int) (49.0 * (remainWidth / 388.0));
			cancelButton.getLayoutParams().height = cancelHeight;

			cancelButton.setOnClickListener(this);
			contentView.findViewById(R.id.share_shadow).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							shareWindow.dismiss();
						}
					});

			dp20 = ViewUtil
					.dip2pix((applicaton).getMetrics(), 20);

		}
		share_container.removeAllViews();
		// i counts only shown items, so hidden entries leave no gap. A new row starts at every
		// fourth shown item.
		int i = 0;
		int column = 0;
		LinearLayout line = null;
		for (ShareView shareView : shareViews) {
			column = i % 4;
			// 每4个分享项一行
			if (column == 0 && shareView.show) {
				line = new LinearLayout(ctx);
				line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				line.setOrientation(LinearLayout.HORIZONTAL);
				line.setWeightSum(4);

				line.setPadding(0, dp20 / 2, 0, dp20 / 2);
				share_container.addView(line);
			}
			if (shareView.show) {

				line.addView(createTextView(shareView));
				++i;
			}

			// Runs on the first pass of the loop, so the popup opens even when every item is
			// hidden and no rows were added.
			if (!shareWindow.isShowing()) {
				shareWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			}
		}
	}

	/**
	 * 分享到微信
	 */
	public void weixinApi() {
		// Creates the WeChat API with the current Constants.WEIXIN_APP_ID. If WeChat is missing,
		// the toast goes through the handler and WXEntryApp is not created.
		IWXAPI api = WXAPIFactory.createWXAPI(context, Constants.WEIXIN_APP_ID);
		if (!api.isWXAppInstalled()) {
			toastText = context.getString(R.string.not_install_weixin);
			handler.sendMessage(handler.obtainMessage());
			return;
		}

		new WXEntryApp(context, share, api);
	}

	private void tencentWeiboApi() {
	}

	private boolean validateTencentWeibo() {
		return true;
	}

	public interface ShareClickListener {
		public void onShareClick(View v, Share share);
	}

}
