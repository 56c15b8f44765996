/*
 * An empty BaseBean subtype that declares no fields of its own.
 */
package com.lanvano.assistant.model;

import cn.taldeno.core.bean.BaseBean;

public class MallProductInfo extends BaseBean {
}
