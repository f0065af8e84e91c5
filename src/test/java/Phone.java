import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator, through its MIDlet class loader as on the phone, and presses
 * keys on the running canvas. Each test class runs in its own JVM with its own record store home.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static final File HOME;

	static {
		try {
			HOME = Files.createTempDirectory("phone").toFile();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("user.home", HOME.getPath());
	}

	final MIDlet midlet;
	final Object game;

	private Phone(MIDlet midlet, Object game) {
		this.midlet = midlet;
		this.game = game;
	}

	/** Starts the MIDlet and waits for the title screen after loading. */
	static Phone start() throws Exception {
		MIDlet before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] { "--quiet", "--rms", "file", "cMIDlet" });
		long end = System.currentTimeMillis() + 10000;
		MIDlet m;
		while ((m = MIDletBridge.getCurrentMIDlet()) == null || m == before || !m.getClass().getName().equals("cMIDlet")
				|| get(m, "runner") == null) {
			check(end, "MIDlet start");
		}
		Phone p = new Phone(m, get(m, "runner"));
		p.await("title", () -> p.i("screen") == 0);
		return p;
	}

	/** Starts the MIDlet and opens the main menu from the title. */
	static Phone menu() throws Exception {
		Phone p = start();
		p.openMenu();
		return p;
	}

	/** Opens the main menu from the title. */
	void openMenu() throws Exception {
		await("title", () -> i("screen") == 0 && i("subScreen") == 0);
		press(FIRE);
		await("main menu", () -> i("subScreen") == 1 && i("offsetX") == 0);
	}

	/** From the main menu, starts an exhibition match of the first two teams and takes the kickoff with key 4. */
	void kickoff() throws Exception {
		press(SOFT_RIGHT);
		await("exhibition menu", () -> i("subScreen") == 6 && i("menuSelect") == 0);
		press(SOFT_RIGHT);
		await("team pick", () -> i("subScreen") == 2 && i("menuSelect") == 0);
		press(SOFT_RIGHT, SOFT_RIGHT);
		await("kickoff", () -> i("screen") == 2 && i("eventPhase") == 4);
		press(num(4));
		await("play", () -> i("screen") == 1);
	}

	static void check(long end, String what) throws InterruptedException {
		if (System.currentTimeMillis() > end)
			throw new AssertionError("timed out waiting for " + what);
		Thread.sleep(5);
	}

	interface Cond {
		boolean holds() throws Exception;
	}

	void await(String what, Cond c) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!c.holds())
			check(end, what);
	}

	/** Lets the game loop run n frames. */
	void frames(int n) throws Exception {
		Thread.sleep(n * 60L);
	}

	void press(int key) throws Exception {
		keyDown(key);
		keyUp(key);
		frames(2);
	}

	/**
	 * Presses a key through the emulator's display, which calls the canvas's keyPressed in turn with
	 * its painting, and waits until it has run.
	 */
	void keyDown(int key) throws Exception {
		display().keyPressed(key);
		handled(key);
	}

	/** Releases a key in the same way, through keyReleased. */
	void keyUp(int key) throws Exception {
		display().keyReleased(key);
		handled(key);
	}

	private DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	private void handled(int key) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		display().getDisplay().callSerially(done::countDown);
		if (!done.await(20, TimeUnit.SECONDS))
			throw new AssertionError("key " + key + " not handled");
	}

	/** The phone's number key n. */
	static int num(int n) {
		return 48 + n;
	}

	void press(int... keys) throws Exception {
		for (int k : keys)
			press(k);
	}

	Object call(String name, Object... args) throws Exception {
		return call(game, name, args);
	}

	static Object call(Object o, String name, Object... args) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					try {
						// A method handle, as reflective calls stop working on classes of the MIDlet
						// class loader once the JVM generates their accessors.
						MethodHandle h = MethodHandles.lookup().unreflect(m);
						return (Modifier.isStatic(m.getModifiers()) ? h : h.bindTo(o)).invokeWithArguments(args);
					} catch (Exception | Error e) {
						throw e;
					} catch (Throwable t) {
						throw new RuntimeException(t);
					}
				}
		throw new NoSuchMethodException(name);
	}

	static Field field(Class<?> c, String name) throws Exception {
		for (; c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(name);
	}

	static Object get(Object o, String name) throws Exception {
		return field(o.getClass(), name).get(o);
	}

	Object get(String name) throws Exception {
		return get(game, name);
	}

	static int n(Object o, String name) throws Exception {
		return ((Number) get(o, name)).intValue();
	}

	int i(String name) throws Exception {
		return n(game, name);
	}

	boolean b(String name) throws Exception {
		return (Boolean) get(name);
	}

	int at(String name, int index) throws Exception {
		return ((Number) Array.get(get(name), index)).intValue();
	}

	/** Sets a field of o, narrowing an int to the field's type. */
	static void put(Object o, String name, Object value) throws Exception {
		Field f = field(o.getClass(), name);
		Class<?> t = f.getType();
		if (value instanceof Integer && t != int.class)
			value = t == byte.class ? (Object) (byte) (int) (Integer) value
					: t == short.class ? (Object) (short) (int) (Integer) value : (Object) (long) (int) (Integer) value;
		f.set(o, value);
	}

	void set(String name, Object value) throws Exception {
		put(game, name, value);
	}

	/** The game's saved record, read from the store that the phone shares with the tests; null before it exists. */
	static byte[] record() {
		try {
			RecordStore rs = RecordStore.openRecordStore("MarcelRecord", false);
			try {
				return rs.getRecord(1);
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** A static field of PlayerController, as loaded with the game. */
	int pc(String name) throws Exception {
		return ((Number) field(get("ball").getClass(), name).get(null)).intValue();
	}

	Object unit(int n) throws Exception {
		return Array.get(get("units"), n);
	}
}
