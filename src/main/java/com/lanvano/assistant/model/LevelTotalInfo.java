package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

/**
 * 信用统计（User.creditinfo）
 */
public class LevelTotalInfo extends BaseBean {
}
