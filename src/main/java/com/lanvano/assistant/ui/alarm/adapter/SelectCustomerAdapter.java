/*
 * Binds clients to rows of a customer picker, showing name, phone and a marker for focused
 * clients, with recycled rows reusing a holder kept in the view tag.
 */
package com.lanvano.assistant.ui.alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.lanvano.assistant.R;
import com.lanvano.assistant.model.Client;

public class SelectCustomerAdapter extends BaseCacheListAdapter<Client> {

	private LayoutInflater inflater;
	private Context context;
	
	public SelectCustomerAdapter(Context mContext) {
		super(mContext);
		inflater = LayoutInflater.from(mContext);
		this.context = mContext;

	}

	class ViewHolder {
		TextView c_name;
		TextView c_tel;
		ImageView isFocusView;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		// Only a newly inflated row has its child views looked up; a recycled row already carries
		// its holder from setTag.
		if (null == contentView) {
			holder = new ViewHolder();
			contentView = inflater.inflate(R.layout.item_select_customer, null);
			holder.c_name = (TextView)contentView.findViewById(R.id.c_name);
			holder.c_tel = (TextView)contentView.findViewById(R.id.c_tel);
			holder.isFocusView = (ImageView)contentView.findViewById(R.id.is_focus);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		final Client client = getItem(position);
		holder.c_name.setText(client.getC_name());
		holder.c_tel.setText(client.getC_phone());
		// The marker shows only when the focus flag is exactly 1; any other value uses GONE, so
		// the icon takes no layout space.
		holder.isFocusView.setVisibility(client.getC_isfocus()==1 ? View.VISIBLE:View.GONE);

		return contentView;
	}
	

}
