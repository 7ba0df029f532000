/*
 * Boots GameMidlet without /_bb and, after three seconds for the splash, checks that the emulator
 * is back at its Launcher, verifyState is still 0 and no thread runs ShooterCanvas.
 */
import java.util.Iterator;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest {
	/** The start: with no /_bb the splash ends the MIDlet, and the game never runs. */
	@Test
	public void theSplashCheckEndsTheMidletWithoutProtectedResource() throws Exception {
		Phone.boot("GameMidlet");
		Thread.sleep(3000);
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
		assertEquals(new Integer(0), Phone.field(ShooterCanvas.class, "verifyState").get(null));
		// A ShooterCanvas frame on any thread would mean the game started.
		for (Iterator it = Thread.getAllStackTraces().values().iterator(); it.hasNext();) {
			StackTraceElement[] stack = (StackTraceElement[]) it.next();
			for (int i = 0; i < stack.length; i++) {
				assertTrue(!stack[i].getClassName().equals("ShooterCanvas"));
			}
		}
	}
}
