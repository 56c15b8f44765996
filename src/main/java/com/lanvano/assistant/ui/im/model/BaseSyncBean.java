/*
 * Base for synced records; each subclass keeps its own dateline storage behind this getter and
 * setter pair.
 */
package com.lanvano.assistant.ui.im.model;

import cn.taldeno.core.bean.BaseBean;

/**
 * 同步数据(im.sync)中的一条变更, dateline为服务器的更新时间
 */
public abstract class BaseSyncBean extends BaseBean {

	public abstract long getDateline();

	public abstract void setDateline(long dateline);
}
