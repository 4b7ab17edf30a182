/*
 * Callback pair for reporting integer progress values and signalling completion.
 */
package com.elravia.battery.control;

public interface ProgressListener {
     void onProgress2(int val);
    public void onFinished();
}
