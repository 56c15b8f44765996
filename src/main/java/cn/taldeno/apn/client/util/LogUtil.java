package cn.taldeno.apn.client.util;

public class LogUtil
{
  /**
   * Example: NotificationService gives "apn_NotificationService".
   */
  public static String makeLogTag(Class paramClass)
  {
    return "apn_" + paramClass.getSimpleName();
  }
}
