/*
 * Fixed host and port for the push connection; 5222 is the standard XMPP client port.
 */
package com.lanvano.assistant.constant;

public class ServerInfo {

	public static final String APN_SERVER  = "push.example";
	public static final int APN_PORT = 5222;
	
	
	
}
