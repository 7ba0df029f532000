/*
 * Checks the main menu: UP and DOWN wrap over five items, and items 1 to 3 open their screens, to
 * which the right soft key returns. Item 4 destroys the MIDlet. A restart after a pause reuses the
 * running canvas. The ranking is built from the stored scores. Each test builds a fresh Phone,
 * which waits until the menu reaches subState 3.
 */
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

public class MenuTest {
	private Phone phone;

	@After
	public void stop() {
		if (phone != null) phone.stop();
	}

	@Test
	public void upAndDownWrapOverTheFiveItems() throws Exception {
		phone = new Phone();
		assertEquals(0, phone.num("menuIndex"));
		phone.press(Phone.UP);
		// UP from item 0 wraps to item 4, and DOWN from 4 wraps back to 0.
		phone.waitFor("menuIndex", 4);
		phone.press(Phone.DOWN);
		phone.waitFor("menuIndex", 0);
		// The 8 key moves down as DOWN does.
		phone.press(Phone.NUM8);
		phone.waitFor("menuIndex", 1);
	}

	@Test
	public void rankingHelpAndAboutOpenAndTheRightSoftKeyReturns() throws Exception {
		phone = new Phone();
		// The menu items 1, 2 and 3 open states 10, 5 and 3 in turn.
		int[] screens = {10, 5, 3};
		for (int i = 0; i < screens.length; i++) {
			phone.press(Phone.DOWN);
			phone.waitFor("menuIndex", i + 1);
			phone.press(Phone.SOFT_LEFT);
			phone.waitFor("state", screens[i]);
			phone.press(Phone.SOFT_RIGHT);
			phone.waitFor("state", 1);
			assertEquals(3, phone.num("subState"));
		}
	}

	@Test
	public void exitDestroysTheMidlet() throws Exception {
		phone = new Phone();
		phone.press(Phone.UP);
		phone.waitFor("menuIndex", 4);
		phone.press(Phone.FIRE);
		phone.assertDestroyed();
	}

	@Test
	public void aStartAfterAPauseMakesNoSecondSplashAndDestroyEndsTheGameLoop() throws Exception {
		phone = new Phone();
		phone.midlet.pauseApp();
		// GameMidlet.startApp returns at once when a canvas exists, so no second splash is made
		// and the canvas stays current.
		phone.midlet.startApp();
		Thread.sleep(300);
		assertSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
		assertSame(phone.canvas, phone.current());
		phone.midlet.destroyApp(true);
		assertFalse(phone.canvas.running);
	}

	@Test
	public void theRankingHoldsTheBestFiveStoredScoresHighestFirst() throws Exception {
		// Clearing every store first leaves exactly these seven scores in the ranking store.
		Phone.clearStores();
		RecordStore rs = RecordStore.openRecordStore("baiChi999", true);
		String[] stored = {"40", "10", "30", "20", "5", "70", "60"};
		for (int i = 0; i < stored.length; i++) rs.addRecord(stored[i].getBytes(), 0, stored[i].length());
		rs.closeRecordStore();
		phone = new Phone();
		// Of the seven stored scores the ranking keeps the five highest, ordered highest first,
		// and drops 10 and 5.
		assertArrayEquals(new int[]{70, 60, 40, 30, 20}, (int[]) phone.get("scores"));
	}
}
