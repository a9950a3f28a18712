/*
 * Declares two callbacks: a no-argument refresh request and a boolean enable toggle.
 */
package com.qx.qgbox.contract;

public interface HeadContract {
    void onRefresh();
    void onPullEnable(boolean enable);
}
