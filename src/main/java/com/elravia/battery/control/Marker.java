package com.elravia.battery.control;

public interface Marker {
}
