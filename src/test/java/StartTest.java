/*
 * Starts the game in the test phone, checks the 32 loaded names and starting settings, then that
 * one fire press leaves the title for the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void loadsTeamsAndSettingsThenTitleThenMenu() throws Exception {
		Phone p = Phone.start();
		String[] names = (String[]) p.get("cardNames");
		assertEquals(32, names.length);
		assertEquals("rio verde", names[0]);
		assertEquals("nievedal ", names[31]);
		// The first start creates the record from the defaults.
		assertEquals(180, p.i("timeLimit"));
		assertEquals(0, p.i("soundMuted"));
		assertEquals(0, p.i("subScreen"));
		p.press(Phone.FIRE);
		// Awaited rather than asserted at once, because the menu may appear only after later
		// frames.
		p.await("main menu", () -> p.i("subScreen") == 1);
	}
}
