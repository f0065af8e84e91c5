/*
 * Walks the exhibition path by keys: pick wraparound, the team page with its card, confirming home
 * and away, and the kickoff. It checks that each side's players load and that the ball and players
 * move.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExhibitionTest {
	static final int UP = Phone.UP, DOWN = Phone.DOWN, OK = Phone.SOFT_RIGHT;

	/** Picks wrap around 0–31, an away pick equal to home is refused, the team page loads its card, and the match starts. */
	@Test
	public void picksTeamsThenPlays() throws Exception {
		Phone p = Phone.menu();
		p.press(OK);
		p.await("exhibition menu", () -> p.i("subScreen") == 6 && p.i("menuSelect") == 0);
		p.press(OK);
		p.await("team pick", () -> p.i("subScreen") == 2 && p.i("menuSelect") == 0);
		// Picks wrap both ways: UP takes 0 to 31, and key 6 takes 31 back to 0.
		p.press(UP);
		assertEquals(31, p.i("homeCard"));
		p.press(Phone.num(6));
		assertEquals(0, p.i("homeCard"));
		p.press(Phone.num(2));
		assertEquals(3, p.i("subScreen"));
		assertEquals("abe.soto", title(p, 0));
		assertEquals("fab.gil ", title(p, 7));
		p.press(OK);
		assertEquals(2, p.i("subScreen"));
		p.press(Phone.num(4), OK);
		assertTrue(p.b("awayTurn"));
		assertEquals(0, p.i("awayCard"));
		// This away pick repeats the home pick and is refused, so the pick page stays open.
		p.press(Phone.num(4), OK);
		assertEquals(31, p.i("awayCard"));
		assertEquals(0, p.i("screen"));
		assertEquals(2, p.i("subScreen"));
		p.press(DOWN, DOWN, OK);
		p.await("kickoff", () -> p.i("screen") == 2 && p.i("eventPhase") == 4);
		assertEquals("rau.vida", title(p, 0));
		assertEquals("eli.luna", title(p, 7));
		assertEquals("bru.cruz", title(p, 8));
		assertEquals("gae.toro", title(p, 15));
		int x = p.i("ballX"), ux = pos(p, 8);
		p.press(Phone.num(4));
		p.await("play", () -> p.i("screen") == 1);
		p.await("ball and players move", () -> p.i("ballX") != x && pos(p, 8) != ux);
	}

	static String title(Phone p, int unit) throws Exception {
		return (String) Phone.get(p.unit(unit), "title");
	}

	static int pos(Phone p, int unit) throws Exception {
		// Packs both coordinates into one int, so one comparison spots movement on either axis as
		// long as posY stays below 1000.
		return Phone.n(p.unit(unit), "posX") * 1000 + Phone.n(p.unit(unit), "posY");
	}
}
