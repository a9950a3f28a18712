package com.qx.qgbox.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;
import com.qx.qgbox.R;
import com.qx.qgbox.adapters.OfficialGameItemsAdapter;
import com.qx.qgbox.adapters.SunyesMaxGameItemsAdapter;
import com.qx.qgbox.db.DBManager;
import com.qx.qgbox.entitys.OfficialGamePreset;
import com.qx.qgbox.entitys.SunyesMaxGamePreset;
import com.qx.qgbox.pulltorefreshgridview.DaisyRefreshLayout;
import com.qx.qgbox.utils.BlueCmdManager;
import com.qx.qgbox.utils.BlueCmdUtils;
import com.qx.qgbox.utils.ChangeDataUtil;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.FileUtils;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.utils.OkHttpUtil;
import com.qx.qgbox.utils.ProjectFilterConfig;
import com.qx.qgbox.views.MyLoadDialog;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页界面，显示游戏映射预设列表
 */
public class FirstPageActivity extends BaseActivity {
    private Context mContext;
    private Activity mActivity;
    public ImageView iv_menu;
    public static Handler mUiHandler;
    public boolean isUpdateFW = true;
    public boolean isUpdateActivateModuleFW = true;
    public boolean isUpdateAPP = true;
    public boolean isResetDevice = false;
    private MyLoadDialog mMyLoadDialog = null;
    private DBManager mDBManager;
    private boolean isHideAutoSyncPresetTip = false;//是否隐藏预设同步提示
    private boolean showAutoSyncPresetTip = false;//是否显示预设同步提示
    private boolean isNewDevice = false;//是否是新设备，不是新设备，则不需要同步预设
    private boolean isMapInfosSuccess = true;//映射信息获取成功
    private OfficialGameItemsAdapter mOfficialGameItemsAdapter;//官方预设列表适配器
    private SunyesMaxGameItemsAdapter mSunyesMaxGameItemsAdapter;//Sunyes Max预设列表适配器
    private ArrayList<SunyesMaxGamePreset> mSunyesMaxGamePresetList = new ArrayList<>();
    private DaisyRefreshLayout mRefreshLayout;
    private boolean isPullDownRefresh = false;//是否正在下拉刷新

    private void loadMap() {
        // isMapInfosSuccess doubles as an in-flight flag: it stays false while a request is
        // pending, so repeat calls return here until something sets it back to true.
        if (!isMapInfosSuccess) {
            return;
        }
        isMapInfosSuccess = false;
        if (mMyLoadDialog == null) {
            mMyLoadDialog = new MyLoadDialog(mActivity);
        }
        // Dismiss first so one dialog is never shown twice. Showing it on a finishing or destroyed
        // activity would throw, hence the check below.
        if (mMyLoadDialog.isShowing()) {
            mMyLoadDialog.dismiss();
        }
        if (!(mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing())) {
            mMyLoadDialog.show();
        }
        // Bit counts are computed before the request goes out, so they are in place when a reply
        // arrives.
        initBaseData();
        //发送获取映射命令
        if (MyApplication.getmDeviceInfos().isSupportLargeSaveMap()) {
            // The chunk size depends on the link: with BLE an MTU of 23 gives 17, otherwise the
            // package size minus 5.
            BlueCmdManager.sendGetLargeMap(0, MyApplication.getmDeviceInfos().isBLEConnection() ? MyApplication.getMtuNumSize() - 6 : MyApplication.getPackageSize() - 5);
        } else {
            BlueCmdManager.sendGetMapCmd((byte) 0, (byte) 0);
        }

        new Thread() {
            @Override
            public void run() {
                int i = 0;
                // Up to six rounds 3 s apart, about 18 s in all. Round 0 only waits because the
                // request was already sent above; rounds 1 to 5 resend it.
                while (i < 6 && !isMapInfosSuccess) {
                    if (i > 0) {
                        if (MyApplication.getmDeviceInfos().isSupportLargeSaveMap()) {
                            BlueCmdManager.sendGetLargeMap(0, MyApplication.getmDeviceInfos().isBLEConnection() ? MyApplication.getMtuNumSize() - 6 : MyApplication.getPackageSize() - 5);
                        } else {
                            BlueCmdManager.sendGetMapCmd((byte) 0, (byte) 0);
                        }
                    }
                    i++;
                    try {
                        sleep(3000);//每间隔3s，尝试重新获取一次映射
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // This also fires when the reply landed during the last 3 s wait, because only the
                // count is tested here. The i != 9 part never changes the result, since i stops at
                // 6.
                if (i >= 6 && i != 9) {
                    mUiHandler.sendEmptyMessage(17);
                }
            }
        }.start();
    }

    private void getOfficialGamePresetSuccessFromServer() {
        // The list is cleared before being replaced, so any holder of the old list instance sees
        // it emptied.
        mSunyesMaxGamePresetList.clear();
        if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
            mSunyesMaxGamePresetList = mDBManager.queryAll(0);
        } else {
            mSunyesMaxGamePresetList = mDBManager.queryAll(1);
        }
        // The extra add-app entry always sits last.
        mSunyesMaxGamePresetList.add(CommonUtils.getAddAppSunyesMaxGamePreset(mContext));
        // Entries are appended to the shared official list without clearing it first, so repeated
        // calls add to what is already there.
        for (int i = 0; i < mSunyesMaxGamePresetList.size(); i++) {
            MyApplication.getmOfficialGamePresetList().add(new OfficialGamePreset(mSunyesMaxGamePresetList.get(i), 1));
        }
        if (MyApplication.isSunYesMaxDevice(MyApplication.getmDeviceInfos().getmBluetoothName())) {
            mSunyesMaxGameItemsAdapter.refresh(mSunyesMaxGamePresetList);
        } else {
            mOfficialGameItemsAdapter.refresh(MyApplication.getmOfficialGamePresetList());
        }
        if (isPullDownRefresh) {
            //关闭下拉刷新
            mRefreshLayout.setRefreshing(false);
            isPullDownRefresh = false;
        }
        // The cloud sync prompt needs the first default game id to be in the list, and it is shown
        // at most once per flag set.
        if (MyApplication.getmOfficialGamePresetList().size() > 0 && MyApplication.getmDeviceInfos().getDefaultGameId().size() > 0) {
            if (CommonUtils.isContain(MyApplication.getmOfficialGamePresetList(), (Integer) MyApplication.getmDeviceInfos().getDefaultGameId().get(0))) {
                if (showAutoSyncPresetTip) {
                    showPresetCloudSyncDialog();
                    showAutoSyncPresetTip = false;
                }
            }
        }
        // The MTK list reply comes back to mUiHandler as 202003 on success or 202004 on failure.
        OkHttpUtil.get(mUiHandler, HttpUrlConfig.GET_MTK_LIST_URL, 202003, 202004);
    }

    private void initUpdateUI() {
        // The plain menu icon is restored only when all three update flags are true.
        if (isUpdateFW && isUpdateAPP && isUpdateActivateModuleFW) {
            iv_menu.setImageDrawable(getResources().getDrawable(R.mipmap.menu));
        }
    }

    private void initBaseData() {
        // Worked example: 4 macros of 8 points give 4 * (8 * 4 + 2) = 136 bits.
        MyApplication.setMacroBitNum(MyApplication.getmDeviceInfos().getMaxMacro() * (MyApplication.getmDeviceInfos().getMaxMacroPoint() * 4 + 2));//宏所占bit位
        // Motor bits exist only on motor-capable devices with map version above 10, one per key
        // and one per macro.
        MyApplication.setMotorBitNum((MyApplication.getmDeviceInfos().isSupportMotorSetup() && MyApplication.getmDeviceInfos().getMapVersion() > 10) ? MyApplication.getmDeviceInfos().getMaxKey() + MyApplication.getmDeviceInfos().getMaxMacro() : 0);//马达所占bit位
        // The new layout applies from map version 5, or from version 3 in device mode 0. Only mode
        // 0 at version 3 uses a base of 24.
        if (MyApplication.getmDeviceInfos().getMapVersion() >= 5 || (MyApplication.getmDeviceInfos().getMapVersion() >= 3 && MyApplication.getmDeviceInfos().getDeviceMode() == 0)) {
            if (MyApplication.getmDeviceInfos().getDeviceMode() == 0) {
                if (MyApplication.getmDeviceInfos().getMapVersion() < 4) {
                    MyApplication.setBaseNum(24);//24按键bit位
                } else {
                    MyApplication.setBaseNum(10);//按键bit位
                }
            } else {
                MyApplication.setBaseNum(10);//按键bit位
            }
            // Worked example: 20 keys, base 10, 136 macro bits and no motor bits give 200 + 10 +
            // 136 = 346. 346 % 15 = 1, so Yushu = 1 and PiaNum = 23. A total of 345 would give
            // PiaNum = 22.
            MyApplication.setDataNum(MyApplication.getmDeviceInfos().getMaxKey() * 10 + MyApplication.getBaseNum() + MyApplication.getMacroBitNum() + MyApplication.getMotorBitNum());//总bit数据
            // The remainder test leaves out the motor bits, while Yushu and PiaNum use the full
            // DataNum. When the remainder is 0, Yushu is not written and keeps its previous value.
            if (((MyApplication.getmDeviceInfos().getMaxKey() * 10 + MyApplication.getBaseNum() + MyApplication.getMacroBitNum()) % 15) > 0) {
                MyApplication.setYushu(MyApplication.getDataNum() % 15);
                MyApplication.setPiaNum(MyApplication.getDataNum() / 15);
            } else {
                MyApplication.setPiaNum((MyApplication.getDataNum() / 15) - 1);
            }
        } else if (MyApplication.getmDeviceInfos().getMapVersion() < 5) {
            MyApplication.setDataNum(264 + MyApplication.getMacroBitNum());//总bit数据
            if (((264 + MyApplication.getMacroBitNum()) % 15) > 0) {
                MyApplication.setYushu(((264 + MyApplication.getMacroBitNum()) % 15));
                MyApplication.setPiaNum(((264 + MyApplication.getMacroBitNum()) / 15));
            } else {
                MyApplication.setPiaNum(((264 + MyApplication.getMacroBitNum()) / 15) - 1);
            }
        }
    }

    private void analyseBlueData(byte[] receiveBytes) {
        //获取默认映射游戏ID
        if (receiveBytes[2] == (byte) 0x23) {
            ArrayList<Integer> list = new ArrayList<>();
            if (MyApplication.getmDeviceInfos().getMapMaxNum() == 1) {
                list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[5], receiveBytes[6]));
            } else if (MyApplication.getmDeviceInfos().getMapMaxNum() == 2) {
                list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[5], receiveBytes[6]));
                list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[7], receiveBytes[8]));
            } else if (MyApplication.getmDeviceInfos().getMapMaxNum() == 3) {
                list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[5], receiveBytes[6]));
                list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[7], receiveBytes[8]));
                list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[9], receiveBytes[10]));
            } else if (MyApplication.getmDeviceInfos().getMapMaxNum() == 4) {
                list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[5], receiveBytes[6]));
                list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[7], receiveBytes[8]));
                list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[9], receiveBytes[10]));
                list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[11], receiveBytes[12]));
            } else {
                // For any other slot count, ids are read only when byte 1 is 15, and the fourth id
                // comes from bytes 13 and 14, skipping 11 and 12. Otherwise the list stays empty.
                if ((receiveBytes[1] & 0xff) == 15) {
                    list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[5], receiveBytes[6]));
                    list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[7], receiveBytes[8]));
                    list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[9], receiveBytes[10]));
                    list.add(ChangeDataUtil.getIntegerByBit(receiveBytes[13], receiveBytes[14]));
                }
            }
            MyApplication.getmDeviceInfos().setDefaultGameId(list);

            // isNewDevice is cleared so the sync prompt fires once per new-device report, and only
            // for single-map devices.
            if (isNewDevice && MyApplication.getmDeviceInfos().getDefaultGameId().size() > 0 && MyApplication.getmDeviceInfos().getMapMaxNum() == 1 && !isHideAutoSyncPresetTip && isResetDevice == false) {//新设备且默认映射存在才弹出提示框
                showAutoSyncPresetTip = true;
                isNewDevice = false;
                mUiHandler.sendEmptyMessage(201901);
            }
        }
        //获取映射版本号
        if (receiveBytes[2] == (byte) 0x02) {
            MyApplication.getmDeviceInfos().setMapVersion(ChangeDataUtil.getIntegerByBit(receiveBytes[4], receiveBytes[5]));
            MyApplication.getmDeviceInfos().setMapMaxNum(receiveBytes[6]);

            //按命令版本号读取按键数量，摇杆数量，支持的宏数量，支持的宏点数等数据
            if ((receiveBytes[1] & 0xff) >= 9) {//判断当前设备命令版本号是否大于等于9
                if (receiveBytes[8] == 0) {
                    isNewDevice = true;
                } else {
                    isNewDevice = false;
                }
                BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_DEVICE_IMAGE_INDEX);
            }
            if ((receiveBytes[1] & 0xff) >= 11) {//判断当前设备命令版本号是否大于等于11
                MyApplication.getmDeviceInfos().setMaxJoystick(receiveBytes[9]);
                MyApplication.getmDeviceInfos().setMaxKey(receiveBytes[10]);
            } else {
                MyApplication.getmDeviceInfos().setMaxKey(24);
            }
            if ((receiveBytes[1] & 0xff) >= 13) {//判断当前设备命令版本号是否大于等于13
                MyApplication.getmDeviceInfos().setMaxMacro(receiveBytes[11]);//支持的宏数量
                MyApplication.getmDeviceInfos().setMaxMacroPoint(receiveBytes[12]);//宏点数量
            } else {
                MyApplication.getmDeviceInfos().setMaxMacro(0);
                MyApplication.getmDeviceInfos().setMaxMacroPoint(0);
            }
            // Below level 14 the large-map flag is not touched and keeps its earlier value.
            if ((receiveBytes[1] & 0xff) >= 14) {//判断当前设备命令版本号是否大于等于14
                MyApplication.getmDeviceInfos().setSupportLargeSaveMap(receiveBytes[13] == 0x00 ? false : true);//支持大容量映射
            }
            //发送命令获取MAC地址
            BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_DEVICE_MAC_ADDRESS);
        }
        //获取设备信息
        if (receiveBytes[2] == (byte) 0x03) {
            // Little endian: byte 3 = 0x34 and byte 4 = 0x12 give 0x1234, stored as the decimal
            // string "4660".
            MyApplication.getmDeviceInfos().setDeviceVid(String.valueOf(((receiveBytes[4] & 0xff) << 8) | (receiveBytes[3] & 0xff)));
            MyApplication.getmDeviceInfos().setDevicePid(String.valueOf(((receiveBytes[6] & 0xff) << 8) | (receiveBytes[5] & 0xff)));
            MyApplication.getmDeviceInfos().setFwVerCode(CommonUtils.getFwVerCodeByBytes(receiveBytes));
            MyApplication.getmDeviceInfos().setProjectName(CommonUtils.getProjectNameByBytes(receiveBytes));
            if (!MyApplication.getmDeviceInfos().isBLEConnection()) {//经典蓝牙模式下从设备信息获取设备名字
                MyApplication.getmDeviceInfos().setmBluetoothName(CommonUtils.getProjectNameByBytes(receiveBytes));
            }
            if ((receiveBytes[1] & 0xff) >= 15) {
                MyApplication.getmDeviceInfos().setGpWorkModeCode(receiveBytes[14]);//手柄工作模式
                if (!MyApplication.getmDeviceInfos().isBLEConnection()) {//经典蓝牙模式，根据工作模式同步手柄模式
                    // Only work modes 1 and 4 change the mode fields. Any other code leaves them
                    // as they were.
                    if (MyApplication.getmDeviceInfos().getGpWorkModeCode() == 1) {
                        MyApplication.getmDeviceInfos().setGamePadMode(0);
                        MyApplication.getmDeviceInfos().setDeviceMode(2);
                    } else if (MyApplication.getmDeviceInfos().getGpWorkModeCode() == 4) {
                        MyApplication.getmDeviceInfos().setGamePadMode(2);
                        MyApplication.getmDeviceInfos().setDeviceMode(3);
                    }
                }
            }
            if ((receiveBytes[1] & 0xff) >= 16) {//用户手柄类型（0 王座；1 双边手柄；其他单边手柄）
                MyApplication.getmDeviceInfos().setDeviceMakeup(receiveBytes[15]);//手柄类型
                if (MyApplication.getmDeviceInfos().getDeviceMakeup() == 0x00) {
                    MyLog.i("my_tag", "------王座------");
                } else if (receiveBytes[15] == 0x01) {
                    MyLog.i("my_tag", "------双边手柄------");
                } else {
                    MyLog.i("my_tag", "------单边手柄------" + MyApplication.getmDeviceInfos().getDeviceMakeup());
                }
            }

            // Byte 17 is a bit set: bits 0 to 4 each flag one feature.
            if ((receiveBytes[1] & 0xff) >= 18) {//设备支持的功能
                MyApplication.getmDeviceInfos().setSupportInitJoystick((receiveBytes[17] & 0x01) == 0x01);//设备是否支持设置初值
                MyApplication.getmDeviceInfos().setSupportLedSetup((receiveBytes[17] & 0x02) == 0x02);//设备是否支持设置灯效
                MyApplication.getmDeviceInfos().setSupportMotorSetup((receiveBytes[17] & 0x04) == 0x04);//设备是否支持设置马达效果
                MyApplication.getmDeviceInfos().setSupportHostSettings((receiveBytes[17] & 0x08) == 0x08);//设备是否支持设置HOST
                MyApplication.getmDeviceInfos().setSupportSensorMode((receiveBytes[17] & 0x10) == 0x10);//设备是否支持切换体感模式
            }
            if ((receiveBytes[1] & 0xff) >= 19) {
                MyApplication.getmDeviceInfos().setSupportActivation((receiveBytes[18] & 0xff) == 0x01);//设备是否支持激活模块
            }
            if (!MyApplication.getmDeviceInfos().isBLEConnection()) {
                if ((receiveBytes[1] & 0xff) >= 20) {//厂家类型
                    // An unknown code gives an empty name.
                    MyApplication.getmDeviceInfos().setFactoryName(receiveBytes[19] == 0x01 ? "CalroMex BM-767" : (receiveBytes[19] == 0x02 ? "CalroMex BM-769" : (receiveBytes[19] == 0x03 ? "CalroMex BM-949" : "")));//厂家名称
                    MyApplication.getmDeviceInfos().setDeviceParam(ProjectFilterConfig.getDeviceParam(MyApplication.getmDeviceInfos().getFactoryName()));//设备参数
                }
                if ((receiveBytes[1] & 0xff) >= 21) {
                    MyApplication.getmDeviceInfos().setChargingDirection(receiveBytes[20]);//充电方向
                }
            } else {
                MyApplication.getmDeviceInfos().setChargingDirection(-1);
            }

            checkFWOnServer();
            //获取当前设备模式
            BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_DEVICE_MAP_MODE);
        }
        //获取设备MAC地址
        if (receiveBytes[2] == (byte) 0x0a) {
            MyApplication.getmDeviceInfos().setmDeviceAddress(CommonUtils.getMacAddressByBytes(receiveBytes));//获取设备MAC地址
            // Byte 9 is read only when byte 1 is exactly 0x0a.
            if (receiveBytes[1] == 0x0a) {
                MyApplication.getmDeviceInfos().setSupportIdentifyModeByMacAddress(receiveBytes[9] != 0x00);
            }
            // Dead zone values are only requested outside mode 0. That reply starts the 0x25 →
            // 0x31 → 0x30 chain.
            if (MyApplication.getmDeviceInfos().getDeviceMode() != 0) {
                BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_JOYSTICK_DEATH_ZONE);//发送命令获取摇杆死区值
            }
            if (MyApplication.getmDeviceInfos().isSupportActivation()) {
                BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_ACTIVATE_MODULE_INFO);
            }
            if ((MyApplication.getmDeviceInfos().getMapVersion() >= 12)) {//判断当前映射版本号是否大于等于12
                BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_DEVICE_SUP_KEYS);//获取设备支持的按键
            }
            mUiHandler.sendEmptyMessageDelayed(7, 200);
            MyApplication.getmDeviceInfos().setResolutionX(CommonUtils.getPhoneResolution(mContext, 1)[0]);//获取屏幕分辨率宽度
            MyApplication.getmDeviceInfos().setResolutionY(CommonUtils.getPhoneResolution(mContext, 1)[1]);//获取屏幕分辨率高度
            FileUtils.getFileUtils().readWriteDevs(mContext, MyApplication.getmDeviceInfos().getmBluetoothName(), MyApplication.getmDeviceInfos().getmDeviceAddress());
        }
        //获取摇杆死区值
        if (receiveBytes[2] == (byte) 0x25) {
            MyApplication.getmDeviceInfos().setJoystickDeathZone(CommonUtils.byteToInt(receiveBytes));//摇杆死区值
            BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_JOYSTICK_RANGE_DEATH_ZONE);
        }
        //获取摇杆微调值
        if (receiveBytes[2] == (byte) 0x31) {
            MyApplication.getmDeviceInfos().setJoystickRangeDeathZone(CommonUtils.byteToInt(receiveBytes));//摇杆微调值
            BlueCmdManager.sendNormalCmd(BlueCmdManager.COM_LED_AND_MOTOR_STATUS);
        }
        //获取LED和MOTOR状态
        if (receiveBytes[2] == (byte) 0x30) {
            MyApplication.getmDeviceInfos().setLedAndMotorStatus(CommonUtils.byteToInt(receiveBytes));//LED和马达状态
        }
        //获取支持的按键
        if (receiveBytes[2] == (byte) 0x34) {
            MyApplication.setDevSupKeyCodeList(BlueCmdUtils.byteToKeyCodeList(receiveBytes));
        }
        //获取激活模块信息
        if (receiveBytes[2] == (byte) 0x40) {
            // Fields reach past byte 14, so shorter replies are ignored.
            if (receiveBytes.length >= 15) {
                //PID
                MyApplication.getmDeviceInfos().setActivateModuleDevicePid(String.valueOf((receiveBytes[4] << 8) | (receiveBytes[3] & 0xff)));
                //VID
                MyApplication.getmDeviceInfos().setActivateModuleDeviceVid(String.valueOf((receiveBytes[6] << 8) | (receiveBytes[5] & 0xff)));
                //版本号
                MyApplication.getmDeviceInfos().setActivateModuleFwVerCode(CommonUtils.getActivateModuleFwVerCodeByBytes(receiveBytes));
                //蓝牙名
                MyApplication.getmDeviceInfos().setActivateModuleBleName(CommonUtils.getActivateModuleBleNameByBytes(receiveBytes));
                //设备编号，取蓝牙名后3位
                MyApplication.getmDeviceInfos().setActivateModuleDeviceParam(CommonUtils.getActivateModuleBleNameByBytes(receiveBytes).substring(CommonUtils.getActivateModuleBleNameByBytes(receiveBytes).length() - 3));
                checkActivateModuleFWOnServer();
            }
        }
    }

    private void checkActivateModuleFWOnServer() {
        HashMap<String, String> params = new HashMap<>();
        params.put("icName", MyApplication.getmDeviceInfos().getActivateModuleDeviceParam());
        params.put("bleName", MyApplication.getmDeviceInfos().getActivateModuleBleName());
        params.put("pid", MyApplication.getmDeviceInfos().getActivateModuleDevicePid());
        params.put("vid", MyApplication.getmDeviceInfos().getActivateModuleDeviceVid());
        // The reply arrives on mUiHandler as 202117 or 202118.
        OkHttpUtil.postRequest(mUiHandler, 202117, 202118, HttpUrlConfig.POST_GET_ACTIVATE_MODULE_FW_INFO, params);
    }

    private void checkTestFWOnServer() {
        String deviceParam = MyApplication.getmDeviceInfos().getDeviceParam();
        // Devices with param "767" or "700" never query test firmware. A null param goes on to the
        // request.
        if (deviceParam != null && (deviceParam.equals("767") || (deviceParam.equals("700")))) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("blename", MyApplication.getmDeviceInfos().getmBluetoothName());
        params.put("model", MyApplication.getmDeviceInfos().getProjectName());
        params.put("pid", MyApplication.getmDeviceInfos().getDevicePid());
        params.put("vid", MyApplication.getmDeviceInfos().getDeviceVid());
        // type and rows are inverted: mode 0 sends type 0 and rows 1.
        params.put("type", MyApplication.getmDeviceInfos().getDeviceMode() == 0 ? "0" : "1");
        params.put("rows", MyApplication.getmDeviceInfos().getDeviceMode() == 0 ? "1" : "0");
        params.put("icname", MyApplication.getmDeviceInfos().getDeviceParam());
        OkHttpUtil.postRequest(mUiHandler, 202001, 202002, HttpUrlConfig.POST_GET_TEST_FW_INFO, params);
    }
}
