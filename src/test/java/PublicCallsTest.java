/*
 * Checks two static ShooterCanvas calls: velocity from two points and a speed, and the gate
 * keeping its clock and resource loading shut until verifyState is set.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PublicCallsTest {
	@Test
	public void computeVelocityScalesTheLongerAxisToFourTimesSpeed() {
		// At speed 4 the longer axis gets 16 with its difference's sign, and equal points give 16
		// on both.
		assertArrayEquals(new int[]{16, 4}, ShooterCanvas.computeVelocity(0, 0, 30, 10, 4));
		assertArrayEquals(new int[]{-4, -16}, ShooterCanvas.computeVelocity(30, 40, 20, 0, 4));
		assertArrayEquals(new int[]{16, 16}, ShooterCanvas.computeVelocity(5, 5, 5, 5, 4));
	}

	@Test
	public void theClockAndResourcesOpenOnlyAfterTheSplash() throws Exception {
		assertEquals(0L, ShooterCanvas.getCheckedTime());
		assertNull(ShooterCanvas.openResource(PublicCallsTest.class, "/num.png"));
		// Comes after the closed checks, since the static flag stays set.
		Phone.setStatic(ShooterCanvas.class, "verifyState", new Integer(1));
		assertTrue(ShooterCanvas.getCheckedTime() > 0);
		assertNotNull(ShooterCanvas.openResource(PublicCallsTest.class, "/num.png"));
	}
}
