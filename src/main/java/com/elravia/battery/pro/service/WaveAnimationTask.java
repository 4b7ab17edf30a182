package com.elravia.battery.pro.service;

import com.common.util.BatteryPhoneShareHelper;

/**
 * Sends the refresh message, then one wave animation message per icon.
 */
final class WaveAnimationTask implements Runnable {
    final BatteryService service;

    WaveAnimationTask(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // Ask the handler to refresh the state
        BatteryPhoneShareHelper.sendMessage(service.handler, 4);

        // Animate the wave icons one after another
        if (service.displayId == 0) {
            try {
                // Sleeps block the calling thread for 800ms plus 35ms per icon, so this must not
                // run on the handler's own thread. With 10 icons that is about 1150ms.
                Thread.sleep(800L);
            } catch (InterruptedException e) {
                // An interrupt is only printed; the animation continues and the interrupt status
                // is not restored.
                e.printStackTrace();
            }
            for (int i = 0; i < service.modeButtonIds.length; i++) {
                // arg1 is the icon's index into waveIconIds, and the handler looks the view up by
                // it.
                BatteryPhoneShareHelper.sendMessage(service.handler, 5, i);
                try {
                    Thread.sleep(35L);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
