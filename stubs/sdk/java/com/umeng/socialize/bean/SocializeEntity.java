// Stand-in for the Umeng social SDK (share): nothing is shared or sent anywhere. Not the vendor's code.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
