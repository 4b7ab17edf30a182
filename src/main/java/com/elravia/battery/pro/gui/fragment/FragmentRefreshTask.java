/*
 * Runnable wrapper that calls RightFragment.postQuickItemsRefresh for the given fragment when it
 * runs.
 */
package com.elravia.battery.pro.gui.fragment;

final class FragmentRefreshTask implements Runnable {
    final RightFragment fragment;

    FragmentRefreshTask(final RightFragment fragment2) {
        super();
        fragment = fragment2;
    }

    @Override
    public final void run() {
        RightFragment.postQuickItemsRefresh(fragment);
    }
}
