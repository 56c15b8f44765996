/*
 * A support-library fragment base that inflates its layout once and hands back that same root view
 * on every later onCreateView call. Subclasses return the layout id from preparedCreate, and
 * initView then initData run right after inflation, so findViewById already works inside them. The
 * image helpers all share one AsyncImageLoader that is created on first use. The broadcast, toast
 * and loader helpers all go through getActivity(), so they need the fragment to be attached.
 */
package cn.taldeno.core.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.image.AsyncImageLoader;
import cn.taldeno.core.image.CacheImageUtil;
import cn.taldeno.core.image.ImageLoadedCallback;
import cn.taldeno.core.touch.ImageViewTouch;
import cn.taldeno.core.view.LoadingDialog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 基础fragment类
 */
public abstract class BaseCommonFragment extends Fragment {
	protected AlertDialog.Builder alertDialog;
	protected Activity thisInstance;
	protected BaseApplication mApplication;
	/** 异步获得图片类 */
	protected AsyncImageLoader mAil;
	protected LoadingDialog tloadingDialog;

	/**
	 * Cached root view; once it is non-null, preparedCreate, initView and initData are never run
	 * again for this instance, even if the view is recreated.
	 */
	private View mView;
	private LayoutInflater mInflater;
	private int layoutId;

	/**
	 * 初始化之前，返回布局id
	 */
	protected abstract int preparedCreate(Bundle savedInstanceState);

	/**
	 * 初始化View
	 */
	protected abstract void initView();

	/**
	 * 初始化数据(adapter)
	 */
	protected abstract void initData();

	protected String getTAG() {
		return getClass().getName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (mView == null) {
			mInflater = inflater;

			// Assigned before preparedCreate so subclasses can already use them there; the cast
			// throws ClassCastException if the application class does not extend BaseApplication.
			thisInstance = getActivity();
			mApplication = (BaseApplication) getActivity().getApplication();

			layoutId = preparedCreate(savedInstanceState);

			// getTheme returns -1 by default, so the host's inflater is used as is; a subclass
			// returning a positive style id gets an inflater wrapped in that theme.
			int theme = getTheme();
			LayoutInflater layoutInflater;
			if (theme > 0) {
				layoutInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), theme));
			} else {
				layoutInflater = inflater;
			}
			// Inflated with a null parent, so the view is not attached here and layout parameters
			// declared on the XML root element are not applied.
			mView = layoutInflater.inflate(layoutId, null);

			// initView runs before initData so that data setup can rely on views already being
			// found.
			initView();
			initData();
		} else {
			// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除
			ViewGroup parent = (ViewGroup) mView.getParent();
			// Without this removal, the new container would throw IllegalStateException when the
			// fragment manager adds a view that already has a parent.
			if (parent != null) {
				parent.removeView(mView);
			}
		}
		return mView;
	}

	public AsyncImageLoader getImageLoader() {
		// Bound to the activity that is attached at the first call; every setImage, setTextImage
		// and setTouchImage helper reuses this one loader.
		if (mAil == null) {
			mAil = new AsyncImageLoader(getActivity());
		}
		return mAil;
	}

	public int getTheme() {
		return -1;
	}

	/**
	 * Valid only after onCreateView has set mView; before that, mView is null.
	 */
	public View findViewById(int id) {
		return mView.findViewById(id);
	}

	/**
	 * 注册广播
	 * 
	 * @param receiver
	 * @param filter
	 */
	public void registerReceiver(final BroadcastReceiver receiver, IntentFilter filter) {
		// The receiver is registered on the host activity, so it must be unregistered through the
		// same activity before that activity goes away.
		getActivity().registerReceiver(receiver, filter);
	}

	/**
	 * 注销广播
	 * 
	 * @param receiver
	 */
	public void unregisterReceiver(final BroadcastReceiver receiver) {
		getActivity().unregisterReceiver(receiver);
	}

	public void sendBroadcast(Intent intent) {
		getActivity().sendBroadcast(intent);
	}

	/**
	 * 显示Toast
	 */
	public void showToast(final int txt) {
		final Toast toast = Toast.makeText(getActivity(), txt, Toast.LENGTH_SHORT);
		// Centres the toast on screen instead of using the default bottom position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 显示Toast
	 */
	public void showToast(final String txt) {
		final Toast toast = Toast.makeText(getActivity(), txt, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 设置Image
	 */
	public void setTouchImage(ImageViewTouch iv, String uri, int defaultResId, int errorResId) {
		CacheImageUtil.setTouchImage(iv, uri, getResources(), defaultResId, errorResId, getImageLoader());
	}

	/**
	 * 设置Imge
	 */
	public void setImage(ImageView iv, String uri, int defaultResId, int errorResId) {
		CacheImageUtil.setCacheImage(iv, uri, defaultResId, errorResId, getImageLoader());
	}

	/**
	 * 设置Imge
	 */
	public void setImage(ImageView iv, String uri, int defaultResId, int errorResId, ImageView.ScaleType scaleType) {
		CacheImageUtil.setCacheImage(iv, uri, defaultResId, errorResId, getImageLoader(), scaleType);
	}

	/**
	 * 设置旁边是图片
	 * 
	 * @param tv
	 * @param tip
	 * @param uri
	 */
	public void setTextImage(TextView tv, CacheImageUtil.TextImagePosition tip, String uri) {
		CacheImageUtil.setCacheTextImage(tv, tip, uri, getImageLoader());
	}

	/**
	 * 设置Imge
	 */
	public void setImage(ImageView iv, String uri, int defaultResId, ImageLoadedCallback ilc) {
		CacheImageUtil.setCacheImage(iv, uri, defaultResId, getImageLoader(), ilc);
	}

	public void setImage(ImageView iv, final String localFileUri) {
		try {
			// Decodes a local file synchronously on the calling thread. A negative size is clamped
			// to -1 (for example, -5 becomes -1). A width or height of 0, which is what a view
			// reports before layout, is passed through unchanged.
			int width = iv.getWidth();
			int height = iv.getHeight();
			width = width < 0 ? -1 : width;
			height = height < 0 ? -1 : height;
			Bitmap bm = getImageLoader().getBitMapFromStream(new AsyncImageLoader.BitMapInputStream() {
				@Override
				public InputStream getInputStream() throws IOException {
					// The loader opens the stream itself; a missing file raises
					// FileNotFoundException, which is an IOException and is caught below.
					return new FileInputStream(localFileUri);
				}
			}, width, height, -1);

			// If decoding yields nothing usable, the view keeps whatever image it already had.
			if (bm != null && !bm.isRecycled()) {
				iv.setImageBitmap(bm);
			}
		} catch (IOException e) {
			// Failures are only logged; the caller gets no signal that the image was not set.
			CorePreferences.ERROR(e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
