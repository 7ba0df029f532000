/*
 * Drives a paid game from the menu through all three stages by jumping each stage script to its
 * end, and checks each boss fight up to the final clear. The type 1 boss stays shielded while its
 * four turrets (enemy type 39) live; each later boss is checked by the shot types its attack
 * patterns spawn; killing it must add exactly its starting hp to the score. The phone is stopped
 * after each test so its game loop ends.
 */
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BossTest {
	private Phone phone;

	@Before
	public void play() throws Exception {
		Phone.savePaid();
		phone = new Phone();
		phone.play();
	}

	@After
	public void stop() {
		phone.stop();
	}

	/** Ends the stage script: the next script step brings the boss up. */
	private Actor bossComesUp(int type) throws Exception {
		phone.waitFor("levelLoaded", Boolean.TRUE);
		// Setting scriptIndex to the script's length makes the next script step the one that
		// brings the boss up.
		phone.set("scriptIndex", new Integer(((int[]) phone.get("stageScript")).length));
		phone.waitFor("stageStarted", Boolean.TRUE);
		Actor boss = phone.boss();
		assertEquals(type, boss.type);
		assertTrue(boss.active);
		return boss;
	}

	private int turrets() throws Exception {
		boolean[] active = (boolean[]) phone.get("enemyActive");
		int[] types = (int[]) phone.get("enemyType");
		int count = 0;
		for (int i = 0; i < active.length; i++) {
			if (active[i] && types[i] == 39) count++;
		}
		return count;
	}

	/** Damage past its hp destroys the boss, and the score gains its starting hp. */
	private void destroy(Actor boss, int startHp) throws Exception {
		while (!boss.vulnerable) phone.frames(1);
		// Emptying all 20 enemy slots keeps kills of other enemies from adding to the score, so
		// the only gain measured is the boss's starting hp, for example 1200 for type 1.
		int score = phone.num("score");
		phone.set("enemyActive", new boolean[20]);
		// hp + 1 leaves hp at -1, below zero, which is what makes the canvas destroy the boss.
		Actor.damage(boss, boss.hp + 1);
		while (boss.active) phone.frames(1);
		phone.frames(2);
		assertEquals(score + startHp, phone.num("score"));
	}

	private void stageClear(int next) throws Exception {
		phone.waitFor("state", 6);
		phone.press(Phone.NUM5);
		phone.waitFor("state", 8);
		assertEquals(next, phone.num("level"));
		phone.waitFor("state", 4);
		phone.set("blinkTimer", new Integer(1000000));
	}

	@Test
	public void eachStageBossFightsAndDiesThroughToTheFinalClear() throws Exception {
		// A large blinkTimer keeps the ship from being hit through the long fight; the hit tests
		// in PlayTest set it to 0 before they expect a life lost.
		phone.set("blinkTimer", new Integer(1000000));
		Actor boss = bossComesUp(1);
		assertEquals(4, turrets());
		while (boss.phase != 1) phone.frames(1);
		// Actor.attack never spawns shot type 2, so this shot comes from the turrets while the
		// boss is still in phase 1.
		phone.waitEnemyShot(2);
		phone.frames(40);
		assertFalse(boss.vulnerable);
		// A bomb (the 0 key) clears the turrets, which lets phase 1 end.
		phone.press(Phone.NUM0);
		while (turrets() > 0) phone.frames(1);
		// Type 1 shots here come from the AIMED pattern; RING would spawn type 0.
		phone.waitEnemyShot(1);
		destroy(boss, 1200);
		stageClear(2);

		boss = bossComesUp(2);
		// Boss 2 has FAN (shot type 1) and SHELL (shot type 3), so waiting for both proves each
		// pattern ran.
		phone.waitEnemyShot(3);
		phone.waitEnemyShot(1);
		destroy(boss, 1600);
		stageClear(3);

		boss = bossComesUp(3);
		phone.waitEnemyShot(3);
		destroy(boss, 1600);
		while (phone.boss() == boss) phone.frames(1);
		Actor last = phone.boss();
		assertEquals(4, last.type);
		assertEquals(boss.x, last.x);
		phone.waitEnemyShot(4);
		phone.frames(8);
		destroy(last, 2400);
		phone.waitFor("state", 7);
		phone.frames(2);
		assertEquals(phone.num("score"), ((int[]) phone.get("scores"))[0]);
		phone.press(Phone.NUM5);
		phone.waitFor("state", 1);
	}
}
