package com.qx.qgbox.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.qx.qgbox.entitys.FWInfo;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.DownLoadAndDecZip;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.utils.OkHttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen for flashing release firmware on a Nordic device (BLE without a known factory IC): the
 * test firmware screen (list, download into filesDir/dfu.zip, Nordic DFU through DfuService,
 * progress and result dialogs), with the list asked from the server's release firmware for the
 * device and the package fetched by DownLoadAndDecZip.
 */
public class UpdateFirmwareActivity extends UpdateTestFirmwareActivity {
    public static UpdateFirmwareActivity instance;
    /**
     * Message codes of the server request, handled by serverHandler.
     */
    public static final int MSG_ON_CHECKING_FW_ON_SERVER = 0x2;
    public static final int MSG_ON_REQUEST_FW_SUCCESS = 0x5;
    public static final int MSG_ON_REQUEST_FW_FAIL = 0x6;
    private final ArrayList<FWInfo> releaseFWInfoList = new ArrayList<FWInfo>();

    public static UpdateFirmwareActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        serverHandler.removeCallbacksAndMessages(null);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void loadFWList() {
        serverHandler.sendEmptyMessageDelayed(MSG_ON_CHECKING_FW_ON_SERVER, 500);
    }

    @Override
    protected ArrayList<FWInfo> getFWInfoList() {
        return releaseFWInfoList;
    }

    @Override
    protected DownLoadAndDecZip downLoadTask(String url, String saveDir) {
        return new DownLoadAndDecZip(url, saveDir);
    }

    private void checkFWVersionOnServer() {
        mCheckingDialog.show();
        HashMap<String, String> mMap = new HashMap<>();
        mMap.put("blename", MyApplication.getmDeviceInfos().getmBluetoothName());
        mMap.put("model", MyApplication.getmDeviceInfos().getProjectName());
        mMap.put("pid", MyApplication.getmDeviceInfos().getDevicePid());
        mMap.put("vid", MyApplication.getmDeviceInfos().getDeviceVid());
        mMap.put("type", (MyApplication.getmDeviceInfos().getDeviceMode() == 0) ? "0" : "1");
        mMap.put("rows", (MyApplication.getmDeviceInfos().getDeviceMode() == 0) ? "1" : "0");
        mMap.put("icname", MyApplication.getmDeviceInfos().getDeviceParam());
        if (MyApplication.getmDeviceInfos().getmConnectionState() != 0
                && CommonUtils.isStringValid(MyApplication.getmDeviceInfos().getProjectName())) {
            OkHttpUtil.postRequest(serverHandler, MSG_ON_REQUEST_FW_SUCCESS, MSG_ON_REQUEST_FW_FAIL,
                    HttpUrlConfig.POST_GET_FW_INFO, mMap);
        } else {
            serverHandler.sendEmptyMessageDelayed(MSG_ON_REQUEST_FW_FAIL, 1500);
        }
    }

    /**
     * Reads the server's reply: in device mode 0 an array (all releases), otherwise one object.
     * The list then goes the test screen's way (the newest chosen, shown and downloaded).
     */
    private void onFWInfoReply(String reply) throws Exception {
        JSONObject mJO = new JSONObject(reply);
        if (mJO.getInt("code") != 1000) {
            needNotUpdate();
            return;
        }
        releaseFWInfoList.clear();
        if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
            JSONArray array = mJO.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                releaseFWInfoList.add(new FWInfo((JSONObject) array.get(i)));
            }
        } else {
            FWInfo info = new FWInfo(new JSONObject(mJO.getString("data")));
            if (!CommonUtils.isStringValid(info.getVersionCode()) || !CommonUtils.isStringValid(info.getUrl())) {
                needNotUpdate();
                return;
            }
            releaseFWInfoList.add(info);
        }
        getMyHandler().sendEmptyMessage(MSG_ON_DOLOAD_ZIP_FILE);
    }

    private void needNotUpdate() {
        if (mCheckingDialog != null && mCheckingDialog.isShowing()) {
            mCheckingDialog.dismiss();
        }
        ll_update_info.setVisibility(View.GONE);
        tv_new.setVisibility(View.VISIBLE);
    }

    private Handler serverHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_CHECKING_FW_ON_SERVER:
                    checkFWVersionOnServer();
                    break;
                case MSG_ON_REQUEST_FW_SUCCESS:
                    try {
                        onFWInfoReply((String) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                        needNotUpdate();
                    }
                    break;
                case MSG_ON_REQUEST_FW_FAIL:
                    MyLog.i("my_tag", "firmware list request failed");
                    needNotUpdate();
                    break;
            }
        }
    };
}
