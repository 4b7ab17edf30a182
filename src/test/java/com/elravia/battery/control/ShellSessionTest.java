package com.elravia.battery.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellSessionTest {

	@Test
	public void commandRunsOnAPtyAndHandsBackOutputAndExitCode() throws Exception {
		ShellSession session = new ShellSession();
		final StringBuilder output = new StringBuilder();
		session.setListener(new DataListener() {
			public void onDataReceived(byte[] buffer, int size) {
				output.append(new String(buffer, 0, size));
			}
		});
		// Before start there is no stream yet: sendCommand only records the command line to run.
		session.sendCommand("/bin/sh -c \"echo hello from $0; sleep 1; exit 3\"");
		session.start();
		assertTrue(session.processId > 0);

		// ProcessWatcher posts the exit code (boxed, so the cached Integer) to the exit handler.
		long deadline = System.currentTimeMillis() + 10000;
		while (!session.exitHandler.hasMessages(2, Integer.valueOf(3))
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		assertTrue(session.exitHandler.hasMessages(2, Integer.valueOf(3)));
		// the output, read a second before the exit, reaches the listener through the main thread
		deadline = System.currentTimeMillis() + 10000;
		while (!output.toString().contains("hello from /bin/sh") && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(output.toString(), output.toString().contains("hello from /bin/sh"));
		assertEquals(0, session.processId);
		assertNull(session.fileDescriptor);
	}
}
