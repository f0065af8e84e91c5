import static org.junit.Assert.*;

import org.junit.Test;

public class MatchTest {
	static final int OK = Phone.SOFT_RIGHT;

	/** A key-4 pass hands ball and control to the chosen teammate, a shot scores for the controlled player, and the clock calls half and full time before the score pages lead to the title. */
	@Test
	public void passShotHalfAndFullTime() throws Throwable {
		Phone p = Phone.menu();
		p.kickoff();
		p.await("unit 1 has the ball", () -> p.i("squadIdx") == 1 && !p.b("ballMoving") && !p.b("passing"));
		p.press(Phone.num(1));
		Phone.put(p.unit(1), "facing", 6);
		nextFrame(p);
		nextFrame(p);
		assertTrue(p.b("targetFound"));
		p.press(Phone.num(4));
		int t = p.i("passTarget"), len = Math.abs(p.i("passDx")) + Math.abs(p.i("passDy"));
		Object to = p.unit(t);
		int[] near = { 1000 };
		p.await("pass ends", () -> {
			if (p.b("ballMoving"))
				near[0] = Math.min(near[0], Math.abs(p.i("ballX") - Phone.n(to, "posX")) + Math.abs(p.i("ballY") - Phone.n(to, "posY")));
			return !p.b("passing") && !p.b("ballMoving");
		});
		assertTrue(Phone.n(to, "posY") > Phone.n(p.unit(1), "posY"));
		assertTrue(near[0] < len / 3);
		assertEquals(t, p.i("squadIdx"));
		assertTrue(p.b("homePossession"));
		p.press(Phone.num(1));
		p.await("aim", () -> Math.abs(p.i("goalTargetX") + 16 * p.i("targetStep") - 105) <= 12);
		p.press(Phone.SOFT_RIGHT);
		assertEquals(3, p.i("screen"));
		Phone.put(to, "posX", 105);
		Phone.put(to, "posY", 45);
		Phone.put(to, "facing", 2);
		p.set("camX", 57);
		p.set("camY", 13);
		p.press(Phone.SOFT_RIGHT);
		nextFrame(p);
		p.press(Phone.num(7));
		p.await("goal", () -> p.i("homeGoals") == 1);
		assertEquals(t, p.i("squadIdx"));
		assertEquals(Phone.get(to, "title"), ((String[]) p.get("scorers"))[0]);
		assertEquals(1, p.i("goalCount"));
		p.await("play again", () -> p.i("screen") == 1);
		p.set("matchSeconds", 90);
		play(p, "half time", () -> p.i("eventPhase") == 6);
		assertTrue(p.b("halfTime"));
		p.press(OK);
		play(p, "second half", () -> p.i("screen") == 1);
		assertFalse(p.b("halfTimePending"));
		p.set("matchSeconds", 180);
		play(p, "full time", () -> p.i("eventPhase") == 7);
		assertTrue(p.b("fullTime"));
		assertEquals(1, p.i("matchesPlayed"));
		p.press(OK);
		assertEquals(1, p.i("statPage"));
		p.press(OK);
		p.openMenu();
	}

	/** Pass target: nearest teammate in the cone above 80, else in the band 10..80, never unit 7; nobody in front kicks along the facing. */
	@Test
	public void passTargetRules() throws Throwable {
		Phone p = practice();
		int[] at = { 100, 300, 100, 240, 130, 260, 100, 330, 60, 296, 120, 320, 80, 320, 100, 285 };
		for (int u = 0; u < 8; u++)
			place(p, u, at[2 * u], at[2 * u + 1]);
		Phone.put(p.unit(0), "facing", 2);
		p.set("camX", 52);
		p.set("camY", 268);
		p.call("pickPassTarget", 0);
		target(p, 1, 0, -60);
		p.call("pickPassTarget", 1);
		target(p, 2, 30, -40);
		place(p, 2, 130, 340);
		place(p, 4, 60, 340);
		place(p, 3, 150, 290);
		playFrame(p);
		assertEquals(1, p.i("passTarget"));
		place(p, 1, 100, 360);
		playFrame(p);
		assertEquals(3, p.i("passTarget"));
		assertTrue(p.b("targetFound"));
		place(p, 3, 130, 330);
		p.call("pickPassTarget", 0);
		assertFalse(p.b("targetFound"));
		assertEquals(0, p.i("passDx"));
		assertEquals(-1, p.i("passDy"));
		Phone.put(p.unit(0), "facing", 1);
		p.press(OK);
		nextFrame(p);
		int x = p.i("ballX"), y = p.i("ballY");
		p.press(Phone.num(4));
		assertFalse(p.b("targetFound"));
		assertEquals(2, p.pc("dirIndex"));
		assertEquals(0, p.pc("kickMode"));
		p.await("kick", () -> p.i("ballY") <= y - 20);
		assertEquals(p.i("ballX") - x, y - p.i("ballY"));
	}

	/** A lob near the left touchline curves in, and its blended steps add the curve to the kick before scaling. */
	@Test
	public void lobCurvesIn() throws Throwable {
		Phone p = practice();
		place(p, 0, 40, 200);
		Phone.put(p.unit(0), "facing", 2);
		p.set("camX", 0);
		p.set("camY", 170);
		playFrame(p);
		p.press(OK);
		nextFrame(p);
		p.keyDown(Phone.num(7));
		p.keyUp(Phone.num(7));
		p.await("lob", () -> p.pc("kickMode") == 1 && p.b("ballMoving"));
		p.keyDown(OK);
		p.keyUp(OK);
		p.await("pause", () -> p.i("screen") == 3);
		assertEquals(-1, p.i("curve"));
		assertTrue(p.pc("stepCount") < 8);
		Object ball = p.get("ball");
		while (p.pc("stepCount") <= 12) {
			int s = p.pc("stepCount"), x = p.i("ballX"), y = p.i("ballY");
			Phone.call(ball, "update");
			if (s >= 8) {
				assertEquals(3, p.i("ballX") - x);
				assertEquals(-6, p.i("ballY") - y);
			}
		}
	}

	/** Away slot 11 keeps to its own line while the ball is held. */
	@Test
	public void awaySlot11KeepsItsLine() throws Throwable {
		Phone p = Phone.menu();
		p.kickoff();
		p.await("unit 1 has the ball", () -> p.i("squadIdx") == 1 && !p.b("ballMoving"));
		p.press(OK);
		assertEquals(3, p.i("screen"));
		Object line = p.unit(11);
		place(p, 11, 105, 150);
		Phone.put(line, "phase", 1);
		Phone.call(line, "update");
		assertEquals(1, Phone.n(line, "dy"));
	}

	/** Opens practice from the training menu, paused. */
	static Phone practice() throws Exception {
		Phone p = Phone.menu();
		p.press(Phone.DOWN, Phone.DOWN, OK);
		p.await("training menu", () -> p.i("subScreen") == 7 && p.i("menuSelect") == 0);
		p.press(Phone.DOWN, OK);
		p.await("practice", () -> p.i("screen") == 8);
		p.press(OK);
		assertEquals(3, p.i("screen"));
		return p;
	}

	/** Resumes from the pause for one frame of play. */
	static void playFrame(Phone p) throws Throwable {
		p.press(OK);
		nextFrame(p);
		p.press(OK);
	}

	static void target(Phone p, int unit, int dx, int dy) throws Exception {
		assertTrue(p.b("targetFound"));
		assertEquals(unit, p.i("passTarget"));
		assertEquals(dx, p.i("passDx"));
		assertEquals(dy, p.i("passDy"));
	}

	static void place(Phone p, int unit, int x, int y) throws Exception {
		Phone.put(p.unit(unit), "posX", x);
		Phone.put(p.unit(unit), "posY", y);
	}

	/** Waits for the condition in play, taking any home set piece or kickoff that waits for key 4. */
	static void play(Phone p, String what, Phone.Cond c) throws Throwable {
		long end = System.currentTimeMillis() + 20000;
		while (!c.holds()) {
			if (p.i("screen") == 2 && p.i("eventPhase") > 0 && p.i("eventPhase") < 5)
				p.press(Phone.num(4));
			Phone.check(end, what);
		}
	}

	/** Returns just after a match frame ends, so a key lands between frames. */
	static void nextFrame(Phone p) throws Exception {
		int f = p.i("frameCount");
		p.await("frame", () -> p.i("frameCount") != f);
	}
}
