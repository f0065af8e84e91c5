import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator, through its MIDlet class loader as on the phone, and presses
 * keys on the running canvas. Each test class runs in its own JVM with its own record store home.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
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
		Headless.main(new String[] { "--quiet", "--rms", "file", "cMIDlet" });
		long end = System.currentTimeMillis() + 10000;
		MIDlet m;
		while ((m = MIDletBridge.getCurrentMIDlet()) == null || !m.getClass().getName().equals("cMIDlet")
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
		p.press(FIRE);
		p.await("main menu", () -> p.i("subScreen") == 1 && p.i("offsetX") == 0);
		return p;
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
		call("keyPressed", key);
		call("keyReleased", key);
		frames(2);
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
					return m.invoke(o, args);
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

	int i(String name) throws Exception {
		return ((Number) get(name)).intValue();
	}

	boolean b(String name) throws Exception {
		return (Boolean) get(name);
	}

	int at(String name, int index) throws Exception {
		return ((Number) Array.get(get(name), index)).intValue();
	}

	void set(String name, Object value) throws Exception {
		Field f = field(game.getClass(), name);
		Class<?> t = f.getType();
		if (value instanceof Integer && t != int.class)
			value = t == byte.class ? (Object) (byte) (int) (Integer) value
					: t == short.class ? (Object) (short) (int) (Integer) value : (Object) (long) (int) (Integer) value;
		f.set(game, value);
	}

	/** A static field of PlayerController, as loaded with the game. */
	Object pc(String name) throws Exception {
		return field(get("ball").getClass(), name).get(null);
	}

	Object unit(int n) throws Exception {
		return Array.get(get("units"), n);
	}
}
