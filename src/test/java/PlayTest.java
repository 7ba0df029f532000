/*
 * Plays a paid game on the 240×320 headless screen and checks the ship's movement and its edges,
 * the weapon volleys and bombs, and the enemy spawns from each stage script. It also covers hits,
 * items, game over into the ranking, and pausing. Most tests set canvas fields by reflection, for
 * example emptying enemyActive or raising fireCooldown. That isolates the one effect being
 * counted, and private methods are then called directly. After each change the tests wait on
 * painted frames or on a field's value, because the game runs in its own thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PlayTest {
	private Phone phone;

	@Before
	public void paid() throws Exception {
		// A saved mode-0 purchase lets the menu's start skip the fee screen.
		Phone.savePaid();
		phone = new Phone();
	}

	@After
	public void stop() {
		phone.stop();
	}

	private static Object[] args(int a, int b, int c) {
		return new Object[]{new Integer(a), new Integer(b), new Integer(c)};
	}

	/**
	 * Holds the key until the field reaches the value, then confirms that two more frames leave it
	 * there, which shows the ship stops at that edge.
	 */
	private void holdUntil(int key, String field, int value) throws Exception {
		phone.hold(key);
		phone.waitFor(field, value);
		phone.release(key);
		phone.frames(2);
		assertEquals(value, phone.num(field));
	}

	@Test
	public void theIntroLoadsThenTheShipFliesInMovesAndStopsAtTheEdges() throws Exception {
		phone.press(Phone.FIRE);
		phone.waitFor("state", 8);
		while (phone.num("introTimer") < 25) phone.frames(1);
		phone.waitFor("state", 4);
		phone.waitFor("invincibleTimer", 0);
		assertEquals(260, phone.num("playerY"));
		assertEquals(120, phone.num("playerX"));
		// The edges are 7 and 233 across the 240 width and 10 and 310 down the 320 height. Both
		// the arrow keys and the number keys 2, 4, 6 and 8 move the ship.
		holdUntil(Phone.NUM4, "playerX", 7);
		holdUntil(Phone.RIGHT, "playerX", 233);
		holdUntil(Phone.NUM2, "playerY", 10);
		holdUntil(Phone.DOWN, "playerY", 310);
		holdUntil(Phone.LEFT, "playerX", 7);
		holdUntil(Phone.NUM6, "playerX", 233);
		holdUntil(Phone.UP, "playerY", 10);
		holdUntil(Phone.NUM8, "playerY", 310);
		int tick = phone.num("frameTick");
		phone.canvas.setScrollSpeed(2);
		phone.frames(5);
		// With scroll speed 2, the gain of frameTick over five frames must be even.
		assertEquals(0, (phone.num("frameTick") - tick) % 2);
	}

	@Test
	public void eachWeaponFiresItsVolleyAtEachLevelWithSideShotsFromLevelTwo() throws Exception {
		phone.play();
		// Indexed [weapon type][level - 1]: the number of shots in one volley, for example 7 for
		// type 1 at level 4.
		int[][] volley = {{2, 3, 4, 5}, {2, 4, 5, 7}, {2, 3, 4, 5}};
		for (int type = 0; type < 3; type++) {
			for (int level = 1; level <= 4; level++) {
				// A cooldown of 1000 keeps the ship from firing while the weapon fields are
				// changed; the frame that follows applies them.
				phone.set("fireCooldown", new Integer(1000));
				phone.set("enemyActive", new boolean[20]);
				phone.set("weaponType", new Integer(type));
				phone.set("weaponLevel", new Integer(level));
				phone.frames(1);
				phone.set("shotActive", new boolean[40]);
				// Shots are cleared before the cooldown is freed, so the count is of a single
				// volley.
				phone.set("fireCooldown", new Integer(0));
				while (phone.shots(type) == 0) Thread.sleep(2);
				assertEquals(volley[type][level - 1], phone.shots(type));
				phone.frames(22);
				// Side shots are of type 10 plus the weapon type and must appear exactly from
				// level 2 up.
				assertEquals(level >= 2, phone.shots(10 + type) > 0);
			}
		}
	}

	@Test
	public void aBombOfEachWeaponCostsOneBombRunsAloneAndHurtsEnemies() throws Exception {
		phone.play();
		for (int type = 0; type < 3; type++) {
			phone.set("weaponType", new Integer(type));
			phone.set("bombs", new Integer(3));
			phone.set("enemyActive", new boolean[20]);
			phone.call("spawnEnemy", new Object[]{new Integer(10), new Integer(96), new Integer(40), new Integer(0)});
			int enemy = phone.enemy(10);
			phone.press(Phone.NUM0);
			phone.waitFor("bombs", 2);
			phone.frames(2);
			// A second press while the bomb runs must not spend another bomb.
			phone.press(Phone.NUM0);
			phone.frames(2);
			assertEquals(2, phone.num("bombs"));
			// A paint clears bombActive[2] and sets it again while a type 5 shot is left, so the
			// wait also asks that the bomb's shots are gone, then lets a whole paint pass.
			for (int i = 0; i < 200 && (((boolean[]) phone.get("bombActive"))[type] || phone.shots(3 + type) > 0); i++) phone.frames(1);
			phone.frames(2);
			assertArrayEquals(new boolean[3], (boolean[]) phone.get("bombActive"));
			// The enemy either lost hp below 80 or no longer holds its slot because it was killed.
			assertTrue(((int[]) phone.get("enemyHp"))[enemy] < 80 || phone.enemy(10) != enemy);
			phone.frames(15);
		}
	}

	@Test
	public void everyStageScriptSpawnsItsEnemiesWithTheirImagesLoadedAndEachStartsComingDown() throws Exception {
		phone.play();
		// The pause (state 9) holds the game loop still while the script methods are called
		// directly.
		phone.press(Phone.SOFT_LEFT);
		phone.waitFor("state", 9);
		for (int level = 1; level <= 3; level++) {
			phone.set("level", new Byte((byte) level));
			// Fifty calls, one per loading-gauge step, load the whole stage's images before the
			// script is read.
			for (int guage = 1; guage <= 50; guage++) {
				phone.call("loadLevelImages", new Object[]{Boolean.TRUE, new Integer(guage)});
			}
			phone.set("levelLoaded", Boolean.FALSE);
			phone.call("runStageScript", new Object[0]);
			int[] script = (int[]) phone.get("stageScript");
			// Moving scriptIndex far past the script keeps the game from spawning from it on its
			// own.
			phone.set("scriptIndex", new Integer(9999));
			for (int i = 0; i < script.length; i++) {
				phone.set("enemyActive", new boolean[20]);
				phone.call("spawnPattern", new Object[]{new Integer(script[i])});
				phone.call("updateEntities", new Object[0]);
				int[] types = (int[]) phone.get("enemyType");
				int[] widths = (int[]) phone.get("enemyWidth");
				int[] vy = (int[]) phone.get("enemyVy");
				for (int j = 0; j < 20; j++) {
					// After one update, each spawned enemy must have a loaded image (width above
					// 0), an enemy type of 10 or more, and a downward speed.
					if (((boolean[]) phone.get("enemyActive"))[j]) assertTrue(widths[j] > 0 && types[j] >= 10 && vy[j] > 0);
				}
			}
		}
	}

	@Test
	public void everyEnemyOfPattern42ComesDownThenMovesOn() throws Exception {
		phone.play();
		phone.waitFor("levelLoaded", Boolean.TRUE);
		phone.set("scriptIndex", new Integer(9999));
		// A high cooldown keeps the ship's shots from killing the spawned enemies.
		phone.set("fireCooldown", new Integer(1000));
		phone.set("enemyActive", new boolean[20]);
		boolean[] spawned = new boolean[20];
		boolean[] cameDown = new boolean[20];
		for (int frame = 0; frame < 240; frame++) {
			boolean[] active = (boolean[]) phone.get("enemyActive");
			if (frame % 30 == 0 && frame < 90) {
				boolean[] before = (boolean[]) active.clone();
				phone.call("spawnPattern", new Object[]{new Integer(42)});
				for (int i = 0; i < 20; i++) {
					if (!active[i] || before[i]) continue;
					// Each of the three spawns, 30 frames apart, may reuse a slot only when the
					// enemy there had already come down.
					assertTrue(!spawned[i] || cameDown[i]);
					spawned[i] = true;
					cameDown[i] = false;
				}
			}
			phone.frames(1);
			int[] vy = (int[]) phone.get("enemyVy");
			for (int i = 0; i < 20; i++) cameDown[i] |= active[i] && vy[i] > 0;
		}
		for (int i = 0; i < 20; i++) assertTrue(!spawned[i] || cameDown[i]);
		assertEquals(-1, phone.enemy(41));
	}

	@Test
	public void enemyShotsAndBodiesHitTheShip() throws Exception {
		phone.play();
		phone.set("blinkTimer", new Integer(0));
		// The ship is at (120, 260), so this shot starting at (120, 256) meets it at once.
		ShooterCanvas.spawnEnemyShot(phone.canvas, 0, 120, 256, -10, -10, 999);
		phone.waitFor("lives", 2);
		phone.waitFor("alive", Boolean.TRUE);
		phone.waitFor("invincibleTimer", 0);
		phone.set("blinkTimer", new Integer(0));
		phone.call("spawnEnemy", new Object[]{new Integer(40), new Integer(120), new Integer(250), new Integer(2)});
		phone.waitFor("lives", 1);
	}

	@Test
	public void itemsRaiseSwitchAndScoreAndKilledEnemiesDropTheirs() throws Exception {
		phone.play();
		phone.set("weaponType", new Integer(1));
		// Each power item raises the weapon level by one up to 4; the item taken at level 4 adds
		// 1000 points instead.
		int[] levels = {2, 3, 4, 4};
		for (int i = 0; i < levels.length; i++) {
			int score = phone.num("score");
			phone.call("addItem", args(1, phone.num("playerX"), phone.num("playerY")));
			phone.waitFor("weaponLevel", levels[i]);
			phone.frames(2);
			if (i == 3) assertEquals(score + 1000, phone.num("score"));
		}
		// A weapon item switches the type and keeps the level at 4.
		phone.call("addItem", args(2, phone.num("playerX"), phone.num("playerY")));
		phone.waitFor("weaponType", 2);
		assertEquals(4, phone.num("weaponLevel"));
		phone.call("addItem", args(3, phone.num("playerX"), phone.num("playerY")));
		phone.waitFor("bombs", 4);
		phone.call("spawnEnemyGroup", new Object[]{new Integer(46), new Integer(60), new Integer(60), new Integer(0), new Integer(0)});
		phone.call("killEnemy", new Object[]{new Integer(phone.enemy(46))});
		boolean[] items = (boolean[]) phone.get("itemActive");
		int[] types = (int[]) phone.get("itemType");
		boolean dropped = false;
		for (int i = 0; i < items.length; i++) dropped |= items[i] && types[i] == 0;
		assertTrue(dropped);
	}

	@Test
	public void aHitCostsALifeAndTheWeaponAndTheLastEndsTheGameIntoTheRanking() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("baiChi999", true);
		// Five seeded scores of 100 to 500 fill the ranking before the new phone reads it.
		for (int i = 1; i <= 5; i++) rs.addRecord(("" + i * 100).getBytes(), 0, 3);
		rs.closeRecordStore();
		phone.stop();
		phone = new Phone();
		for (int round = 0; round < 2; round++) {
			phone.play();
			phone.set("weaponLevel", new Integer(3));
			phone.set("bombs", new Integer(3));
			phone.set("blinkTimer", new Integer(0));
			phone.set("itemActive", new boolean[10]);
			phone.call("onPlayerHit", new Object[0]);
			// A hit drops the weapon to level 1 and costs a life; the weapon level 3 was set just
			// before.
			assertEquals(1, phone.num("weaponLevel"));
			assertEquals(2, phone.num("lives"));
			boolean[] items = (boolean[]) phone.get("itemActive");
			int dropped = 0;
			for (int i = 0; i < items.length; i++) if (items[i]) dropped++;
			assertEquals(3, dropped);
			phone.set("bombs", new Integer(0));
			phone.waitFor("alive", Boolean.TRUE);
			// Bombs are set to 0 during the respawn and must be back at 3 once the ship is alive.
			assertEquals(3, phone.num("bombs"));
			phone.set("score", new Integer(round == 0 ? 50 : 350));
			phone.set("lives", new Integer(1));
			phone.set("blinkTimer", new Integer(0));
			phone.waitFor("invincibleTimer", 0);
			phone.call("onPlayerHit", new Object[0]);
			// When the last life is lost, gameOverTimer reaches 60 while the game is still in
			// state 4, before the menu returns.
			phone.waitFor("gameOverTimer", 60);
			assertEquals(4, phone.num("state"));
			phone.waitFor("state", 1);
			phone.frames(2);
			// A score of 50 misses the five seeded scores, while 350 enters between 400 and 300
			// and pushes 100 out.
			int[] expected = round == 0 ? new int[]{500, 400, 300, 200, 100} : new int[]{500, 400, 350, 300, 200};
			assertArrayEquals(expected, (int[]) phone.get("scores"));
			phone.waitFor("subState", 3);
		}
		rs = RecordStore.openRecordStore("baiChi999", false);
		// Six records remain, the five seeded and one more, so the score of 50 that missed the
		// ranking was not stored.
		assertEquals(6, rs.getNumRecords());
		rs.closeRecordStore();
	}

	@Test
	public void hidingOrTheLeftSoftKeyPausesAndThePauseMenuWorks() throws Exception {
		Display display = Display.getDisplay(phone.midlet);
		// Covering the canvas while in the menu must not stop the later start; covering it during
		// play must pause.
		display.setCurrent(new Form("来电"));
		Thread.sleep(300);
		display.setCurrent(phone.canvas);
		phone.play();
		display.setCurrent(new Form("来电"));
		phone.waitFor("state", 9);
		display.setCurrent(phone.canvas);
		phone.press(Phone.FIRE);
		phone.waitFor("state", 4);
		phone.press(Phone.SOFT_LEFT);
		phone.waitFor("state", 9);
		phone.press(Phone.DOWN);
		phone.waitFor("menuIndex", 1);
		phone.press(Phone.FIRE);
		phone.waitFor("state", 5);
		phone.press(Phone.SOFT_RIGHT);
		phone.waitFor("state", 9);
		phone.press(Phone.UP);
		phone.press(Phone.UP);
		// From item 1, two UPs reach item 2, because the three-item pause menu wraps.
		phone.waitFor("menuIndex", 2);
		phone.set("score", new Integer(777));
		phone.press(Phone.FIRE);
		phone.waitFor("state", 1);
		assertEquals(777, ((int[]) phone.get("scores"))[0]);
		// Quitting from the pause menu puts the score into the ranking and leaves no game to
		// resume.
		assertFalse(((Boolean) phone.get("resumable")).booleanValue());
	}
}
