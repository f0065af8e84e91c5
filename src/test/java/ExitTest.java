import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	/** 'salir' ends the game loop, saves a setting left unsaved by the soft key, and destroys the MIDlet. */
	@Test
	public void exitSavesAndDestroys() throws Exception {
		Phone p = Phone.menu();
		p.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SOFT_RIGHT);
		p.await("options", () -> p.i("subScreen") == 4);
		p.press(Phone.SOFT_RIGHT);
		p.await("time 300", () -> p.i("timeLimit") == 300);
		p.press(Phone.SOFT_LEFT);
		p.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SOFT_RIGHT);
		p.await("destroyed", () -> MIDletBridge.getCurrentMIDlet() != p.midlet);
		assertEquals(4, p.i("screen"));
		assertEquals(300, Phone.start().i("timeLimit"));
	}
}
