/*
 * Parses an incoming XMPP notification IQ into a NotificationIQ by walking pull-parser events
 * until the closing notification element.
 */
package cn.taldeno.apn.client.net;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class NotificationIQProvider implements IQProvider {

	public NotificationIQProvider() {
	}

	/**
	 * 解析xmpp通知报文
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		NotificationIQ notificationIQ = new NotificationIQ();
		boolean done = false;
		while (!done) {
			// Child elements id, apiKey, title, message and uri fill the matching fields, and
			// other tags are passed over. nextText leaves the parser on that element's end tag, so
			// the later name checks in the same pass see the same name and do not match another
			// field.
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				// 找到实际的报文
				if ("id".equals(parser.getName())) {
					notificationIQ.setId(parser.nextText());
				}
				if ("apiKey".equals(parser.getName())) {
					notificationIQ.setApiKey(parser.nextText());
				}
				if ("title".equals(parser.getName())) {
					notificationIQ.setTitle(parser.nextText());
				}
				if ("message".equals(parser.getName())) {
					notificationIQ.setMessage(parser.nextText());
				}
				if ("uri".equals(parser.getName())) {
					notificationIQ.setUri(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("notification".equals(parser.getName())) {
					done = true;
				}
			}
		}

		return notificationIQ;
	}
}
