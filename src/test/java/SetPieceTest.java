/*
 * Forces each set piece by moving the ball carrier over a line. carryOut rewrites the carrier's
 * position on every poll until play stops. The test then checks the event flags, where players
 * stand and how the restart kick leaves.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SetPieceTest {
	/** The kickoff after a goal, a home throw-in with key 4, an away corner and an away goal kick, each detected when the ball leaves the pitch. */
	@Test
	public void setPiecesAfterTheBallLeavesThePitch() throws Exception {
		Phone p = Phone.menu();
		p.kickoff();

		// The home carrier at (105, 5) scores, and the away side then kicks off with the ball at x
		// 115.
		carryOut(p, true, 105, 5);
		assertTrue(p.b("homeScored"));
		p.await("away kickoff", () -> p.i("eventPhase") == 4 && p.i("ballX") == 115);
		assertTrue(p.b("awayKickoff"));
		p.await("kicked off", () -> p.i("screen") == 1);
		assertFalse(p.b("homePossession"));
		assertEquals(1, p.i("homeGoals"));

		// Pushing the away carrier to x 0 gives a home throw-in, whose eventTimer stays at 0 until
		// key 4.
		carryOut(p, false, 0, -1);
		assertTrue(p.b("homeThrowIn"));
		p.await("throw-in", () -> p.i("eventPhase") == 1);
		p.frames(5);
		assertEquals(0, p.i("eventTimer"));
		Object thrower = p.unit(p.i("squadIdx"));
		assertEquals(p.i("ballX"), Phone.n(thrower, "posX"));
		assertEquals(p.i("ballY") + 5, Phone.n(thrower, "posY"));
		// Unit 3 stands 45 to the side of the ball, and the thrown ball's ballDx equals that
		// offset.
		int dx = Phone.n(p.unit(3), "posX") - p.i("ballX");
		assertEquals(45, Math.abs(dx));
		p.press(Phone.num(4));
		p.await("thrown", () -> p.i("screen") == 1);
		assertEquals(dx, p.pc("ballDx"));
		assertFalse(p.b("homeThrowIn"));

		carryOut(p, true, 40, 440);
		assertTrue(p.b("awayCorner"));
		assertEquals(0, p.i("cornerSide"));
		p.await("corner", () -> p.i("eventPhase") == 3 && p.i("ballX") == 16);
		assertEquals(10, Phone.n(p.unit(12), "posX"));
		p.await("corner taken", () -> p.i("screen") == 1);
		assertTrue(p.b("lobbing"));
		assertEquals(1, p.i("kickDir"));

		// At (190, 5) the ball goes out for an away goal kick on cornerSide 1, taken as a long
		// kick.
		carryOut(p, true, 190, 5);
		assertTrue(p.b("awayGoalKick"));
		assertEquals(1, p.i("cornerSide"));
		p.await("goal kick", () -> p.i("eventPhase") == 2);
		p.await("goal kick taken", () -> p.i("screen") == 1);
		assertTrue(p.b("longKick"));
		assertEquals(6, p.i("kickDir"));
	}

	/** Puts the side's ball carrier at (x, y), or only x for y -1, until play stops. */
	private static void carryOut(Phone p, boolean home, int x, int y) throws Exception {
		p.await("ball out", () -> {
			if (p.i("screen") == 2)
				return true;
			Object u = null;
			// Only a held ball counts: home uses the controlled unit squadIdx, and away uses the
			// unit flagged carrying.
			if (!p.b("ballMoving") && p.b("homePossession") == home)
				for (int i = home ? 0 : 8; i < (home ? 8 : 16); i++)
					if (home ? i == p.i("squadIdx") : (Boolean) Phone.get(p.unit(i), "carrying"))
						u = p.unit(i);
			if (u != null) {
				Phone.put(u, "posX", x);
				if (y >= 0)
					Phone.put(u, "posY", y);
			}
			return false;
		});
	}
}
