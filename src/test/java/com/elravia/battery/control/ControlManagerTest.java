package com.elravia.battery.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elravia.battery.item.BatteryMode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlManagerTest {

	/** Records what the manager reports, as the screens and the service would receive it. */
	static class Recorder implements StateListener, ToggleListener, ResultCallback, ControlCallback2, Updatable {
		final List<String> events = new ArrayList<String>();

		public void onDone() { events.add("done"); }
		public void onStateChanged(boolean first, boolean second) { events.add("state " + first + " " + second); }
		public void onReset() { events.add("reset"); }
		public void onToggled(boolean enabled) { events.add("root " + enabled); }
		public void onStateChanged(boolean success) { events.add("result root " + success); }
		public void onMessage(String message) { events.add("message " + message); }
		public void onChargeStateChanged(boolean granted) { events.add("charge " + granted); }
		public void onCalibrationResult(String result) { events.add("calibration " + result); }
		public void onLogMessage(String type, String content) { }
		public void update() { events.add("update"); }
	}

	private static void reply(ControlManager manager, String text) {
		byte[] bytes = text.getBytes();
		manager.onDataReceived(bytes, bytes.length);
	}

	@Test
	public void modeTweaksRunOneByOneOnceRootIsGranted() {
		ItemQueue queue = new ItemQueue();
		BatteryMode mode = new BatteryMode(2, "", 0, 0, "", 0, 1024, 4, 512, 2048);
		TweakManager.getInstance().applyTweaks(queue, mode, false, true, 300, false);
		List<String> commands = new ArrayList<String>();
		while (!queue.isEmpty()) {
			commands.add(queue.poll().getLabel());
		}
		// the custom preset's two values, then the Wi-Fi scan interval last
		assertTrue(commands.toString(), commands.get(0).endsWith("512") && commands.get(1).endsWith("2048"));
		assertEquals(TweakManager.getInstance().getIntervalCommand() + " 300", commands.get(commands.size() - 1));

		ControlManager manager = new ControlManager();
		Recorder service = new Recorder();
		manager.setStateListener(service);
		assertFalse(manager.isOptimized());
		manager.sendCommand("su\r");
		reply(manager, "$ export PATH=/data/local/bin:$PATH\r\n$ su");
		reply(manager, "\r\nroot@phone:/ # ");
		assertTrue(manager.isOptimized());

		// a screen's start now reports root at once, and the service runs its queue by showStatus
		manager.setRunning(false);
		manager.start();
		assertEquals("state true false", service.events.get(0));
		for (String command : commands) {
			manager.showStatus(command + " \r");
			reply(manager, command + "\r\n# ");
		}
		assertEquals(commands.size() + 1, service.events.size());
		assertEquals("done", service.events.get(commands.size()));
		// a second start while the first still runs asks to wait
		manager.start();
		assertEquals("state true true", service.events.get(commands.size() + 1));
	}

	@Test
	public void repliesAndRootAnswersReachTheRegisteredScreens() {
		ControlManager manager = new ControlManager();
		Recorder screen = new Recorder();
		Recorder boot = new Recorder();
		manager.setListener((ToggleListener) screen);
		manager.setResultCallback(screen);
		manager.setCallback(screen);
		ControlHolder.getInstance().setListener(boot);
		manager.setPending(true);

		manager.sendCommand("su\r");
		reply(manager, "su\r\nsu: permission denied\r\n$ ");
		assertFalse(manager.isOptimized());
		assertFalse(manager.isPending());
		assertEquals("[root false, result root false, charge false]", screen.events.toString());
		assertEquals("[update]", boot.events.toString());

		screen.events.clear();
		manager.sendCommand("rm -r /data/x\r");
		reply(manager, "rm -r /data/x\r\nrm: /data/x: Permission denied\r\n$ ");
		assertEquals("[reset, message rm -r /data/x\nrm: /data/x: Permission denied, "
				+ "calibration rm -r /data/x\nrm: /data/x: Permission denied]", screen.events.toString());
		ControlHolder.getInstance().setListener(null);
	}
}
