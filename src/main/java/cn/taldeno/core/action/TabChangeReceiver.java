/*
 * Forwards a change-tab broadcast to a TabChanger, comparing against ActionTag's current value so
 * it follows any prefix set by initTags.
 */
package cn.taldeno.core.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TabChangeReceiver extends BroadcastReceiver {
    private final TabChanger tabChanger;

    public TabChangeReceiver(TabChanger tabChanger) {
        this.tabChanger = tabChanger;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ActionTag.INTENT_ACTION_CHANGE_TAB.equals(action)) {
            // A missing tab_index extra selects tab 0.
            int index = intent.getIntExtra("tab_index", 0);
            tabChanger.changeTab(index);
        }
    }
}
