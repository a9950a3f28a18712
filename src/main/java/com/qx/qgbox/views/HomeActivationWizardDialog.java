/*
 * Presents a dialog of activation choices and reports the chosen one to a listener as an integer
 * code: 1 and 2 for the first two buttons, 3 for activation through a connected device, 4 for
 * wireless debugging. Each button dismisses the dialog before calling back, except the
 * connected-device button, which does so only while the connection state is 1 and otherwise shows
 * a toast. The overridden show() sets button visibility from the shared device info in
 * MyApplication and may fire code 3 without showing anything, so setClicklistener must be called
 * before show().
 */
package com.qx.qgbox.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.MyApplication;

import java.util.Objects;

public class HomeActivationWizardDialog extends Dialog {

    private final Button dialog_btn_activator;
    private final Button dialog_btn_window;
    private final Activity activity;
    private final Button dialog_btn_devices;
    private final Button dialog_btn_wireless;


    public HomeActivationWizardDialog(Activity context) {
        super(context);
        this.activity = context;
        setContentView(R.layout.home_active_guide_dialog);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog_btn_activator = findViewById(R.id.dialog_btn_activator);
        dialog_btn_activator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                clickListenerInterface.dialog_btn_click(1);
            }
        });

        dialog_btn_window = findViewById(R.id.dialog_btn_window);
        dialog_btn_window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                clickListenerInterface.dialog_btn_click(2);
            }
        });


        // 通过已连接设备激活
        dialog_btn_devices = findViewById(R.id.dialog_btn_devices);
        dialog_btn_devices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connection state 1 is the same value show() treats as connected; any other value
                // keeps the dialog open and only shows the toast.
                if(MyApplication.getmDeviceInfos().getmConnectionState() == 1){
                    dismiss();
                    clickListenerInterface.dialog_btn_click(3);
                }else{
                    MyApplication.showSystemToast(activity.getString(R.string.home_connected_first));
                }
            }
        });

        // 无线调试
        dialog_btn_wireless = findViewById(R.id.dialog_btn_wireless);
        // Wireless debugging is offered only on API level R (Android 11) and later; on older
        // systems the button is set to GONE, and show() later reads that visibility to decide
        // whether to send code 3 directly.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            dialog_btn_wireless.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    clickListenerInterface.dialog_btn_click(4);
                }
            });
        }else{
            dialog_btn_wireless.setVisibility(View.GONE);
        }

        // The root button gets no click listener here; show() reads only its visibility, which
        // comes from the layout.
        dialog_btn_root = findViewById(R.id.dialog_btn_root);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private ClickListenerInterface clickListenerInterface;

    private Button dialog_btn_root;

    @Override
    public void show() {

        // Visibilities are reset on every call because an earlier call may have hidden these
        // buttons.
        dialog_btn_window.setVisibility(View.VISIBLE);
        dialog_btn_activator.setVisibility(View.VISIBLE);
        dialog_btn_devices.setVisibility(View.GONE);

        // 通过已连接设备激活
        // 通过ROOT激活
        // 当前支持USB激活 且 设备已连接 才执行下面的操作
        if(MyApplication.getmDeviceInfos().isSupportActivation() && MyApplication.getmDeviceInfos().getmConnectionState() == 1){

            dialog_btn_activator.setVisibility(View.GONE);
            dialog_btn_window.setVisibility(View.GONE);

            // For example, below Android 11 the wireless button is GONE, so unless the layout
            // makes the root button visible, code 3 is sent at once and the dialog is never shown.
            if(dialog_btn_wireless.getVisibility() == View.VISIBLE || dialog_btn_root.getVisibility() == View.VISIBLE){
                // 当然必须要支持无线调试 或 支持ROOT 否则直接执行USB激活
                dialog_btn_devices.setVisibility(View.VISIBLE);
            }else{
                clickListenerInterface.dialog_btn_click(3);
                return;
            }
        }
        super.show();
    }

    public interface ClickListenerInterface {
        /**
         * 按钮点击回调
         */
        void dialog_btn_click(int pos);
    }
}
