/*
 * Edits two settings of one CommonAdvancedKeyView in a non-focusable popup: when a multi-use macro
 * key fires (types 14, 16, 17) and its motor mode (0, 1, 2). Construction inflates the layout,
 * finds the widgets, shows or hides the motor section from the device info in MyApplication,
 * checks the buttons matching the view's current values, and only then attaches the listeners.
 * Every radio change writes into the key view at once, so the view is already changed when yes or
 * no is pressed. Yes hands that same view to the registered callback and no calls cancel(), which
 * must both be set through setOnClickListener first.
 */
package com.qx.qgbox.gamepad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.views.CommonAdvancedKeyView;

public class SetupMultiUsageMacroKey extends PopupWindow {

    private Button btn_yes;
    private Button btn_no;
    private RadioGroup my_radio_group;
    private RadioButton rb_macro_key_down_go;
    private RadioButton rb_macro_key_up_go;
    private RadioButton rb_macro_key_down_go_up_stop;
    /**
     * Wraps the motor radio group so the whole motor section can be hidden in one step.
     */
    private LinearLayout ll_cb_motor_type;
    private RadioGroup my_radio_group_motor_type;
    private RadioButton rb_motor_off;
    private RadioButton rb_motor_type_down_go;
    private RadioButton rb_motor_type_down_go_up_stop;

    private View mView;
    private Context mContext;
    private CommonAdvancedKeyView mCommonAdvancedKeyView;

    private onClickListener clickListener;

    public interface onClickListener {
        void clickListener(CommonAdvancedKeyView mCommonAdvancedKeyView);

        void cancel();
    }

    public void setOnClickListener(onClickListener clickListener) {
        this.clickListener = clickListener;
    }


    public SetupMultiUsageMacroKey(Context context, CommonAdvancedKeyView mCommonAdvancedKeyView) {
        super(context);
        this.mContext = context;
        this.mCommonAdvancedKeyView = mCommonAdvancedKeyView;
        init();
    }


    private void init() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.multi_usage_macro_setup_layout, null);
        setBackgroundDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(mView);
        setFocusable(false);
        initView();
        // Data is filled in before listeners exist, so the initial checks do not call the setters.
        // Example: a saved macro type of 15 shows "down go" checked but stays 15 in the view;
        // confirming without touching the group passes 15 on, because tapping the already checked
        // button fires no change.
        initData();
        initListener();
    }

    private void initView() {
        my_radio_group = (RadioGroup) mView.findViewById(R.id.my_radio_group);
        rb_macro_key_down_go = mView.findViewById(R.id.rb_macro_key_down_go);
        rb_macro_key_up_go = mView.findViewById(R.id.rb_macro_key_up_go);
        rb_macro_key_down_go_up_stop = mView.findViewById(R.id.rb_macro_key_down_go_up_stop);
        btn_yes = (Button) mView.findViewById(R.id.btn_yes);
        btn_no = (Button) mView.findViewById(R.id.btn_no);

        ll_cb_motor_type = mView.findViewById(R.id.ll_cb_motor_type);
        my_radio_group_motor_type = (RadioGroup) mView.findViewById(R.id.my_radio_group_motor_type);
        rb_motor_off = mView.findViewById(R.id.rb_motor_off);
        rb_motor_type_down_go = mView.findViewById(R.id.rb_motor_type_down_go);
        rb_motor_type_down_go_up_stop = mView.findViewById(R.id.rb_motor_type_down_go_up_stop);

        // Shown only when the device supports motor setup and its map version is above 10: version
        // 10 hides it, 11 shows it. When hidden, its radios are still found, checked and wired,
        // but the user cannot reach them, so the motor type keeps its current value.
        ll_cb_motor_type.setVisibility(MyApplication.getmDeviceInfos().isSupportMotorSetup() && MyApplication.getmDeviceInfos().getMapVersion() > 10 ? View.VISIBLE : View.GONE);


    }

    private void initData() {

        // 14 maps to run on key down, 16 to run on key up and 17 to run on down and stop on up;
        // the same three numbers are written back in the listener below.
        if (mCommonAdvancedKeyView.getMacroKeyType() == 14) {
            rb_macro_key_down_go.setChecked(true);
        } else if (mCommonAdvancedKeyView.getMacroKeyType() == 16) {
            rb_macro_key_up_go.setChecked(true);
        } else if (mCommonAdvancedKeyView.getMacroKeyType() == 17) {
            rb_macro_key_down_go_up_stop.setChecked(true);
        } else {
            // any other macro type is shown as run on key down
            rb_macro_key_down_go.setChecked(true);
        }

        if (mCommonAdvancedKeyView.getMotorType() == 1) {
            rb_motor_type_down_go.setChecked(true);
        } else if (mCommonAdvancedKeyView.getMotorType() == 2) {
            rb_motor_type_down_go_up_stop.setChecked(true);
        } else {
            // any other value is shown as motor off
            rb_motor_off.setChecked(true);
        }
    }

    private void initListener() {
        my_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Reads the checked id from the group rather than the callback argument; both give
                // the newly checked button.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_macro_key_down_go:
                        mCommonAdvancedKeyView.setMacroKeyType((byte) 14);
                        break;
                    case R.id.rb_macro_key_up_go:
                        mCommonAdvancedKeyView.setMacroKeyType((byte) 16);
                        break;
                    case R.id.rb_macro_key_down_go_up_stop:
                        mCommonAdvancedKeyView.setMacroKeyType((byte) 17);
                        break;
                    default:
                        break;
                }
            }
        });

        // Same mapping as the display code above: off is 0, down go is 1, down go and up stop is
        // 2.
        my_radio_group_motor_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_motor_off:
                        mCommonAdvancedKeyView.setMotorType((byte) 0);

                        break;
                    case R.id.rb_motor_type_down_go:
                        mCommonAdvancedKeyView.setMotorType((byte) 1);
                        break;
                    case R.id.rb_motor_type_down_go_up_stop:
                        mCommonAdvancedKeyView.setMotorType((byte) 2);
                        break;
                    default:
                        break;
                }
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes back the instance given to the constructor with any macro and motor
                // choices already applied.
                clickListener.clickListener(mCommonAdvancedKeyView);
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No saved copy exists to restore, so choices made before cancel remain in the key
                // view.
                clickListener.cancel();
            }
        });


    }


}
