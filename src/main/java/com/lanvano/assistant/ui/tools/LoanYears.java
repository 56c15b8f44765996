package com.lanvano.assistant.ui.tools;

/**
 * 贷款年限: the key is the label shown, times the number of monthly instalments.
 */
class LoanYears extends CalBean
{
    /**
     * 还款期数
     */
    private int times;

    public LoanYears(String key, int times)
    {
        super();
        this.key = key;
        this.times = times;
    }

    public int getTimes()
    {
        return times;
    }

    @Override
    public String toString()
    {
        return key;
    }
}
