package com.lanvano.assistant.ui.web;

/**
 * 通用网页: the plain web screen (about, agreements, rules, ads, pushed links). It is
 * HouseWebActivity under this name, with the same extras (INTENT_URL, INTENT_TITLE,
 * INTENT_NO_SHARE, INTENT_NO_TOOLBAR).
 */
public class CommonWebActivity extends HouseWebActivity {
}
