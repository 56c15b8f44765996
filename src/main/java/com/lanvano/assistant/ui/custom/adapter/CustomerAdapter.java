/*
 * Binds Client items to item_customer rows, keeping each row's looked-up views in a ViewHolder
 * stored as the row's tag so recycled rows skip the lookups. Rows whose status equals
 * Status.STATUS_UN_REG hide the project and status text and show a button that opens
 * CustomerRegHouseActivity with that client's id. Other rows show the project name and the status
 * description instead. A single full-screen PopupWindow, built on first use and kept in fields
 * with its title and image views, shows a QR code for one client, and the bitmap is cached under
 * an MD5 of the code's text.
 */
package com.lanvano.assistant.ui.custom.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;
import cn.taldeno.core.http.MD5Util;

import com.lanvano.assistant.R;
import com.lanvano.assistant.constant.Status;
import com.lanvano.assistant.model.Client;
import com.lanvano.assistant.ui.custom.CustomerRegHouseActivity;
import com.lanvano.assistant.ui.util.QrcodeUtil;

public class CustomerAdapter extends BaseCacheListAdapter<Client> {

	/**
	 * Created on the first showQrCode call and reused after that; tv_title and iv_qrcode are
	 * assigned in the same step, so all three stay null until then.
	 */
	private PopupWindow popupWindow;
	private TextView tv_title;
	private ImageView iv_qrcode;

	public CustomerAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	private LayoutInflater inflater;
	private Context context;

	@Override
	public View getView(int position, View contentView, ViewGroup viewgroup) {
		ViewHolder holder = null;
		// A null contentView means there is no row to recycle, so the layout is inflated and its
		// views are looked up once; a recycled row gets its holder back from getTag.
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = inflater.inflate(R.layout.item_customer, null);
			holder.c_name = (TextView) contentView.findViewById(R.id.c_name);
			holder.c_tel = (TextView) contentView.findViewById(R.id.c_tel);
			holder.c_status = (TextView) contentView.findViewById(R.id.status);
			holder.isFocusView = (ImageView) contentView.findViewById(R.id.is_focus);
			holder.houseView = (TextView) contentView.findViewById(R.id.house_name);
			holder.bt_reg = (Button) contentView.findViewById(R.id.bt_reg);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		final Client client = getItem(position);
		holder.c_name.setText(client.getC_name());
		holder.c_tel.setText(client.getC_phone());
		// Only a focus value of exactly 1 shows the icon; any other value hides it with GONE, so
		// it takes no space.
		holder.isFocusView.setVisibility(client.getC_isfocus() == 1 ? View.VISIBLE : View.GONE);
		// Each branch sets all three visibilities because a recycled row may still carry the
		// settings of a client in the other state.
		if (client.getC_status() == Status.STATUS_UN_REG) {
			holder.houseView.setVisibility(View.GONE);
			holder.c_status.setVisibility(View.GONE);
			holder.bt_reg.setVisibility(View.VISIBLE);
			holder.bt_reg.setText(R.string.text_reg);
			// A new listener is attached on every bind so the click uses the client at this
			// position, not the one the recycled row showed before.
			holder.bt_reg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CustomerRegHouseActivity.class);
					intent.putExtra("client_ids", client.getC_id());
					context.startActivity(intent);
				}
			});
		} else {
			holder.houseView.setText(client.getC_prjname());
			holder.c_status.setText(Status.getStatusDesc(client.getC_status()));

			holder.bt_reg.setVisibility(View.GONE);
			holder.houseView.setVisibility(View.VISIBLE);
			holder.c_status.setVisibility(View.VISIBLE);
		}
		return contentView;
	}

	class ViewHolder {
		TextView c_name;
		TextView c_tel;
		TextView c_status;
		ImageView isFocusView;
		TextView houseView;
		Button bt_reg;
	}

	private void showQrCode(Client client) {
		// Only the first call builds the popup; later calls refresh just the title and the image.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			View contentView = LayoutInflater.from(context).inflate(R.layout.pop_customer_qrcode, null);
			popupWindow.setContentView(contentView);
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(false);
			tv_title = (TextView) contentView.findViewById(R.id.tv_title);
			iv_qrcode = (ImageView) contentView.findViewById(R.id.iv_qrcode);
			View view = contentView.findViewById(R.id.black_alpha_view);
			// Outside touches are turned off, so tapping this dimmed backdrop view is how the
			// popup gets closed.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		}
		tv_title.setText(context.getResources().getString(R.string.text_customer_qrcode_tilte, client.getC_name()));
		/* 生成二维码 */
		try {
			// The same text is both the QR content and, once hashed, the cache key, so each client
			// id maps to one cached image; for example, id 42 gives the content "c_id=42".
			String key = "c_id=" + client.getC_id();
			String keyMD5 = MD5Util.GetMD5Code(key);
			Bitmap bitmap = mAil.getCachedBitMap(keyMD5);
			// A recycled bitmap cannot be drawn, so it is treated like a cache miss: regenerated
			// at 300 by 300 and stored again.
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = QrcodeUtil.create2DCode(key, 300, 300);
				mAil.putCacheBitmap(keyMD5, bitmap);
			}
			iv_qrcode.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The cast requires the context to be an Activity; the popup is centred on its decor view
		// and shifted 100 pixels up.
		popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, -100);
	}

}
