/*
 * Shows a popup where the user picks how one key of a shared key list is mapped and tunes that
 * mapping's options. The constructor builds the list of offered mapping types from the device map
 * version and the keys already present. It then reads the edited key's current property to
 * preselect a row and restore slider and checkbox values, and finally wires the listeners. Tapping
 * a row swaps the visible option panel and resets its controls to defaults. Confirming reads the
 * selected flag, removes the key's old entries through clearOldKey, appends freshly built entries,
 * and hands the list out through the listener.
 */
package com.qx.qgbox.shootingplusdatainit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.adapters.PropertyListViewAdapter;
import com.qx.qgbox.entitys.SetupItem;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.MyLog;

import java.util.ArrayList;

/**
 * This is a popup for choosing how one key is mapped. On confirm it edits the shared key list and
 * hands the result to onClickListener.sure. On cancel it only calls cancel.
 */
public class ShootingPlusKeySetupWindow extends PopupWindow {
    /**
     * Root of the inflated layout; every child view in initView is looked up from it, and it
     * becomes the popup's content in init.
     */
    private View mView;
    private Button btn_yes, btn_no;
    private ListView lv_property;
    /**
     * The offered mapping types, filled once by initSetupItem and handed to the adapter in
     * initData. Their order decides which row index onItemClick receives for each option.
     */
    private ArrayList<SetupItem> mSetupItemList = new ArrayList<>();
    /**
     * One item per possible mapping type, all created in initSetupItem; only those passing its
     * version and key checks are added to mSetupItemList.
     */
    private SetupItem SetupItemNORMAL_KEY, SetupItemUD_KEY, SetupItemEYE_KEY, SetupItemDIRECTION_KEY,
            SetupItemDOUBLE_USED_KEY, SetupItemFLASH_KEY, SetupItemDRIVER_KEY, SetupItemTURBO_KEY,
            SetupItemBOND_MOUSE_KEY, SetupItemSMART_CASTING_KEY, SetupItemSKELL_DEL_KEY;
    /**
     * Holds the row selection. getItemByFlag finds a row for initData, select marks a tapped row,
     * and getSelectItemByFlag returns the flag that confirm acts on.
     */
    private PropertyListViewAdapter mPropertyListViewAdapter;
    /**
     * The shared key list being edited; confirm reassigns this field with each clearOldKey result
     * before appending new entries.
     */
    private ArrayList<ShootingPlusAdvancedKeyView> mShootingPlusAdvancedKeyViewList;
    /**
     * The key being edited; its name, key code, position and stored settings seed every entry that
     * confirm creates.
     */
    private ShootingPlusAdvancedKeyView mShootingPlusAdvancedKeyView;
    private Context mContext;
    private TextView tv_key_name, tv_introduction;
    /**
     * The row matching the key's current property, found in initData; it stays null when no
     * property branch matches.
     */
    private SetupItem mSetupItem;
    /**
     * Two screen dimensions from CommonUtils.getPhoneResolution, used for the window size and the
     * radius slider caps; the initial empty array is replaced in init.
     */
    private int[] resolution = new int[2];
    private onClickListener clickListener; //listener对象

    /**
     * Option panels, one per configurable mapping type; initData and onItemClick hide all of them
     * and then show at most one.
     */
    private LinearLayout ll_turbo_setup, ll_bond_mouse_key, ll_smart_casting_key, ll_driver_key;
    /**
     * Labels show scaled slider values: turbo shows progress + 1, bond radius (progress + 44) × 2,
     * smart-casting radius (progress + 29) × 3, release delay progress × 2, and driver delay the
     * raw progress.
     */
    private TextView tv_turo_time, tv_bond_mouse_key_radius, tv_smart_casting_key_radius, tv_mouse_touch_release_delay, tv_delay_time;
    /**
     * Confirm saves these sliders' raw progress plus any fixed offset, not the label text; the
     * turbo slider is the exception, since confirm uses timeBlck instead.
     */
    private SeekBar driver_key_delay_time_progress, turo_time_progress, bond_mouse_key_radius_progress, mouse_touch_release_delay_progress, smart_casting_key_radius_progress;
    /**
     * Read on confirm; each is turned into an int or boolean for the matching bond or
     * smart-casting entry.
     */
    private CheckBox cb_cyclic_sliding, cb_exclusive_mouse, cb_smart_casting_key_exclusive_mouse;
    /**
     * -1 means no turbo value has been chosen. It is replaced from the key's frequency in initData
     * or from the slider.
     */
    private int timeBlck = -1;

    /**
     * The list and the key must be non-null, because init dereferences both at once while it
     * builds the whole window.
     */
    public ShootingPlusKeySetupWindow(Context context, ArrayList<ShootingPlusAdvancedKeyView> shootingPlusAdvancedKeyViewList, ShootingPlusAdvancedKeyView shootingPlusAdvancedKeyView) {
        mContext = context;
        mShootingPlusAdvancedKeyViewList = shootingPlusAdvancedKeyViewList;
        mShootingPlusAdvancedKeyView = shootingPlusAdvancedKeyView;
        init();
    }

    /**
     * The order matters. initSetupItem fills mSetupItemList before initData hands it to the
     * adapter. resolution must be read before initView, because the seekbar maxima there depend on
     * it.
     */
    private void init() {
        initSetupItem();
        // Inflated with no parent; setContentView below attaches it to the popup.
        mView = LayoutInflater.from(mContext).inflate(R.layout.shooting_plus_key_setup_window_layout, null);
        resolution = CommonUtils.getPhoneResolution(mContext, 1);
        this.setBackgroundDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
        if (bluetoothdevmanager.isScreenOriatationPortrait(MyApplication.getApplication())) {
            // The two resolution entries swap roles between the portrait and landscape branches.
            // In both branches one side is reduced by 65.
            this.setWidth(resolution[1] - 65);
            // For example, a resolution of {2340, 1080} gives 1015 by 1170 in portrait and 1404 by
            // 1015 in landscape, using integer division.
            this.setHeight(resolution[0] / 2);
        } else {
            this.setWidth(resolution[0] * 6 / 10);
            this.setHeight(resolution[1] - 65);
        }
        this.setContentView(mView);
        // Focus is left off, so the popup does not take key input away from the window beneath it.
        setFocusable(false);
        // initView must run before initData and the listener setup, since all three use the views
        // it looks up.
        initView();
        initData();
        initListener();
        listViewListener();
    }

    /**
     * Looks up every child view and caps the two radius sliders from the screen size and the
     * edited key's position.
     */
    private void initView() {
        btn_yes = mView.findViewById(R.id.btn_yes);
        btn_no = mView.findViewById(R.id.btn_no);
        tv_key_name = mView.findViewById(R.id.tv_key_name);
        lv_property = mView.findViewById(R.id.lv_property);
        tv_introduction = mView.findViewById(R.id.tv_property_introduction);
        ll_turbo_setup = mView.findViewById(R.id.ll_turbo_setup);
        tv_turo_time = mView.findViewById(R.id.tv_turo_time);
        turo_time_progress = mView.findViewById(R.id.turo_time_progress);
        ll_bond_mouse_key = mView.findViewById(R.id.ll_bond_mouse_key);
        tv_bond_mouse_key_radius = mView.findViewById(R.id.tv_bond_mouse_key_radius);
        bond_mouse_key_radius_progress = mView.findViewById(R.id.bond_mouse_key_radius_progress);
        // The slider is capped at the smaller of twice its layout max and half the radius
        // CommonUtils allows at this key's position. Halving matches the ×2 scale of the label.
        // For example, a layout max of 100 and a max radius of 300 give min(200, 150) = 150.
        bond_mouse_key_radius_progress.setMax(Math.min(bond_mouse_key_radius_progress.getMax()*2, (CommonUtils.gteMaxRadius(resolution, mShootingPlusAdvancedKeyView.getX1(), mShootingPlusAdvancedKeyView.getY1())/2)));
        tv_mouse_touch_release_delay=mView.findViewById(R.id.tv_mouse_touch_release_delay);
        mouse_touch_release_delay_progress = mView.findViewById(R.id.mouse_touch_release_delay_progress);
        cb_cyclic_sliding = mView.findViewById(R.id.cb_cyclic_sliding);
        cb_exclusive_mouse = mView.findViewById(R.id.cb_exclusive_mouse);
        ll_smart_casting_key = mView.findViewById(R.id.ll_smart_casting_key);
        tv_smart_casting_key_radius = mView.findViewById(R.id.tv_smart_casting_key_radius);
        smart_casting_key_radius_progress = mView.findViewById(R.id.smart_casting_key_radius_progress);
        // This cap starts from the bond slider's maximum as already reduced above. For example, a
        // bond max of 150 and a max radius of 300 give min(450, 100) = 100.
        smart_casting_key_radius_progress.setMax(Math.min(bond_mouse_key_radius_progress.getMax()*3, (CommonUtils.gteMaxRadius(resolution, mShootingPlusAdvancedKeyView.getX1(), mShootingPlusAdvancedKeyView.getY1())/3)));
        cb_smart_casting_key_exclusive_mouse = mView.findViewById(R.id.cb_smart_casting_key_exclusive_mouse);
        ll_driver_key = mView.findViewById(R.id.ll_driver_key);
        driver_key_delay_time_progress = mView.findViewById(R.id.driver_key_delay_time_progress);
        tv_delay_time = mView.findViewById(R.id.tv_delay_time);
    }

    /**
     * Builds the adapter over mSetupItemList, then picks the row and restores option values from
     * the edited key's stored property.
     */
    private void initData() {
        mPropertyListViewAdapter = new PropertyListViewAdapter(mContext);
        mPropertyListViewAdapter.setList(mSetupItemList);
        lv_property.setAdapter(mPropertyListViewAdapter);
        // Every panel starts hidden; at most one branch below makes its own panel visible again.
        ll_turbo_setup.setVisibility(View.GONE);
        ll_bond_mouse_key.setVisibility(View.GONE);
        ll_smart_casting_key.setVisibility(View.GONE);
        ll_driver_key.setVisibility(View.GONE);

        // getName() must be non-null here, and it is upper-cased only for the title.
        String name = mShootingPlusAdvancedKeyView.getName().toUpperCase() + mContext.getString(R.string.setup);
        tv_key_name.setText(name);
        MyLog.i("my_tag", "key Code = " + mShootingPlusAdvancedKeyView.getKeyCode()
                + "   name = " + mShootingPlusAdvancedKeyView.getName()
                + "   property = " + mShootingPlusAdvancedKeyView.getProperty());
        // Properties 1, 2, 4, 12, 3, 6, 7, 8, 10 and 16 each map to one flag. Property 10 splits
        // three ways on radius and bond type. Any other value leaves mSetupItem null.
        if (mShootingPlusAdvancedKeyView.getProperty() == (byte) 1) {
            mSetupItem = mPropertyListViewAdapter.getItemByFlag("ordinary_touch_screen");
            tv_introduction.setText(mContext.getString(R.string.new_39));
        } else if (mShootingPlusAdvancedKeyView.getProperty() == (byte) 2) {
            mSetupItem = mPropertyListViewAdapter.getItemByFlag("popup_window");
            tv_introduction.setText(mContext.getString(R.string.new_40));
        } else if (mShootingPlusAdvancedKeyView.getProperty() == (byte) 4) {
            mSetupItem = mPropertyListViewAdapter.getItemByFlag("bind_eye_key");
            tv_introduction.setText(mContext.getString(R.string.op55));

        } else if (mShootingPlusAdvancedKeyView.getProperty() == (byte) 12) {
            mSetupItem = mPropertyListViewAdapter.getItemByFlag("direction_key");
            tv_introduction.setText(mContext.getString(R.string.direction_key_des));

        } else if (mShootingPlusAdvancedKeyView.getProperty() == (byte) 3) {
            mSetupItem = mPropertyListViewAdapter.getItemByFlag("smart_button");
            tv_introduction.setText(mContext.getString(R.string.new_41));
        } else if (mShootingPlusAdvancedKeyView.getProperty() == (byte) 6) {
            mSetupItem = mPropertyListViewAdapter.getItemByFlag("flash_button");
            tv_introduction.setText(mContext.getString(R.string.new_44));
        } else if (mShootingPlusAdvancedKeyView.getProperty() == (byte) 7) {
            mSetupItem = mPropertyListViewAdapter.getItemByFlag("driver_button");
            tv_introduction.setText(mContext.getString(R.string.new_45));
            ll_driver_key.setVisibility(View.VISIBLE);
            // The stored delay goes straight into the slider and its label, with no offset or
            // scale.
            driver_key_delay_time_progress.setProgress(mShootingPlusAdvancedKeyView.getDelayTime());
            tv_delay_time.setText("" + mShootingPlusAdvancedKeyView.getDelayTime());
        } else if (mShootingPlusAdvancedKeyView.getProperty() == (byte) 8) {
            mSetupItem = mPropertyListViewAdapter.getItemByFlag("turbo_function");
            tv_introduction.setText(mContext.getString(R.string.turo_text2));
            ll_turbo_setup.setVisibility(View.VISIBLE);
            // Stored frequencies are rounded up into eight buckets. A higher frequency gives a
            // lower progress, and the label is always progress + 1. For example, frequency 4 falls
            // in the "<= 5" bucket: label 6, progress 5, timeBlck 5. Anything above 10 gives
            // progress 0 with timeBlck 12.
            if (mShootingPlusAdvancedKeyView.getFrequency() <= 1) {
                tv_turo_time.setText("8");
                turo_time_progress.setProgress(7);
                timeBlck=1;
            } else if (mShootingPlusAdvancedKeyView.getFrequency() <= 3) {
                tv_turo_time.setText("7");
                turo_time_progress.setProgress(6);
                timeBlck=3;
            } else if (mShootingPlusAdvancedKeyView.getFrequency() <= 5) {
                tv_turo_time.setText("6");
                turo_time_progress.setProgress(5);
                timeBlck=5;
            } else if (mShootingPlusAdvancedKeyView.getFrequency() == 6) {
                tv_turo_time.setText("5");
                turo_time_progress.setProgress(4);
                timeBlck=6;
            } else if (mShootingPlusAdvancedKeyView.getFrequency() == 7) {
                tv_turo_time.setText("4");
                turo_time_progress.setProgress(3);
                timeBlck=7;
            } else if (mShootingPlusAdvancedKeyView.getFrequency() == 8) {
                tv_turo_time.setText("3");
                turo_time_progress.setProgress(2);
                timeBlck=8;
            } else if (mShootingPlusAdvancedKeyView.getFrequency() <= 10) {
                tv_turo_time.setText("2");
                turo_time_progress.setProgress(1);
                timeBlck=10;
            } else {
                tv_turo_time.setText("1");
                turo_time_progress.setProgress(0);
                timeBlck=12;
            }
        } else if (mShootingPlusAdvancedKeyView.getProperty() == (byte) 10) {
            // A radius of 0 marks an eye key, the form confirm saves it in from map version 4 on.
            if (mShootingPlusAdvancedKeyView.getRadius() == 0) {
                mSetupItem = mPropertyListViewAdapter.getItemByFlag("bind_eye_key");
                tv_introduction.setText(mContext.getString(R.string.op55));
            } else if (mShootingPlusAdvancedKeyView.getBondType() == 1) {
                mSetupItem = mPropertyListViewAdapter.getItemByFlag("smart_casting_key");
                tv_introduction.setText(mContext.getString(R.string.smart_casting_key_des));
                ll_smart_casting_key.setVisibility(View.VISIBLE);
                // Progress is the radius minus 29, clamped at 0; for example, radius 50 gives
                // progress 21 and label 150.
                smart_casting_key_radius_progress.setProgress(mShootingPlusAdvancedKeyView.getRadius() >= 29 ? (mShootingPlusAdvancedKeyView.getRadius()-29) : 0);
                tv_smart_casting_key_radius.setText("" + mShootingPlusAdvancedKeyView.getRadius() * 3);
                cb_smart_casting_key_exclusive_mouse.setChecked(mShootingPlusAdvancedKeyView.isExclusive());
            } else {
                mSetupItem = mPropertyListViewAdapter.getItemByFlag("bond_mouse_key");
                tv_introduction.setText(mContext.getString(R.string.bond_mouse_key_des));
                ll_bond_mouse_key.setVisibility(View.VISIBLE);
                // Progress is the radius minus 44, clamped at 0; for example, radius 100 gives
                // progress 56 and label 200.
                bond_mouse_key_radius_progress.setProgress(mShootingPlusAdvancedKeyView.getRadius() >= 44 ? (mShootingPlusAdvancedKeyView.getRadius()-44) : 0);
                tv_bond_mouse_key_radius.setText("" + mShootingPlusAdvancedKeyView.getRadius() * 2);
                // Only type 1 ticks the box here; any other type leaves it as the layout set it.
                if (mShootingPlusAdvancedKeyView.getType() == 0x01) {
                    cb_cyclic_sliding.setChecked(true);
                }
                // The label doubles the stored delay and the slider holds it raw; for example,
                // delay 15 shows 30 with progress 15.
                tv_mouse_touch_release_delay.setText("" + (mShootingPlusAdvancedKeyView.getDelayTime()*2));
                mouse_touch_release_delay_progress.setProgress(mShootingPlusAdvancedKeyView.getDelayTime());
                cb_exclusive_mouse.setChecked(mShootingPlusAdvancedKeyView.isExclusive());
            }
        } else if (mShootingPlusAdvancedKeyView.getProperty() == (byte) 16) {
            mSetupItem = mPropertyListViewAdapter.getItemByFlag("skell_del_key");
            tv_introduction.setText(mContext.getString(R.string.skell_del_key_des));
        }
        // This guard matters when no branch ran, for example property 5; then no row starts
        // selected.
        if (mSetupItem != null) mSetupItem.setSelected(true);
    }

    /**
     * Slider listeners only refresh their labels, except the turbo slider, which also updates
     * timeBlck. The two buttons report the result through clickListener.
     */
    private void initListener() {
        turo_time_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The turbo value saved on confirm comes from CommonUtils.initTime, not from the
                // label, which is simply progress + 1.
                int initTime = CommonUtils.initTime(progress);
                tv_turo_time.setText("" + (progress+1));
                timeBlck = initTime;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bond_mouse_key_radius_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 56 shows (56 + 44) × 2 = 200.
                tv_bond_mouse_key_radius.setText("" + (progress+44) * 2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mouse_touch_release_delay_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 15 shows 30.
                tv_mouse_touch_release_delay.setText("" + progress * 2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        smart_casting_key_radius_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 21 shows (21 + 29) × 3 = 150.
                tv_smart_casting_key_radius.setText("" + (progress+29) * 3);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        driver_key_delay_time_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The driver delay is shown as the raw progress, the same value confirm saves.
                tv_delay_time.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is left untouched, and this code does not dismiss the window; closing
                // it is left to the listener.
                clickListener.cancel();
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome depends on the adapter's current selection, not on mSetupItem, which
                // only records the preselected row.
                String selectItemByFlag = mPropertyListViewAdapter.getSelectItemByFlag();
                if (selectItemByFlag == null) {
                    // Turning null into an empty string keeps the equals calls below from
                    // throwing; an empty flag matches no branch.
                    selectItemByFlag = "";
                }
                // Ordinary, popup and smart keys are rebuilt only when the property actually
                // changes, which keeps their existing entries otherwise. Every other choice always
                // clears and rebuilds, so that the slider and checkbox values are saved.
                if (selectItemByFlag.equals("ordinary_touch_screen") && mShootingPlusAdvancedKeyView.getProperty() != (byte) 1) {
                    mShootingPlusAdvancedKeyViewList = ShootingPlusAdvancedKeyViewUtils.clearOldKey(mShootingPlusAdvancedKeyViewList, mShootingPlusAdvancedKeyView.getKeyCode());
                    // createNewKeyData builds the entry from the edited key's name, code and
                    // position.
                    createNewKeyData((byte) 1);
                } else if (selectItemByFlag.equals("popup_window") && mShootingPlusAdvancedKeyView.getProperty() != (byte) 2) {
                    mShootingPlusAdvancedKeyViewList = ShootingPlusAdvancedKeyViewUtils.clearOldKey(mShootingPlusAdvancedKeyViewList, mShootingPlusAdvancedKeyView.getKeyCode());
                    createNewKeyData((byte) 2);
                } else if (selectItemByFlag.equals("bind_eye_key")) {
                    // The old entries are removed before the new one is added, so the key code
                    // appears only once.
                    mShootingPlusAdvancedKeyViewList = ShootingPlusAdvancedKeyViewUtils.clearOldKey(mShootingPlusAdvancedKeyViewList, mShootingPlusAdvancedKeyView.getKeyCode());
                    // Below map version 4 the eye key is saved as property 4. From version 4 on it
                    // is saved as a property-10 key with radius 0, which initData maps back to
                    // "bind_eye_key".
                    if (MyApplication.getmDeviceInfos().getMapVersion() < 4) {
                        // The new entry keeps the key's name, code and position, with the fixed
                        // arguments 4 and 0.
                        mShootingPlusAdvancedKeyViewList.add(ShootingPlusAdvancedKeyViewUtils.initTurboAndTrackAblKey(mContext, mShootingPlusAdvancedKeyView.getName(), (byte) 4, mShootingPlusAdvancedKeyView.getKeyCode(), mShootingPlusAdvancedKeyView.getX1(), mShootingPlusAdvancedKeyView.getY1(), 4, 0));
                    } else {
                        mShootingPlusAdvancedKeyViewList.add(ShootingPlusAdvancedKeyViewUtils.initBindMouseKey(mContext, mShootingPlusAdvancedKeyView.getName(), (byte) 10, mShootingPlusAdvancedKeyView.getKeyCode(), 2, 0, 0, 0, mShootingPlusAdvancedKeyView.getX1(), mShootingPlusAdvancedKeyView.getY1(), 0));
                    }
                } else if (selectItemByFlag.equals("direction_key")) {
                    // Holds the four key codes for the group that the new direction key replaces;
                    // only the two name groups below fill it.
                    int[] dirKeyCode = new int[4];
                    // The name comparison ignores case, so "W" and "w" both select the first
                    // group.
                    if (mShootingPlusAdvancedKeyView.getName().equalsIgnoreCase("w")
                            || mShootingPlusAdvancedKeyView.getName().equalsIgnoreCase("s")
                            || mShootingPlusAdvancedKeyView.getName().equalsIgnoreCase("a")
                            || mShootingPlusAdvancedKeyView.getName().equalsIgnoreCase("d")) {
                        dirKeyCode[0] = 26;
                        dirKeyCode[1] = 22;
                        dirKeyCode[2] = 4;
                        dirKeyCode[3] = 7;
                    } else if (mShootingPlusAdvancedKeyView.getName().equalsIgnoreCase("uparrow")
                            || mShootingPlusAdvancedKeyView.getName().equalsIgnoreCase("downarrow")
                            || mShootingPlusAdvancedKeyView.getName().equalsIgnoreCase("leftarrow")
                            || mShootingPlusAdvancedKeyView.getName().equalsIgnoreCase("rightarrow")) {
                        dirKeyCode[0] = 82;
                        dirKeyCode[1] = 81;
                        dirKeyCode[2] = 80;
                        dirKeyCode[3] = 79;
                    }
                    // All four keys of the group are cleared, not only the edited one, so that the
                    // single direction key added below replaces them.
                    for (int i = 0; i < 4; i++) {
                        mShootingPlusAdvancedKeyViewList = ShootingPlusAdvancedKeyViewUtils.clearOldKey(mShootingPlusAdvancedKeyViewList, dirKeyCode[i]);
                    }
                    // Every existing key with property 0x0b is rewritten to 0x09 with radius 0,
                    // speed 4 and delay 20 before the new direction key is added. This touches the
                    // whole list, not only the edited key.
                    for (int i = 0; i < mShootingPlusAdvancedKeyViewList.size(); i++) {
                        if (mShootingPlusAdvancedKeyViewList.get(i).getProperty() == (byte) 0x0b) {
                            mShootingPlusAdvancedKeyViewList.get(i).setProperty((byte) 0x09);
                            mShootingPlusAdvancedKeyViewList.get(i).setRadius(0);
                            mShootingPlusAdvancedKeyViewList.get(i).setSpeed(4);
                            mShootingPlusAdvancedKeyViewList.get(i).setDelayTime(20);
                        }
                    }
                    // The direction key is named "center" and placed at the edited key's position.
                    // Its own code 242 and the value 88 are fixed here.
                    mShootingPlusAdvancedKeyViewList.add(ShootingPlusAdvancedKeyViewUtils.initDirKey(mContext, "center",
                            (byte) 12, 242, mShootingPlusAdvancedKeyView.getX1(), mShootingPlusAdvancedKeyView.getY1(),
                            dirKeyCode[0], dirKeyCode[1], dirKeyCode[2], dirKeyCode[3], 88, 0));
                } else if (selectItemByFlag.equals("smart_button") && mShootingPlusAdvancedKeyView.getProperty() != (byte) 3) {
                    mShootingPlusAdvancedKeyViewList = ShootingPlusAdvancedKeyViewUtils.clearOldKey(mShootingPlusAdvancedKeyViewList, mShootingPlusAdvancedKeyView.getKeyCode());
                    createNewKeyData((byte) 3);
                } else if (selectItemByFlag.equals("flash_button")) {
                    mShootingPlusAdvancedKeyViewList = ShootingPlusAdvancedKeyViewUtils.clearOldKey(mShootingPlusAdvancedKeyViewList, mShootingPlusAdvancedKeyView.getKeyCode());
                    // The key's old entries are replaced by one flash entry at the same position,
                    // with the fixed argument 3.
                    mShootingPlusAdvancedKeyViewList.add(ShootingPlusAdvancedKeyViewUtils.initFlashKey(mContext, mShootingPlusAdvancedKeyView.getName(), (byte) 6, mShootingPlusAdvancedKeyView.getKeyCode(), mShootingPlusAdvancedKeyView.getX1(), mShootingPlusAdvancedKeyView.getY1(), 3, 0));
                } else if (selectItemByFlag.equals("driver_button")) {
                    mShootingPlusAdvancedKeyViewList = ShootingPlusAdvancedKeyViewUtils.clearOldKey(mShootingPlusAdvancedKeyViewList, mShootingPlusAdvancedKeyView.getKeyCode());
                    // The driver key reuses initFlashKey with property 7, passing the slider's
                    // delay value.
                    mShootingPlusAdvancedKeyViewList.add(ShootingPlusAdvancedKeyViewUtils.initFlashKey(mContext, mShootingPlusAdvancedKeyView.getName(), (byte) 7, mShootingPlusAdvancedKeyView.getKeyCode(), mShootingPlusAdvancedKeyView.getX1(), mShootingPlusAdvancedKeyView.getY1(), driver_key_delay_time_progress.getProgress(), 0));
                } else if (selectItemByFlag.equals("turbo_function")) {
                    mShootingPlusAdvancedKeyViewList = ShootingPlusAdvancedKeyViewUtils.clearOldKey(mShootingPlusAdvancedKeyViewList, mShootingPlusAdvancedKeyView.getKeyCode());
                    // A timeBlck of -1 means no turbo value was ever set, and 6 is used in that
                    // case.
                    mShootingPlusAdvancedKeyViewList.add(ShootingPlusAdvancedKeyViewUtils.initTurboAndTrackAblKey(mContext, mShootingPlusAdvancedKeyView.getName(), (byte) 8, mShootingPlusAdvancedKeyView.getKeyCode(), mShootingPlusAdvancedKeyView.getX1(), mShootingPlusAdvancedKeyView.getY1(), timeBlck!=-1?timeBlck:6, 0));
                } else if (selectItemByFlag.equals("bond_mouse_key")) {
                    mShootingPlusAdvancedKeyViewList = ShootingPlusAdvancedKeyViewUtils.clearOldKey(mShootingPlusAdvancedKeyViewList, mShootingPlusAdvancedKeyView.getKeyCode());
                    // The radius is saved as progress + 44, the same offset that the label and
                    // initData use.
                    mShootingPlusAdvancedKeyViewList.add(ShootingPlusAdvancedKeyViewUtils.initBindMouseKey2(mContext, mShootingPlusAdvancedKeyView.getName(), (byte) 10, mShootingPlusAdvancedKeyView.getKeyCode(), 2, bond_mouse_key_radius_progress.getProgress() + 44, cb_cyclic_sliding.isChecked() ? 1 : 0, mouse_touch_release_delay_progress.getProgress(), cb_exclusive_mouse.isChecked(), mShootingPlusAdvancedKeyView.getX1(), mShootingPlusAdvancedKeyView.getY1(), 0));
                } else if (selectItemByFlag.equals("smart_casting_key")) {
                    mShootingPlusAdvancedKeyViewList = ShootingPlusAdvancedKeyViewUtils.clearOldKey(mShootingPlusAdvancedKeyViewList, mShootingPlusAdvancedKeyView.getKeyCode());
                    // The radius is saved as progress + 29, the same offset that the label and
                    // initData use.
                    mShootingPlusAdvancedKeyViewList.add(ShootingPlusAdvancedKeyViewUtils.initBindMouseKey1(mContext, mShootingPlusAdvancedKeyView.getName(), (byte) 10, mShootingPlusAdvancedKeyView.getKeyCode(), 1, smart_casting_key_radius_progress.getProgress() + 29, cb_smart_casting_key_exclusive_mouse.isChecked(), mShootingPlusAdvancedKeyView.getX1(), mShootingPlusAdvancedKeyView.getY1(), 0));
                } else if (selectItemByFlag.equals("skell_del_key")) {
                    mShootingPlusAdvancedKeyViewList = ShootingPlusAdvancedKeyViewUtils.clearOldKey(mShootingPlusAdvancedKeyViewList, mShootingPlusAdvancedKeyView.getKeyCode());
                    // The skell delete key is stored as a plain normal key carrying property 16.
                    createNewKeyData((byte) 16);
                }
                // This runs on every confirm, even when no branch matched and the list is
                // unchanged. The list passed is whatever clearOldKey last returned. clickListener
                // is not null-checked, so setOnClickListener must be called before either button
                // is used.
                clickListener.sure(mShootingPlusAdvancedKeyViewList, mShootingPlusAdvancedKeyView.getKeyCode());
            }
        });
    }

    /**
     * This adds a normal key with the given property at the edited key's position. Callers clear
     * the old entries for the key code first, so the key is not listed twice.
     */
    private void createNewKeyData(byte property) {
        // The first entry sits at the key's own position with last argument 0.
        mShootingPlusAdvancedKeyViewList.add(ShootingPlusAdvancedKeyViewUtils.initNormalKey(mContext, mShootingPlusAdvancedKeyView.getName(),
                (byte) property, mShootingPlusAdvancedKeyView.getKeyCode(), mShootingPlusAdvancedKeyView.getX1(), mShootingPlusAdvancedKeyView.getY1(), 0));
        // Properties 2 and 3 also get a second point with last argument 1; for example, a key at
        // (500, 300) gets its second point at (536, 336).
        if (property == 2 || property == 3) {//第二个点，偏移按键的X,Y位置
            mShootingPlusAdvancedKeyViewList.add(ShootingPlusAdvancedKeyViewUtils.initNormalKey(mContext, mShootingPlusAdvancedKeyView.getName(),
                    (byte) property, mShootingPlusAdvancedKeyView.getKeyCode(), mShootingPlusAdvancedKeyView.getX1() + 36, mShootingPlusAdvancedKeyView.getY1() + 36, 1));
        }
    }

    /**
     * Keeps the option panel and introduction text in step with the row the user taps.
     */
    private void listViewListener() {
        lv_property.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // All option panels are hidden first, so only the panel for the new selection ends
                // up visible. Each case resets its controls to fixed defaults rather than to the
                // key's current values.
                ll_turbo_setup.setVisibility(View.GONE);
                ll_bond_mouse_key.setVisibility(View.GONE);
                ll_smart_casting_key.setVisibility(View.GONE);
                ll_driver_key.setVisibility(View.GONE);
                // select updates the adapter's selection, which is what confirm later reads
                // through getSelectItemByFlag.
                mPropertyListViewAdapter.select(i);
                // Row index i refers to mSetupItemList, so the flag comes from whichever options
                // initSetupItem added.
                String itemFlag = mPropertyListViewAdapter.getItem(i).getItemFlag();
                switch (itemFlag) {
                    case "ordinary_touch_screen":
                        tv_introduction.setText(mContext.getString(R.string.new_39));
                        break;
                    case "popup_window":
                        tv_introduction.setText(mContext.getString(R.string.new_40));
                        break;
                    case "bind_eye_key":
                        tv_introduction.setText(mContext.getString(R.string.op55));
                        break;
                    case "direction_key":
                        tv_introduction.setText(mContext.getString(R.string.direction_key_des));
                        break;
                    case "smart_button":
                        tv_introduction.setText(mContext.getString(R.string.new_41));
                        break;
                    case "flash_button":
                        tv_introduction.setText(mContext.getString(R.string.new_44));
                        break;
                    case "driver_button":
                        tv_introduction.setText(mContext.getString(R.string.new_45));
                        // The driver default is a delay of 10, shown unscaled in the label.
                        driver_key_delay_time_progress.setProgress(10);
                        tv_delay_time.setText("10");
                        ll_driver_key.setVisibility(View.VISIBLE);
                        break;
                    case "turbo_function":
                        tv_introduction.setText(mContext.getString(R.string.turo_text2));
                        // The default of progress 6, label 7 and timeBlck 3 equals the "<= 3"
                        // frequency bucket in initData.
                        tv_turo_time.setText("7");
                        turo_time_progress.setProgress(6);
                        timeBlck=3;
                        ll_turbo_setup.setVisibility(View.VISIBLE);
                        break;
                    case "bond_mouse_key":
                        tv_introduction.setText(mContext.getString(R.string.bond_mouse_key_des));
                        // Progress 100 gives (100 + 44) × 2 = 288 under the bond-mouse offset and
                        // scale.
                        bond_mouse_key_radius_progress.setProgress(100);
                        tv_bond_mouse_key_radius.setText("" + (bond_mouse_key_radius_progress.getProgress() + 44) * 2);
                        // Cyclic sliding, release delay and mouse exclusivity all reset to off or
                        // 0, whatever the key held before.
                        cb_cyclic_sliding.setChecked(false);
                        tv_mouse_touch_release_delay.setText("0");
                        mouse_touch_release_delay_progress.setProgress(0);
                        cb_exclusive_mouse.setChecked(false);
                        ll_bond_mouse_key.setVisibility(View.VISIBLE);
                        break;
                    case "smart_casting_key":
                        tv_introduction.setText(mContext.getString(R.string.smart_casting_key_des));
                        // Progress 67 gives (67 + 29) × 3 = 288 under the smart-casting offset and
                        // scale.
                        smart_casting_key_radius_progress.setProgress(67);
                        tv_smart_casting_key_radius.setText("" + (smart_casting_key_radius_progress.getProgress() + 29) * 3);
                        // The exclusive-mouse box resets to unchecked for a fresh smart-casting
                        // choice.
                        cb_smart_casting_key_exclusive_mouse.setChecked(false);
                        ll_smart_casting_key.setVisibility(View.VISIBLE);
                        break;
                    case "skell_del_key":
                        tv_introduction.setText(mContext.getString(R.string.skell_del_key_des));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The order of adds is the order shown in the list. Direction is listed only for keys that
     * isCanSetupToDirKey accepts. Flash and driver need map version 2 or higher, and turbo
     * additionally needs isAddTurboKeyMap. Bond mouse needs a version above 3. Smart casting also
     * needs a MOBA direction key in the list, and skell delete a version above 5 on top of that.
     */
    private void initSetupItem() {
        // The flag strings given here are the exact keys that initData, onItemClick and confirm
        // compare against, so a change must be made in all four places.
        SetupItemNORMAL_KEY = new SetupItem(mContext.getString(R.string.new_36), "ordinary_touch_screen");
        SetupItemUD_KEY = new SetupItem(mContext.getString(R.string.new_37), "popup_window");
        SetupItemEYE_KEY = new SetupItem(mContext.getString(R.string.op53), "bind_eye_key");
        SetupItemDIRECTION_KEY = new SetupItem(mContext.getString(R.string.direction_key), "direction_key");
        SetupItemDOUBLE_USED_KEY = new SetupItem(mContext.getString(R.string.new_38), "smart_button");
        SetupItemFLASH_KEY = new SetupItem(mContext.getString(R.string.new_42), "flash_button");
        SetupItemDRIVER_KEY = new SetupItem(mContext.getString(R.string.new_43), "driver_button");
        SetupItemTURBO_KEY = new SetupItem(mContext.getString(R.string.turo_text1), "turbo_function");
        SetupItemBOND_MOUSE_KEY = new SetupItem(mContext.getString(R.string.bond_mouse_key), "bond_mouse_key");
        SetupItemSMART_CASTING_KEY = new SetupItem(mContext.getString(R.string.smart_casting_key), "smart_casting_key");
        SetupItemSKELL_DEL_KEY = new SetupItem(mContext.getString(R.string.skell_del_key), "skell_del_key");
        // Normal, popup and smart are offered for every key, whatever the map version.
        mSetupItemList.add(SetupItemNORMAL_KEY);
        mSetupItemList.add(SetupItemUD_KEY);
        mSetupItemList.add(SetupItemDOUBLE_USED_KEY);
        if (ShootingPlusAdvancedKeyViewUtils.isCanSetupToDirKey(mShootingPlusAdvancedKeyView.getKeyCode())) {
            mSetupItemList.add(SetupItemDIRECTION_KEY);
        }
        mSetupItemList.add(SetupItemEYE_KEY);
        // getmDeviceInfos must return non-null here. For example, version 3 adds flash, driver and
        // possibly turbo but not bond mouse, while version 4 also adds bond mouse.
        if (MyApplication.getmDeviceInfos().getMapVersion() >= 2) {
            mSetupItemList.add(SetupItemFLASH_KEY);
            mSetupItemList.add(SetupItemDRIVER_KEY);
            if (CommonUtils.isAddTurboKeyMap()) {
                mSetupItemList.add(SetupItemTURBO_KEY);
            }
        }
        if(MyApplication.getmDeviceInfos().getMapVersion()>3){
            mSetupItemList.add(SetupItemBOND_MOUSE_KEY);
            if(ShootingPlusAdvancedKeyViewUtils.isHasMobaDirKey(mShootingPlusAdvancedKeyViewList)){
                mSetupItemList.add(SetupItemSMART_CASTING_KEY);
                if(MyApplication.getmDeviceInfos().getMapVersion()>5){
                    mSetupItemList.add(SetupItemSKELL_DEL_KEY);
                }
            }
        }
    }

    /**
     * sure receives the updated key list and the code of the key that was edited.
     */
    public interface onClickListener {
        /**
         * Called when the cancel button is pressed; no list changes are made before it runs.
         */
        void cancel();

        void sure(ArrayList<ShootingPlusAdvancedKeyView> mShootingPlusAdvancedKeyViewList, int KeyCode);
    }

    //设置成员变量，默认为null,可以在其它文件中设置相应的监听器
    public void setOnClickListener(onClickListener clickListener) {
        // Replaces any earlier listener, so only the last one set receives cancel and sure.
        this.clickListener = clickListener;
    }
}
