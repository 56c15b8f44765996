/*
 * Binds each CardInfo to a card row showing the account name, the bank name and the value of
 * getEncryNum. The three text views are cached in a ViewHolder on the row's tag, so recycled rows
 * skip the lookups.
 */
package com.lanvano.assistant.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.lanvano.assistant.R;
import com.lanvano.assistant.model.CardInfo;

/**
 * 银行卡列表：开户名、开户行和隐去中间位的卡号。
 */
public class CardAdapter extends BaseCacheListAdapter<CardInfo> {
	private LayoutInflater inflater;

	public CardAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row gets its holder through setTag, and a recycled row must already carry that
		// holder, since the cast below relies on it.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_card, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_bankname = (TextView) convertView.findViewById(R.id.tv_bankname);
			holder.tv_account = (TextView) convertView.findViewById(R.id.tv_account);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CardInfo card = getItem(position);
		holder.tv_name.setText(card.getName());
		holder.tv_bankname.setText(card.getDepositname());
		// Shows getEncryNum as returned; this adapter does no masking itself.
		holder.tv_account.setText(card.getEncryNum());
		return convertView;
	}

	class ViewHolder {
		TextView tv_name, tv_bankname, tv_account;
	}
}
