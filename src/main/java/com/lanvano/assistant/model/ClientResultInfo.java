package com.lanvano.assistant.model;

import cn.taldeno.core.bean.common.CommonResultInfo;

/**
 * Reply of the method= gateway: result, msg and data (JSON).
 */
public class ClientResultInfo extends CommonResultInfo {
}
