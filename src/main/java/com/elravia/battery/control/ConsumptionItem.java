package com.elravia.battery.control;

/**
 * An entry with a power consumption, as ControlItemComparator orders them.
 */
public interface ConsumptionItem {
	double getConsumption();
}
