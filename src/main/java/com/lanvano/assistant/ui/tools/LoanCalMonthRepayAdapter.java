/*
 * Fills one list row per instalment of a loan result, showing the instalment number and the
 * business, FOUND and combined repayments as two-decimal text. The rows come from the base list
 * adapter. The LoanCalResultMethodTwo given at construction only supplies the loan type, which
 * picks the visible columns each time a row is bound.
 */
package com.lanvano.assistant.ui.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.util.MathUtil;

import com.lanvano.assistant.R;

/**
 * 每期还款: one row for each instalment, with the columns of the result's loan type.
 */
public class LoanCalMonthRepayAdapter extends BaseListAdapter<AdapterDataList>
{
    private LayoutInflater inflater;
    /**
     * Read only for its loan type, once for every row bound.
     */
    private LoanCalResultMethodTwo result;

    public LoanCalMonthRepayAdapter(Context context, LoanCalResultMethodTwo result)
    {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.result = result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Rows are recycled without a view holder, so the four lookups below run on every bind.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.loan_cal_month_repay_item, parent, false);
        }
        AdapterDataList row = getItem(position);
        TextView business = (TextView) convertView.findViewById(R.id.itemMonthRepayBusiness);
        TextView found = (TextView) convertView.findViewById(R.id.itemMonthRepayFound);
        TextView all = (TextView) convertView.findViewById(R.id.itemMonthRepayAll);
        ((TextView) convertView.findViewById(R.id.itemLoanTime)).setText(String.valueOf(row.getLoantime()));
        business.setText(MathUtil.d2StrWith2Dec(row.getMonthRepayBusiness()));
        found.setText(MathUtil.d2StrWith2Dec(row.getMonthRepayFound()));
        all.setText(MathUtil.d2StrWith2Dec(row.getMonthRepayAll()));
        // BUSINESS shows only the business column, FOUND only the FOUND column, and COMBINED shows
        // all three. Any other type, including null, shows business and FOUND but hides the total.
        business.setVisibility(result.getLoanType() == LoanCalActivity.LoanType.FOUND ? View.GONE : View.VISIBLE);
        found.setVisibility(result.getLoanType() == LoanCalActivity.LoanType.BUSINESS ? View.GONE : View.VISIBLE);
        all.setVisibility(result.getLoanType() == LoanCalActivity.LoanType.COMBINED ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
