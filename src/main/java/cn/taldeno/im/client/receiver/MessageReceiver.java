/*
 * Filters broadcast MessageData by namespace and chat partner before dealMessage, like a download
 * receiver, but also routes group messages by group name.
 */
package cn.taldeno.im.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.taldeno.im.client.dto.MessageData;
import cn.taldeno.im.client.util.JIDUtil;

  public abstract class MessageReceiver extends BroadcastReceiver
  {
    public abstract String getChater();

    public abstract void dealMessage(MessageData messageData);

    public abstract String getNamespace();

    @Override
    public void onReceive(Context context, Intent intent)
    {
      MessageData data = (MessageData) intent.getSerializableExtra("NOTIFICATION_DATA");
      if (data != null && (data.getNamespace().equals(getNamespace()) || getNamespace().equals("rick:message:all"))) {
        String chater = getChater();
        if (data != null)
        {
          if ((chater != null) && (chater.length() > 0)) {

            // Without a group, the sender's lowercased JID name must equal chater. With a group,
            // the group must equal chater, so for group "dev" only a chater of "dev" matches,
            // whoever sent it.
            if (TextUtils.isEmpty(data.getGroup())) {
              String receiver = JIDUtil.getNameOfJID(data.getFrom());
              if (receiver.equals(chater))
              {
                dealMessage(data);
              }
            }
            else
            {
              if (data.getGroup().equals(chater))
              {
                dealMessage(data);
              }
            }
          } else {
            // An empty or null chater accepts every message in the namespace.
            dealMessage(data);
          }
        }
      }
    }
  }
