package com.elravia.battery.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.BatteryManager;

import com.elravia.battery.control.CpuTokenParser;
import com.elravia.battery.control.MemoryController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryExecTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String path, String text) throws IOException {
		File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	@Before
	public void pointTheLibraryAtMadeFiles() {
		System.setProperty("onebattery.cpu.root", folder.getRoot() + "/cpu");
		System.setProperty("onebattery.power.root", folder.getRoot() + "/power_supply");
	}

	@After
	public void clearRoots() {
		System.clearProperty("onebattery.cpu.root");
		System.clearProperty("onebattery.power.root");
	}

	@Test
	public void cpufreqFiguresAreReadFromCpu0() throws Exception {
		write("cpu/cpu0/cpufreq/scaling_cur_freq", "1190400\n");
		write("cpu/cpu0/cpufreq/scaling_max_freq", "1728000\n");
		write("cpu/cpu0/cpufreq/scaling_min_freq", "300000\n");
		write("cpu/cpu0/cpufreq/cpuinfo_max_freq", "1958400\n");
		write("cpu/cpu0/cpufreq/scaling_governor", "interactive\n");
		write("cpu/cpu0/cpufreq/scaling_available_governors", "interactive performance \n");
		BatteryExec exec = BatteryExec.getInstance();

		exec.cpufreqUpdateAll();
		assertEquals(1190400, exec.getLastScalingCurFreq());
		assertEquals(1728000, exec.getLastScalingMaxFreq());
		assertEquals(300000, exec.getLastScalingMinFreq());
		assertEquals(1958400, exec.getLastCpuinfoMaxFreq());
		assertEquals("interactive", exec.getLastScalingGovernor());
		assertEquals("interactive performance", exec.getLastScalingAvailableGovernors());

		// a single reading refreshes its own figure only
		write("cpu/cpu0/cpufreq/scaling_cur_freq", "300000\n");
		exec.scalingCurFreq();
		assertEquals(300000, exec.getLastScalingCurFreq());
		assertEquals(1728000, exec.getLastScalingMaxFreq());
	}

	@Test
	public void batteryFiguresAreReadFromThePowerSupplies() throws Exception {
		write("power_supply/battery/type", "Battery\n");
		write("power_supply/battery/capacity", "64\n");
		write("power_supply/battery/status", "Discharging\n");
		write("power_supply/battery/health", "Good\n");
		write("power_supply/battery/voltage_now", "3900000\n");
		write("power_supply/battery/temp", "287\n");
		write("power_supply/battery/technology", "Li-ion\n");
		write("power_supply/usb/type", "USB\n");
		write("power_supply/usb/online", "1\n");
		write("power_supply/ac/type", "Mains\n");
		write("power_supply/ac/online", "0\n");
		BatteryExec exec = BatteryExec.getInstance();

		exec.batteryUpdate();
		assertEquals(64, exec.getLastBatteryLevel());
		assertEquals(BatteryManager.BATTERY_STATUS_DISCHARGING, exec.getLastBatteryStatus());
		assertEquals(BatteryManager.BATTERY_HEALTH_GOOD, exec.getLastBatteryHealth());
		assertEquals(3900, exec.getLastBatteryVoltage());
		assertEquals(287, exec.getLastBatteryTemperature());
		assertEquals("Li-ion", exec.getLastBatteryTechnology());
		assertEquals(BatteryManager.BATTERY_PLUGGED_USB, exec.getLastPlugType());

		// AC wins when both chargers are online
		write("power_supply/ac/online", "1\n");
		exec.batteryUpdate();
		assertEquals(BatteryManager.BATTERY_PLUGGED_AC, exec.getLastPlugType());
	}

	@Test
	public void everyPaidModeIsRefused() {
		for (int mode = 2; mode <= 6; mode++) {
			assertFalse("mode " + mode, BatteryExec.mode(mode));
		}
	}

	@Test
	public void readProcFileFollowsTheFormatFlags() throws Exception {
		// MemoryController takes the first /proc/meminfo figure (space-combined, then a long)
		BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
		String first = reader.readLine();
		reader.close();
		assertEquals(Long.parseLong(first.replaceAll("\\D", "")), MemoryController.readMemAvailable());

		// a long, a string in parentheses, a float: each lands at its own output index
		File stat = write("stat", "42 (a b) 0.75\n");
		String[] strings = new String[3];
		long[] numbers = new long[3];
		float[] floats = new float[3];
		assertTrue(BatteryExec.readProcFile(stat.getPath(), new int[] {0x2020, 0x1220, 0x400a},
				strings, numbers, floats));
		assertEquals(42, numbers[0]);
		assertEquals("a b", strings[1]);
		assertEquals(0.75f, floats[2], 0f);

		assertFalse(BatteryExec.readProcFile(folder.getRoot() + "/missing", CpuTokenParser.flags,
				strings, null, null));
	}
}
