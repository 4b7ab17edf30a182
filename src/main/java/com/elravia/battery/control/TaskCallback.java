/*
 * Callback whose notifyDone() signals completion; LicenseKeyLocator holds a static field of this
 * type.
 */
package com.elravia.battery.control;

public abstract interface TaskCallback {

    public abstract void notifyDone();
}
