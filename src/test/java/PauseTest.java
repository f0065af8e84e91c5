import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {
	static final int DOWN = Phone.DOWN, OK = Phone.SOFT_RIGHT;

	/** The pause menu stops the match, resumes it, leaves to the title, and quits saving the length set (unsaved) in the options. */
	@Test
	public void pauseResumesLeavesAndQuitSaves() throws Throwable {
		Phone p = Phone.menu();
		p.press(DOWN, DOWN, DOWN, OK);
		p.await("options", () -> p.i("subScreen") == 4 && p.i("menuSelect") == 0);
		p.press(OK);
		p.await("300 s", () -> p.i("timeLimit") == 300);
		p.press(Phone.SOFT_LEFT);
		assertEquals(1, p.i("subScreen"));
		p.kickoff();
		p.press(OK);
		assertEquals(3, p.i("screen"));
		int f = p.i("frameCount");
		p.frames(5);
		assertEquals(f, p.i("frameCount"));
		p.press(OK);
		assertEquals(1, p.i("screen"));
		p.await("play goes on", () -> p.i("frameCount") > f);
		p.press(OK, DOWN, OK);
		p.await("title", () -> p.i("screen") == 0 && p.i("subScreen") == 0);
		assertFalse(p.b("exhibitionMode"));
		p.openMenu();
		p.kickoff();
		p.press(OK, DOWN, DOWN, OK);
		assertEquals(4, p.i("screen"));
		Phone next = Phone.start();
		assertEquals(300, next.i("timeLimit"));
	}
}
