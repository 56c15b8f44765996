/*
 * Binds Client items to item_customer rows as a read-only list showing name, phone, focus icon,
 * project and status text, with the views cached in a ViewHolder kept in each row's tag. It never
 * changes visibilities and never attaches listeners, so the registration button keeps the
 * visibility the layout gives it. Unregistered clients get an empty project name and a fixed
 * status text.
 */
package com.lanvano.assistant.ui.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.lanvano.assistant.R;
import com.lanvano.assistant.constant.Status;
import com.lanvano.assistant.model.Client;

public class HouseCustomerAdapter extends BaseCacheListAdapter<Client> {

	public HouseCustomerAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	private LayoutInflater inflater;
	private Context context;

	@Override
	public View getView(int position, View contentView, ViewGroup viewgroup) {
		ViewHolder holder = null;
		// Inflation and the view lookups happen only when the list has no row to recycle.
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
		// Only a focus value of 1 shows the icon.
		holder.isFocusView.setVisibility(client.getC_isfocus() == 1 ? View.VISIBLE : View.GONE);
		// Both branches write both texts, so a recycled row never keeps the project or status of
		// the client it showed before.
		if (client.getC_status() == Status.STATUS_UN_REG) {
			holder.houseView.setText("");
			holder.c_status.setText("未报备");
		} else {
			holder.houseView.setText(client.getC_prjname());
			holder.c_status.setText(Status.getStatusDesc(client.getC_status()));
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

}
