/*
 * Checks the 61-byte record the game keeps in the MarcelRecord store: which bytes hold the time,
 * round, draw, group table or brackets, and that a fresh start reads them back. Both tests save
 * through the options page's back entry and poll the store until the round byte shows the save.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RecordTest {
	/** The first load creates the record; through round 3 it holds drawOrder and groupTable, time divided by 6. */
	@Test
	public void firstLoadCreatesRecordAndGroupRoundsStoreTable() throws Exception {
		Phone.start();
		// Deleting after a start leaves no record, so the next start must create one with
		// defaults: byte 3 at 30, which is 180 divided by 6.
		RecordStore.deleteRecordStore("MarcelRecord");
		Phone p = Phone.menu();
		byte[] r = Phone.record();
		assertEquals(61, r.length);
		assertEquals(30, r[3]);
		assertEquals(5, r[4]);
		p.set("cupRound", 3);
		p.set("timeLimit", 600);
		byte[] order = (byte[]) p.get("drawOrder"), teams = (byte[]) p.get("groupTable");
		for (int n = 0; n < 32; n++)
			order[n] = (byte) (31 - n);
		for (int n = 0; n < 24; n++)
			teams[n] = (byte) (n + 40);
		saveByOptions(p, 3);
		r = Phone.record();
		// 600 seconds is stored as 100. Bytes 5-36 then hold drawOrder and bytes 37-60 hold
		// groupTable.
		assertEquals(100, r[3]);
		assertArrayEquals(order, Arrays.copyOfRange(r, 5, 37));
		assertArrayEquals(teams, Arrays.copyOfRange(r, 37, 61));
		Phone q = Phone.start();
		assertEquals(600, q.i("timeLimit"));
		assertArrayEquals(order, (byte[]) q.get("drawOrder"));
		assertArrayEquals(teams, (byte[]) q.get("groupTable"));
	}

	/** After round 3 the record holds the brackets at bytes 5-34 and leaves bytes 35-60 as they were. */
	@Test
	public void knockoutRoundsStoreBrackets() throws Exception {
		Phone.start();
		byte[] r = new byte[61];
		// Round 5 in byte 2 makes the start load brackets. Each later byte equals its own index,
		// so any shift shows.
		r[2] = 5;
		r[3] = 50;
		r[4] = 5;
		for (int n = 5; n < 61; n++)
			r[n] = (byte) n;
		RecordStore rs = RecordStore.openRecordStore("MarcelRecord", false);
		rs.setRecord(1, r, 0, 61);
		rs.closeRecordStore();
		Phone p = Phone.menu();
		assertEquals(5, p.i("cupRound"));
		assertArrayEquals(new byte[32], (byte[]) p.get("drawOrder"));
		String[] names = { "round16", "quarterFinal", "semiFinal", "finalTeams" };
		int at = 5;
		for (String s : names) {
			byte[] b = (byte[]) p.get(s);
			assertArrayEquals(Arrays.copyOfRange(r, at, at + b.length), b);
			for (int n = 0; n < b.length; n++)
				b[n] = (byte) (at + n + 60);
			at += b.length;
		}
		saveByOptions(p, 5);
		byte[] w = Phone.record();
		for (int n = 5; n < 35; n++)
			assertEquals(n + 60, w[n]);
		// The 30 bracket bytes end at byte 34, and the bytes after them must keep what was written
		// above.
		assertArrayEquals(Arrays.copyOfRange(r, 35, 61), Arrays.copyOfRange(w, 35, 61));
	}

	/** Opens the options page and leaves it by 'back', which saves; waits for cupRound in the record. */
	private static void saveByOptions(Phone p, int cupRound) throws Exception {
		p.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SOFT_RIGHT);
		p.await("options", () -> p.i("subScreen") == 4);
		p.press(Phone.DOWN, Phone.DOWN, Phone.SOFT_RIGHT);
		p.await("saved", () -> {
			byte[] r = Phone.record();
			return r != null && r[2] == cupRound;
		});
	}
}
