/*
 * A popup edits the radius and the four direction key codes of a ShootingPlusAdvancedKeyView. On
 * opening, it loads the seek bar, its label and the radio buttons from the view. While the user
 * drags, the label follows the seek bar. Confirming writes the radius and either the W/S/A/D codes
 * or the arrow codes back into the same view, passes that view to the listener's sure(), and
 * dismisses. Cancelling only dismisses, so the view is left unchanged. setOnClickListener must be
 * called before the confirm button is pressed.
 */
package com.qx.qgbox.shootingplusdatainit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.utils.CommonUtils;

public class CenterKeySetupDialog extends PopupWindow {

    private int[] resolution = new int[2];
    private SeekBar spin1;
    private TextView tv_radius;
    private RadioButton rb_asdw, rb_udlr;
    private RadioGroup mRadioGroup;
    private Button btn_yes, btn_no;
    private onClickListener clickListener;

    public CenterKeySetupDialog(Context context, final ShootingPlusAdvancedKeyView mShootingPlusAdvancedKeyView) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.seekdialog, null);
        spin1 = (SeekBar) view.findViewById(R.id.progress1);
        tv_radius = (TextView) view.findViewById(R.id.tv_radius);
        rb_asdw = (RadioButton) view.findViewById(R.id.rb_asdw);
        rb_udlr = (RadioButton) view.findViewById(R.id.rb_udlr);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.rg_tag);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);

        resolution = CommonUtils.getPhoneResolution(context, 1);

        // The seek bar and the label are both set from the same radius, so they agree before any
        // drag.
        spin1.setProgress(mShootingPlusAdvancedKeyView.getRadius());
        tv_radius.setText(mShootingPlusAdvancedKeyView.getRadius() + "");
        // 26 = HID usage code of W, 82 = HID usage code of the up arrow
        if (mShootingPlusAdvancedKeyView.getUp_key_code() == 26) {
            rb_asdw.setChecked(true);
            rb_udlr.setChecked(false);
        } else if (mShootingPlusAdvancedKeyView.getUp_key_code() == 82) {
            rb_asdw.setChecked(false);
            rb_udlr.setChecked(true);
        }
        spin1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This runs for every progress change, programmatic ones included, so the label
                // always shows the current value.
                tv_radius.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        btn_yes = (Button) view.findViewById(R.id.btn_yes);
        btn_no = (Button) view.findViewById(R.id.btn_no);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The radius is read from the seek bar only here, so dragging and then cancelling
                // leaves the view unchanged.
                mShootingPlusAdvancedKeyView.setRadius(spin1.getProgress());
                // HID usage codes: W/S/A/D or up/down/left/right arrows
                int[] datas = new int[]{rb_asdw.isChecked() ? 26 : 82,
                        rb_asdw.isChecked() ? 22 : 81,
                        rb_asdw.isChecked() ? 4 : 80,
                        rb_asdw.isChecked() ? 7 : 79};
                // The array order is up, down, left, right, matching these four setters.
                mShootingPlusAdvancedKeyView.setUp_key_code(datas[0]);
                mShootingPlusAdvancedKeyView.setDown_key_code(datas[1]);
                mShootingPlusAdvancedKeyView.setLeft_key_code(datas[2]);
                mShootingPlusAdvancedKeyView.setRight_key_code(datas[3]);
                // The listener receives the same view instance that was just modified, not a copy.
                clickListener.sure(mShootingPlusAdvancedKeyView);
                dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses without calling the listener's cancel().
                dismiss();
            }
        });

    }

    public void setOnClickListener(onClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Only sure() is called in this class: the confirm button triggers it after the view is
     * updated.
     */
    public static interface onClickListener {
        public void sure(ShootingPlusAdvancedKeyView mShootingPlusAdvancedKeyView);

        void cancel();
    }
}
