/*
 * Builds log tags by prefixing "im_", e.g. HeartbeatReceiver gives "im_HeartbeatReceiver".
 */
package cn.taldeno.im.client.util;

public class LogUtil
{
  public static String makeLogTag(Class<?> clazz)
  {
    return "im_" + clazz.getSimpleName();
  }
}
