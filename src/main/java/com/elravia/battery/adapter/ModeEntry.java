package com.elravia.battery.adapter;

/**
 * Holds a mode's code and label, and optionally a mode number and option strings. The two-argument
 * constructor sets the mode to -1 and leaves options null, so getOptions returns null for such
 * entries.
 */
public final class ModeEntry {
    private final int code;
    private final int mode;
    private final String label;
    private final String[] options;
    public ModeEntry(final int code, final String label) {
        this.code = code;
        this.mode = -1;
        this.label = label;
        this.options = null;
    }
    public ModeEntry(final int code, final int mode, final String label, final String[] options) {
        this.code = code;
        this.mode = mode;
        this.label = label;
        this.options = options;
    }
    
    public final int getCode() {
        return code;
    }

    public final int getMode() {
        return mode;
    }

    public final String getLabel() {
        return label;
    }

    public final String[] getOptions() {
        return options;
    }
 
}
