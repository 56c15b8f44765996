/*
 * Serializable result of a loan calculation, carried in an Intent to
 * LoanCalMethodOneResultActivity. It keeps two parallel groups of figures, business and Found,
 * each with loan amount, period count, total repayment, total interest and monthly repayment. A
 * loan type tells the reader which group to show. Nothing here computes or checks the figures; the
 * sender fills them through the setters.
 */
package com.lanvano.assistant.ui.tools;

import java.io.Serializable;

public class LoanCalResultMethodOne implements Serializable
{
    /**
     * Extra key the result screen reads with getSerializableExtra; the sender must put the object
     * under this same name.
     */
    public static final String INTENT_NAME = "LoanCalResultMethodOne";
    /*贷款类型*/
    private LoanCalActivity.LoanType loanType;
    /*商业贷款贷款额*/
    private double userLoanMoneyBusiness;
    /*商业贷款贷款期数*/
    private int loantimesBusiness;
    /*商业贷款还款额*/
    private double totalRepayBusiness;
    /*商业贷款利息*/
    private double totalRateBusiness;
    /*商业贷款月还款额*/
    private double monthRepayBusiness;

    /*公积金贷款贷款额*/
    private double userLoanMoneyFound;
    /*公积金贷款贷款期数*/
    private int loantimesFound;
    /*公积金贷款还款额*/
    private double totalRepayFound;
    /*公积金贷款利息*/
    private double totalRateFound;
    /*公积金贷款月还款额*/
    private double monthRepayFound;

    /**
     * The display screen treats BUSINESS and FOUND as single-part results and any other value,
     * null included, as a combined result using both groups.
     */
    public LoanCalActivity.LoanType getLoanType()
    {
        return loanType;
    }

    public void setLoanType(LoanCalActivity.LoanType loanType)
    {
        this.loanType = loanType;
    }

    public double getUserLoanMoneyBusiness()
    {
        return userLoanMoneyBusiness;
    }

    public void setUserLoanMoneyBusiness(double userLoanMoneyBusiness)
    {
        this.userLoanMoneyBusiness = userLoanMoneyBusiness;
    }

    /**
     * The period count is an int, unlike the money fields, and is shown without decimal
     * formatting.
     */
    public int getLoantimesBusiness()
    {
        return loantimesBusiness;
    }

    public void setLoantimesBusiness(int loantimesBusiness)
    {
        this.loantimesBusiness = loantimesBusiness;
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

    public double getMonthRepayBusiness()
    {
        return monthRepayBusiness;
    }

    public void setMonthRepayBusiness(double monthRepayBusiness)
    {
        this.monthRepayBusiness = monthRepayBusiness;
    }

    /**
     * Found figures are read only for FOUND and combined results; for BUSINESS the display screen
     * ignores them.
     */
    public double getUserLoanMoneyFound()
    {
        return userLoanMoneyFound;
    }

    public void setUserLoanMoneyFound(double userLoanMoneyFound)
    {
        this.userLoanMoneyFound = userLoanMoneyFound;
    }

    public int getLoantimesFound()
    {
        return loantimesFound;
    }

    public void setLoantimesFound(int loantimesFound)
    {
        this.loantimesFound = loantimesFound;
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

    public double getMonthRepayFound()
    {
        return monthRepayFound;
    }

    public void setMonthRepayFound(double monthRepayFound)
    {
        this.monthRepayFound = monthRepayFound;
    }

}
