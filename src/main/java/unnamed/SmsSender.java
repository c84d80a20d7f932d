package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender implements Runnable {
	protected AppContext callback;
	protected String destination;
	protected String content;
	private String port;

	public SmsSender(AppContext callback) {
		this.callback = callback;
		port = "50000";
		destination = "10086";
		content = "";
	}

	private SmsSender(AppContext callback, String dest, String text) {
		this.callback = callback;
		port = "50000";
		destination = dest;
		content = text;
	}

	public void run() {
		try {
			// Success is reported only once the message is sent; any failure, a missing class
			// included, reports -1.
			MessageConnection sender = (MessageConnection) Connector
					.open(destination);
			TextMessage message = (TextMessage) sender.newMessage("text");
			message.setAddress(destination);
			message.setPayloadText(content);
			sender.send(message);
			if (sender != null) {
				sender.close();
			}
			callback.onResult(1);
		} catch (Throwable ex) {
			callback.onResult(-1);
		}
	}

	public int getStatusCode(MIDlet app) {
		return 0;
	}

	public final void send(String dest, String text) {
		String tempAddr = "";
		char[] chars = dest.toCharArray();
		// Addresses starting with "10" are used as given; others get a leading "+" unless they
		// already have one. Input shorter than two characters throws
		// ArrayIndexOutOfBoundsException.
		if ((chars[0] == '1') && (chars[1] == '0')) {
			tempAddr = "sms://" + dest;
		} else {
			if (chars[0]!='+') {
				tempAddr = "sms://+" + dest;
			}
			if (chars[0]=='+') {
				tempAddr = "sms://" + dest;
			}
		}
		// Sending runs on its own thread; the result reaches the callback asynchronously with 1 or
		// -1.
		Thread t=new Thread(new SmsSender(callback, tempAddr, text));
		t.start();
	}

	public void onMessage(int error_cmd, String errorMsg, String tip) {

	}
}
