/*
 * Plain holder of one cell tower's identifiers and radio type in public fields.
 */
package cn.taldeno.core.util.lbs;

/** 基站信息 */
public class CellIDInfo {
	public int cellId;
	public int locationAreaCode;
	public String mobileCountryCode;
	public String mobileNetworkCode;
	public String radioType;
}
