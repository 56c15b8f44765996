/*
 * Holds one set of Found-loan rates under a key in two term bands and picks the band for a
 * LoanYears by its getTimes() count.
 */
package com.lanvano.assistant.ui.tools;

class FoundRate extends CalBean
{
    private double rate60;

    private double rate360;

    @Override
    public String getKey()
    {
        return key;
    }

    @Override
    public void setKey(String key)
    {
        this.key = key;
    }

    public double getRate60()
    {
        return rate60;
    }

    public void setRate60(double rate60)
    {
        this.rate60 = rate60;
    }

    public double getRate360()
    {
        return rate360;
    }

    public void setRate360(double rate360)
    {
        this.rate360 = rate360;
    }

    public FoundRate(String key, double rate60, double rate360)
    {
        super();
        this.key = key;
        this.rate60 = rate60;
        this.rate360 = rate360;
    }


    public double getRateByYear(LoanYears loanYears)
    {
        // Inclusive bound: 60 or fewer periods, including 12 or 36, gives rate60; 61 or more gives
        // rate360.
        return loanYears.getTimes() <= 60 ? getRate60() : getRate360();
    }
}
