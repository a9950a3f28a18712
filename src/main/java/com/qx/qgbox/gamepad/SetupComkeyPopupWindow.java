/*
 * Lets the user pick a motor mode for one CommonAdvancedKeyView in a wrap-content, non-focusable
 * popup with a transparent background. The constructor inflates the layout, finds the widgets,
 * checks the radio button matching the view's current motor type and only then wires the
 * listeners. Each radio change writes 0, 1 or 2 straight into the key view, so the view is already
 * changed before either button is pressed. Yes hands that same view to the registered callback and
 * no calls cancel().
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
import com.qx.qgbox.views.CommonAdvancedKeyView;

public class SetupComkeyPopupWindow extends PopupWindow {

    private Button btn_yes;
    private Button btn_no;
    private RadioGroup my_radio_group_motor_type;
    private RadioButton rb_motor_off;
    private RadioButton rb_motor_type_down_go;
    private RadioButton rb_motor_type_down_go_up_stop;

    private View mView;
    private Context mContext;
    private CommonAdvancedKeyView mCommonAdvancedKeyView;

    /**
     * Both button handlers call this without a null check, so setOnClickListener must run before
     * either button can be pressed.
     */
    private onClickListener clickListener;

    public interface onClickListener {
        void clickListener(CommonAdvancedKeyView mCommonAdvancedKeyView);

        void cancel();
    }

    public void setOnClickListener(onClickListener clickListener) {
        this.clickListener = clickListener;
    }


    public SetupComkeyPopupWindow(Context context, CommonAdvancedKeyView mCommonAdvancedKeyView) {
        super(context);
        this.mContext = context;
        this.mCommonAdvancedKeyView = mCommonAdvancedKeyView;
        init();
    }


    private void init() {
        // Inflated with a null parent, so the root's own layout size attributes are dropped and
        // the size comes from the WRAP_CONTENT calls below.
        mView = LayoutInflater.from(mContext).inflate(R.layout.comkey_motor_type_setup_layout, null);
        setBackgroundDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(mView);
        // The popup does not take input focus, so key events stay with the window beneath it.
        setFocusable(false);
        // initData checks the saved option before initListener attaches the change listener, so
        // showing the current value does not call setMotorType; swapping the order would write it
        // back on open.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        btn_yes = (Button) mView.findViewById(R.id.btn_yes);
        btn_no = (Button) mView.findViewById(R.id.btn_no);

        my_radio_group_motor_type = (RadioGroup) mView.findViewById(R.id.my_radio_group_motor_type);
        rb_motor_off = mView.findViewById(R.id.rb_motor_off);

        rb_motor_type_down_go = mView.findViewById(R.id.rb_motor_type_down_go);
        rb_motor_type_down_go_up_stop = mView.findViewById(R.id.rb_motor_type_down_go_up_stop);
    }

    private void initData() {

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

        my_radio_group_motor_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // RadioGroup reports only real changes, so tapping the button that is already
                // checked writes nothing.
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
                // Passes back the instance given to the constructor, now holding whatever motor
                // type was picked.
                clickListener.clickListener(mCommonAdvancedKeyView);
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing here restores the motor type, so a choice made before cancel stays in
                // the key view.
                clickListener.cancel();
            }
        });


    }


}
