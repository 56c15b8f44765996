package com.lanvano.assistant.ui.util;

import cn.taldeno.core.bean.common.CommonResultInfo;

/**
 * Called back by a task when it is done; the result may be null.
 */
public interface CommonCallbackListener {
	public void callback(CommonResultInfo result);
}
