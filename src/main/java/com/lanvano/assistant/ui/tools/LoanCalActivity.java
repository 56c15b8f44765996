/*
 * Reads the loan type, one or two amounts in 万元, a term of 1 to 30 years and the repayment method,
 * then builds a result object and opens the matching result screen. initData fills the term
 * spinner and checks the defaults, which sets off the listeners from initView that show the right
 * amount fields and the rate line. calculate converts the amounts through readMoney, checks them,
 * and hands them to calMethodOne or calMethodTwo. Those static methods treat the business and fund
 * halves alike, so a half of 0 adds nothing.
 */
package com.lanvano.assistant.ui.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.view.HeadNavigateView;

import com.lanvano.assistant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 房贷计算器: loan type, amounts (万元), years and repayment method. It computes 等额本息
 * (LoanCalResultMethodOne) or 等额本金 (LoanCalResultMethodTwo) with the rates of BusinessRate and
 * FoundRate for the years, and opens the matching result screen.
 */
public class LoanCalActivity extends BaseCommonActivity
{
    /**
     * 贷款类型: 商业贷款, 公积金贷款, 组合贷款
     */
    public enum LoanType
    {
        /**
         * Chosen by the loan type radio group; FOUND skips the business amount, BUSINESS the fund
         * amount, COMBINED reads both.
         */
        BUSINESS, FOUND, COMBINED
    }

    /**
     * 基准年利率(%), 2015年10月24日起
     */
    static final BusinessRate BUSINESS_RATE = new BusinessRate("2015年10月24日基准利率", 4.35, 4.75, 4.75, 4.90);
    /**
     * Both tables are looked up by the selected term through getRateByYear; tvRate shows the two
     * rates side by side.
     */
    static final FoundRate FOUND_RATE = new FoundRate("2015年10月24日基准利率", 2.75, 3.25);

    private RadioGroup rgLoanType;
    private RadioGroup rgMethod;
    private View layoutMoneyBusiness;
    private View layoutMoneyFound;
    private EditText etMoneyBusiness;
    private EditText etMoneyFound;
    private Spinner spLoanYears;
    private TextView tvRate;

    @Override
    protected void preparedCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.loan_cal_layout);
    }

    @Override
    protected void initView()
    {
        HeadNavigateView head_view = (HeadNavigateView) findViewById(R.id.head_view);
        head_view.setTvTitleText(getString(R.string.cal_title));
        head_view.getBtn_left().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        rgLoanType = (RadioGroup) findViewById(R.id.rgLoanType);
        rgMethod = (RadioGroup) findViewById(R.id.rgMethod);
        layoutMoneyBusiness = findViewById(R.id.layoutMoneyBusiness);
        layoutMoneyFound = findViewById(R.id.layoutMoneyFound);
        etMoneyBusiness = (EditText) findViewById(R.id.etMoneyBusiness);
        etMoneyFound = (EditText) findViewById(R.id.etMoneyFound);
        spLoanYears = (Spinner) findViewById(R.id.spLoanYears);
        tvRate = (TextView) findViewById(R.id.tvRate);

        rgLoanType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Visibility follows the type: BUSINESS shows only the business amount, FOUND only
                // the fund amount, COMBINED both.
                layoutMoneyBusiness.setVisibility(getLoanType() == LoanType.FOUND ? View.GONE : View.VISIBLE);
                layoutMoneyFound.setVisibility(getLoanType() == LoanType.BUSINESS ? View.GONE : View.VISIBLE);
            }
        });
        spLoanYears.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Each term change redraws the rate line with the table's label and the business
                // and fund rates for that term.
                LoanYears years = (LoanYears) spLoanYears.getSelectedItem();
                tvRate.setText(getString(R.string.cal_rate, BUSINESS_RATE.getKey(),
                        String.valueOf(BUSINESS_RATE.getRateByYear(years)), String.valueOf(FOUND_RATE.getRateByYear(years))));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        findViewById(R.id.btCal).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                calculate();
            }
        });
    }

    @Override
    protected void initData()
    {
        List<LoanYears> years = new ArrayList<LoanYears>();
        for (int i = 1; i <= 30; i++)
        {
            // Terms of 1 to 30 years; each item carries its number of monthly payments, e.g. 20
            // years gives 240.
            years.add(new LoanYears(getString(R.string.cal_years_item, i, i * 12), i * 12));
        }
        ArrayAdapter<LoanYears> adapter = new ArrayAdapter<LoanYears>(this, android.R.layout.simple_spinner_item, years);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spLoanYears.setAdapter(adapter);
        // Index 19 is the 20-year term.
        spLoanYears.setSelection(19);
        // Checking these goes through the change listener, so the amount rows match the default
        // business type.
        rgLoanType.check(R.id.rbBusiness);
        rgMethod.check(R.id.rbMethodOne);
    }

    private LoanType getLoanType()
    {
        // Any id other than the fund and combined buttons, none checked included, counts as
        // BUSINESS.
        switch (rgLoanType.getCheckedRadioButtonId())
        {
        case R.id.rbFound:
            return LoanType.FOUND;
        case R.id.rbCombined:
            return LoanType.COMBINED;
        default:
            return LoanType.BUSINESS;
        }
    }

    private void calculate()
    {
        LoanType type = getLoanType();
        // An amount field hidden by the type is not read and counts as 0, so leftover text in it
        // is ignored.
        double business = type == LoanType.FOUND ? 0 : readMoney(etMoneyBusiness);
        double found = type == LoanType.BUSINESS ? 0 : readMoney(etMoneyFound);
        // Rejects an unreadable or negative amount (readMoney gives -1 for unreadable text) and a
        // total of 0; for a combined loan both fields must hold numbers.
        if (business < 0 || found < 0 || business + found == 0)
        {
            showToast(R.string.cal_input_money);
            return;
        }
        LoanYears years = (LoanYears) spLoanYears.getSelectedItem();
        Intent intent;
        if (rgMethod.getCheckedRadioButtonId() == R.id.rbMethodTwo)
        {
            intent = new Intent(this, LoanCalMethodTwoResultActivity.class);
            // The method two result screen must read this same key text.
            intent.putExtra("LoanCalResultMethodTwo", calMethodTwo(type, business, found, years));
        }
        else
        {
            intent = new Intent(this, LoanCalMethodOneResultActivity.class);
            intent.putExtra(LoanCalResultMethodOne.INTENT_NAME, calMethodOne(type, business, found, years));
        }
        startActivity(intent);
    }

    /**
     * The amount in 元 of an input in 万元; empty or unreadable gives -1.
     */
    private double readMoney(EditText et)
    {
        try
        {
            // Input is in 万元: "50" becomes 500000 元; empty or non-numeric text throws and gives
            // -1.
            return Double.parseDouble(et.getText().toString().trim()) * 10000;
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    /**
     * 等额本息月还款额: money * r * (1 + r)^n / ((1 + r)^n - 1), r the monthly rate.
     */
    static double monthRepay(double money, double yearRate, int times)
    {
        // Yearly percent to a monthly fraction: 4.90 gives about 0.0040833.
        double r = yearRate / 100 / 12;
        double p = Math.pow(1 + r, times);
        // E.g. 1,000,000 over 240 months at 4.90: p ≈ 2.659 and the payment is about 6,544 a
        // month. An amount of 0 gives 0, so an unused half adds nothing.
        return money * r * p / (p - 1);
    }

    /**
     * 等额本息: the same repayment every month.
     */
    static LoanCalResultMethodOne calMethodOne(LoanType type, double business, double found, LoanYears years)
    {
        LoanCalResultMethodOne result = new LoanCalResultMethodOne();
        result.setLoanType(type);
        int n = years.getTimes();
        // Both halves use the same term; a half with amount 0 gets a 0 payment and 0 totals.
        double monthBusiness = monthRepay(business, BUSINESS_RATE.getRateByYear(years), n);
        result.setUserLoanMoneyBusiness(business);
        result.setLoantimesBusiness(n);
        result.setMonthRepayBusiness(monthBusiness);
        result.setTotalRepayBusiness(monthBusiness * n);
        // Interest is the total of n equal payments less the principal; in the example above about
        // 1.57 million is repaid, about 570,000 of it interest.
        result.setTotalRateBusiness(monthBusiness * n - business);
        double monthFound = monthRepay(found, FOUND_RATE.getRateByYear(years), n);
        result.setUserLoanMoneyFound(found);
        result.setLoantimesFound(n);
        result.setMonthRepayFound(monthFound);
        result.setTotalRepayFound(monthFound * n);
        result.setTotalRateFound(monthFound * n - found);
        return result;
    }

    /**
     * 等额本金: the same principal every month plus the interest on what is still owed.
     */
    static LoanCalResultMethodTwo calMethodTwo(LoanType type, double business, double found, LoanYears years)
    {
        LoanCalResultMethodTwo result = new LoanCalResultMethodTwo();
        result.setLoanType(type);
        int n = years.getTimes();
        // Yearly percent to a monthly fraction, as in monthRepay.
        double rateBusiness = BUSINESS_RATE.getRateByYear(years) / 100 / 12;
        double rateFound = FOUND_RATE.getRateByYear(years) / 100 / 12;
        double totalBusiness = 0;
        double totalFound = 0;
        for (int i = 1; i <= n; i++)
        {
            // One row per month, in order, for the result screen's list.
            AdapterDataList row = new AdapterDataList();
            row.setLoantime(i);
            // Month i pays 1/n of the principal plus interest on the part still owed, principal ×
            // (n − i + 1) / n; e.g. 120,000 over 12 months at 6% yearly (0.005 a month) pays
            // 10,600 in month 1 and 10,050 in month 12.
            row.setMonthRepayBusiness(business / n + business * (n - i + 1) / n * rateBusiness);
            row.setMonthRepayFound(found / n + found * (n - i + 1) / n * rateFound);
            row.setMonthRepayAll(row.getMonthRepayBusiness() + row.getMonthRepayFound());
            totalBusiness += row.getMonthRepayBusiness();
            totalFound += row.getMonthRepayFound();
            result.getAdapterDataList().add(row);
        }
        result.setUserLoanMoneyBusiness(business);
        result.setTotalRepayBusiness(totalBusiness);
        // Totals are the sum of every month's payment, so interest is that sum less the principal.
        result.setTotalRateBusiness(totalBusiness - business);
        result.setUserLoanMoneyFound(found);
        result.setTotalRepayFound(totalFound);
        result.setTotalRateFound(totalFound - found);
        return result;
    }
}
