/*
 * Tests the history and result logic of Mib_LoadInterface and Mib_HealthInterface. Load and Health
 * replay one monitoring pass by hand: remember prevhistoryIndex, let getData store into the ring
 * at historyIndex, wrap at MAX_HISTORY and mark the history populated, then call getResult to fill
 * result. The other cases build Mib_Data from a class name and watch the monitor it starts.
 */
package mellator.data;

import static org.junit.Assert.assertEquals;

import mellator.asn1.Asn1Value;
import mellator.snmp.io.Varbind;

import org.junit.Test;

/** Drives the monitors one pass at a time, as their run does once a minute. */
public class MonitorTest {

	static class Load extends Mib_LoadInterface {
		long count;

		public void getData() {
			data[historyIndex++] = count;
		}

		public Varbind getValue(Asn1Value asnObject) {
			return null;
		}

		String pass(long count) {
			this.count = count;
			// prevhistoryIndex is saved before getData advances historyIndex.
			prevhistoryIndex = historyIndex;
			getData();
			// After the last slot the index returns to 0 and historyPopulated records that every
			// slot now holds data.
			if (historyIndex >= MAX_HISTORY) {
				historyIndex = 0;
				historyPopulated = true;
			}
			getResult();
			return result;
		}
	}

	static class Health extends Mib_HealthInterface {
		long success;
		long failed;

		public void getData() {
			successData[historyIndex] = success;
			failedData[historyIndex++] = failed;
		}

		public Varbind getValue(Asn1Value asnObject) {
			return null;
		}

		String pass(long success, long failed) {
			this.success = success;
			this.failed = failed;
			prevhistoryIndex = historyIndex;
			getData();
			if (historyIndex >= MAX_HISTORY) {
				historyIndex = 0;
				historyPopulated = true;
			}
			getResult();
			return result;
		}
	}

	/** A MIB whose data source is ready only at the end of its constructor. */
	static class Opening extends Mib_LoadInterface {
		long[] source;

		public Opening() throws InterruptedException {
			// The 200 ms sleep leaves source null during construction; a getData run before the
			// constructor finished would fail on it.
			Thread.sleep(200);
			source = new long[] {7};
		}

		public void getData() {
			data[historyIndex++] = source[0];
		}

		public Varbind getValue(Asn1Value asnObject) {
			return null;
		}
	}

	/** MIBs whose data source always fails; calls counts how often each is asked. */
	static final int[] calls = new int[2];

	static void fail(int mib) {
		calls[mib]++;
		throw new IllegalStateException("source down");
	}

	static class FailingLoad extends Mib_LoadInterface {
		public void getData() { fail(0); }
		public Varbind getValue(Asn1Value asnObject) { return null; }
	}

	static class FailingHealth extends Mib_HealthInterface {
		public void getData() { fail(1); }
		public Varbind getValue(Asn1Value asnObject) { return null; }
	}

	@Test
	public void monitorStartsOnceItsMibIsConstructed() throws Exception {
		Opening mib = (Opening) new Mib_Data("1.3.6.1.4.1.1.4.0", "opening", Opening.class.getName(), null).dataClass;
		// Waits up to 40 × 50 = 2000 ms for the first pass, then expects exactly one stored value.
		for (int i = 0; i < 40 && mib.historyIndex == 0; i++)
			Thread.sleep(50);
		assertEquals(1, mib.historyIndex);
	}

	@Test
	public void aFailedPassWaitsItsMinute() throws Exception {
		new Mib_Data("1.3.6.1.4.1.1.5.0", "load", FailingLoad.class.getName(), null);
		new Mib_Data("1.3.6.1.4.1.1.6.0", "health", FailingHealth.class.getName(), null);
		Thread.sleep(500);
		// After 500 ms each failing source has been asked exactly once, so a failed pass is not
		// retried at once.
		assertEquals(1, calls[0]);
		assertEquals(1, calls[1]);
	}

	@Test
	public void loadCountsBeforeTheRingWraps() {
		Load load = new Load();
		long[] counts = {0, 10, 30, 60, 100, 150};
		for (int i = 0; i < counts.length; i++)
			load.pass(counts[i]);
		// The expected fields match differences of the stored counts: 60 = 210 − 150, 200 = 210 −
		// 10, and 210 = 210 − 0 where the history reaches no further back.
		assertEquals("60/200/210/210", load.pass(210));
	}

	@Test
	public void loadCountsAcrossTheWrapAndSkipADrop() {
		Load load = new Load();
		for (int i = 0; i < 60; i++)
			load.pass(10 * i);
		// slot 0 now holds 600 after slot 59's 590; the step from slot 0 to slot 1 drops
		assertEquals("10/50/150/590", load.pass(600));
	}

	@Test
	public void healthIsTheTruncatedSuccessPercentage() {
		Health health = new Health();
		assertEquals("100/100/100/100", health.pass(0, 0));
		assertEquals("45/45/45/45", health.pass(45, 55));
		// With no requests the health is 100. After (45, 55) it is 45 / 100. The last pass adds 37
		// successes and 3 failures: 37 / 40 = 92.5, truncated to 92. The cumulative 82 / 140 =
		// 58.57 truncates to 58.
		assertEquals("92/58/58/58", health.pass(82, 58));
	}
}
