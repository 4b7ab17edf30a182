/*
 * Plain mutable record. The full constructor sets kind, level and time; count, duration, the two
 * BatterySegment links and label are left for callers to fill.
 */
package com.elravia.battery.adapter;

public final class BatteryRecord {
    public byte kind;
    public byte level;
    public long time;
    
    public int count;
    public long duration;
    public BatterySegment first;
    public BatterySegment second;
    public String label;
    
    public BatteryRecord(final byte kind, final byte level, final long time) {
        this.kind = kind;
        this.level = level;
        this.time = time;
    }

    public BatteryRecord() {
        super();
    }    
}
