/*
 * Stand-in for the sending side of the push server (prosody routes stanzas but sends no push by
 * itself): logs in to the XMPP push server as the account "pushsender" (registered in-band when
 * missing) and sends one notification IQ (cn.taldeno.apn.client.net.NotificationIQ) to
 * user@host/resource, waiting for the client's result.
 * By hand: java -cp ... stub.backend.PushSender host port user resource title message uri
 * (uri as the app reads it: {"t":"link","o":url}, {"t":"project","o":houseId} or anything else).
 */
package stub.backend;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

import cn.taldeno.apn.client.net.NotificationIQ;

public class PushSender {

	public static final String SENDER = "pushsender";
	/** The API key the app configures its push client with. */
	public static final String API_KEY = "1234567890";

	private static int nextId;

	/** Sends the notification; true when the client answered with a result. */
	public static boolean send(String host, int port, String user, String resource,
			String title, String message, String uri) throws XMPPException {
		XMPPConnection conn = ImApi.login(host, port, SENDER, SENDER, "sender");
		try {
			NotificationIQ iq = new NotificationIQ();
			iq.setType(IQ.Type.SET);
			iq.setTo(user + "@" + conn.getServiceName() + "/" + resource);
			synchronized (PushSender.class) {
				iq.setId(String.valueOf(++nextId));
			}
			iq.setApiKey(API_KEY);
			iq.setTitle(title);
			iq.setMessage(message);
			iq.setUri(uri);
			PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
			conn.sendPacket(iq);
			IQ reply = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			collector.cancel();
			return reply != null && reply.getType() == IQ.Type.RESULT;
		} finally {
			conn.disconnect();
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 7) {
			System.err.println("usage: PushSender host port user resource title message uri");
			System.exit(2);
		}
		boolean ok = send(args[0], Integer.parseInt(args[1]), args[2], args[3], args[4], args[5], args[6]);
		System.out.println(ok ? "delivered" : "not delivered");
	}
}
