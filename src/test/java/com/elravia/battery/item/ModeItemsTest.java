package com.elravia.battery.item;

import static org.junit.Assert.assertEquals;

import com.elravia.battery.pro.BatteryApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModeItemsTest {

	private static List<Integer> types(ArrayList items) {
		List<Integer> types = new ArrayList<Integer>();
		for (Object item : items) {
			types.add(((ModeItem) item).getType());
		}
		return types;
	}

	@Test
	public void startUpBuildsTheItemsAndTheSavedOrderIsReadBack() {
		BatteryApplication app = BatteryApplication.app;
		ArrayList items = app.getSettings();
		// Nothing saved yet: every order is the same, so IDS order stays.
		assertEquals(Arrays.asList(100, 1, 14, 2, 6, 13, 9, 4, 7, 3, 8, 12, 5, 10, 11, 101), types(items));

		for (int i = 0; i < items.size(); i++) {
			((ModeItem) items.get(i)).setOrder(items.size() - i);
		}
		app.persistSettings();
		app.onCreate();

		assertEquals(Arrays.asList(101, 11, 10, 5, 12, 8, 3, 7, 4, 9, 13, 6, 2, 14, 1, 100), types(app.getSettings()));
	}
}
