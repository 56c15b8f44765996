/*
 * Returns the trimmed, lowercased part of a JID before its first "@", e.g. " Bob@host/res " gives
 * "bob".
 */
package cn.taldeno.im.client.util;

public class JIDUtil
{
  public static String getNameOfJID(String encodeJID)
  {
    String returnValue = encodeJID.trim().toLowerCase();
    if (returnValue.contains("@"))
    {
      returnValue = returnValue.substring(0, returnValue.indexOf("@"));
    }
    return returnValue;
  }
}
