/*
 * Dialog that shows a grid of unused key views, leaving out joystick entries, so the user can pick
 * one. onCreate sets up a full-screen overlay window and then fills the grid from the
 * application-wide list of unused keys. On a tap, changeName turns the key's name into a display
 * label and the key code is looked up from the raw name. The key, label and code then go to the
 * IChoiceRadiusSwitchKey listener.
 */
package com.qx.qgbox.gamepad;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.NotchSizeUtil;
import com.qx.qgbox.views.CommonAdvancedKeyView;

import java.util.ArrayList;

public class ChoiceRadiusSwitchKeyWindow extends AlertDialog {

    private final Context mContext;
    private GridView gv_choice_radius_switch_key;
    private IChoiceRadiusSwitchKey iChoiceRadiusSwitchKey;

    /**
     * Uses the MyDialog style; the constructor is protected, so only this package or subclasses
     * can create the dialog.
     */
    protected ChoiceRadiusSwitchKeyWindow(Context context) {
        super(context, R.style.MyDialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_choice_radius_switch_key);
        if (NotchSizeUtil.hasNotchInScreen(mContext)) {
            //这行代码实现全屏画布延伸到刘海区
            NotchSizeUtil.setFullScreenWindowLayoutInDisplayCutout(getWindow());
        }
        // On API 28 and newer the window may extend into the short-edge cutout area, matching the
        // notch handling above.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // Picks an overlay window type for each API level: TYPE_TOAST below 23, TYPE_SYSTEM_ALERT
        // for 23 to 25, and TYPE_APPLICATION_OVERLAY from 26 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }
        setCancelable(true);
        hideBottomUIMenu();
        gv_choice_radius_switch_key = findViewById(R.id.gv_choice_radius_switch_key);
        // Runs after the grid is found, since initDataByDevice sets the grid's adapter and click
        // handler.
        initDataByDevice();
    }

    public void initDataByDevice() {
        ArrayList<CommonAdvancedKeyView> unusedKeyViewList = MyApplication.getApplication().getUnusedKeyViewList();
        // With a null or empty list no adapter is set and the grid stays empty.
        if (unusedKeyViewList != null && unusedKeyViewList.size() > 0) {
            ArrayList<CommonAdvancedKeyView> data = new ArrayList<>();
            for (CommonAdvancedKeyView keyView : unusedKeyViewList) {
                // Any name containing JOYSTICK is left out, and the match is case-sensitive.
                if (!keyView.getName().contains("JOYSTICK")) {
                    data.add(keyView);
                }
            }
            final ChoiceRadiusSwitchKeyAdapter mAdapter = new ChoiceRadiusSwitchKeyAdapter(mContext, data);
            gv_choice_radius_switch_key.setAdapter(mAdapter);
            gv_choice_radius_switch_key.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (iChoiceRadiusSwitchKey != null) {
                        // The label uses the converted name, while the key code is looked up from
                        // the original name.
                        String keyName = changeName(data.get(position).getName());
                        int keyCode = CommonUtils.getGPKeyCodeByName(data.get(position).getName());
                        iChoiceRadiusSwitchKey.onChoiceRadiusSwitchKey(data.get(position), keyName, keyCode);
                    }
                }
            });
        }
    }

    /**
     * Matches case-insensitively, so "r1" becomes RB, "L2" becomes LT and "up" becomes ▲. Null or
     * empty gives an empty string, and any other name is returned unchanged.
     */
    static String changeName(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        if (key.equalsIgnoreCase("R1")) {
            key = "RB";
        } else if (key.equalsIgnoreCase("R2")) {
            key = "RT";
        } else if (key.equalsIgnoreCase("L1")) {
            key = "LB";
        } else if (key.equalsIgnoreCase("L2")) {
            key = "LT";
        } else if (key.equalsIgnoreCase("UP")) {
            key = "▲";
        } else if (key.equalsIgnoreCase("DOWN")) {
            key = "▼";
        } else if (key.equalsIgnoreCase("RIGHT")) {
            key = "▶";
        } else if (key.equalsIgnoreCase("LEFT")) {
            key = "◀";
        }
        return key;
    }

    public void setIChoiceRadiusSwitchKey(IChoiceRadiusSwitchKey iChoiceRadiusSwitchKey) {
        this.iChoiceRadiusSwitchKey = iChoiceRadiusSwitchKey;
    }


    public interface IChoiceRadiusSwitchKey {
        void onChoiceRadiusSwitchKey(CommonAdvancedKeyView key, String keyName, int keyCode);
    }

    /**
     * 隐藏底部的虚拟菜单
     */
    private void hideBottomUIMenu() {
        // Applies the flag value 5894 and applies it again whenever a visibility change arrives
        // with the fullscreen flag cleared.
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(5894);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(5894);
                }
            }
        });
    }
}
