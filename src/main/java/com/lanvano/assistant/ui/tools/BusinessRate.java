/*
 * Holds one set of business-loan rates under a key, split into four term bands, and picks the band
 * for a given LoanYears by its getTimes() count.
 */
package com.lanvano.assistant.ui.tools;

class BusinessRate extends CalBean
{
    /**
     * 一年期利率
     */
    private double rate12;

    /**
     * 三年期利率
     */
    private double rate36;

    /**
     * 五年期利率
     */
    private double rate60;

    /**
     * 大于五年期利率
     */
    private double rate360;

    public BusinessRate(String key, double rate12, double rate36, double rate60, double rate360)
    {
        super();
        // key is a field inherited from CalBean; this constructor fills it directly.
        this.key = key;
        this.rate12 = rate12;
        this.rate36 = rate36;
        this.rate60 = rate60;
        this.rate360 = rate360;
    }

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

    public double getRate12()
    {
        return rate12;
    }

    public void setRate12(double rate12)
    {
        this.rate12 = rate12;
    }

    public double getRate36()
    {
        return rate36;
    }

    public void setRate36(double rate36)
    {
        this.rate36 = rate36;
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

    /**
     * Bands are inclusive upper bounds checked in order: times 12 gives rate12, 24 and 36 give
     * rate36, 60 gives rate60, and 61 or more gives rate360; zero or negative counts fall in the
     * first band.
     */
    public double getRateByYear(LoanYears loanYears)
    {
        return loanYears.getTimes() <= 12 ? getRate12()
                : loanYears.getTimes() <= 36 ? getRate36() : loanYears.getTimes() <= 60 ? getRate60() : getRate360();
    }
}
