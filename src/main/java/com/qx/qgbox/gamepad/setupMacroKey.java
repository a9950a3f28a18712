/*
 * A popup that edits two timing values for one macro point: holeTime and stopTime, each shown on
 * screen as the stored step count times 15. It reads the starting values from the point view given
 * to the constructor and keeps them in two fields. Seek bars, plus and minus buttons and text
 * labels are kept in step with those fields. On confirm it passes the list, the point and both
 * values to a helper, then hands the returned list and the point's key code to the registered
 * listener; cancel only notifies that listener. When the point is the last one of the macro, the
 * stopTime controls are disabled and hidden.
 */
package com.qx.qgbox.gamepad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.utils.CommonAdvancedKeyViewUtils;
import com.qx.qgbox.views.CommonAdvancedKeyView;

import java.util.ArrayList;

public class setupMacroKey extends PopupWindow{
    private Context mContext;

    /**
     * 字段声明
     */
    private TextView tv_title;
    //保持时间文字
    private TextView tv_hole_time;
    //停留时间文字
    private TextView tv_stop_time;
    //保持时间
    private SeekBar sb_hole_time;
    //停留时间
    private SeekBar sb_stop_time;
    //最后一个点LinearLayout
    private LinearLayout ll_last_point_linearlayout;
    //保持时间-
    private TextView hole_time_minus;
    //保持时间+
    private TextView hole_time_add;
    //停留时间-
    private TextView stop_time_minus;
    //停留时间+
    private TextView stop_time_add;
    private Button btn_yes;
    private Button btn_no;
    //保持时间:点位时长
    private int holeTime = 0;
    //停留时间:点位间间隔时长
    private int stopTime = 0;

    /**
     * Replaced on confirm by the list the helper returns, so it only reflects edits after the yes
     * button has been pressed.
     */
    private ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList;
    //设置宏的点位
    private CommonAdvancedKeyView mCommonAdvancedKeyView;



    /**
     * init runs inside the constructor, so the point view must already carry its macro times; they
     * are read once and not re-read while the popup stays open.
     */
    public setupMacroKey(Context mContext, ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList,
                         CommonAdvancedKeyView mCommonAdvancedKeyView) {
        super(mContext);
        this.mContext = mContext;
        this.mCommonAdvancedKeyViewList = mCommonAdvancedKeyViewList;
        this.mCommonAdvancedKeyView = mCommonAdvancedKeyView;
        init();
    }


    private void init(){
        // Inflated without a parent, so the width and height are set directly on the popup below.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.gppopup_macro_setup, null);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);

        tv_title = contentView.findViewById(R.id.tv_title);
        tv_hole_time = contentView.findViewById(R.id.tv_hole_time);
        tv_stop_time = contentView.findViewById(R.id.tv_stop_time);
        sb_hole_time = contentView.findViewById(R.id.sb_hole_time);
        sb_stop_time = contentView.findViewById(R.id.sb_stop_time);
        ll_last_point_linearlayout = contentView.findViewById(R.id.ll_last_point_linearlayout);
        hole_time_minus = contentView.findViewById(R.id.hole_time_minus);
        hole_time_add = contentView.findViewById(R.id.hole_time_add);
        stop_time_minus = contentView.findViewById(R.id.stop_time_minus);
        stop_time_add = contentView.findViewById(R.id.stop_time_add);
        btn_yes = contentView.findViewById(R.id.btn_yes);
        btn_no = contentView.findViewById(R.id.btn_no);

        // The index is shown plus one, so a point with index 0 is titled with 1.
        tv_title.setText(mCommonAdvancedKeyView.getName()+(mCommonAdvancedKeyView.getIndex()+1)+ mContext.getString(R.string.op8));
        holeTime = mCommonAdvancedKeyView.getMacroTime();
        // Label shows steps times 15; a stored macro time of 4 shows "60". The bar listeners are
        // attached only after these setProgress calls, so a stored 0 stays 0 here and is not
        // raised to 1.
        tv_hole_time.setText("" + holeTime * 15);
        sb_hole_time.setProgress(mCommonAdvancedKeyView.getMacroTime());

        stopTime = mCommonAdvancedKeyView.getMacroPauseTime();
        tv_stop_time.setText("" + stopTime * 15);
        sb_stop_time.setProgress(mCommonAdvancedKeyView.getMacroPauseTime());

        //显示宏定义参数设置，如果是整个宏配置中的最后一个点，那么间隔时间是不需要设置的
        if(CommonAdvancedKeyViewUtils.isLastMacroKeyPoint(mCommonAdvancedKeyViewList, mCommonAdvancedKeyView)){
            //如果是最后一个点
            //停留间隔设置为不可用
            sb_stop_time.setEnabled(false);
            stop_time_minus.setEnabled(false);
            stop_time_add.setEnabled(false);
            //隐藏最后一个点间隔时间设置
            ll_last_point_linearlayout.setVisibility(View.GONE);
        }

        //保持时间监听
        sb_hole_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 0 is stored as 1, so dragging the bar to its left end gives
                // holeTime 1 and a label of 15 while the bar itself still sits at 0.
                if(progress==0){
                    holeTime = 1;
                }else{
                    holeTime = progress;
                }
                tv_hole_time.setText("" + holeTime * 15);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        //间隔时间监听
        sb_stop_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(progress==0){
                    stopTime = 1;
                }else{
                    stopTime = progress;
                }
                tv_stop_time.setText("" + stopTime * 15);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        //保持时间递减
        hole_time_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floor of 1 matches the bar rule. Using <= also stops a value of 0 loaded
                // from the point from going negative.
                if (holeTime <= 1) {
                    return;
                }
                holeTime--;
                // setProgress also runs the bar listener above, which writes the progress back
                // into holeTime, keeping the field and the bar aligned.
                sb_hole_time.setProgress(holeTime);
                tv_hole_time.setText("" + holeTime * 15);
            }
        });
        //保持时间递增
        hole_time_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 255 is the ceiling for the plus button; from 254 one press gives 255, shown as
                // 3825, and later presses do nothing.
                if (holeTime == 255) {
                    return;
                }
                holeTime++;
                sb_hole_time.setProgress(holeTime);
                tv_hole_time.setText("" + holeTime * 15);
            }
        });
        //间隔时间递减
        stop_time_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same floor of 1 as for holeTime.
                if (stopTime <= 1) {
                    return;
                }
                stopTime--;
                sb_stop_time.setProgress(stopTime);
                tv_stop_time.setText("" + stopTime * 15);
            }
        });
        //间隔时间递增
        stop_time_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same ceiling of 255 as for holeTime.
                if (stopTime == 255) {
                    return;
                }
                stopTime++;
                sb_stop_time.setProgress(stopTime);
                tv_stop_time.setText("" + stopTime * 15);
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               //移动宏的某个点时间配置值
                mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils.changeMacroKeyTimeValues(mCommonAdvancedKeyViewList, mCommonAdvancedKeyView, holeTime, stopTime);
                // The handler does not dismiss the popup; closing it is left to the listener.
                clickListener.clickListener(mCommonAdvancedKeyViewList, mCommonAdvancedKeyView.getKeyCode());
            }
        });

        //取消
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is written to the point or the list on cancel, so edits made in the
                // popup are dropped.
                clickListener.cancel();
            }
        });
    }

    /**
     * Callback for the two buttons: clickListener receives the updated list and the edited point's
     * key code, and cancel receives nothing.
     */
    public interface onClickListener{
        void clickListener(ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList, int keyCode);
        void cancel();
    }

    /**
     * Stays null until setOnClickListener is called; both button handlers call it without a check,
     * so it must be set before the popup is shown.
     */
    private onClickListener clickListener;

    public void setOnClickListener(onClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
