/*
 * Stand-in for the phone's WMA API (JSR 120, javax.wireless.messaging), which no Maven artifact
 * serves: only the types and members the game calls, with no behaviour. The phone supplies the
 * real ones; MicroEmulator has no SMS, so Connector.open("sms://...") fails there.
 */
package javax.wireless.messaging;

public interface Message {
}
