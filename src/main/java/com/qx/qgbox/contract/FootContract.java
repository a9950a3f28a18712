/*
 * Declares two callbacks: a no-argument load-more request and a boolean enable toggle.
 */
package com.qx.qgbox.contract;

public interface FootContract {
    void onLoadMore();
    void onPushEnable(boolean enable);
}
