/*
 * Screen that shows a LoanCalResultMethodTwo from its starting Intent as totals plus a per-period
 * list. initData fills the three total fields from the business part, the Found part or their
 * sums, depending on loan type, and toggles the monthly column labels to match. It then loads the
 * result's getAdapterDataList rows into a LoanCalMonthRepayAdapter on the ListView. As in the
 * method-one screen, initData writes into views that initView looks up.
 */
package com.lanvano.assistant.ui.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.util.MathUtil;
import cn.taldeno.core.view.HeadNavigateView;

import com.lanvano.assistant.R;

import java.util.List;

public class LoanCalMethodTwoResultActivity extends BaseCommonActivity
{

    private TextView tvUserLoanMoneyAll;
    private TextView tvTotalRepayAll;
    private TextView tvTotalRateAll;
    private TextView labelMonthRepayBusiness;
    private TextView labelMonthRepayFound;
    private TextView labelMonthRepayAll;
    private ListView mothRepays;

    @Override
    protected void preparedCreate(Bundle savedInstanceState)
    {
        // The lookups in initView search this layout, so it must be set first.
        setContentView(R.layout.loan_cal_method_two_result_layout);
    }

    @Override
    protected void initView()
    {
        HeadNavigateView head_view = (HeadNavigateView) findViewById(R.id.head_view);
        head_view.getBtn_left().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        tvUserLoanMoneyAll = (TextView) findViewById(R.id.tvUserLoanMoneyAll);
        tvTotalRepayAll = (TextView) findViewById(R.id.tvTotalRepayAll);
        tvTotalRateAll = (TextView) findViewById(R.id.tvTotalRateAll);

        // List that receives the per-period rows in initData.
        mothRepays = (ListView) findViewById(R.id.mothRepays);
        labelMonthRepayBusiness = (TextView) findViewById(R.id.labelMonthRepayBusiness);
        labelMonthRepayFound = (TextView) findViewById(R.id.labelMonthRepayFound);
        labelMonthRepayAll = (TextView) findViewById(R.id.labelMonthRepayAll);
    }

    @Override
    protected void initData()
    {
        // The extra key is the literal "LoanCalResultMethodTwo"; the sender must use the same
        // string, and the code below assumes the extra is present.
        LoanCalResultMethodTwo loanCalResult = (LoanCalResultMethodTwo) getIntent()
                .getSerializableExtra("LoanCalResultMethodTwo");
        // Unlike the method-one screen, one set of total fields serves every loan type; only what
        // is written into them changes.
        if (loanCalResult.getLoanType() == LoanCalActivity.LoanType.BUSINESS)
        {
            tvUserLoanMoneyAll.setText(getResources().getString(R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(loanCalResult.getUserLoanMoneyBusiness())));
            tvTotalRepayAll.setText(getResources().getString(R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(loanCalResult.getTotalRepayBusiness())));
            tvTotalRateAll.setText(getResources().getString(R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(loanCalResult.getTotalRateBusiness())));

            // Only the business column label shows, matching a business-only result.
            labelMonthRepayBusiness.setVisibility(View.VISIBLE);
            labelMonthRepayFound.setVisibility(View.GONE);
            labelMonthRepayAll.setVisibility(View.GONE);
        }
        else if (loanCalResult.getLoanType() == LoanCalActivity.LoanType.FOUND)
        {
            tvUserLoanMoneyAll.setText(getResources().getString(R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(loanCalResult.getUserLoanMoneyFound())));
            tvTotalRepayAll.setText(getResources().getString(R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(loanCalResult.getTotalRepayFound())));
            tvTotalRateAll.setText(getResources().getString(R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(loanCalResult.getTotalRateFound())));

            labelMonthRepayBusiness.setVisibility(View.GONE);
            labelMonthRepayFound.setVisibility(View.VISIBLE);
            labelMonthRepayAll.setVisibility(View.GONE);
        }
        else
        {
            // Any other type, including null, shows the sums of both parts and all three column
            // labels; each sum goes through MathUtil.convertDouble with 2 before formatting, e.g.
            // 300000 plus 200000 shows 500000.
            tvUserLoanMoneyAll.setText(getResources().getString(
                    R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(MathUtil.convertDouble(
                            loanCalResult.getUserLoanMoneyBusiness() + loanCalResult.getUserLoanMoneyFound(), 2))));
            tvTotalRepayAll.setText(getResources().getString(
                    R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(MathUtil.convertDouble(
                            loanCalResult.getTotalRepayBusiness() + loanCalResult.getTotalRepayFound(), 2))));
            tvTotalRateAll.setText(getResources().getString(
                    R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(MathUtil.convertDouble(
                            loanCalResult.getTotalRateBusiness() + loanCalResult.getTotalRateFound(), 2))));

            labelMonthRepayBusiness.setVisibility(View.VISIBLE);
            labelMonthRepayFound.setVisibility(View.VISIBLE);
            labelMonthRepayAll.setVisibility(View.VISIBLE);
        }

        // The adapter also receives the whole result, separately from the row list added below.
        LoanCalMonthRepayAdapter adapter = new LoanCalMonthRepayAdapter(this, loanCalResult);
        mothRepays.setAdapter(adapter);
        // Raw List of rows; it must not be null, since size() is called on it for the debug log.
        List ls = loanCalResult.getAdapterDataList();
        CorePreferences.DEBUG("ls.size:" + ls.size());
        // Rows are appended after setAdapter, and notifyDataSetChanged then tells the ListView to
        // redraw with them.
        adapter.addAll(ls);
        adapter.notifyDataSetChanged();
    }
}
