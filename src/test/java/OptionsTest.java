/*
 * Cycles the match length and sound on the options page and leaves by the third entry. It then
 * checks that both the record and a fresh start hold the new values.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class OptionsTest {
	/** Match time cycles 180, 300, 600; sound toggles; 'back' saves both and the next start reads them. */
	@Test
	public void timeCyclesSoundTogglesAndBothAreSaved() throws Throwable {
		Phone p = Phone.menu();
		p.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SOFT_RIGHT);
		p.await("options", () -> p.i("subScreen") == 4);
		for (int t : new int[] { 300, 600, 180, 300 }) {
			p.press(Phone.SOFT_RIGHT);
			p.await("time " + t, () -> p.i("timeLimit") == t);
		}
		p.press(Phone.DOWN);
		for (int s : new int[] { 1, 0, 1 }) {
			p.press(Phone.SOFT_RIGHT);
			p.await("sound " + s, () -> p.i("soundMuted") == s);
		}
		assertEquals(300, p.i("timeLimit"));
		p.press(Phone.DOWN, Phone.SOFT_RIGHT);
		p.await("saved", () -> {
			byte[] r = Phone.record();
			// Byte 0 holds the sound flag and byte 3 the time divided by 6, so 300 is stored as
			// 50.
			return r != null && r[0] == 1 && r[3] == 50;
		});
		assertEquals(1, p.i("subScreen"));
		Phone q = Phone.start();
		assertEquals(300, q.i("timeLimit"));
		assertEquals(1, q.i("soundMuted"));
	}
}
