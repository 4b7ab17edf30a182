package com.elravia.battery.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elravia.battery.pro.BatteryExec;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CpuReadersTest {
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

	@After
	public void clearRoot() {
		System.clearProperty("onebattery.cpu.root");
	}

	@Test
	public void frequencyManagerReadsCpufreqOfCpu0() throws Exception {
		System.setProperty("onebattery.cpu.root", folder.getRoot() + "/cpu");
		write("cpu/cpu0/cpufreq/scaling_available_frequencies", "384000 1512000 768000 \n");
		write("cpu/cpu0/cpufreq/scaling_available_governors", "ondemand performance\n");
		write("cpu/cpu0/cpufreq/cpuinfo_min_freq", "384000\n");
		write("cpu/cpu0/cpufreq/cpuinfo_max_freq", "1512000\n");
		CpuFreqManager.init();
		CpuFreqManager manager = CpuFreqManager.getInstance();
		assertEquals(Arrays.asList(384000, 1512000, 768000), manager.getFrequencies());
		assertEquals(Arrays.asList("ondemand", "performance"), manager.getGovernors());
		assertTrue(manager.isFrequencySupported() && manager.isGovernorSupported());
		assertEquals(384000, manager.getMinFrequency());
		assertEquals(1512000, manager.getMaxFrequency());

		// without the files nothing can be adjusted
		System.setProperty("onebattery.cpu.root", folder.getRoot() + "/none");
		CpuFreqManager.init();
		assertFalse(CpuFreqManager.getInstance().isFrequencySupported());
		assertFalse(CpuFreqManager.getInstance().isGovernorSupported());
	}

	@Test
	public void statAndLoadAverageFormatsTakeTheirFigures() throws Exception {
		File stat = write("stat", "cpu  10 20 30 40 50 60 70 0 0 0\ncpu0 1 2 3 4 5 6 7 0 0 0\n");
		long[] ticks = new long[7];
		assertTrue(BatteryExec.readProcFile(stat.getPath(), CpuFreqManager.STAT_FORMAT, null, ticks, null));
		assertArrayEquals(new long[] {10, 20, 30, 40, 50, 60, 70}, ticks);

		File loadavg = write("loadavg", "0.50 1.25 2.00 1/123 4567\n");
		float[] loads = new float[3];
		assertTrue(BatteryExec.readProcFile(loadavg.getPath(), CpuFreqManager.LOAD_AVG_FORMAT, null, null, loads));
		assertArrayEquals(new float[] {0.5f, 1.25f, 2f}, loads, 0f);
	}

	@Test
	public void timeInStateGivesStatesWithDeepSleep() {
		List states = CpuStateStore.parseStates("384000 100\n768000 300\nbroken\n", 600);
		assertEquals(3, states.size());
		CpuState first = (CpuState) states.get(0);
		assertEquals(384000, first.frequency);
		assertEquals(1000, first.time);
		CpuState sleep = (CpuState) states.get(2);
		assertEquals(0, sleep.frequency);
		assertEquals(600, sleep.time);
		assertEquals(4600, CpuStateStore.totalTime);
		assertEquals("21.7%", first.getPercent());

		// no deep sleep state when the device never slept
		assertEquals(2, CpuStateStore.parseStates("384000 100\n768000 300\n", 0).size());
	}

	@Test
	public void cpuInfoTakesArmAndX86Keys() {
		CpuInfo arm = new CpuInfo();
		assertTrue(arm.parseCpuInfo(new ByteArrayInputStream(("Processor\t: ARMv7 Processor rev 0 (v7l)\n"
				+ "CPU implementer\t: 0x51\nCPU part\t: 0x06f\nHardware\t: QCT APQ8064\n").getBytes())));
		assertEquals("ARMv7 Processor rev 0 (v7l)", arm.processorName);
		assertEquals("Qualcomm", CpuInfo.getImplementerName(arm.implementer));
		assertEquals("Snapdragon S4 Pro (Krait)", CpuInfo.getPartName(arm.part));

		CpuInfo x86 = new CpuInfo();
		assertTrue(x86.parseCpuInfo(new ByteArrayInputStream(("processor\t: 0\nvendor_id\t: GenuineIntel\n"
				+ "model name\t: Intel(R) Atom(TM) CPU\n").getBytes())));
		assertEquals(" Intel(R) Atom(TM) CPU", x86.modelName);
		assertEquals(-1, x86.implementer);
	}
}
