/*
 * Binds each Point record to the shared record row. Its status picks the expense or income wording
 * and the sign of the amount.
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
import com.lanvano.assistant.model.Point;

/**
 * 积分记录：status 2 为支出，其它为收入。
 */
public class UserPointAdapter extends BaseCacheListAdapter<Point> {
	private LayoutInflater inflater;

	public UserPointAdapter(Context context) {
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
		Point point = getItem(position);
		// Only status 2 is an expense; every other value, including 0, is shown as income.
		boolean out = point.getStatus() == 2;
		// The label 支出时间: or 收入时间: is followed by the add time down to seconds.
		holder.tv_title.setText((out ? "支出时间:" : "收入时间:")
				+ TimeUtil.toDateWithFormat(point.getAddtime(), "yyyy年MM月dd日 HH:mm:ss"));
		holder.tv_content.setText(point.getDesc());
		// The sign is put before getNum as text: 50 with status 2 shows -50, and with status 1
		// shows +50.
		holder.tv_num.setText((out ? "-" : "+") + point.getNum());
		return convertView;
	}

	class ViewHolder {
		TextView tv_title, tv_content, tv_num;
	}
}
