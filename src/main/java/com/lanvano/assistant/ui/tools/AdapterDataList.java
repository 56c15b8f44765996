/*
 * Serializable row for one repayment period: the period number and that period's business, Found
 * and combined monthly repayment, kept as plain fields with getters and setters and no calculation
 * of its own.
 */
package com.lanvano.assistant.ui.tools;

class AdapterDataList implements java.io.Serializable
{
    /**
     * 还款期数
     */
    private int loantime;

    /*商业贷款月还款额*/
    private double monthRepayBusiness;
    /*公积金贷款月还款额*/
    private double monthRepayFound;
    /**
     * Combined monthly amount; nothing here ties it to the two parts, so the code that fills a row
     * has to set it.
     */
    private double monthRepayAll;

    public double getMonthRepayBusiness()
    {
        return monthRepayBusiness;
    }

    public void setMonthRepayBusiness(double monthRepayBusiness)
    {
        this.monthRepayBusiness = monthRepayBusiness;
    }

    public double getMonthRepayFound()
    {
        return monthRepayFound;
    }

    public void setMonthRepayFound(double monthRepayFound)
    {
        this.monthRepayFound = monthRepayFound;
    }

    public double getMonthRepayAll()
    {
        return monthRepayAll;
    }

    public void setMonthRepayAll(double monthRepayAll)
    {
        this.monthRepayAll = monthRepayAll;
    }

    public int getLoantime()
    {
        return loantime;
    }

    public void setLoantime(int loantime)
    {
        this.loantime = loantime;
    }


}
