/*
 * A dialog with yes and no buttons and two tappable text views, built from the custom_dialog1
 * layout on a transparent window when the dialog is first created. Clicks on those four views go
 * to listener objects that switch on the view id and forward to the matching
 * ClickListenerInterface method. setClicklistener must be called before any of them is tapped,
 * because the listener is used without a null check.
 */
package com.qx.qgbox.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qx.qgbox.R;

public class CustomDialogYSZC extends Dialog{

    private Context context;
    /**
     * Set only through setClicklistener; while it is null, a tap on any of the four views throws
     * NullPointerException.
     */
    private ClickListenerInterface clickListenerInterface;
    private Button dialog_btn_yes;
    private Button dialog_btn_no;
    private TextView tv_yonghuxieyi;
    private TextView tv_yinsizhengce;

    /**
     * 自定义布局的构造方法
     *
     * @param context 上下文
     */
    public CustomDialogYSZC(Context context) {
        super(context);
        // Kept so onCreate can obtain the LayoutInflater from it.
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置自定义布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the root's layout parameters; setContentView then
        // places the view in the dialog window.
        View mView = inflater.inflate(R.layout.custom_dialog1, null);
        setContentView(mView);
        //设置背景
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        //初始化控件
        dialog_btn_yes = findViewById(R.id.dialog_btn_yes);
        dialog_btn_no = findViewById(R.id.dialog_btn_no);
        //设置按钮的监听
        dialog_btn_yes.setOnClickListener(new clickListener());
        dialog_btn_no.setOnClickListener(new clickListener());

        tv_yonghuxieyi = findViewById(R.id.tv_yonghuxieyi);
        tv_yinsizhengce = findViewById(R.id.tv_yinsizhengce);
        tv_yonghuxieyi.setOnClickListener(new clickListener());
        tv_yinsizhengce.setOnClickListener(new clickListener());
    }

    /**
     * 设置监听方法
     * @param clickListenerInterface 点击事件接口
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * 设置按钮的点击事件接口
     */
    public interface ClickListenerInterface {
        void doYes();

        public void doNo();

        void tv1Click();
        void tv2Click();
    }

    /**
     * 点击事件的监听类
     */
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Views with any other id are ignored.
            switch (v.getId()){
                case R.id.dialog_btn_yes:
                    clickListenerInterface.doYes();
                    break;
                case R.id.dialog_btn_no:
                    clickListenerInterface.doNo();
                    break;
                case R.id.tv_yonghuxieyi:
                    clickListenerInterface.tv1Click();
                    break;
                case R.id.tv_yinsizhengce:
                    clickListenerInterface.tv2Click();
                    break;
            }
        }
    }
 
    /**
     * 显示dialog的方法
     */
    @Override
    public void show() {
        // Only delegates. On the first show the dialog's onCreate runs, and that is when the
        // layout is inflated and the listeners are attached.
        super.show();
    }
}
