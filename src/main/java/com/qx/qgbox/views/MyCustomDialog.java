/*
 * Full-screen confirm popup with an icon, a title, a message, and cancel and confirm buttons,
 * filled in by one of the initUI methods or by initUIByPreset before it is shown. Either button
 * calls the matching ClickListenerInterface method and then dismisses the popup, so
 * setClicklistener must be called first. The popup is not focusable but takes touches, and level
 * is only stored for callers to read back.
 */
package com.qx.qgbox.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qx.qgbox.R;
import com.qx.qgbox.entitys.OfficialGamePreset;
import com.qx.qgbox.utils.CommonUtils;

import java.io.File;

public class MyCustomDialog extends PopupWindow {
    private Context mContext;
    private View mView;
    private ClickListenerInterface clickListenerInterface;//回调监听器
    private ImageView icon;
    private TextView tv_title, tv_message;
    private Button btn_cancel, btn_sure;//取消，确定
    private TextView tv_mid_line;
    private LinearLayout ll_main;
    private RelativeLayout rl_main, rl_main2;

    /**
     * No code here acts on this value; it starts at -1 until setLevel changes it.
     */
    private int level = -1;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public MyCustomDialog(Context context) {
        super(context);

        mContext = context;
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.my_custom_dialog, null);

        setContentView(mView);
        // Matching the parent in both directions with a transparent background lets the popup
        // cover the screen while rl_main2 holds the visible box.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.popwin_anim_style);
        setFocusable(false);
        setTouchable(true);
        setOutsideTouchable(false);
        initView();
        initListener();
    }

    /**
     * Puts the text in the message view, not the title view, and leaves the button texts
     * unchanged; isNoneCancel hides the cancel button and its divider, isNoneTitle hides the
     * title, and gravity positions the content of rl_main.
     */
    public void initUI(String title, Drawable drawable, boolean isNoneCancel, boolean isNoneTitle, int gravity) {
        tv_message.setText(title + "");
        icon.setImageDrawable(drawable);
        rl_main.setGravity(gravity);
        if (isNoneCancel) {
            tv_mid_line.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
        } else {
            tv_mid_line.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.VISIBLE);
        }
        if (isNoneTitle) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
        }
    }

    public void initUIByPreset(OfficialGamePreset officialGamePreset) {
        // A dataOrg of 0 names the preset by its game name, and any other value by its app name.
        tv_message.setText(mContext.getResources().getString(R.string.location_list2) + "-->" + (officialGamePreset.getDataOrg() == 0 ?
                officialGamePreset.getGameName() : officialGamePreset.getAppName()) + "?");

        // The icon source follows dataOrg: 0 loads the logo URL through Glide with the launcher
        // icon as placeholder, 1 reads the icon file path, and any other value leaves the previous
        // icon in place.
        if (officialGamePreset.getDataOrg() == 0) {
            Glide.with(mContext)
                    .load(Uri.parse(officialGamePreset.getGameLogoUrl()))
                    .placeholder(R.mipmap.ic_launcher)
                    .into(icon);
        } else if (officialGamePreset.getDataOrg() == 1) {
            icon.setImageURI(Uri.fromFile(new File(officialGamePreset.getIconPath())));
        }

        // The title is cleared but its visibility is left as it was, and the cancel button and its
        // divider are shown again, undoing an earlier isNoneCancel.
        tv_title.setText("");
        btn_cancel.setText(mContext.getResources().getString(R.string.cancel) + "");
        btn_sure.setText(mContext.getResources().getString(R.string.sure) + "");
        rl_main.setGravity(Gravity.CENTER);

        tv_mid_line.setVisibility(View.VISIBLE);
        btn_cancel.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the other initUI, this sets the title and both button texts too, but leaves the title
     * view's visibility as it was.
     */
    public void initUI(Drawable drawable, String title, String message, String btn_cancel_str, String btn_sure_str, boolean isNoneCancel, int gravity) {
        icon.setImageDrawable(drawable);
        tv_title.setText(title + "");
        tv_message.setText(message + "");
        btn_cancel.setText(btn_cancel_str + "");
        btn_sure.setText(btn_sure_str + "");
        rl_main.setGravity(gravity);
        if (isNoneCancel) {
            tv_mid_line.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
        } else {
            tv_mid_line.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.VISIBLE);
        }
    }

    public void setButtonText(String btn_cancel_str, String btn_sure_str) {
        btn_cancel.setText(btn_cancel_str + "");
        btn_sure.setText(btn_sure_str + "");
    }

    private void initView() {
        icon = (ImageView) mView.findViewById(R.id.icon);
        tv_title = (TextView) mView.findViewById(R.id.tv_title);
        tv_message = (TextView) mView.findViewById(R.id.tv_message);
        btn_cancel = (Button) mView.findViewById(R.id.btn_cancel);
        btn_sure = (Button) mView.findViewById(R.id.btn_sure);
        tv_mid_line = (TextView) mView.findViewById(R.id.tv_mid_line);
        ll_main = (LinearLayout) mView.findViewById(R.id.ll_main);
        rl_main = (RelativeLayout) mView.findViewById(R.id.rl_main);

        rl_main2 = (RelativeLayout) mView.findViewById(R.id.rl_main2);

        ViewGroup.LayoutParams params = rl_main2.getLayoutParams();

        // The width is the second entry of the array CommonUtils.getPhoneResolution returns, less
        // 160 pixels; the height wraps the content.
        params.width = CommonUtils.getPhoneResolution(mContext, 1)[1] - 160;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rl_main2.setLayoutParams(params);
    }

    private void initListener() {
        btn_cancel.setOnClickListener(new clickListener());
        btn_sure.setOnClickListener(new clickListener());
    }

    //接口回调
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    clickListenerInterface.doCancel();
                    // The listener runs before dismiss, so it is called while the popup is still
                    // showing.
                    dismiss();
                    break;
                case R.id.btn_sure:
                    clickListenerInterface.doConfirm();
                    dismiss();
                    break;
            }
        }

    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public interface ClickListenerInterface {
        void doCancel();

        void doConfirm();
    }
}
