/*
 * MIDlet entry that attaches a GameRunner to the display. On start it builds the runner, calls
 * initGame, then runs it on a new thread before making it the current screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class cMIDlet extends MIDlet {
	Display display;
	GameRunner runner;
	boolean ready;
	public static long start;

	public cMIDlet() {
		this.ready = false;
	}

	protected final void startApp() {
		if (this.display == null)
			this.display = Display.getDisplay(this);
		try {
			if (!this.ready)
				startGame();
			this.display.setCurrent(this.runner);
		} catch (Exception e) {
		}
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	/**
	 * initGame runs before the thread starts, so the run loop begins with the game already set up.
	 */
	private void startGame() {
		this.runner = new GameRunner(this);
		this.runner.initGame();
		new Thread(this.runner).start();
	}

	static {
		start = 305419896L;
	}
}
