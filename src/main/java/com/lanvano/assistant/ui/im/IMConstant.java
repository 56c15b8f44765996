/*
 * Defines three public string constants for use across the IM screens.
 */
package com.lanvano.assistant.ui.im;

public class IMConstant {

	public final static String FGJ="fgj";
	public final static String SELL="sell";
	public final static String TF="tf";
	
}
