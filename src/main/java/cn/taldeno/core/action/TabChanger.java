package cn.taldeno.core.action;

/**
 * Receives the tab index of a CHANGE_TAB broadcast.
 */
public interface TabChanger {
	void changeTab(int position);
}
