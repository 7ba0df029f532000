/*
 * Stand-in for the phone's WMA API (JSR 120, javax.wireless.messaging), which no Maven artifact
 * serves: only the types and members the game calls, with no behaviour.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	void setPayloadText(String data);
}
