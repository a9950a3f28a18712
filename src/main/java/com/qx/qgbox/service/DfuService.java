package com.qx.qgbox.service;

import android.app.Activity;

import com.qx.qgbox.activity.NotificationActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Nordic DFU service; its progress notification opens NotificationActivity when tapped.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        /*
         * As a target activity the {@link NotificationActivity} is returned.
         */
        return NotificationActivity.class;
    }
}
