/*
 * Shows a full-screen overlay dialog with four seek bars (red, two, three, four) that are read
 * from and written to a Bluetooth device. onCreate builds the static mHandler and registers a
 * bluetoothdevmanager callback that forwards raw reply bytes to it as ANALYSE_DATA messages. It
 * then schedules MSG_ON_LOADING_GUN_PARM, which sends the parameter request. dataprocess decodes
 * replies of class 0x16: subcode 0x21 fills the bars, 0xD confirms a save, and 0x22 confirms a
 * reset and triggers a reload. onStart and onStop attach and detach the static handler and the
 * callback, and mDialogHandler keeps this instance's handler across that cycle.
 */
package com.qx.qgbox.gamemouse;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.entitys.GunSetupData;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.utils.BlueCmdManager;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.utils.NotchSizeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GunSetupDialog1 extends AlertDialog {
    private TextView red_range;
    private SeekBar red_range_seek_bar;
    private TextView mirrors_two_range;
    private SeekBar mirrors_two_range_seek_bar;
    private SeekBar mirrors_three_range_seek_bar;
    private TextView mirrors_three_range;
    private SeekBar mirrors_four_range_seek_bar;
    private TextView mirrors_four_range;
    private LinearLayout ll_main;
    private TextView btn_reset;
    private TextView btn_save;
    private TextView btn_finish_setup;
    /**
     * Filled in onCreate before initView, which uses index 0 as the screen width for sizing the
     * panel.
     */
    private int[] resolution;
    private Context mContext;

    /**
     * Codes read in mHandler's switch; ANALYSE_DATA carries a byte[] from the device and
     * MSG_ON_REQUEST_GUN_PARM_SUCCESS carries a JSONObject in msg.obj.
     */
    public final static int ANALYSE_DATA = 2;
    public static final int MSG_ON_LOADING_GUN_PARM = 1;
    public static final int MSG_ON_SAVE_GUN_PARM_SUCCESS = 3;
    public static final int MSG_ON_REQUEST_GUN_PARM_SUCCESS = 4;
    public static final int MSG_ON_REQUEST_GUN_PARM_ERROR = 5;
    /**
     * Static and public, so other classes can post to whichever dialog is currently started; it is
     * null between onStop and the next onStart, and every sender shown here checks for null first.
     */
    public static Handler mHandler;
    /**
     * Keeps this instance's handler while the static one is cleared, so onStart can restore it and
     * the save toast can still be posted after dismiss.
     */
    private Handler mDialogHandler;
    private bluetoothdevmanager.Callback5 mGunCallback;

    /**
     * Rebuilt on each MSG_ON_REQUEST_GUN_PARM_SUCCESS and left empty when the reply code is not
     * 1000 or parsing fails, so it never keeps stale entries.
     */
    private ArrayList<GunSetupData> mGunSetupDataList = new ArrayList<>();

    private TextView tv_red_range_seek_bar_down;
    private TextView tv_red_range_seek_bar_up;
    private TextView tv_mirrors_two_range_seek_bar_down;
    private TextView tv_mirrors_two_range_seek_bar_up;
    private TextView tv_mirrors_three_range_seek_bar_down;
    private TextView tv_mirrors_three_range_seek_bar_up;
    private TextView tv_mirrors_four_range_seek_bar_down;
    private TextView tv_mirrors_four_range_seek_bar_up;
    /**
     * Delay in milliseconds before the parameter request, used both on create and after a reset
     * acknowledgement; being static, a change affects every instance.
     */
    public static int delayedTime = 100;

    public GunSetupDialog1(Context context) {
        super(context, R.style.MyDialog);
        mContext = context;
    }

    /**
     * Sets immersive full-screen flags, then re-applies them whenever the system reports that the
     * fullscreen flag was cleared, so bars revealed by a swipe are hidden again.
     */
    private void hideBottomUIMenu() {
        final View decorView = getWindow().getDecorView();
        // 要隐藏的元素和要全屏显示内容的flag，两个配合使用
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Only reacts when the fullscreen bit is off, which avoids re-setting flags on
                // changes that already keep full screen.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    );
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gun_setup_dialog1);
        // Forces the window to fill the screen; the visible panel is sized separately in initView.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The dialog window does not take input focus.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        if (NotchSizeUtil.hasNotchInScreen(mContext)) {
            NotchSizeUtil.setFullScreenWindowLayoutInDisplayCutout(getWindow());
        }
        // On API levels above 25 the window becomes an application overlay, on 23 to 25 a system
        // alert, and below 23 its type is left unchanged; both overlay types need the
        // draw-over-other-apps permission.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            getWindow().setType((WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
        } else if (Build.VERSION.SDK_INT >= 23) {
            getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
        }
        // From Android P the layout extends into the short-edge cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//android 刘海屏全屏显示
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        hideBottomUIMenu();
        resolution = CommonUtils.getPhoneResolution(mContext, 1);
        // The back key cannot close the dialog; it closes only through the finish button or a save
        // acknowledgement.
        setCancelable(false);

        // A no-argument Handler binds to the looper of the thread running onCreate, the UI thread,
        // so dataprocess and its seek bar updates run there.
        mHandler = new Handler(){
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case ANALYSE_DATA:
                        GunSetupDialog1.this.dataprocess((byte[])msg.obj);
                        break;
                    case MSG_ON_LOADING_GUN_PARM:
                        BlueCmdManager.sendGetGunParm();
                        break;
                    case MSG_ON_SAVE_GUN_PARM_SUCCESS:
                        MyApplication.showToast(mContext.getResources().getString(R.string.gun_setup_tip2));
                        break;
                    case MSG_ON_REQUEST_GUN_PARM_SUCCESS:
                        MyLog.i("my_tag","MSG_ON_REQUEST_GUN_PARM_SUCCESS");
                        try {
                            JSONObject js = (JSONObject) msg.obj;
                            int code = js.getInt("code");
                            // Only code 1000 is treated as success, and each element of "data"
                            // becomes one GunSetupData.
                            if(code == 1000){
                                JSONArray jsarray = js.getJSONArray("data");
                                mGunSetupDataList.clear();
                                if(jsarray.length() > 0){
                                    for(int i = 0 ; i< jsarray.length(); i++){
                                        mGunSetupDataList.add(new GunSetupData((JSONObject) jsarray.get(i)));
                                    }
                                }
                            }else{
                                mGunSetupDataList.clear();
                            }
                        } catch (Exception e) {
                            mGunSetupDataList.clear();
                        }
                        break;

                }
                super.handleMessage(msg);
            }
        };
        // Must follow the handler's creation; onStart and onStop compare against this reference.
        mDialogHandler = mHandler;
        // Views must be looked up before initListener attaches listeners to them.
        initView();
        initListener();
        // The callback only wraps the bytes in a message, so decoding and view changes happen in
        // handleMessage rather than on the caller's thread.
        mGunCallback = new bluetoothdevmanager.Callback5() {  //物理数据回调
            @Override
            public void onDataChange(byte[] msgStr) {
                Message msg = new Message();
                msg.what = ANALYSE_DATA;
                msg.obj = msgStr;
                // The static field is read once into a local so the null check and the send use
                // the same handler even if onStop clears the field in between.
                Handler target = GunSetupDialog1.mHandler;
                if (target != null) {
                    target.sendMessage(msg);
                }
            }
        };
        bluetoothdevmanager.setCallbackGun(mGunCallback);
        Handler handler = GunSetupDialog1.mHandler;
        if (handler != null) {
            // Requests the current parameters after delayedTime (100 ms by default); the device's
            // 0x21 reply then fills the bars.
            handler.sendEmptyMessageDelayed(MSG_ON_LOADING_GUN_PARM, delayedTime);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // mDialogHandler is null only before onCreate, so this re-attaches the handler and
        // callback each time a created dialog becomes visible again.
        if (mDialogHandler != null) {
            mHandler = mDialogHandler;
            bluetoothdevmanager.setCallbackGun(mGunCallback);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only clears state this dialog owns, so a handler installed by another instance stays in
        // place; only pending ANALYSE_DATA messages are dropped, and other queued codes still run.
        if (mHandler != null && mHandler == mDialogHandler) {
            mHandler.removeMessages(ANALYSE_DATA);
            mHandler = null;
            bluetoothdevmanager.setCallbackGun(null);
        }
    }

    private void initView() {
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        red_range = (TextView) findViewById(R.id.red_range);
        red_range_seek_bar = (SeekBar) findViewById(R.id.red_range_seek_bar);
        tv_red_range_seek_bar_down = (TextView) findViewById(R.id.tv_red_range_seek_bar_down);
        tv_red_range_seek_bar_up = (TextView) findViewById(R.id.tv_red_range_seek_bar_up);
        mirrors_two_range = (TextView) findViewById(R.id.mirrors_two_range);
        mirrors_two_range_seek_bar = (SeekBar) findViewById(R.id.mirrors_two_range_seek_bar);
        tv_mirrors_two_range_seek_bar_down = (TextView) findViewById(R.id.tv_mirrors_two_range_seek_bar_down);
        tv_mirrors_two_range_seek_bar_up = (TextView) findViewById(R.id.tv_mirrors_two_range_seek_bar_up);
        mirrors_three_range_seek_bar = (SeekBar) findViewById(R.id.mirrors_three_range_seek_bar);
        mirrors_three_range = (TextView) findViewById(R.id.mirrors_three_range);
        tv_mirrors_three_range_seek_bar_down = (TextView) findViewById(R.id.tv_mirrors_three_range_seek_bar_down);
        tv_mirrors_three_range_seek_bar_up = (TextView) findViewById(R.id.tv_mirrors_three_range_seek_bar_up);
        mirrors_four_range_seek_bar = (SeekBar) findViewById(R.id.mirrors_four_range_seek_bar);
        mirrors_four_range = (TextView) findViewById(R.id.mirrors_four_range);
        tv_mirrors_four_range_seek_bar_down = (TextView) findViewById(R.id.tv_mirrors_four_range_seek_bar_down);
        tv_mirrors_four_range_seek_bar_up = (TextView) findViewById(R.id.tv_mirrors_four_range_seek_bar_up);
        btn_reset = (TextView) findViewById(R.id.btn_reset);
        btn_save = (TextView) findViewById(R.id.btn_save);
        btn_finish_setup = (TextView) findViewById(R.id.btn_finish_setup);

        ViewGroup.LayoutParams layoutParams = ll_main.getLayoutParams();
        // The panel takes two thirds of the screen width, for example 2340 px becomes 1560 px, and
        // its height follows its content.
        layoutParams.width = resolution[0] * 2 / 3;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ll_main.setLayoutParams(layoutParams);
    }

    private void initListener() {
        // The label follows every progress change, including setProgress calls from dataprocess,
        // so values loaded from the device show without user input.
        red_range_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                red_range.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        tv_red_range_seek_bar_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down by one and stops at 0; the label is set directly as well, because at
                // 0 the progress does not change and onProgressChanged does not fire.
                red_range_seek_bar.setProgress(red_range_seek_bar.getProgress() > 0 ? red_range_seek_bar.getProgress() - 1 : 0);
                red_range.setText(red_range_seek_bar.getProgress()+"");
            }
        });

        tv_red_range_seek_bar_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps up by one and stops at 50, so 49 becomes 50 and 50 stays 50.
                red_range_seek_bar.setProgress(red_range_seek_bar.getProgress() < 50 ? red_range_seek_bar.getProgress() + 1 : 50);
                red_range.setText(red_range_seek_bar.getProgress()+"");
            }
        });

        // Same label binding as the red bar, for the second bar.
        mirrors_two_range_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mirrors_two_range.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        tv_mirrors_two_range_seek_bar_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mirrors_two_range_seek_bar.setProgress(mirrors_two_range_seek_bar.getProgress() > 0 ? mirrors_two_range_seek_bar.getProgress() - 1 : 0);
                mirrors_two_range.setText(mirrors_two_range_seek_bar.getProgress()+"");
            }
        });

        tv_mirrors_two_range_seek_bar_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mirrors_two_range_seek_bar.setProgress(mirrors_two_range_seek_bar.getProgress() < 50 ? mirrors_two_range_seek_bar.getProgress() + 1 : 50);
                mirrors_two_range.setText(mirrors_two_range_seek_bar.getProgress()+"");
            }
        });

        // Same label binding, for the third bar.
        mirrors_three_range_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mirrors_three_range.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        tv_mirrors_three_range_seek_bar_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mirrors_three_range_seek_bar.setProgress(mirrors_three_range_seek_bar.getProgress() > 0 ? mirrors_three_range_seek_bar.getProgress() - 1 : 0);
                mirrors_three_range.setText(mirrors_three_range_seek_bar.getProgress()+"");
            }
        });

        tv_mirrors_three_range_seek_bar_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mirrors_three_range_seek_bar.setProgress(mirrors_three_range_seek_bar.getProgress() < 50 ? mirrors_three_range_seek_bar.getProgress() + 1 : 50);
                mirrors_three_range.setText(mirrors_three_range_seek_bar.getProgress()+"");
            }
        });

        // Same label binding, for the fourth bar.
        mirrors_four_range_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mirrors_four_range.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        tv_mirrors_four_range_seek_bar_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mirrors_four_range_seek_bar.setProgress(mirrors_four_range_seek_bar.getProgress() > 0 ? mirrors_four_range_seek_bar.getProgress() - 1 : 0);
                mirrors_four_range.setText(mirrors_four_range_seek_bar.getProgress()+"");
            }
        });

        tv_mirrors_four_range_seek_bar_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mirrors_four_range_seek_bar.setProgress(mirrors_four_range_seek_bar.getProgress() < 50 ? mirrors_four_range_seek_bar.getProgress() + 1 : 50);
                mirrors_four_range.setText(mirrors_four_range_seek_bar.getProgress()+"");
            }
        });

        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The device answers with subcode 0x22, which dataprocess turns into a fresh
                // parameter request.
                BlueCmdManager.resetGunParm();
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the four current values in the order red, two, three, four; the device
                // acknowledges with subcode 0xD.
                BlueCmdManager.saveGunparm(red_range_seek_bar.getProgress(), mirrors_two_range_seek_bar.getProgress(), mirrors_three_range_seek_bar.getProgress(), mirrors_four_range_seek_bar.getProgress());
            }
        });

        btn_finish_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GunSetupDialog1.this.dismiss();
            }
        });
    }


    /*
        handles gun parameter replies received from the device
    */
    private void dataprocess(byte[] data){
        // Other classes are ignored; the byte comparison works directly because 0x16 is below 128
        // and so has the same value signed or unsigned.
        if(data[0] != 0x16){//class 0x16
            return;
        }
        // reply carrying the current gun parameters
        boolean vis = (data[2] & 0xff) == 0x21;
        if (vis) {
            MyLog.i("gun_tag","----data[2] = "+(data[2] & 0xff)+";  data[8] = "+(data[8] & 0xff)+";  data[7] = "+(data[7] & 0xff)+";  data[10] = "+(data[10] & 0xff)+
                    ";  data[9] = "+(data[9] & 0xff)+";  data[12] = "+(data[12] & 0xff)+";  data[11] = "+(data[11] & 0xff)+";  data[14] = "+(data[14] & 0xff)+";  data[13] = "+(data[13] & 0xff));
            // Masking with 0xff gives an unsigned 0 to 255, so a byte of 0xC8 sets 200 rather than
            // -56; the odd offsets 7, 9, 11 and 13 are only logged.
            red_range_seek_bar.setProgress((data[8]) & 0xff);
            mirrors_two_range_seek_bar.setProgress((data[10]) & 0xff);
            mirrors_three_range_seek_bar.setProgress((data[12]) & 0xff);
            mirrors_four_range_seek_bar.setProgress((data[14]) & 0xff);
        }

        // save acknowledged
        boolean save_vis = (data[2] & 0xff) == 0xD;
        if (save_vis) {
            // Dismiss first; the toast is posted 200 ms later through this dialog's handler, which
            // still holds mContext after the dialog closes.
            dismiss();
            mDialogHandler.sendEmptyMessageDelayed(GunSetupDialog1.MSG_ON_SAVE_GUN_PARM_SUCCESS, 200);
        }

        // reset acknowledged: reload the parameters
        boolean reset_vis = (data[2] & 0xff) == 0x22;
        if (reset_vis) {
            // Repeats the request after delayedTime so the bars show the values the device
            // restored.
            mHandler.sendEmptyMessageDelayed(MSG_ON_LOADING_GUN_PARM, delayedTime);
            MyApplication.showToast(mContext.getResources().getString(R.string.gun_setup_tip3));
        }
    }
}
