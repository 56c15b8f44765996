/*
 * Screen that shows a single LoanCalResultMethodOne passed in its starting Intent. preparedCreate
 * sets the layout, and initView looks up the three result panels and their text fields. initData
 * reads the result and chooses panels by loan type: the business panel, the Found panel, or both
 * plus a totals panel. initData writes into fields that initView assigns, so it depends on
 * initView having run first. Money values go through MathUtil.d2StrWith2Dec into the
 * cal_result_money string, and period counts go into cal_result_times as ints.
 */
package com.lanvano.assistant.ui.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.util.MathUtil;
import cn.taldeno.core.view.HeadNavigateView;

import com.lanvano.assistant.R;

/**
 * Holds the view references for the three panels; they are filled in initView and written only in
 * initData.
 */
public class LoanCalMethodOneResultActivity extends BaseCommonActivity
{

    private LinearLayout userLoanResultLayout;
    private TextView tvUserLoanMoneyAll;
    private TextView tvTotalRepayAll;
    private TextView tvTotalRateAll;

    private LinearLayout userLoanBusinessResultLayout;
    private TextView tvUserLoanMoneyBusiness;
    private TextView tvTotalRepayBusiness;
    private TextView tvTotalRateBusiness;
    private TextView tvLoanTimesBusiness;
    private TextView tvMonthRepayBusiness;

    private LinearLayout userLoanFoundResultLayout;
    private TextView tvUserLoanMoneyFound;
    private TextView tvTotalRepayFound;
    private TextView tvTotalRateFound;
    private TextView tvLoanTimesFound;
    private TextView tvMonthRepayFound;

    @Override
    protected void preparedCreate(Bundle savedInstanceState)
    {
        // The findViewById lookups in initView search this layout, so it has to be set before
        // them.
        setContentView(R.layout.loan_cal_method_one_result_layout);
    }

    @Override
    protected void initView()
    {
        HeadNavigateView head_view = (HeadNavigateView) findViewById(R.id.head_view);
        // The header's left button closes this screen with finish().
        head_view.getBtn_left().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Totals panel; only the combined-loan case in initData shows it.
        userLoanResultLayout = (LinearLayout) findViewById(R.id.userLoanResultLayout);
        tvUserLoanMoneyAll = (TextView) findViewById(R.id.tvUserLoanMoneyAll);
        tvTotalRepayAll = (TextView) findViewById(R.id.tvTotalRepayAll);
        tvTotalRateAll = (TextView) findViewById(R.id.tvTotalRateAll);

        // Business panel; shown for BUSINESS and for the combined case.
        userLoanBusinessResultLayout = (LinearLayout) findViewById(R.id.userLoanBusinessResultLayout);
        tvUserLoanMoneyBusiness = (TextView) findViewById(R.id.tvUserLoanMoneyBusiness);
        tvTotalRepayBusiness = (TextView) findViewById(R.id.tvTotalRepayBusiness);
        tvTotalRateBusiness = (TextView) findViewById(R.id.tvTotalRateBusiness);
        tvLoanTimesBusiness = (TextView) findViewById(R.id.tvLoanTimesBusiness);
        tvMonthRepayBusiness = (TextView) findViewById(R.id.tvMonthRepayBusiness);

        // Found panel; shown for FOUND and for the combined case.
        userLoanFoundResultLayout = (LinearLayout) findViewById(R.id.userLoanFoundResultLayout);
        tvUserLoanMoneyFound = (TextView) findViewById(R.id.tvUserLoanMoneyFound);
        tvTotalRepayFound = (TextView) findViewById(R.id.tvTotalRepayFound);
        tvTotalRateFound = (TextView) findViewById(R.id.tvTotalRateFound);
        tvLoanTimesFound = (TextView) findViewById(R.id.tvLoanTimesFound);
        tvMonthRepayFound = (TextView) findViewById(R.id.tvMonthRepayFound);
    }

    @Override
    protected void initData()
    {
        // The Intent must carry a LoanCalResultMethodOne under INTENT_NAME; the cast and the
        // getLoanType calls below assume it is present and of that type.
        LoanCalResultMethodOne loanCalResult = (LoanCalResultMethodOne) getIntent()
                .getSerializableExtra(LoanCalResultMethodOne.INTENT_NAME);
        if (loanCalResult.getLoanType() == LoanCalActivity.LoanType.BUSINESS)
        {
            // Each branch sets all three panels' visibility explicitly, so no panel keeps its
            // state from the layout defaults.
            userLoanResultLayout.setVisibility(View.GONE);
            userLoanBusinessResultLayout.setVisibility(View.VISIBLE);
            userLoanFoundResultLayout.setVisibility(View.GONE);

            // Loan amount, total repayment and total interest come straight from the stored
            // result; nothing is recalculated on this screen.
            tvUserLoanMoneyBusiness.setText(getResources().getString(R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(loanCalResult.getUserLoanMoneyBusiness())));
            tvTotalRepayBusiness.setText(getResources().getString(R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(loanCalResult.getTotalRepayBusiness())));
            tvTotalRateBusiness.setText(getResources().getString(R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(loanCalResult.getTotalRateBusiness())));
            // The period count is an int passed as a format argument, not formatted as money.
            tvLoanTimesBusiness.setText(getResources().getString(R.string.cal_result_times,
                    loanCalResult.getLoantimesBusiness()));
            // The monthly amount is the single stored figure for each part; this screen has no
            // per-period breakdown.
            tvMonthRepayBusiness.setText(getResources().getString(R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(loanCalResult.getMonthRepayBusiness())));
        }
        else if (loanCalResult.getLoanType() == LoanCalActivity.LoanType.FOUND)
        {
            // Mirror of the business branch, reading the Found getters into the Found panel.
            userLoanResultLayout.setVisibility(View.GONE);
            userLoanBusinessResultLayout.setVisibility(View.GONE);
            userLoanFoundResultLayout.setVisibility(View.VISIBLE);

            tvUserLoanMoneyFound.setText(getResources().getString(R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(loanCalResult.getUserLoanMoneyFound())));
            tvTotalRepayFound.setText(getResources().getString(R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(loanCalResult.getTotalRepayFound())));
            tvTotalRateFound.setText(getResources().getString(R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(loanCalResult.getTotalRateFound())));
            tvLoanTimesFound.setText(getResources().getString(R.string.cal_result_times,
                    loanCalResult.getLoantimesFound()));
            tvMonthRepayFound.setText(getResources().getString(R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(loanCalResult.getMonthRepayFound())));
        }
        else
        {
            // Any loan type other than BUSINESS or FOUND lands here, including a null type, and
            // shows every panel.
            userLoanResultLayout.setVisibility(View.VISIBLE);
            userLoanBusinessResultLayout.setVisibility(View.VISIBLE);
            userLoanFoundResultLayout.setVisibility(View.VISIBLE);

            // Totals are summed from the two parts, passed through MathUtil.convertDouble with 2,
            // then formatted; for example 500000 business plus 300000 Found shows 800000 here
            // while each part panel still shows its own amount.
            tvUserLoanMoneyAll.setText(getResources().getString(
                    R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(MathUtil.convertDouble(
                            loanCalResult.getUserLoanMoneyBusiness() + loanCalResult.getUserLoanMoneyFound(), 2))));
            // Total repayment and total interest use the same sum-then-convert step as the loan
            // amount above.
            tvTotalRepayAll.setText(getResources().getString(
                    R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(MathUtil.convertDouble(
                            loanCalResult.getTotalRepayBusiness() + loanCalResult.getTotalRepayFound(), 2))));
            tvTotalRateAll.setText(getResources().getString(
                    R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(MathUtil.convertDouble(
                            loanCalResult.getTotalRateBusiness() + loanCalResult.getTotalRateFound(), 2))));

            // The part panels repeat the same field-by-field writes as the single-type branches
            // above, so a change to one branch's formatting should be mirrored in the others.
            tvUserLoanMoneyBusiness.setText(getResources().getString(R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(loanCalResult.getUserLoanMoneyBusiness())));
            tvTotalRepayBusiness.setText(getResources().getString(R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(loanCalResult.getTotalRepayBusiness())));
            tvTotalRateBusiness.setText(getResources().getString(R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(loanCalResult.getTotalRateBusiness())));
            tvLoanTimesBusiness.setText(getResources().getString(R.string.cal_result_times,
                    loanCalResult.getLoantimesBusiness()));
            tvMonthRepayBusiness.setText(getResources().getString(R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(loanCalResult.getMonthRepayBusiness())));
            tvUserLoanMoneyFound.setText(getResources().getString(R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(loanCalResult.getUserLoanMoneyFound())));
            tvTotalRepayFound.setText(getResources().getString(R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(loanCalResult.getTotalRepayFound())));
            tvTotalRateFound.setText(getResources().getString(R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(loanCalResult.getTotalRateFound())));
            tvLoanTimesFound.setText(getResources().getString(R.string.cal_result_times,
                    loanCalResult.getLoantimesFound()));
            tvMonthRepayFound.setText(getResources().getString(R.string.cal_result_money,
                    MathUtil.d2StrWith2Dec(loanCalResult.getMonthRepayFound())));
        }
    }

}
