package com.lanvano.assistant.common;

/**
 * Point states are compared by value, so the three codes must stay distinct.
 */
public class Constants {
	
	
	// state normal
	public static final int POINT_STATE_NORMAL = 0;
	// state selected
	public static final int POINT_STATE_SELECTED = 1;
	// input wrong or do not reach the target point
	public static final int POINT_STATE_WRONG = 2;
}
