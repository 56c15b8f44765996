/*
 * Binds each CreditInfo to the shared record row. The title is the rating word and add time, the
 * content is the description and getEncryUsername, and the number column holds the op number. The
 * text views sit in a ViewHolder on the row's tag.
 */
package com.lanvano.assistant.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;
import cn.taldeno.core.util.TimeUtil;

import com.lanvano.assistant.R;
import com.lanvano.assistant.model.CreditInfo;

/**
 * 信用记录：评价（好评、中评、差评）、说明、评价人（隐去末尾）和分值。
 */
public class UserCreditAdapter extends BaseCacheListAdapter<CreditInfo> {
	private LayoutInflater inflater;

	public UserCreditAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_user_record, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CreditInfo credit = getItem(position);
		// STAUTS_GOOD maps to 好评 and STAUTS_MIDDLE to 中评. Every other optype, including unknown
		// codes, falls to 差评.
		String level = credit.getOptype() == CreditInfo.STAUTS_GOOD ? "好评"
				: credit.getOptype() == CreditInfo.STAUTS_MIDDLE ? "中评" : "差评";
		// Rating and time are separated by two spaces, and the time includes hours, minutes and
		// seconds.
		holder.tv_title.setText(level + "  " + TimeUtil.toDateWithFormat(credit.getAddtime(), "yyyy年MM月dd日 HH:mm:ss"));
		holder.tv_content.setText(credit.getOpdesc() + "  " + credit.getEncryUsername());
		holder.tv_num.setText(credit.getOpnum());
		return convertView;
	}

	class ViewHolder {
		TextView tv_title, tv_content, tv_num;
	}
}
