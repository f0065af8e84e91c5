/*
 * Drives the cup mode on the emulated phone. Two tests play whole tournaments by keys, forcing
 * each score by writing the goal fields and running the clock out, and they check what a restart
 * restores from the record. Two tests call the game's standings and card loaders directly on
 * arrays set by hand. The assertions read groupTable as six columns of four slots each: points,
 * wins, losses, draws, goals for and goals against, with slot 0 as the player.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class CupTest {
	/** Opens the cup menu from the main menu and picks item n (0 continue, 1 new cup). */
	private static void cupMenu(Phone p, int n) throws Throwable {
		// DOWN moves the main-menu cursor to the second entry before SOFT_RIGHT opens it. The wait
		// keeps the DOWN presses that follow from landing before the cup menu shows.
		p.press(Phone.DOWN, Phone.SOFT_RIGHT);
		p.await("cup menu", () -> p.i("subScreen") == 12);
		for (int k = 0; k < n; k++)
			p.press(Phone.DOWN);
		p.press(Phone.SOFT_RIGHT);
	}

	/** Starts the match from the draw or bracket page and plays it to the result with the clock near full time. */
	private static int play(Phone p, int home, int away) throws Throwable {
		// The kickoff wait matches the state in which key 4 takes the kickoff.
		p.press(Phone.SOFT_RIGHT);
		p.await("kickoff", () -> p.i("screen") == 2 && p.i("eventPhase") == 4);
		p.press(Phone.num(4));
		p.await("play", () -> p.i("screen") == 1);
		int opponent = p.i("awayCard");
		p.set("homeGoals", home);
		p.set("awayGoals", away);
		// Setting matchSeconds to timeLimit puts the clock at full time, so the result phase
		// follows with the score just written.
		p.set("matchSeconds", p.i("timeLimit"));
		p.set("lastTick", 0);
		p.await("result", () -> p.i("screen") == 2 && p.i("eventPhase") == 7);
		// Key 0 steps through the result pages until screen 0 is back.
		while (p.i("screen") != 0)
			p.press(Phone.num(0));
		return opponent;
	}

	private static byte[] bytes(Phone p, String name) throws Throwable {
		// This is a copy, so the snapshot keeps its values when the game later rewrites or clears
		// the array.
		return ((byte[]) p.get(name)).clone();
	}

	/** New cup: draw and redraw, a lost group match in the table, resume after a restart, elimination to the title. */
	@Test
	public void groupStageIsSavedResumedAndLost() throws Throwable {
		Phone p = Phone.menu();
		cupMenu(p, 1);
		p.await("team pick", () -> p.i("subScreen") == 2);
		// Key 6 moves the pick from team 0 to team 1. The draw then keeps that team at
		// drawOrder[0].
		p.press(Phone.num(6), Phone.SOFT_RIGHT);
		p.await("draw", () -> p.i("subScreen") == 5);
		assertEquals(1, p.i("cupRound"));
		byte[] order = bytes(p, "drawOrder");
		p.press(Phone.num(1));
		byte[] redrawn = bytes(p, "drawOrder");
		assertFalse(Arrays.equals(order, redrawn));
		assertEquals(1, redrawn[0]);
		byte[] sorted = redrawn.clone();
		Arrays.sort(sorted);
		// Sorting must give exactly 0 to 31, so the draw holds all 32 teams and repeats none.
		for (int n = 0; n < 32; n++)
			assertEquals(n, sorted[n]);

		play(p, 0, 2);
		assertEquals(5, p.i("subScreen"));
		assertEquals(2, p.i("cupRound"));
		byte[] g = bytes(p, "groupTable");
		// points, losses, then goals for and against of the player and of slot 1
		assertEquals(0, g[0]);
		// g[1] is slot 1's points and g[5] its wins. g[8] is the player's losses.
		assertEquals(3, g[1]);
		assertEquals(1, g[8]);
		assertEquals(1, g[5]);
		assertEquals(0, g[16]);
		assertEquals(2, g[20]);
		assertEquals(2, g[17]);
		assertEquals(0, g[21]);

		// A second start stands for a restart. Continuing the cup must reload the round, draw and
		// table from the saved record.
		Phone q = Phone.menu();
		cupMenu(q, 0);
		q.await("draw", () -> q.i("subScreen") == 5);
		assertEquals(2, q.i("cupRound"));
		assertArrayEquals(redrawn, bytes(q, "drawOrder"));
		assertArrayEquals(g, bytes(q, "groupTable"));
		// Once a match has been played, key 1 no longer changes the draw.
		q.press(Phone.num(1));
		assertArrayEquals(redrawn, bytes(q, "drawOrder"));

		// Round 2 is against drawOrder[2], group slot 2.
		assertEquals(redrawn[2], play(q, 0, 1));
		assertEquals(3, q.i("cupRound"));
		play(q, 0, 1);
		// A third loss leaves 0 points and ends the cup, clearing the round, table and draw.
		assertEquals(0, q.i("subScreen"));
		assertEquals(0, q.i("cupRound"));
		assertArrayEquals(new byte[24], bytes(q, "groupTable"));
		assertArrayEquals(new byte[32], bytes(q, "drawOrder"));
	}

	/** Three group wins open the brackets, which survive a restart; four knockout wins show the champion page. */
	@Test
	public void knockoutRoundsEndWithChampion() throws Throwable {
		Phone p = Phone.menu();
		cupMenu(p, 1);
		p.await("team pick", () -> p.i("subScreen") == 2);
		p.press(Phone.SOFT_RIGHT);
		p.await("draw", () -> p.i("subScreen") == 5);
		// Three 1-0 wins give 9 points, which opens the bracket page (subScreen 10) at cupRound 4.
		for (int r = 0; r < 3; r++)
			play(p, 1, 0);
		assertEquals(10, p.i("subScreen"));
		assertEquals(4, p.i("cupRound"));
		assertEquals(9, p.at("groupTable", 0));
		byte[] order = bytes(p, "drawOrder");
		byte[] r16 = bytes(p, "round16");
		// Group winner order[0] meets order[5], and the player's first knockout opponent is
		// r16[1].
		assertEquals(order[0], r16[0]);
		assertEquals(order[5], r16[1]);
		assertEquals(order[30], r16[14]);
		p.press(Phone.DOWN);
		assertEquals(1, p.i("bracketPage"));
		p.press(Phone.UP);
		assertEquals(0, p.i("bracketPage"));

		Phone q = Phone.menu();
		cupMenu(q, 0);
		q.await("brackets", () -> q.i("subScreen") == 10);
		assertArrayEquals(r16, bytes(q, "round16"));
		assertEquals(r16[1], play(q, 1, 0));
		assertEquals(5, q.i("cupRound"));
		assertEquals(10, q.i("subScreen"));
		// Other ties are fixed picks. Here r16[2] wins the pair it forms with r16[3].
		assertEquals(r16[2], q.at("quarterFinal", 1));
		play(q, 1, 0);
		play(q, 1, 0);
		assertEquals(7, q.i("cupRound"));
		assertEquals(r16[0], q.at("finalTeams", 0));
		play(q, 1, 0);
		// Winning the final shows the champion page (subScreen 11) and resets the round. Key 0
		// then leaves with round16 cleared.
		assertEquals(11, q.i("subScreen"));
		assertEquals(0, q.i("cupRound"));
		q.press(Phone.num(0));
		assertEquals(0, q.i("subScreen"));
		assertArrayEquals(new byte[16], bytes(q, "round16"));
	}

	private static void result(Phone p, int cupRound, int home, int away) throws Throwable {
		p.set("cupRound", cupRound);
		p.set("homeGoals", home);
		p.set("awayGoals", away);
		// Runs the standings update on the game's ball object, so a round's result is booked
		// without playing it.
		Phone.call(p.get("ball"), "updateStandings");
	}

	/** Group results give 3/1/0 points and their columns, the top two by points (ties to the lower slot) fill round16, knockout winners are fixed picks. */
	@Test
	public void standingsAndBrackets() throws Throwable {
		Phone p = Phone.menu();
		byte[] order = (byte[]) p.get("drawOrder"), g = (byte[]) p.get("groupTable");
		byte[] r16 = (byte[]) p.get("round16"), qf = (byte[]) p.get("quarterFinal");
		byte[] sf = (byte[]) p.get("semiFinal"), fin = (byte[]) p.get("finalTeams");
		for (int n = 0; n < 32; n++)
			order[n] = (byte) (31 - n);
		result(p, 1, 2, 1);
		assertArrayEquals(new byte[] { 3, 0, 1, 0, 0, 1, 2, 1, 1, 2 },
				new byte[] { g[0], g[1], g[4], g[8], g[5], g[9], g[16], g[20], g[17], g[21] });
		// slots 2 and 3 play each other in round 1
		assertEquals(g[18], g[23]);
		assertEquals(g[19], g[22]);
		// Slots 2 and 3 meet on a score the game chooses. Slot 2 takes 3, 1 or 0 points by that
		// score.
		assertEquals(g[18] > g[19] ? 3 : g[18] == g[19] ? 1 : 0, g[2]);
		assertEquals(2, p.i("cupRound"));
		Arrays.fill(g, (byte) 0);
		result(p, 2, 0, 3);
		assertArrayEquals(new byte[] { 0, 3, 1, 1, 0, 3, 3, 0 },
				new byte[] { g[0], g[2], g[8], g[6], g[16], g[20], g[18], g[22] });

		Arrays.fill(g, (byte) 0);
		// Slots 0 and 3 start on 5 points each. Their round-3 1-1 draw lifts both to 6 and adds a
		// draw at g[12] and g[15].
		g[0] = 5;
		g[3] = 5;
		result(p, 3, 1, 1);
		assertArrayEquals(new byte[] { 6, 6, 1, 1 }, new byte[] { g[0], g[3], g[12], g[15] });
		assertEquals(4, p.i("cupRound"));
		// Teams 31 and 28 (slots 0 and 3) go through at r16[0] and r16[15]. Each other group sends
		// its second and third slots, for example order[5] and order[6], which are 26 and 25.
		assertArrayEquals(new byte[] { 31, 26, 25, 22, 21, 18, 17, 14, 13, 10, 9, 6, 5, 2, 1, 28 }, r16);
		Arrays.fill(g, (byte) 0);
		// Slot 1 holds at least 9 points. The player and slot 3 tie on 4, and the tie goes to the
		// lower slot, so team 30 fills r16[15].
		g[0] = 3;
		g[1] = 9;
		g[3] = 3;
		result(p, 3, 1, 1);
		assertEquals(30, r16[15]);
		Arrays.fill(g, (byte) 0);
		// After the 0-1 loss the player has 0 points, while slots 1, 2 and 3 each hold at least 4,
		// so the cup ends.
		g[1] = 4;
		g[2] = 4;
		g[3] = 3;
		result(p, 3, 0, 1);
		assertTrue(p.b("eliminated"));
		assertEquals(0, p.i("cupRound"));
		assertArrayEquals(new byte[24], g);
		assertArrayEquals(new byte[16], r16);

		for (int n = 0; n < 16; n++)
			r16[n] = (byte) (n + 1);
		result(p, 4, 1, 1);
		assertArrayEquals(new byte[] { 1, 3, 5, 7, 9, 11, 13, 15 }, qf);
		// In round 5 each other pair gives its second team: 7 from (5, 7), 11 from (9, 11) and 15
		// from (13, 15).
		result(p, 5, 2, 0);
		assertArrayEquals(new byte[] { 1, 7, 11, 15 }, sf);
		// In round 6 the pair (11, 15) gives 11, so the final is 1 against 11.
		result(p, 6, 1, 0);
		assertArrayEquals(new byte[] { 1, 11 }, fin);
		assertEquals(7, p.i("cupRound"));
		result(p, 7, 1, 0);
		assertTrue(p.b("champion"));
		assertEquals(0, p.i("cupRound"));
		assertArrayEquals(new byte[2], fin);
		p.set("eliminated", false);
		// A 0-1 loss in round 5 eliminates the player and clears quarterFinal.
		qf[1] = 3;
		result(p, 5, 0, 1);
		assertTrue(p.b("eliminated"));
		assertEquals(0, p.i("cupRound"));
		assertArrayEquals(new byte[8], qf);
	}

	/** A card gives each unit its stats bytes, speed 3 from sprint 80, its 8-char name and role; team names are 9 bytes from 2816, high bytes as 128-255. */
	@Test
	public void cardsAndNames() throws Throwable {
		Phone p = Phone.menu();
		byte[] data = (byte[]) p.get("cardData");
		// Loads card 2 into both sides, so units 0-7 and 8-15 get the same players.
		Phone.call(p.game, "loadCards", 2, 0);
		Phone.call(p.game, "loadCards", 2, 1);
		String[] roles = { "cf", "cf", "lm", "cm", "rm", "dh", "dh", "gk" };
		int[] speeds = { 3, 3, 3, 2, 3, 3, 2, 2 };
		for (int n = 0; n < 16; n++) {
			Object u = p.unit(n);
			// A card takes 88 bytes and a unit 11: sprint, tackling, energy, then an 8-byte name.
			// Unit 8 therefore reads from byte 176, as unit 0 does.
			int c = 2 * 88 + n % 8 * 11;
			assertEquals(data[c], Phone.get(u, "sprint"));
			assertEquals(data[c + 1], Phone.get(u, "tackling"));
			assertEquals(data[c + 2], Phone.get(u, "energy"));
			assertEquals(speeds[n % 8], Phone.n(u, "speed"));
			assertEquals(new String(data, c + 3, 8, "ISO-8859-1"), Phone.get(u, "title"));
			assertEquals(roles[n % 8], Phone.get(u, "subtitle"));
		}
		assertEquals("cir.sanz", Phone.get(p.unit(8), "title"));
		// Sets the first byte of team 5's name to 0xf1, which must come back as character 241.
		data[2816 + 5 * 9] = (byte) 0xf1;
		Phone.call(p.game, "loadCardNames");
		String[] names = (String[]) p.get("cardNames");
		assertEquals("\u00f1" + new String(data, 2816 + 5 * 9 + 1, 8, "ISO-8859-1"), names[5]);
		// Names keep all 9 bytes, including the padding space.
		assertEquals("montalto ", names[1]);
	}
}
