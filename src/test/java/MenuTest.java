import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {
	/** The cursor stays within the six entries; entries 0-4 open their pages and the left soft key returns. */
	@Test
	public void entriesOpenTheirPagesAndSoftKeyReturns() throws Throwable {
		Phone p = Phone.menu();
		p.press(Phone.UP);
		assertEquals(0, p.i("menuCursor"));
		p.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
		assertEquals(5, p.i("menuCursor"));
		p.press(Phone.SOFT_LEFT);
		int[] pages = { 6, 12, 7, 4, 8 };
		for (int k = 0; k < pages.length; k++) {
			assertEquals(0, p.i("menuCursor"));
			for (int d = 0; d < k; d++)
				p.press(Phone.DOWN);
			p.press(Phone.SOFT_RIGHT);
			int page = pages[k];
			p.await("page " + page, () -> p.i("subScreen") == page);
			p.press(Phone.SOFT_LEFT);
			p.await("main menu", () -> p.i("subScreen") == 1);
		}
	}

	/** With two drills or fewer unlocked, both match entries lead to the drill list instead. */
	@Test
	public void lockedMatchModesOpenDrillList() throws Exception {
		Phone p = Phone.menu();
		p.set("unlockedDrills", 2);
		for (int k = 0; k < 2; k++) {
			if (k == 1)
				p.press(Phone.DOWN);
			p.press(Phone.SOFT_RIGHT);
			p.await("drill list", () -> p.i("subScreen") == 9);
			p.press(Phone.SOFT_LEFT);
			p.await("main menu", () -> p.i("subScreen") == 1);
		}
	}
}
