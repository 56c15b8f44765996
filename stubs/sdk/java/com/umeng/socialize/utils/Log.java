// Stand-in for the Umeng social SDK's log switch: the flag is held, nothing else. Not the vendor's code.
package com.umeng.socialize.utils;

public class Log {
	public static boolean LOG = false;
}
