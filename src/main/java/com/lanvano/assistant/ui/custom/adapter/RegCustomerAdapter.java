/*
 * Shows clients with one checkbox each and keeps the checked ones in checkCustomer. After every
 * checkbox change it passes that whole list to the listener. Membership is tested by client id
 * rather than object identity, so a reloaded Client with the same id still counts as checked.
 * getView attaches each row's listener before setting its checked state, which keeps the selection
 * independent of how row views are recycled.
 */
package com.lanvano.assistant.ui.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.lanvano.assistant.R;
import com.lanvano.assistant.model.Client;

import java.util.ArrayList;
import java.util.List;

public class RegCustomerAdapter extends BaseCacheListAdapter<Client> {

	public RegCustomerAdapter(Context context, CheckDataChangeListener listener) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.listener = listener;
	}

	private CheckDataChangeListener listener;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Holds at most one entry per client id, in the order the clients were checked; the listener
	 * receives this same list object every time.
	 */
	private List<Client> checkCustomer = new ArrayList<Client>();

	@Override
	public View getView(int position, View contentView, ViewGroup viewgroup) {
		ViewHolder holder = null;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = inflater.inflate(R.layout.item_reg_customer, null);
			holder.c_name = (TextView) contentView.findViewById(R.id.c_name);
			holder.c_tel = (TextView) contentView.findViewById(R.id.c_tel);
			holder.isFocusView = (ImageView) contentView.findViewById(R.id.is_focus);
			holder.checkbox_check = (CheckBox) contentView.findViewById(R.id.checkbox_check);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		final Client client = getItem(position);
		holder.c_name.setText(client.getC_name());
		holder.c_tel.setText(client.getC_phone());
		holder.isFocusView.setVisibility(client.getC_isfocus() == 1 ? View.VISIBLE : View.GONE);
		// The listener is replaced before setChecked below. Any change that setChecked triggers
		// therefore reaches this client's listener, where it adds nothing and removes nothing,
		// instead of reaching a stale listener that would alter another client's selection.
		holder.checkbox_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// This lookup prevents a duplicate entry when the same client is checked
					// again.
					if (getContianCustomer(client) == null) {
						checkCustomer.add(client);
					}
				} else {
					// The stored instance is the one removed, and it may not be the same object as
					// client; when nothing matches, c is null and remove finds nothing to drop.
					Client c = getContianCustomer(client);
					checkCustomer.remove(c);
				}
				// Runs on every change, including those triggered by setChecked during binding.
				listener.onChange(checkCustomer);
			}
		});
		holder.checkbox_check.setChecked(getContianCustomer(client) != null ? true : false);
		return contentView;
	}

	/**
	 * 验证是否已经选中客户
	 */
	public Client getContianCustomer(Client client) {
		for (Client c : checkCustomer) {
			if (c.getC_id().equals(client.getC_id())) {
				return c;
			}
		}
		return null;
	}

	class ViewHolder {
		TextView c_name;
		TextView c_tel;
		ImageView isFocusView;
		CheckBox checkbox_check;
	}

	public interface CheckDataChangeListener {
		void onChange(List<Client> checkCustomer);
	}

}
