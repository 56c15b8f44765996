package com.lanvano.assistant.ui.tools;

/**
 * 计算器选项: an entry of the calculator's tables, named by its key.
 */
abstract class CalBean
{
    protected String key;

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }
}
