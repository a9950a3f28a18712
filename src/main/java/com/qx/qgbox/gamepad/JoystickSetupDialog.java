package com.qx.qgbox.gamepad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.entitys.GPKey;
import com.qx.qgbox.utils.CommonAdvancedKeyViewUtils;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.views.CommonAdvancedKeyView;

import java.util.ArrayList;

/**
 * Popup with a joystick key's settings: its radius, and the radius switch (type 1) with the key
 * that switches it and its delay. The edits are kept here and written into the key only on sure.
 */
public class JoystickSetupDialog extends PopupWindow {

    /** The delay shares P2xl with the type bit, so it must stay below 128. */
    private static final int MAX_DELAY = 127;
    private static final int MAX_RADIUS = 255;

    private final Context mContext;
    private final ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList;
    private final CommonAdvancedKeyView mCommonAdvancedKeyView;
    private final int isPortrait;

    private View mView;
    private TextView tv_joystick_radius;
    private SeekBar sb_joystick_radius;
    private CheckBox cb_radius_switch;
    private TextView tv_radius_switch_key;
    private TextView tv_radius_switch_delay;
    private SeekBar sb_radius_switch_delay;
    private Button btn_yes;
    private Button btn_no;

    private int radius;
    private int type;
    private int delay;
    private int switchKeyCode;

    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void cancel();

        void sure(CommonAdvancedKeyView value);
    }

    public JoystickSetupDialog(Context context, ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList,
            CommonAdvancedKeyView value, int isPortrait) {
        super(context);
        this.mContext = context;
        this.mCommonAdvancedKeyViewList = mCommonAdvancedKeyViewList;
        this.mCommonAdvancedKeyView = value;
        this.isPortrait = isPortrait;
        radius = value.getRadius();
        type = value.getType();
        delay = value.getDelayTime();
        switchKeyCode = value.getSlowKeycode();
        init();
    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private void init() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.joystick_setup_dialog_layout, null);
        setBackgroundDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
        // Portrait screens are narrow: the popup then takes the whole width.
        setWidth(isPortrait == 1 ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(mView);
        setFocusable(true);

        tv_joystick_radius = mView.findViewById(R.id.tv_joystick_radius);
        sb_joystick_radius = mView.findViewById(R.id.sb_joystick_radius);
        cb_radius_switch = mView.findViewById(R.id.cb_radius_switch);
        tv_radius_switch_key = mView.findViewById(R.id.tv_radius_switch_key);
        tv_radius_switch_delay = mView.findViewById(R.id.tv_radius_switch_delay);
        sb_radius_switch_delay = mView.findViewById(R.id.sb_radius_switch_delay);
        btn_yes = mView.findViewById(R.id.btn_yes);
        btn_no = mView.findViewById(R.id.btn_no);

        sb_joystick_radius.setMax(MAX_RADIUS);
        sb_joystick_radius.setProgress(radius);
        sb_radius_switch_delay.setMax(MAX_DELAY);
        sb_radius_switch_delay.setProgress(Math.min(delay, MAX_DELAY));
        cb_radius_switch.setChecked(type == 1);
        showValues();
        GPKey switchKey = CommonUtils.getGPKey(switchKeyCode);
        if (switchKeyCode != 0 && switchKey != null) {
            tv_radius_switch_key.setText(ChoiceRadiusSwitchKeyWindow.changeName(switchKey.name));
        }

        sb_joystick_radius.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                radius = progress;
                showValues();
            }
        });
        sb_radius_switch_delay.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                delay = progress;
                showValues();
            }
        });
        cb_radius_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                type = isChecked ? 1 : 0;
                showValues();
            }
        });
        tv_radius_switch_key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoiceRadiusSwitchKeyWindow();
            }
        });
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommonAdvancedKeyView.setRadius(radius);
                mCommonAdvancedKeyView.setType(type);
                mCommonAdvancedKeyView.setDelayTime(type == 1 ? delay : 0);
                mCommonAdvancedKeyView.setSlowKeycode(type == 1 ? switchKeyCode : 0);
                if (clickListenerInterface != null) {
                    clickListenerInterface.sure(mCommonAdvancedKeyView);
                }
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerInterface != null) {
                    clickListenerInterface.cancel();
                }
            }
        });
    }

    /** The switch key is picked from the unused keys; a key already on the map is refused. */
    private void showChoiceRadiusSwitchKeyWindow() {
        final ChoiceRadiusSwitchKeyWindow window = new ChoiceRadiusSwitchKeyWindow(mContext);
        window.setIChoiceRadiusSwitchKey(new ChoiceRadiusSwitchKeyWindow.IChoiceRadiusSwitchKey() {
            @Override
            public void onChoiceRadiusSwitchKey(CommonAdvancedKeyView key, String keyName, int keyCode) {
                if (CommonAdvancedKeyViewUtils.isKeyExist(mCommonAdvancedKeyViewList, keyCode)) {
                    MyApplication.showToast(mContext.getString(R.string.joystick_switch_key_in_use));
                    return;
                }
                switchKeyCode = keyCode;
                tv_radius_switch_key.setText(keyName);
                window.dismiss();
            }
        });
        window.show();
    }

    private void showValues() {
        tv_joystick_radius.setText(mContext.getString(R.string.joystick_radius) + ": " + radius);
        tv_radius_switch_delay.setText(mContext.getString(R.string.joystick_switch_delay) + ": " + delay);
        tv_radius_switch_key.setEnabled(type == 1);
        sb_radius_switch_delay.setEnabled(type == 1);
        if (switchKeyCode == 0) {
            tv_radius_switch_key.setText(R.string.joystick_switch_key);
        }
    }

    private abstract static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
