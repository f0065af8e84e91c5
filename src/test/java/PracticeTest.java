/*
 * Opens practice from the training menu and runs with the ball by key 1. It then checks through
 * the pause menu that play halts, resumes and quits to the title.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PracticeTest {
	/** "práctica" plays eight players; the pause holds play, resumes it, and leaves to the title. */
	@Test
	public void practicePausesResumesAndLeaves() throws Exception {
		Phone p = Phone.menu();
		p.press(Phone.DOWN, Phone.DOWN, Phone.SOFT_RIGHT);
		p.await("training menu", () -> p.i("subScreen") == 7);
		p.press(Phone.DOWN, Phone.SOFT_RIGHT);
		p.await("practice", () -> p.i("screen") == 8);
		assertTrue(p.b("practiceMode"));
		assertEquals(8, p.i("playerCount"));
		p.press(Phone.num(1));
		int y = p.i("ballY");
		// A fall of more than 10 in ballY shows the ball is being carried.
		p.await("running with the ball", () -> p.i("ballY") < y - 10);
		p.press(Phone.SOFT_RIGHT);
		p.await("pause", () -> p.i("screen") == 3);
		int held = p.i("ballY");
		p.frames(5);
		assertEquals("play holds while paused", held, p.i("ballY"));
		p.press(Phone.SOFT_RIGHT);
		p.await("resumed play", () -> p.i("screen") == 8 && p.i("ballY") < held);
		p.press(Phone.SOFT_RIGHT);
		p.await("pause", () -> p.i("screen") == 3);
		// DOWN picks the second pause entry, which leaves practice.
		p.press(Phone.DOWN, Phone.SOFT_RIGHT);
		p.await("title", () -> p.i("screen") == 0 && p.i("subScreen") == 0);
		assertFalse(p.b("practiceMode"));
	}
}
