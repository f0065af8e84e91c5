import static org.junit.Assert.*;

import org.junit.Test;

public class TrainingTest {
	/** Drill list lock, the "regate y pase" drill won with the pass on key 4, "sig.", then a lost ball, retry and back to the list. */
	@Test
	public void passDrillThenNextDrillLostRetriedAndLeft() throws Exception {
		Phone p = list();
		p.set("unlockedDrills", 1);
		p.press(Phone.DOWN, Phone.DOWN, Phone.num(5));
		p.frames(5);
		assertEquals("drill 2 is locked", 0, p.i("screen"));
		p.press(Phone.DOWN, Phone.num(5));
		p.await("drill", () -> p.i("screen") == 7);
		assertEquals(1, p.i("drillLevel"));
		p.frames(5);
		assertTrue("instructions stay up until a key", p.b("showInstructions"));
		p.press(Phone.num(0), Phone.num(1));
		assertFalse(p.b("showInstructions"));
		for (int n = 0; n < 4; n++) {
			int stage = n + 1;
			place(p, n % 2 == 0 ? 85 : 125, 337 - 30 * n, n % 2 == 0 ? 0 : 4);
			p.await("pole " + n, () -> p.i("drillStage") == stage);
		}
		place(p, 105, 245, 2);
		p.await("past the poles", () -> p.i("drillStage") == 5);
		p.press(Phone.num(1), Phone.num(4));
		p.await("result", () -> p.i("restartType") == 30);
		assertTrue(p.b("drillGoal"));
		assertEquals("the teammate receives the pass", 1, p.i("squadIdx"));
		assertEquals(2, p.i("unlockedDrills"));
		assertEquals("sig.", 2, p.i("menuCursor"));
		p.press(Phone.num(5));
		assertEquals(2, p.i("drillLevel"));
		assertTrue(p.b("showInstructions"));
		loseBall(p);
		p.press(Phone.num(5));
		assertEquals("retry", 2, p.i("drillLevel"));
		assertTrue(p.b("showInstructions"));
		assertEquals(0, p.i("restartType"));
		loseBall(p);
		p.press(Phone.DOWN, Phone.num(5));
		p.await("drill list", () -> p.i("screen") == 0 && p.i("subScreen") == 9);
	}

	/** In drills 2 and 3 the poles count only in order, the first passed moving left and the second moving right. */
	@Test
	public void shotDrillPolesNeedOrderAndDirection() throws Exception {
		Phone p = list();
		p.press(Phone.DOWN, Phone.DOWN, Phone.num(5));
		p.await("drill", () -> p.i("screen") == 7);
		p.press(Phone.num(0), Phone.num(1));
		place(p, 85, 162, 0);
		p.await("ball past the first pole", () -> p.i("ballX") > 115);
		assertEquals("moving right", 0, p.i("drillStage"));
		place(p, 85, 132, 0);
		p.await("ball past the second pole", () -> p.i("ballX") > 115);
		assertEquals("out of order", 0, p.i("drillStage"));
		place(p, 125, 162, 4);
		p.await("first pole", () -> p.i("drillStage") == 1);
		place(p, 85, 132, 0);
		p.await("second pole", () -> p.i("drillStage") >= 2);
	}

	static Phone list() throws Exception {
		Phone p = Phone.menu();
		p.press(Phone.DOWN, Phone.DOWN, Phone.SOFT_RIGHT);
		p.await("training menu", () -> p.i("subScreen") == 7);
		p.press(Phone.SOFT_RIGHT);
		p.await("drill list", () -> p.i("subScreen") == 9);
		return p;
	}

	/** Runs the ball out over the left touchline and waits for the result box. */
	static void loseBall(Phone p) throws Exception {
		p.press(Phone.num(0), Phone.num(1));
		place(p, 25, 200, 4);
		p.await("result", () -> p.i("restartType") == 30);
		assertFalse(p.b("drillGoal"));
		assertEquals(0, p.i("menuCursor"));
	}

	/** Puts the controlled player at x, y facing f during a pause, with the camera on him. */
	static void place(Phone p, int x, int y, int f) throws Exception {
		p.press(Phone.SOFT_RIGHT);
		p.await("pause", () -> p.i("screen") == 3);
		Object u = p.unit(0);
		Phone.put(u, "facing", f);
		Phone.put(u, "posX", x);
		Phone.put(u, "posY", y);
		p.set("camX", x - 48);
		p.set("camY", y - 32);
		p.press(Phone.SOFT_RIGHT);
		p.await("resume", () -> p.i("screen") == 7);
	}
}
