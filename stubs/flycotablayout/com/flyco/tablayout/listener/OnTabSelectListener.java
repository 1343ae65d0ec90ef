// Stand-in for FlycoTabLayout's OnTabSelectListener (com.flyco.tablayout.listener): tab tap callbacks.
package com.flyco.tablayout.listener;

/** Told which tab was tapped. */
public interface OnTabSelectListener {
    /** A tab other than the current one was tapped and is now selected. */
    void onTabSelect(int position);

    /** The current tab was tapped again. */
    void onTabReselect(int position);
}
