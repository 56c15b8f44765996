/*
 * Builds a log tag by prefixing a class's simple name with "apn_"; for example,
 * NotificationService gives "apn_NotificationService".
 */
package cn.taldeno.apn.client.util;

public class LogUtil
{
  public static String makeLogTag(Class clazz)
  {
    return "apn_" + clazz.getSimpleName();
  }
}
