import static org.junit.Assert.*;

import org.junit.Test;

public class ShootoutTest {
	/** Exhibición → penaltis: home kicks by zone and power with the keeper diving and the ball frame changing in flight, away kicks against the dive key, to the end. */
	@Test
	public void penaltiesFromTheExhibitionMenu() throws Exception {
		Phone p = shootout(Phone.start());
		p.frames(5);
		assertEquals(0, p.i("shootoutPhase"));
		assertEquals(0, p.at("results", 0));
		Object keeper = p.unit(8);
		int kicks = 0;
		do {
			int zone = 1 + kicks / 2 % 6;
			kick(p, zone, kicks % 4 == 0);
			int[] seen = new int[3];
			p.await("home kick", () -> {
				int f = p.i("keeperFrame");
				if (f == 3 || f == 4 || f == 6)
					seen[0] = f;
				if (p.i("shotBallFrame") == 1)
					seen[1] = 1;
				if ((Short) Phone.get(keeper, "posY") < 22)
					seen[2] = 1;
				return p.i("shootoutPhase") >= 2;
			});
			int dive = p.i("keeperDive");
			assertEquals(dive % 3 == 1 ? 3 : dive % 3 == 0 ? 4 : 6, seen[0]);
			assertEquals(dive != 5, seen[2] == 1 || (Short) Phone.get(keeper, "posX") != 37);
			assertEquals(1, seen[1]);
			assertEquals(0, p.i("shotBallFrame"));
			next(p);
			away(p, zone);
			next(p);
			kicks += 2;
		} while (p.i("screen") == 6);
		assertTrue(kicks >= 10);
		assertNotEquals(p.at("tally", 1), p.at("tally", 2));
	}

	/** A kick scores unless the keeper's coin saved a fast shot off zone 5, the dive matched a slow (13-step) shot, or both were 5; power 3 or more gives 8 steps. */
	@Test
	public void goalRule() throws Exception {
		Phone p = shootout(Phone.start());
		// Seen: matching dive on a slow shot, on a fast one, 5 against 5 on a fast one, the coin, a wrong dive.
		boolean[] c = new boolean[5];
		for (int k = 0; k < 300 && !(c[0] && c[1] && c[2] && c[3] && c[4]); k++) {
			if (p.i("screen") != 6)
				shootout(p);
			boolean sure = true;
			if (p.b("awayTurn"))
				sure = away(p, 0);
			else
				kick(p, c[2] ? 1 + k % 4 : 5, k % 3 > 0);
			p.await("result", () -> p.i("shootoutPhase") >= 2);
			int a = p.i("aimZone"), d = p.i("keeperDive"), f = p.i("flightSteps"), w = p.i("shotPower");
			boolean s = p.b("keeperSaved");
			assertEquals(w < 3 ? 13 : 8, f);
			assertTrue(!s || w >= 3 && a != 5);
			if (sure) {
				assertEquals(!s && (d != a || f != 13) && (d != 5 || a != 5) ? 2 : 3, p.i("shootoutPhase"));
				c[s ? 3 : d != a ? 4 : f == 13 ? 0 : a == 5 ? 2 : 1] = true;
			}
			next(p);
		}
	}

	/** Five kicks each, then pairs in results slots 8 and 9 until the goals differ. */
	@Test
	public void fiveEachThenPairsUntilTheScoresDiffer() throws Exception {
		Phone p = Phone.start();
		boolean tie = false, end = false;
		for (int n = 0; n < 40 && !(tie && end); n++) {
			if (p.i("screen") != 6) {
				shootout(p);
				byte[] t = (byte[]) p.get("tally");
				t[0] = 6; // four kicks each taken, 3–3
				t[1] = t[2] = 3;
			}
			int slot = p.at("tally", 0);
			kick(p, 1 + n % 6, false);
			boolean home = next(p) == 2;
			// The dive steers the away kick to level the pair until that was seen, then to differ.
			away(p, home == tie ? 0 : -1);
			boolean away = next(p) == 2, on = p.i("screen") == 6;
			assertEquals(slot < 8 || p.at("tally", 1) == p.at("tally", 2), on);
			if (on)
				assertEquals(8, p.at("tally", 0));
			assertEquals(home ? 1 : 2, p.at("results", slot));
			assertEquals(away ? 1 : 2, p.at("results", slot + 1));
			tie |= on && slot == 8;
			end |= !on;
		}
	}

	private static Phone shootout(Phone p) throws Exception {
		p.openMenu();
		p.press(Phone.SOFT_RIGHT);
		p.await("exhibition", () -> p.i("subScreen") == 6);
		p.press(Phone.DOWN, Phone.SOFT_RIGHT);
		p.await("shootout", () -> p.i("screen") == 6);
		return p;
	}

	/** Waits for the home turn and kicks at zone, holding the key to power 3 when fast. */
	private static void kick(Phone p, int zone, boolean fast) throws Exception {
		p.await("home turn", () -> p.i("shootoutPhase") == 0 && p.i("shotCountdown") < 29);
		p.keyDown(Phone.num(zone));
		assertEquals(zone, p.i("aimZone"));
		if (fast)
			p.await("power", () -> p.i("shotPower") >= 3);
		p.keyUp(Phone.num(zone));
		assertEquals(p.i("shotPower") < 3 ? 13 : 8, p.i("flightSteps"));
	}

	/** Dives with key n and lets the away shot go at once; for 0 (-1) dives to the aimed (next) zone once the shot flies, telling whether that was in time. */
	private static boolean away(Phone p, int n) throws Exception {
		if (n > 0) {
			p.press(Phone.num(n));
			assertEquals(n, p.i("keeperDive"));
		}
		p.set("shotCountdown", 1);
		if (n > 0)
			return true;
		p.await("shot", () -> p.i("flightStep") > 0);
		int a = p.i("aimZone"), k = Phone.num(n == 0 ? a : a % 6 + 1);
		p.keyDown(k);
		boolean sure = p.i("flightStep") < p.i("flightSteps");
		p.keyUp(k);
		return sure;
	}

	/** Waits for the kick's result (2 a goal, 3 a miss), skips the pause after it and waits for the next turn. */
	private static int next(Phone p) throws Exception {
		p.await("result", () -> p.i("shootoutPhase") >= 2);
		int slot = p.at("tally", 0), r = p.i("shootoutPhase");
		p.set("lastTick", 0);
		p.await("next turn", () -> p.at("tally", 0) != slot && (p.i("screen") != 6 || p.i("shotCountdown") < 29));
		return r;
	}
}
