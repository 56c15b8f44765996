/*
 * Holds list-loading state: a refresh flag that starts true, a page number that starts at 1, and
 * an avgpage value.
 */
package cn.taldeno.core.util;

import cn.taldeno.core.constant.CorePreferences;

/**
 * 刷新后默认从第一页开始获取数据
 */
public class RefreshInfo {
    public boolean refresh = true;
    public int page = 1;
    /**
     * Copied from CorePreferences.avgpage when the object is created, so each instance keeps its
     * own value until setAvgpage is called.
     */
    private int avgpage = CorePreferences.avgpage;

    public int getAvgpage() {
        return avgpage;
    }

    public int getPage() {
        return page;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setAvgpage(int avgpage) {
        this.avgpage = avgpage;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }
}
