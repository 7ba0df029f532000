/*
 * Stand-in for the phone's WMA API (JSR 120, javax.wireless.messaging), which no Maven artifact
 * serves: only the types and members the game calls, with no behaviour.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
