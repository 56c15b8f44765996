/*
 * Holds one repayment calculation as a Serializable bean, so it can travel as an Intent extra. It
 * carries the loan type, the amount lent, total repaid and total interest for the business and
 * FOUND parts separately, and the per-instalment rows. Values go in through the setters. Rows are
 * added to the list returned by getAdapterDataList, since that list has no setter.
 */
package com.lanvano.assistant.ui.tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 等额本金 result, sent to LoanCalMethodTwoResultActivity under the key "LoanCalResultMethodTwo":
 * totals for each loan kind and one row for each instalment.
 */
public class LoanCalResultMethodTwo implements Serializable
{
    /*贷款类型*/
    private LoanCalActivity.LoanType loanType;
    /*商业贷款贷款额*/
    private double userLoanMoneyBusiness;
    /*商业贷款还款额*/
    private double totalRepayBusiness;
    /*商业贷款利息*/
    private double totalRateBusiness;
    /*公积金贷款贷款额*/
    private double userLoanMoneyFound;
    /*公积金贷款还款额*/
    private double totalRepayFound;
    /*公积金贷款利息*/
    private double totalRateFound;
    /*每期还款*/
    private ArrayList<AdapterDataList> adapterDataList = new ArrayList<AdapterDataList>();

    /**
     * Decides which repayment columns the instalment adapter shows; it stays null until
     * setLoanType is called.
     */
    public LoanCalActivity.LoanType getLoanType()
    {
        return loanType;
    }

    public void setLoanType(LoanCalActivity.LoanType loanType)
    {
        this.loanType = loanType;
    }

    /**
     * Business and FOUND figures are kept apart and no combined total is stored, so a reader that
     * needs one adds the two.
     */
    public double getUserLoanMoneyBusiness()
    {
        return userLoanMoneyBusiness;
    }

    public void setUserLoanMoneyBusiness(double userLoanMoneyBusiness)
    {
        this.userLoanMoneyBusiness = userLoanMoneyBusiness;
    }

    public double getTotalRepayBusiness()
    {
        return totalRepayBusiness;
    }

    public void setTotalRepayBusiness(double totalRepayBusiness)
    {
        this.totalRepayBusiness = totalRepayBusiness;
    }

    public double getTotalRateBusiness()
    {
        return totalRateBusiness;
    }

    public void setTotalRateBusiness(double totalRateBusiness)
    {
        this.totalRateBusiness = totalRateBusiness;
    }

    public double getUserLoanMoneyFound()
    {
        return userLoanMoneyFound;
    }

    public void setUserLoanMoneyFound(double userLoanMoneyFound)
    {
        this.userLoanMoneyFound = userLoanMoneyFound;
    }

    public double getTotalRepayFound()
    {
        return totalRepayFound;
    }

    public void setTotalRepayFound(double totalRepayFound)
    {
        this.totalRepayFound = totalRepayFound;
    }

    public double getTotalRateFound()
    {
        return totalRateFound;
    }

    public void setTotalRateFound(double totalRateFound)
    {
        this.totalRateFound = totalRateFound;
    }

    /**
     * Returns the field itself, which is never null, so callers fill and read the same list.
     * Serializing the bean also needs every element to be Serializable.
     */
    public List<AdapterDataList> getAdapterDataList()
    {
        return adapterDataList;
    }
}
