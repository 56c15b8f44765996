package com.lanvano.assistant.ui.house;

/**
 * The full-screen album under the name its callers use: PicShowActivity with the same extras.
 */
public class AblumFullScreenActivity extends PicShowActivity {
}
