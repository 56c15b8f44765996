/*
 * Draws Money records as list rows in one of two layouts chosen by the type field. The cash layout
 * shows payout time, amount, account, bank name and status, and the income layout shows time,
 * description and amount. The owning activity sets type through setType before reloading the list.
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
import com.lanvano.assistant.model.Money;

public class UserMoneyAdapter extends BaseCacheListAdapter<Money> {
    private LayoutInflater inflater;
    /**
     * Only TYPE_CASH changes the row layout. TYPE_ALL, TYPE_UN_DONE and any other value use the
     * income layout.
     */
    private int type = TYPE_ALL;

    public static final int TYPE_ALL = 1;
    public static final int TYPE_UN_DONE = 2;
    public static final int TYPE_CASH = 3;

    public UserMoneyAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views looked up once, then the holder is cached in
        // the view's tag. Recycled rows reuse that holder instead of searching again.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_user_money, null);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.layout_money = convertView.findViewById(R.id.layout_money);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);

            holder.tv_cash_money = (TextView) convertView.findViewById(R.id.tv_cash_money);
            holder.tv_account = (TextView) convertView.findViewById(R.id.tv_account);
            holder.tv_bankname = (TextView) convertView.findViewById(R.id.tv_bankname);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.layout_cash_money = convertView.findViewById(R.id.layout_cash_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Money money = getItem(position);
        // Both sub-layouts exist in every row, so each branch sets both visibilities. Otherwise a
        // recycled row could keep the layout of the type it was last drawn with.
        if (type == TYPE_CASH) {
            // Both branches format the time with TimeUtil and the pattern yyyy年MM月dd日 HH:mm:ss,
            // and differ only in the label before it.
            holder.tv_title.setText("支出时间:" + TimeUtil.toDateWithFormat(money.getAddtime(), "yyyy年MM月dd日 HH:mm:ss"));
            holder.tv_cash_money.setText(money.getNum() + "元");
            holder.tv_account.setText("支出账号:" + money.getBanknumber());
            holder.tv_bankname.setText(money.getDepositname());
            // Status 3 shows 完成, and any other value shows 处理中.
            holder.tv_status.setText(money.getStatus() == 3 ? "完成" : "处理中");
            holder.layout_money.setVisibility(View.GONE);
            holder.layout_cash_money.setVisibility(View.VISIBLE);
        } else {
            holder.tv_title.setText("收入时间:" + TimeUtil.toDateWithFormat(money.getAddtime(), "yyyy年MM月dd日 HH:mm:ss"));
            holder.tv_content.setText(money.getDesc());
            holder.tv_money.setText(money.getNum() + "元");
            holder.layout_money.setVisibility(View.VISIBLE);
            holder.layout_cash_money.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_title;
        // 普通样式
        View layout_money;
        TextView tv_content, tv_money;
        // 提现样式
        View layout_cash_money;
        TextView tv_cash_money, tv_account, tv_bankname, tv_status;
    }

    public int getType() {
        return type;
    }

    /**
     * Only stores the value, so rows already on screen keep their layout until getView draws them
     * again. The activity calls refreshData right after calling this.
     */
    public void setType(int type) {
        this.type = type;
    }
}
