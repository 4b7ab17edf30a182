package com.elravia.battery.adapter;

/**
 * A wakelock or event tag of one battery history item: its text, the uid it belongs to and its
 * index in the history's tag pool.
 */
public final class BatterySegment {
    public String tag;
    public int uid;
    public int poolIndex;

    public BatterySegment(String tag, int uid, int poolIndex) {
        this.tag = tag;
        this.uid = uid;
        this.poolIndex = poolIndex;
    }
}
