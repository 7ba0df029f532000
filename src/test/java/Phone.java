import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Test helper: MicroEmulator runs headless in the test JVM (--appclassloader system, so the test
 * and the emulator share one set of classes), and each Phone is a GameMidlet begun behind the
 * splash check as shared/JOBS.md says: verifyState set to 1, then launchGame().
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static final int NUM0 = 48, NUM2 = 50, NUM4 = 52, NUM5 = 53, NUM6 = 54, NUM8 = 56;
	private static boolean booted;
	static final Vector thrown = new Vector();

	final GameMidlet midlet;
	final ShooterCanvas canvas;

	/** Starts the emulator once per JVM, with the MIDlet given or the launcher alone. */
	static synchronized void boot(String midletClass) {
		if (booted) return;
		booted = true;
		// MicroEmulator prints what paint throws and goes on: keep it, so frames() can fail on it.
		System.setErr(new PrintStream(System.err, true) {
			public void println(Object x) {
				if (x instanceof Throwable) thrown.addElement(x);
				super.println(x);
			}
		});
		if (midletClass == null)
			Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "240", "320"});
		else
			Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "240", "320", midletClass});
	}

	Phone() throws Exception {
		boot(null);
		setStatic(ShooterCanvas.class, "verifyState", new Integer(1));
		MIDletContext context = new MIDletContext();
		MIDletBridge.setThreadMIDletContext(context);
		midlet = new GameMidlet();
		MIDletBridge.setThreadMIDletContext(null);
		MIDletBridge.setCurrentMIDlet(midlet);
		midlet.launchGame();
		canvas = (ShooterCanvas) get(midlet, "canvas");
		waitFor("subState", 3);
	}

	/** Empties the ranking and the purchase record. */
	static void clearStores() throws Exception {
		boot(null);
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++) RecordStore.deleteRecordStore(names[i]);
	}

	/** Saves a mode-0 purchase as test code alone may: the next canvas finds it paid. */
	static void savePaid() throws Exception {
		clearStores();
		SaveData.mode = 0;
		SaveData.modeZeroCount = 2;
		SaveData.modeOneCount = 0;
		SaveData.save();
	}

	/** From the menu, 开始游戏 with a paid mode, until the ship has flown in. */
	void play() throws Exception {
		press(FIRE);
		waitFor("state", 4);
		waitFor("invincibleTimer", 0);
	}

	/** The MIDlet has been destroyed: its context is gone and the launcher is back. */
	void assertDestroyed() {
		assertNull(MIDletBridge.getMIDletContext(midlet));
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}

	void stop() {
		canvas.running = false;
	}

	DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	Displayable current() {
		return display().getCurrent();
	}

	void hold(int key) {
		display().keyPressed(key);
	}

	void release(int key) {
		display().keyReleased(key);
	}

	/** Presses and releases a key, and waits until the game has handled both. */
	void press(int key) throws InterruptedException {
		DisplayAccess display = display();
		display.keyPressed(key);
		display.keyReleased(key);
		final Object handled = new Object();
		synchronized (handled) {
			display.getDisplay().callSerially(new Runnable() {
				public void run() {
					synchronized (handled) {
						handled.notifyAll();
					}
				}
			});
			handled.wait(2000);
		}
	}

	Object get(String name) throws Exception {
		return get(canvas, name);
	}

	int num(String name) throws Exception {
		return ((Number) get(name)).intValue();
	}

	void set(String name, Object value) throws Exception {
		field(canvas.getClass(), name).set(canvas, value);
	}

	Actor boss() throws Exception {
		return (Actor) get("boss");
	}

	/** Calls a private method of the canvas, found by its name and number of arguments. */
	Object call(String name, Object[] args) throws Exception {
		Method[] methods = ShooterCanvas.class.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
				methods[i].setAccessible(true);
				return methods[i].invoke(canvas, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Index of the first active enemy of the type, or -1. */
	int enemy(int type) throws Exception {
		boolean[] active = (boolean[]) get("enemyActive");
		int[] types = (int[]) get("enemyType");
		for (int i = 0; i < active.length; i++) {
			if (active[i] && types[i] == type) return i;
		}
		return -1;
	}

	/** How many shots of the type are flying. */
	int shots(int type) throws Exception {
		boolean[] active = (boolean[]) get("shotActive");
		int[] types = (int[]) get("shotType");
		int count = 0;
		for (int i = 0; i < active.length; i++) {
			if (active[i] && types[i] == type) count++;
		}
		return count;
	}

	/** Waits up to 60 s for a field of the canvas to hold a value. */
	void waitFor(String name, Object value) throws Exception {
		if (value instanceof Integer) value = new Long(((Integer) value).longValue());
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			Object now = get(name);
			if (now instanceof Number) now = new Long(((Number) now).longValue());
			if (value.equals(now)) return;
			Thread.sleep(10);
		}
		fail(name + " never became " + value + ", it is " + get(name));
	}

	/** Waits until n more frames are painted; a game whose painting has died fails here. */
	void frames(int n) throws Exception {
		int end = num("frameCounter") + n;
		for (int i = 0; i < 1000 && num("frameCounter") < end; i++) Thread.sleep(10);
		if (num("frameCounter") < end) fail("the game stopped painting");
		if (!thrown.isEmpty()) throw new AssertionError(thrown.firstElement());
	}

	/** Waits until an enemy shot of the type is on screen. */
	void waitEnemyShot(int type) throws Exception {
		boolean[] active = (boolean[]) get("enemyShotActive");
		int[] types = (int[]) get("enemyShotType");
		for (int frame = 0; frame < 1000; frame++) {
			for (int i = 0; i < active.length; i++) {
				if (active[i] && types[i] == type) return;
			}
			frames(1);
		}
		fail("no enemy shot of type " + type);
	}

	static Object get(Object target, String name) throws Exception {
		return field(target.getClass(), name).get(target);
	}

	static void setStatic(Class type, String name, Object value) throws Exception {
		field(type, name).set(null, value);
	}

	static Field field(Class type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
