/*
 * Shows a popup with three tabs (save, share and post), tracked in saveMode. Each tab shows its
 * own panel and highlights its own button. The post panel shows the device project name and this
 * phone's resolution. From that panel the user can pick a resolution from
 * mUnsupportedResolutionList and a game from mOfficialGameList, through drop-down lists built by
 * showTipPopupWindow and showTipPopupWindow2. Confirm serializes the advanced key views to bytes
 * and passes them to the registered onClickListener, together with the mode, password text,
 * resolution text, the static gameId and isExclusive. Cancel only forwards to that listener, which
 * must be set before either button is tapped.
 */
package com.qx.qgbox.shootingplusdatainit;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.adapters.PopuwListViewAdapter;
import com.qx.qgbox.adapters.PopuwListViewAdapter2;
import com.qx.qgbox.entitys.OfficialGame;
import com.qx.qgbox.utils.CommonUtils;

import java.util.ArrayList;

public class PostShootingPlusPresetDialog extends PopupWindow {
    private Context mContext;
    private View view;
    private TextView tv_cancel;
    private TextView tv_sure;
    private TextView tv_save;
    private TextView dialog_message;
    private TextView tv_share;//分享
    private LinearLayout ll_share;
    private EditText et_pwd_code;//密保
    private TextView tv_post_game_preset; // 主功能按钮-投稿预设
    private LinearLayout ll_post_game_preset; // 投稿预设容器
    private TextView tv_game_name; // 投稿预设-游戏
    private TextView tv_device_info_pg; // 投稿预设-设备
    private TextView tv_phone_info_pg; // 投稿预设-手机分辨率
    private RadioGroup rg_preset_type; // 预设类型
    private RadioButton rb_comm_preset; // 普通预设
    private RadioButton rb_excl_preset; // 独占预设
    private boolean isExclusive = false; // 是否独占 false-普通；true-独占
    private int saveMode = 0; // 0-保存预设 1-分享 2-投稿预设
    /**
     * Set through setOnClickListener and called without a null check by both the confirm and
     * cancel handlers.
     */
    private onClickListener clickListener;
    private ArrayList<ShootingPlusAdvancedKeyView> mShootingPlusAdvancedKeyViewList;
    /**
     * Filled once in init. Element 0 comes first in the displayed "AxB" text, and the serializer
     * receives element 1 before element 0.
     */
    int[] phoneResolution;//get phone resolution
    /**
     * Choices offered when the resolution text is tapped; an empty list makes that tap do nothing.
     */
    private ArrayList<String> mUnsupportedResolutionList; // 手机分辨率
    private ArrayList<OfficialGame> mOfficialGameList; // 游戏
    /**
     * Static, so one value is shared by every instance. Each new dialog resets it to 0, and it
     * stays 0 until a game is chosen.
     */
    public static int gameId; //当前选择的游戏类型ID

    /**
     * The three lists are stored as references, so changes the caller makes later show up in the
     * drop-downs and in the bytes serialized on confirm.
     */
    public PostShootingPlusPresetDialog(Context mContext, ArrayList<ShootingPlusAdvancedKeyView> mShootingPlusAdvancedKeyViewList,
                                        ArrayList<String> mUnsupportedResolutionList, ArrayList<OfficialGame> mOfficialGameList) {

        this.mContext = mContext;
        this.mUnsupportedResolutionList = mUnsupportedResolutionList;
        this.mOfficialGameList = mOfficialGameList;
        this.mShootingPlusAdvancedKeyViewList = mShootingPlusAdvancedKeyViewList;
        gameId = 0;
        init();
    }

    /**
     * The resolution is read before initView because initView writes it into tv_phone_info_pg, and
     * initListener runs last because it attaches to the views initView finds.
     */
    private void init() {
        view = LayoutInflater.from(mContext).inflate(R.layout.post_game_preset_dialog, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the password EditText can receive keyboard input inside the popup.
        setFocusable(true);
        // Read once here and reused on every confirm, so a later change in screen size while the
        // dialog is open is not picked up.
        phoneResolution = CommonUtils.getPhoneResolution(mContext, 1);

        initView();
        initListener();
    }

    private void initView() {

        tv_cancel = (TextView) view.findViewById(R.id.dialog_btn_cancel);
        tv_sure = (TextView) view.findViewById(R.id.dialog_btn_sure);
        tv_save = (TextView) view.findViewById(R.id.tv_save);
        dialog_message = (TextView) view.findViewById(R.id.dialog_message);
        tv_share = (TextView) view.findViewById(R.id.tv_share);
        ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
        et_pwd_code = (EditText) view.findViewById(R.id.et_pwd_code);

        tv_post_game_preset = (TextView) view.findViewById(R.id.tv_post_game_preset);
        ll_post_game_preset = (LinearLayout) view.findViewById(R.id.ll_post_game_preset);
        tv_device_info_pg = (TextView) view.findViewById(R.id.tv_device_info_pg);
        tv_phone_info_pg = (TextView) view.findViewById(R.id.tv_phone_info_pg);
        tv_game_name = (TextView) view.findViewById(R.id.tv_game_name);
        rg_preset_type = (RadioGroup) view.findViewById(R.id.rg_preset_type);
        rb_comm_preset = (RadioButton) view.findViewById(R.id.rb_comm_preset);
        rb_excl_preset = (RadioButton) view.findViewById(R.id.rb_excl_preset);

        // Starts as a normal preset; the radio listener and the post tab both keep isExclusive
        // matching the checked button from here on.
        rb_comm_preset.setChecked(true);
        rb_excl_preset.setChecked(false);
        isExclusive = false;

        // Concatenating with an empty string turns a null project name into the text "null" rather
        // than throwing.
        tv_device_info_pg.setText(""+MyApplication.getmDeviceInfos().getProjectName());
        // For example, {1080, 2340} gives "1080x2340". Confirm sends this text unless a list entry
        // has replaced it.
        tv_phone_info_pg.setText(phoneResolution[0]+"x"+phoneResolution[1]);

    }

    private void initListener() {

        // 投稿预设-预设类型
        rg_preset_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Any other id, such as -1 when the group is cleared, leaves isExclusive
                // unchanged.
                switch (id){
                    case R.id.rb_comm_preset:
                        isExclusive = false; // 普通预设
                        break;
                    case R.id.rb_excl_preset:
                        isExclusive = true; // 独占预设
                        break;
                    default:
                        break;
                }
            }
        });

        et_pwd_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The toast fires on every edit that leaves exactly 8 characters after trimming.
                // Typing the 8th character shows it, typing a 9th does not, and deleting back to 8
                // shows it again.
                String result = et_pwd_code.getText().toString().trim();
                if (result.length() == 8) {
                    MyApplication.showToast(mContext.getResources().getString(R.string.new_setup_dialog_tip27));
                }
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already active returns at once, so nothing is hidden,
                // shown or recolored; the share and post handlers use the same guard.
                if (saveMode == 0) {//save
                    return;
                }
                // Save mode shows only the message text and hides both the share and post panels.
                dialog_message.setVisibility(View.VISIBLE);
                ll_share.setVisibility(View.GONE);
                ll_post_game_preset.setVisibility(View.GONE);
                saveMode = 0;
                // The active tab gets shape_color and the other two get gray_line. Each tab
                // handler sets all three colors, so only one tab ever looks selected.
                tv_save.setBackgroundColor(mContext.getResources().getColor(R.color.shape_color));
                tv_share.setBackgroundColor(mContext.getResources().getColor(R.color.gray_line));
                tv_post_game_preset.setBackgroundColor(mContext.getResources().getColor(R.color.gray_line));
            }
        });
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveMode == 1) {//share
                    return;
                }
                dialog_message.setVisibility(View.GONE);
                // The password panel belongs to share mode, but confirm sends the password text in
                // every mode.
                ll_share.setVisibility(View.VISIBLE);
                ll_post_game_preset.setVisibility(View.GONE);
                saveMode = 1;
                tv_save.setBackgroundColor(mContext.getResources().getColor(R.color.gray_line));
                tv_share.setBackgroundColor(mContext.getResources().getColor(R.color.shape_color));
                tv_post_game_preset.setBackgroundColor(mContext.getResources().getColor(R.color.gray_line));
            }
        });

        tv_post_game_preset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveMode == 2) { // 投稿预设
                    return;
                }
                dialog_message.setVisibility(View.GONE);
                ll_share.setVisibility(View.GONE);
                // Post mode shows only the panel with game, device, resolution and preset type.
                ll_post_game_preset.setVisibility(View.VISIBLE);

                // Entering post mode sets the preset type from the checked radio button.
                isExclusive = rb_excl_preset.isChecked();

                saveMode = 2;
                tv_save.setBackgroundColor(mContext.getResources().getColor(R.color.gray_line));
                tv_share.setBackgroundColor(mContext.getResources().getColor(R.color.gray_line));
                tv_post_game_preset.setBackgroundColor(mContext.getResources().getColor(R.color.shape_color));
            }
        });

        tv_phone_info_pg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list nothing opens and the resolution text keeps its current
                // value.
                if (mUnsupportedResolutionList.size()>0) {
                    showTipPopupWindow(tv_phone_info_pg, mContext, mUnsupportedResolutionList, new ListView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Replaces the displayed resolution with the chosen entry; confirm
                            // reads this text back as resolutionStr.
                            tv_phone_info_pg.setText("" + mUnsupportedResolutionList.get(position));
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }
        });

        tv_game_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The game list drops down below the device info text rather than below the game
                // name. It opens even when mOfficialGameList is empty, showing no entries.
                showTipPopupWindow2(tv_device_info_pg, mContext, mOfficialGameList, new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Name and id come from the same entry, so the label and the gameId sent
                        // on confirm stay in step.
                        tv_game_name.setText("" + mOfficialGameList.get(position).getName());
                        gameId = mOfficialGameList.get(position).getGameId();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // parsing the advanced key view into byte[]
                byte[] mShootingPlusAdvancedKeyViewByteArray = ShootingPlusAdvancedKeyViewUtils.shootingPlusAdvancedKeyViewListToByteArray(
                        mShootingPlusAdvancedKeyViewList, phoneResolution[1], phoneResolution[0], MyApplication.getmDeviceInfos().getMapVersion());

                // saveMode is sent as sharingMode, and the listener must tell 0, 1 and 2 apart
                // itself. gameId and isExclusive are sent even if the post tab was never opened.
                clickListener.sure(saveMode, mShootingPlusAdvancedKeyViewByteArray, et_pwd_code.getText().toString().trim(),
                        tv_phone_info_pg.getText().toString().trim(), gameId, isExclusive);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only notifies; this handler does not dismiss the popup, and neither does
                // confirm.
                clickListener.cancel();
            }
        });
    }

    /**
     * Keeps a single listener, replacing any earlier one.
     */
    public void setOnClickListener(onClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface onClickListener {
        void sure(int sharingMode, byte[] data, String pwdMsg, String resolutionStr, int gameId, boolean isExclusive);

        void cancel();
    }

    /**
     * Builds a non-focusable string list under anchorView and returns it; the callers in this
     * class ignore the returned popup.
     */
    public PopupWindow showTipPopupWindow(View anchorView, Context context, ArrayList<String> list, AdapterView.OnItemClickListener itemClickListener, View.OnClickListener clickListener) {

        // 设置contentView
        View contentView = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.popuw_content_top_arrow_layout, null);
        // Measuring with UNSPECIFIED gives the content its natural size, which becomes the popup's
        // fixed width and height, so a longer list makes a taller popup.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        ListView tipListView = contentView.findViewById(R.id.tip_lv);

        tipListView.setAdapter(new PopuwListViewAdapter(context, list));

        final PopupWindow popupWindow = new PopupWindow(contentView, contentView.getMeasuredWidth(), contentView.getMeasuredHeight(), false);

        tipListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before forwarding, so the caller's handler runs with the list already
                // closed.
                popupWindow.dismiss();
                itemClickListener.onItemClick(parent, view, position, id);
            }
        });

        // Taps on the content view outside the list rows go to the caller's click listener.
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                clickListener.onClick(view);
            }
        });

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // A background drawable together with outside-touchable lets a tap outside the list close
        // it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // Not focusable, so the list does not take focus away from the dialog beneath it.
        popupWindow.setFocusable(false);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch continue to the popup's normal handling.
                return false;
            }
        });
        // On API 30 and later (above Android 10) the popup uses the application overlay window
        // type.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            popupWindow.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        popupWindow.showAsDropDown(anchorView);
        return popupWindow;
    }


    /**
     * Works like showTipPopupWindow but lists OfficialGame entries through PopuwListViewAdapter2.
     * The item handler gets the position in that same list, which is how the game click handler
     * looks up name and id.
     */
    public PopupWindow showTipPopupWindow2(View anchorView, Context context, ArrayList<OfficialGame> list, AdapterView.OnItemClickListener itemClickListener, View.OnClickListener clickListener) {

        // 设置contentView
        View contentView = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.popuw_content_top_arrow_layout, null);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        ListView tipListView = contentView.findViewById(R.id.tip_lv);

        tipListView.setAdapter(new PopuwListViewAdapter2(context, list));

        final PopupWindow popupWindow = new PopupWindow(contentView, contentView.getMeasuredWidth(), contentView.getMeasuredHeight(), false);

        tipListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                itemClickListener.onItemClick(parent, view, position, id);
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                clickListener.onClick(view);
            }
        });

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            popupWindow.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        popupWindow.showAsDropDown(anchorView);
        return popupWindow;
    }

}
