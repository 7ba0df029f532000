package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Test code only: MicroEmulator looks "sms://" connections up under this name. Unless a test sets
 * paid, it refuses as the host does without one; when paid, it accepts and records the messages.
 */
public class Connection implements ConnectionImplementation, MessageConnection {
	public static boolean paid;
	public static final Vector sent = new Vector();
	private String address;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
			throws IOException {
		if (!paid) throw new ConnectionNotFoundException("connection [sms] class not found");
		address = name;
		return this;
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message message) {
		sent.addElement(address + " " + ((Text) message).text);
	}

	public void close() {
	}

	private static class Text implements TextMessage {
		String text;

		public void setPayloadText(String data) {
			text = data;
		}
	}
}
