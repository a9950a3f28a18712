package com.qx.qgbox.utils;

import android.os.Handler;

import com.qx.qgbox.activity.UpdateTestFirmwareActivity;

/**
 * DownLoadAndDecZip for the test (beta) firmware screen: the same download and unpacking into
 * saveDir/dfu.zip, with the result sent to UpdateTestFirmwareActivity's handler.
 */
public class DownLoadAndDecZipByTestFw extends DownLoadAndDecZip {

    public DownLoadAndDecZipByTestFw(String url, String saveDir) {
        super(url, saveDir);
    }

    @Override
    protected Handler getResultHandler() {
        UpdateTestFirmwareActivity activity = UpdateTestFirmwareActivity.getInstance();
        return activity == null ? null : activity.getMyHandler();
    }

    @Override
    protected int getSuccessCode() {
        return UpdateTestFirmwareActivity.DOWN_LOAD_ZIP_FILES_SUCCESS;
    }

    @Override
    protected int getErrorCode() {
        return UpdateTestFirmwareActivity.DOWN_LOAD_ZIP_FILES_ERROR;
    }
}
