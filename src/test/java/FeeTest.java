/*
 * Checks the fee screen reached from the menu when no purchase is saved. The cursor sprite's frame
 * picks an offer; frame 0 asks for two messages and frame 1 for one. 确定 sends through the
 * emulator's SMS connection, whose static paid flag decides whether the sends succeed. Failure
 * must leave SaveData untouched. Success must count each message and start stage 1. The left offer
 * exits the MIDlet.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.game.Sprite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class FeeTest {
	private Phone phone;

	@Before
	public void unpaid() throws Exception {
		Phone.clearStores();
		// Connection.paid and Connection.sent are static and outlive a test, so they are reset
		// here; with paid false, every send fails.
		Connection.paid = false;
		Connection.sent.removeAllElements();
	}

	@After
	public void stop() {
		if (phone != null) phone.stop();
	}

	private void openFeeScreen() throws Exception {
		phone = new Phone();
		// With nothing saved, 开始游戏 leads to the fee screen (state 2) rather than the stage intro.
		phone.press(Phone.FIRE);
		phone.waitFor("state", 2);
	}

	private int frame() throws Exception {
		return ((Sprite) phone.get("cursorSprite")).getFrame();
	}

	private ContinueDialog choose(int frame) throws Exception {
		// The loop stops as soon as the frame matches, and RIGHT wraps, so any frame is reachable.
		while (frame() != frame) {
			phone.press(Phone.RIGHT);
			Thread.sleep(50);
		}
		phone.press(Phone.FIRE);
		// Polls up to 100 × 20 ms for the dialog, which the display shows asynchronously.
		for (int i = 0; i < 100 && !(phone.current() instanceof ContinueDialog); i++) Thread.sleep(20);
		return (ContinueDialog) phone.current();
	}

	private void command(Displayable screen, String name) throws Exception {
		// Reads the dialog's private Command by field name and hands it to commandAction, as a
		// soft-key press on the form would.
		phone.display().commandAction((Command) Phone.get(screen, name), screen);
	}

	@Test
	public void leftAndRightCycleOverTheThreeFramesAndBackLeavesTheDialog() throws Exception {
		openFeeScreen();
		assertEquals(0, frame());
		int[] afterRight = {1, 2, 0};
		for (int i = 0; i < afterRight.length; i++) {
			phone.press(Phone.RIGHT);
			Thread.sleep(100);
			assertEquals(afterRight[i], frame());
		}
		// LEFT from frame 0 wraps to frame 2.
		phone.press(Phone.LEFT);
		Thread.sleep(100);
		assertEquals(2, frame());
		ContinueDialog dialog = choose(1);
		assertEquals("开始游戏需要发送1条短信，是否发送？", ((StringItem) dialog.get(0)).getText());
		command(dialog, "backCommand");
		Thread.sleep(200);
		assertSame(phone.canvas, phone.current());
		assertEquals(2, phone.num("state"));
	}

	@Test
	public void theUnpaidPurchaseFailsAndUnlocksNothing() throws Exception {
		openFeeScreen();
		ContinueDialog dialog = choose(0);
		command(dialog, "okCommand");
		for (int i = 0; i < 100 && !(phone.current() instanceof Alert); i++) Thread.sleep(20);
		assertEquals("发送失败", ((Alert) phone.current()).getString());
		// 2500 ms outlasts the alert's 2000 ms timeout, after which the display returns to the
		// canvas.
		Thread.sleep(2500);
		assertSame(phone.canvas, phone.current());
		assertEquals(2, phone.num("state"));
		assertEquals(0, SaveData.modeZeroCount);
		SaveData.load();
		assertEquals(0, SaveData.modeZeroCount);
		assertEquals(0, Connection.sent.size());
	}

	@Test
	public void thePaidPurchaseCountsEachMessageAndStartsTheFirstStage() throws Exception {
		openFeeScreen();
		// Level is set to 2 first, so that reading 1 afterwards proves the purchase restarts at
		// the first stage.
		phone.set("level", new Byte((byte) 2));
		Connection.paid = true;
		command(choose(0), "okCommand");
		phone.waitFor("state", 8);
		assertEquals(2, Connection.sent.size());
		// The emulator records each message as its address, a space and its text.
		assertEquals("sms://00000000 XJZD", Connection.sent.elementAt(0));
		assertEquals(1, phone.num("level"));
		SaveData.load();
		assertEquals(2, SaveData.modeZeroCount);
		assertEquals(0, SaveData.modeOneCount);
		Thread.sleep(200);
		assertSame(phone.canvas, phone.current());
	}

	@Test
	public void aSavedPurchaseGoesStraightToTheStageIntro() throws Exception {
		Phone.savePaid();
		phone = new Phone();
		phone.press(Phone.FIRE);
		phone.waitFor("state", 8);
	}

	@Test
	public void exitOnTheFeeScreenDestroysTheMidlet() throws Exception {
		openFeeScreen();
		// Frame 2, one LEFT from the start, is the exit choice.
		phone.press(Phone.LEFT);
		Thread.sleep(100);
		phone.press(Phone.FIRE);
		phone.assertDestroyed();
	}
}
