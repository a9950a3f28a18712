/*
 * Builds a popup for choosing how one gamepad key, placed at a screen point, behaves: plain touch,
 * stick binding, combo key, anti-shake, turbo, macro, aim, gyro and the rest. The constructor
 * builds the list of choices from the map version and device flags, inflates the layout, then runs
 * initView, initData, initListener and listViewListener in that order. initData restores the
 * detail panel for the key's current property. Clicking a list row hides every detail panel and
 * shows the chosen one with default values. On confirm, the key's old entries are removed from the
 * shared key list, new ones are built from the panel's controls, and the list goes to the
 * onClickListener callback; cancel only calls the callback's cancel.
 */
package com.qx.qgbox.gamepad;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.adapters.PopuwListViewAdapter4;
import com.qx.qgbox.adapters.PropertyListViewAdapter;
import com.qx.qgbox.entitys.SetupItem;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.utils.ChangeDataUtil;
import com.qx.qgbox.utils.CommonAdvancedKeyViewUtils;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.views.CommonAdvancedKeyView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:高级键位配置
 */
public class SetupDialogWindow extends PopupWindow {
	
	// 键位属性
	public final static int NORMAL_KEY = 0;//普通键位
	/**
	 * Property codes read back through getProperty on each CommonAdvancedKeyView; initData
	 * branches on them to restore the panel, and the confirm handler passes them to the factory
	 * calls.
	 */
	public final static int BIND_LEFT_JOY = 1;
	public final static int BIND_RIGHT_JOY = 2;
	public final static int BIND_DOUBLE_JOY = 3;
	public final static int UD_KEY = 4;// 上下键
	public final static int DOUBLE_USED_KEY = 5;// 双开键
	public final static int EYE_KEY = 6;// 主动服镜
	/**
	 * FIRST_COM_KEY is 7 and each following constant adds one, so COM_KEY is 8, HP_KEY 9 and
	 * TURBO_KEY 10; inserting a value into this chain shifts every later code.
	 */
	public final static int FIRST_COM_KEY = 7;//
	public final static int COM_KEY = FIRST_COM_KEY + 1;//
	public final static int HP_KEY = COM_KEY + 1;//
	public final static int TURBO_KEY = HP_KEY + 1;//
	/**
	 * The chain restarts from a literal 11, giving ABS_JOY 12, MACRO_KEY 13, AIM_KEY 14 and
	 * MULTI_USAGE_MACRO_KEY 15; initCurCommonAdvancedKeyList collects RELA_JOY entries as the
	 * choices for the aim key's joystick picker.
	 */
	public final static int RELA_JOY = 11;
	public final static int ABS_JOY = RELA_JOY + 1;
	public final static int MACRO_KEY = ABS_JOY + 1;
	public final static int AIM_KEY = MACRO_KEY + 1;
	public final static int MULTI_USAGE_MACRO_KEY = AIM_KEY + 1;
	//宏键默认延时界限值 时间戳宏延时
	public final static int MACRO_KEY_DEFAULT_MACRO_PAUSE_TIME = 5;
	//宏键默认延时界限值 录制宏延时
	public final static int MACRO_KEY_DEFAULT_MACRO_TIME = 6;
	/**
	 * Pause value given to the second entry (index 1) of every macro pair, while the first entry
	 * of each pair gets MACRO_KEY_DEFAULT_MACRO_PAUSE_TIME.
	 */
	public final static int LAST_MACRO_KEY__PAUSE_TIME = 0xff;//255
	//宏键默认的类型
	public final static byte MACRO_KEY_DEFAULT_TYPE = (byte) 0x0e;
	//重力感应键
	public final static int BIND_GYRO_KEY = 19;
	// 上下文
	private Context mContext;
	/**
	 * Root of float_key_setting_layout; every findViewById in initView reads from it, and it
	 * becomes the popup's content.
	 */
	private View mView;
	// UI控件
	private Button btn_yes, btn_no;// 确认，取消

	private TextView tv_key_name;// 键位名字
	/**
	 * Shows mSetupItemList through mPropertyListViewAdapter; the row the adapter marks as selected
	 * decides what the confirm button builds.
	 */
	private ListView lv_property;// 列表

	/**
	 * Description text; initData, the list click handler and the spinner listener each overwrite
	 * it for the current choice.
	 */
	private TextView tv_introduction;// 介绍内容
	// 属性
	private SetupItem mSetupItem;// 选择的项
	/**
	 * Created in initData; the confirm button reads getSelectItemByFlag from it, so the button
	 * depends on initData having run.
	 */
	private PropertyListViewAdapter mPropertyListViewAdapter;

	// 绑定 左摇杆
	private SetupItem SetupItemBIND_LEFT_JOY_KEY;
	
	// 绑定 右摇杆
	private SetupItem SetupItemBIND_RIGHT_JOY_KEY;

	// 绑定 双摇杆
	private SetupItem SetupItemBIND_TWO_JOY_KEY;

	// 主键
	private SetupItem SetupItemPRIMARY_KEY;

	// 双开键
	private SetupItem SetupItemDOUBLE_USED_KEY;

	// 上下键
	private SetupItem SetupItemUD_KEY;

	// 主动服镜
	private SetupItem SetupItemEYE_KEY;

	// 防手抖
	private SetupItem SetupItemHP_KEY;

	// 连点键
	private SetupItem SetupItemTURBO_KEY;

	// 宏键
	private SetupItem SetupItemMACRO_KEY;

	//瞄准键
	private SetupItem SetupItemAIM_KEY;
	
	//多用途宏键
	private SetupItem SetupItemMULTI_USAGE_MACRO_KEY;
	
	//陀螺仪视角切换键
	private SetupItem SetupItemGYRO_VIEWING_ANGLE_KEY;
	
	//陀螺仪常开
	private SetupItem SetupItemGYRO_ALWAYS_ON_KEY;
	
	//普通按压
	private SetupItem SetupItemNORMAL_TOUCH_KEY;
	
	// 显示所有的值
	private ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList = new ArrayList<CommonAdvancedKeyView>();
	// 瞄准键可选的视角摇杆
	private ArrayList<CommonAdvancedKeyView> curCommonAdvancedKeyViewList = new ArrayList<CommonAdvancedKeyView>();
	//初始化参数
	private CommonAdvancedKeyView mCommonAdvancedKeyView;
	/**
	 * Passed unchanged to the normal, stick, eye, anti-shake, turbo, aim, multi-use macro and gyro
	 * factories on confirm; the macro and primary-key factory calls do not take it.
	 */
	private String comKeyFirst;
	// 屏幕分辨率
	private int[] resolution = new int[2];
	//当前地图的版本号
	private int mapVersion = 1;
	//设备查询到的可以支持多少个宏
	private int macroNum = 0;
	//宏键的类型，默认按下执行
	private byte macroKeyType = MACRO_KEY_DEFAULT_TYPE;
	// 属性列表
	private ArrayList<SetupItem> mSetupItemList = new ArrayList<SetupItem>();
	// 设置界面
	private CheckBox cb_bind_joy_revers, cb_bind_joy_exclusive;// revers 向转，
																// 互斥
	private TextView bind_joy_radius, bind_joy_radius_down, bind_joy_radius_add;// 绑定模式中用的
	/**
	 * Its progress is the stick-binding radius; the label shows the raw value, and on confirm a
	 * progress of 0 is sent as 1.
	 */
	private SeekBar bind_joy_radius_progress;

	// 主动服镜键内容
	private LinearLayout ll_eye_key_speed;
	/**
	 * The label shows progress + 1, so the speed stored on a key is one above the bar's progress.
	 */
	private TextView eye_key_speed, eye_key_speed_down, eye_key_speed_add;
	private SeekBar eye_key_speed_progress;
	private CheckBox cb_eye_key_exclusive;
	
	//设置宏键类型
	private LinearLayout ll_macro_key_type;
	/**
	 * Act as three exclusive choices: each click handler checks one, clears the other two and
	 * writes 14, 16 or 17 into macroKeyType.
	 */
	private CheckBox cb_macro_key_down_go, cb_macro_key_up_go,cb_macro_key_down_go_up_stop ;
	
	//设置多用途宏类型
	private LinearLayout ll_setup_usage_macro_key,ll_cb_macro_key_type;
	/**
	 * The two buttons step usageMacroKeyNum down or up; the middle label shows the current count.
	 */
	private TextView usage_macro_key_down,tv_usage_macro_key_num,usage_macro_key_add;
	//多用途宏键 默认用途数
	private int usageMacroKeyNum = 0;
	//此时设置宏时  是否设置的多用途宏
	private boolean isSetupMacroKey = false;
	/**
	 * Both flags are cleared at the start of every confirm, set only by the macro and multi-use
	 * macro branches, and passed to the callback.
	 */
	private boolean isSetupUsageMacroKey = false;
	
	private LinearLayout ll_aim_key_view_joystick;
	private TextView aim_key_view_joystick;
	//马达模式默认类型
	private byte motorType = 0;

	// 防手抖模块
	private SeekBar hp_key_speed_progress;
	/**
	 * Like the eye speed, the label is progress + 1, and confirm sends progress + 1 as the
	 * anti-shake speed.
	 */
	private TextView hp_key_speed, hp_key_speed_down, hp_key_speed_add;
	private LinearLayout ll_hp_key_speed;// 速度栏
	/**
	 * The three boxes act as one radio group; on confirm the first checked one gives type 0, 1 or
	 * 2, and none checked also gives 0.
	 */
	private CheckBox cb_hp_key_down_go;// 按下自动
	private CheckBox cb_hp_key_up_go;// 抬起自动
	private CheckBox cb_hp_key_down_go_up_stop;// 按下抬起关闭

	// 绑定模式 //左右 双摇杆公用 布局
	private LinearLayout ll_bind_joy;

	// 连点频率
	private LinearLayout ll_turbo_frequency;
	/**
	 * Turbo frequency controls; the label shows progress + 1 when set through the bar listener.
	 */
	private TextView turbo_frequency, turbo_frequency_add, turbo_frequency_down;
	private SeekBar turbo_frequency_progress;
	/**
	 * Timing value sent with a turbo key on confirm; starts at -1 and is set by initData from the
	 * key's frequency, by the list handler's default, or through CommonUtils.initTime whenever the
	 * turbo bar changes.
	 */
	private int timeBlck = -1;

	// 瞄准键连点模式
	private LinearLayout ll_turbo_mode;
	
	// 马达类型
	private LinearLayout ll_cb_motor_type;
	/**
	 * Radio group for motorType 0, 1 and 2; the row is only shown when the device supports motor
	 * setup and reports a map version above 10.
	 */
	private CheckBox cb_motor_off, cb_motor_type_down_go, cb_motor_type_down_go_up_stop;

	// 瞄准键设置
	private LinearLayout ll_gun_down_key_setup;
	/**
	 * Cycle label and bar; the buttons clamp the value to 0..20 and write label and bar together.
	 */
	private TextView aim_key_cycle, aim_key_cycle_down, aim_key_cycle_add;
	private SeekBar aim_key_cycle_progress;
	/**
	 * Amplitude label and bar; the buttons clamp the value to 0..50.
	 */
	private TextView aim_key_amplitude, aim_key_amplitude_down, aim_key_amplitude_add;
	private SeekBar aim_key_amplitude_progress;
	/**
	 * Turbo speed shown as bar progress + 4, so speeds 4..10 map to progress 0..6.
	 */
	private TextView aim_key_turbo_speed, aim_key_turbo_speed_down, aim_key_turbo_speed_add;
	private SeekBar aim_key_turbo_speed_progress;

	/**
	 * Long-click and turbo fire modes form an exclusive pair; only turbo shows ll_turbo_mode.
	 */
	private CheckBox fire_mode_long_click;
	private CheckBox fire_mode_turbo;

	// 陀螺仪绑定设置
	private LinearLayout ll_bind_gyro_key_setup;
	/**
	 * Usage spinner; its two entries reuse bind_gyro2 and bind_gyro3, the same texts as the two
	 * gyro list entries.
	 */
	private Spinner spinner_usage_scenario;
	private ArrayAdapter<String> adapterForSpinner;
	private List<String> listForSpinner = new ArrayList<String>();
	/**
	 * Ratio labels show progress + 1; the buttons clamp progress to 0..4, so ratios run 1..5.
	 */
	private TextView gyro_horizontal_ratio, gyro_horizontal_ratio_down, gyro_horizontal_ratio_add;
	private SeekBar gyro_horizontal_ratio_progress;
	private TextView gyro_vertical_ratio, gyro_vertical_ratio_down, gyro_vertical_ratio_add;
	private SeekBar gyro_vertical_ratio_progress;
	
	/**
	 * RELA_JOY entry picked as the aim key's joystick; null means none picked, which confirm sends
	 * as the name "-1".
	 */
	private CommonAdvancedKeyView curCommonAdvancedKeyView;

	/**
	 * The passed list is kept as the working key list; confirm may replace it with the lists
	 * returned by the utility calls, and the final list is what the callback receives.
	 */
	public SetupDialogWindow(Context context, CommonAdvancedKeyView mCommonAdvancedKeyView, ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList,int mapVersion,
			int macroNum ,String comKeyFirst) {
		super(context);
		this.mContext = context;
		this.mCommonAdvancedKeyView = mCommonAdvancedKeyView;
		this.mCommonAdvancedKeyViewList = mCommonAdvancedKeyViewList;
		this.comKeyFirst = comKeyFirst;
		this.mapVersion = mapVersion;
		this.macroNum = macroNum;

		// Builds the choice list from mapVersion and macroNum, so both fields must be assigned
		// before this call, as they are above.
		init();
	}

	private void init() {
		// Each SetupItem pairs a display string with a flag; the flags are matched in
		// getItemByFlag, the list click handler and the confirm handler, so a renamed flag must
		// change in all of them. The always-on flag is spelled guro_always_on_key everywhere it is
		// matched.
		SetupItemNORMAL_TOUCH_KEY = new SetupItem(mContext.getString(R.string.op1), "normal_touch_key");
		SetupItemBIND_LEFT_JOY_KEY = new SetupItem(mContext.getString(R.string.op5), "bind_left_joy_key");
		SetupItemBIND_RIGHT_JOY_KEY = new SetupItem(mContext.getString(R.string.op2), "bind_right_joy_key");
		SetupItemBIND_TWO_JOY_KEY = new SetupItem(mContext.getString(R.string.op6), "bind_two_joy_key");
		SetupItemPRIMARY_KEY = new SetupItem(mContext.getString(R.string.op3), "primary_key");
		SetupItemDOUBLE_USED_KEY = new SetupItem(mContext.getString(R.string.op4), "double_used_key");
		SetupItemUD_KEY = new SetupItem(mContext.getString(R.string.new_37), "ud_key");
		SetupItemEYE_KEY = new SetupItem(mContext.getString(R.string.op53), "eye_key");
		SetupItemHP_KEY = new SetupItem(mContext.getString(R.string.gp_setup_dialog_tip11), "hp_key");
		SetupItemTURBO_KEY = new SetupItem(mContext.getString(R.string.turo_text1), "turbo_key");
		SetupItemMACRO_KEY = new SetupItem(mContext.getString(R.string.gp_setup_dialog_tip18), "macro_key");
		SetupItemAIM_KEY = new SetupItem(mContext.getString(R.string.gp_gun_down_key), "aim_key");
		SetupItemMULTI_USAGE_MACRO_KEY = new SetupItem(mContext.getString(R.string.multi_usage_macro_key), "multi_usage_macro_key");
		SetupItemGYRO_VIEWING_ANGLE_KEY = new SetupItem(mContext.getString(R.string.bind_gyro2), "gyro_viewing_angle_key");
		SetupItemGYRO_ALWAYS_ON_KEY = new SetupItem(mContext.getString(R.string.bind_gyro3), "guro_always_on_key");

		// The order of adds is the order shown in the list: normal touch always first, and the
		// seven entries from double-used key to two-stick binding always last.
		mSetupItemList.add(SetupItemNORMAL_TOUCH_KEY);// 普通按压
		// Anti-shake needs map version 3 or above, turbo needs 4 or above, and the macro entry
		// appears only when the device reported at least one macro slot.
		if (mapVersion >= 3) {
			mSetupItemList.add(SetupItemHP_KEY);// 防手抖
		}
		if (mapVersion >= 4) {
			mSetupItemList.add(SetupItemTURBO_KEY);// 连点
		}
		if (macroNum > 0) {
			mSetupItemList.add(SetupItemMACRO_KEY);// 宏
		}
		// Aim appears for map version exactly 6, or above 6 only when the screen is not portrait;
		// below 6 it never appears. Example: version 8 in portrait adds no aim entry.
		if (mapVersion == 6||
				(mapVersion>6&&!bluetoothdevmanager.isScreenOriatationPortrait(MyApplication.getApplication()))) {
			//竖屏模式下，不支持瞄准
			mSetupItemList.add(SetupItemAIM_KEY);// 瞄准
		}
		
		// Both gyro entries need map version 15 or above plus device sensor support, and are
		// always added together.
		if(this.mapVersion >= 15&&MyApplication.getmDeviceInfos().isSupportSensorMode()){
			mSetupItemList.add(SetupItemGYRO_VIEWING_ANGLE_KEY);//视角切换
			mSetupItemList.add(SetupItemGYRO_ALWAYS_ON_KEY);//视角常开
		}
		
		mSetupItemList.add(SetupItemDOUBLE_USED_KEY);// 双开模式
		mSetupItemList.add(SetupItemEYE_KEY);// 服镜按键
		mSetupItemList.add(SetupItemPRIMARY_KEY);// 主键
		mSetupItemList.add(SetupItemUD_KEY);// 上下键
		mSetupItemList.add(SetupItemBIND_RIGHT_JOY_KEY);// 绑定右摇杆
		mSetupItemList.add(SetupItemBIND_LEFT_JOY_KEY);// 绑定左摇杆
		mSetupItemList.add(SetupItemBIND_TWO_JOY_KEY);// 双摇杆绑定

		// Inflated without a parent; the window size comes from the setWidth and setHeight calls
		// below.
		mView = LayoutInflater.from(mContext).inflate(R.layout.float_key_setting_layout, null);
		// 获取设备分辨率
		resolution = CommonUtils.getPhoneResolution(mContext, 1);
		// 设置弹窗背景透明
		this.setBackgroundDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
		// 设置弹窗的宽和高
		
		if(bluetoothdevmanager.isScreenOriatationPortrait(MyApplication.getApplication())){
			// Portrait uses resolution[1] minus 65 as width and half of resolution[0] as height;
			// landscape uses six tenths of resolution[0] by resolution[1] minus 65. With
			// resolution {1920, 1080} in landscape that gives 1152 by 1015, integer division
			// dropping any fraction.
			this.setWidth(resolution[1]-65);
			this.setHeight(resolution[0]/2);
		}else{
			this.setWidth(resolution[0] * 6 / 10);
			this.setHeight(resolution[1] - 65);
		}
		
		// 设置内容，不获取焦点
		this.setContentView(mView);
		// The popup is not focusable, so it does not take input focus from the window behind it.
		this.setFocusable(false);
		// Order matters: initView finds the widgets, initData restores values before initListener
		// attaches the listeners, so the setProgress calls in initData do not run the SeekBar
		// callbacks (the turbo bar there does not recompute timeBlck); listViewListener comes
		// last.
		initView();
		initData();
		initListener();
		listViewListener();
	}

	private void initView() {
		btn_yes = (Button) mView.findViewById(R.id.btn_yes);
		btn_no = (Button) mView.findViewById(R.id.btn_no);

		tv_key_name = (TextView) mView.findViewById(R.id.tv_key_name);
		lv_property = (ListView) mView.findViewById(R.id.lv_property);

		tv_introduction = (TextView) mView.findViewById(R.id.tv_introduction);

		// 重力感应设置
		ll_bind_gyro_key_setup = (LinearLayout) mView.findViewById(R.id.ll_bind_gyro_key_setup);
		spinner_usage_scenario = (Spinner) mView.findViewById(R.id.spinner_usage_scenario);
		listForSpinner.add(mContext.getString(R.string.bind_gyro2));
		listForSpinner.add(mContext.getString(R.string.bind_gyro3));
		// Two fixed entries: position 0 for the viewing-angle switch text and position 1 for
		// always-on.
		adapterForSpinner = new ArrayAdapter<String>(mContext, R.layout.item_for_custom_spinner, listForSpinner);
		spinner_usage_scenario.setAdapter(adapterForSpinner);

		gyro_horizontal_ratio = (TextView) mView.findViewById(R.id.gyro_horizontal_ratio);
		gyro_horizontal_ratio_down = (TextView) mView.findViewById(R.id.gyro_horizontal_ratio_down);
		gyro_horizontal_ratio_add = (TextView) mView.findViewById(R.id.gyro_horizontal_ratio_add);
		gyro_horizontal_ratio_progress = (SeekBar) mView.findViewById(R.id.gyro_horizontal_ratio_progress);

		gyro_vertical_ratio = (TextView) mView.findViewById(R.id.gyro_vertical_ratio);
		gyro_vertical_ratio_down = (TextView) mView.findViewById(R.id.gyro_vertical_ratio_down);
		gyro_vertical_ratio_add = (TextView) mView.findViewById(R.id.gyro_vertical_ratio_add);
		gyro_vertical_ratio_progress = (SeekBar) mView.findViewById(R.id.gyro_vertical_ratio_progress);

		// 枪按下设置
		ll_gun_down_key_setup = (LinearLayout) mView.findViewById(R.id.ll_gun_down_key_setup);
		aim_key_cycle = (TextView) mView.findViewById(R.id.aim_key_cycle);
		aim_key_cycle_down = (TextView) mView.findViewById(R.id.aim_key_cycle_down);
		aim_key_cycle_add = (TextView) mView.findViewById(R.id.aim_key_cycle_add);
		aim_key_cycle_progress = (SeekBar) mView.findViewById(R.id.aim_key_cycle_progress);
		aim_key_amplitude = (TextView) mView.findViewById(R.id.aim_key_amplitude);
		aim_key_amplitude_down = (TextView) mView.findViewById(R.id.aim_key_amplitude_down);
		aim_key_amplitude_add = (TextView) mView.findViewById(R.id.aim_key_amplitude_add);
		aim_key_amplitude_progress = (SeekBar) mView.findViewById(R.id.aim_key_amplitude_progress);
		fire_mode_long_click = (CheckBox) mView.findViewById(R.id.fire_mode_long_click);
		fire_mode_turbo = (CheckBox) mView.findViewById(R.id.fire_mode_turbo);
		ll_turbo_mode = (LinearLayout) mView.findViewById(R.id.ll_turbo_mode);
		aim_key_turbo_speed = (TextView) mView.findViewById(R.id.aim_key_turbo_speed);
		aim_key_turbo_speed_down = (TextView) mView.findViewById(R.id.aim_key_turbo_speed_down);
		aim_key_turbo_speed_add = (TextView) mView.findViewById(R.id.aim_key_turbo_speed_add);
		aim_key_turbo_speed_progress = (SeekBar) mView.findViewById(R.id.aim_key_turbo_speed_progress);
		ll_aim_key_view_joystick = (LinearLayout)mView.findViewById(R.id.ll_aim_key_view_joystick);
		aim_key_view_joystick = (TextView)mView.findViewById(R.id.aim_key_view_joystick);

		// 连点梯度设置
		ll_turbo_frequency = (LinearLayout) mView.findViewById(R.id.ll_turbo_frequency);
		turbo_frequency = (TextView) mView.findViewById(R.id.turbo_frequency);
		turbo_frequency_progress = (SeekBar) mView.findViewById(R.id.turbo_frequency_progress);
		turbo_frequency_down = (TextView) mView.findViewById(R.id.turbo_frequency_down);
		turbo_frequency_add = (TextView) mView.findViewById(R.id.turbo_frequency_add);

		// 防手抖设置
		ll_hp_key_speed = (LinearLayout) mView.findViewById(R.id.ll_hp_key_speed);
		hp_key_speed = (TextView) mView.findViewById(R.id.hp_key_speed);
		hp_key_speed_progress = (SeekBar) mView.findViewById(R.id.hp_key_speed_progress);
		hp_key_speed_down = (TextView) mView.findViewById(R.id.hp_key_speed_down);
		hp_key_speed_add = (TextView) mView.findViewById(R.id.hp_key_speed_add);
		cb_hp_key_down_go = (CheckBox) mView.findViewById(R.id.cb_hp_key_down_go);
		cb_hp_key_up_go = (CheckBox) mView.findViewById(R.id.cb_hp_key_up_go);
		cb_hp_key_down_go_up_stop = (CheckBox) mView.findViewById(R.id.cb_hp_key_down_go_up_stop);

		// 初始化绑定内容
		ll_bind_joy = (LinearLayout) mView.findViewById(R.id.ll_bind_joy);
		cb_bind_joy_revers = (CheckBox) mView.findViewById(R.id.cb_bind_joy_revers);
		cb_bind_joy_exclusive = (CheckBox) mView.findViewById(R.id.cb_bind_joy_exclusive);
		bind_joy_radius = (TextView) mView.findViewById(R.id.bind_joy_radius);
		bind_joy_radius_progress = (SeekBar) mView.findViewById(R.id.bind_joy_radius_progress);
		bind_joy_radius_down = (TextView) mView.findViewById(R.id.bind_joy_radius_down);
		bind_joy_radius_add = (TextView) mView.findViewById(R.id.bind_joy_radius_add);
		// 获取控件，初始化
		ll_eye_key_speed = (LinearLayout) mView.findViewById(R.id.ll_eye_key_speed);
		eye_key_speed = (TextView) mView.findViewById(R.id.eye_key_speed);
		eye_key_speed_progress = (SeekBar) mView.findViewById(R.id.eye_key_speed_progress);
		//地图版本9及以上支持更大的跟随速度范围
		if(MyApplication.getmDeviceInfos().getMapVersion()<9){
			eye_key_speed_progress.setMax(3);
		}else{
			eye_key_speed_progress.setMax(5);
		}


		eye_key_speed_down = (TextView) mView.findViewById(R.id.eye_key_speed_down);
		eye_key_speed_add = (TextView) mView.findViewById(R.id.eye_key_speed_add);
		cb_eye_key_exclusive = (CheckBox) mView.findViewById(R.id.cb_eye_key_exclusive);
		//宏键
		ll_macro_key_type = (LinearLayout)mView.findViewById(R.id.ll_macro_key_type);
		cb_macro_key_down_go = (CheckBox)mView.findViewById(R.id.cb_macro_key_down_go);
		cb_macro_key_up_go = (CheckBox)mView.findViewById(R.id.cb_macro_key_up_go);
		cb_macro_key_down_go_up_stop = (CheckBox)mView.findViewById(R.id.cb_macro_key_down_go_up_stop);
		
		//多用途宏布局
		ll_setup_usage_macro_key = (LinearLayout)mView.findViewById(R.id.ll_setup_usage_macro_key);
		ll_cb_macro_key_type = (LinearLayout)mView.findViewById(R.id.ll_cb_macro_key_type);
		usage_macro_key_down = (TextView)mView.findViewById(R.id.usage_macro_key_down);
		tv_usage_macro_key_num = (TextView)mView.findViewById(R.id.tv_usage_macro_key_num);
		usage_macro_key_add = (TextView)mView.findViewById(R.id.usage_macro_key_add);
		
		//马达类型
		ll_cb_motor_type = (LinearLayout) mView.findViewById(R.id.ll_cb_motor_type);
		cb_motor_off = (CheckBox)mView.findViewById(R.id.cb_motor_off);
		cb_motor_type_down_go = (CheckBox) mView.findViewById(R.id.cb_motor_type_down_go);//按下自动
		cb_motor_type_down_go_up_stop = (CheckBox) mView.findViewById(R.id.cb_motor_type_down_go_up_stop);//按下抬起关闭
		//屏蔽布局
		ll_bind_gyro_key_setup.setVisibility(View.GONE);
		ll_gun_down_key_setup.setVisibility(View.GONE);
		ll_turbo_mode.setVisibility(View.GONE);
		ll_turbo_frequency.setVisibility(View.GONE);
		ll_hp_key_speed.setVisibility(View.GONE);
		ll_bind_joy.setVisibility(View.GONE);
		ll_eye_key_speed.setVisibility(View.GONE);
		ll_macro_key_type.setVisibility(View.GONE);
		ll_cb_motor_type.setVisibility(View.GONE);
		
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		// 监听 跟随速度seekbar
		eye_key_speed_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Label is progress + 1, so bar 0 shows speed 1; setProgress from the
						// buttons also reaches this callback when the value changes.
						eye_key_speed.setText((progress+1)+"");
					}
				});
		// 监听 跟随速度 -
		eye_key_speed_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The guard keeps progress at 0 or above. Example: progress 3 becomes 2 and the
				// label shows 3, the old progress, which equals the new progress + 1.
				if (eye_key_speed_progress.getProgress() > 0) {
					int progress = eye_key_speed_progress.getProgress();
					eye_key_speed_progress.setProgress(progress - 1);
					eye_key_speed.setText(progress+"");
				}
			}
		});
		// 监听 跟随速度 +
		eye_key_speed_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Bounded by the max set in initView. Example: progress 2 becomes 3 and the label
				// shows (2+1)+1 = 4, again the new progress + 1.
				if (eye_key_speed_progress.getProgress() < eye_key_speed_progress.getMax()) {
					int progress = eye_key_speed_progress.getProgress();
					eye_key_speed_progress.setProgress(progress + 1);
					eye_key_speed.setText((progress+1)+1 + "");
				}
			}
		});

		// 监听 跟随半径seekbar
		bind_joy_radius_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The radius label is the raw progress, unlike the speed bars that add one.
				bind_joy_radius.setText(progress + "");
			}

		});
		// 监听 跟随半径 -
		bind_joy_radius_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Label and bar move down together by one; the guard stops at 0, and the add
				// button below stops at the bar's max.
				if (bind_joy_radius_progress.getProgress() > 0) {
					int progress = bind_joy_radius_progress.getProgress() - 1;
					bind_joy_radius.setText(progress + "");
					bind_joy_radius_progress.setProgress(progress);
				}
			}
		});
		// 监听 跟随半径 +
		bind_joy_radius_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bind_joy_radius_progress.getProgress() < bind_joy_radius_progress.getMax()) {
					int progress = bind_joy_radius_progress.getProgress() + 1;
					bind_joy_radius.setText(progress + "");
					bind_joy_radius_progress.setProgress(progress);
				}
			}
		});

		// 防手抖按钮
		// 跟随 radiobutton 监听
		cb_hp_key_down_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each handler checks its own box and clears the other two, so exactly one stays
				// checked after any click.
				cb_hp_key_down_go.setChecked(true);
				cb_hp_key_up_go.setChecked(false);
				cb_hp_key_down_go_up_stop.setChecked(false);
			}
		});

		// 跟随 radiobutton 监听
		cb_hp_key_up_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cb_hp_key_down_go.setChecked(false);
				cb_hp_key_up_go.setChecked(true);
				cb_hp_key_down_go_up_stop.setChecked(false);
			}
		});

		// 跟随 radiobutton 监听
		cb_hp_key_down_go_up_stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cb_hp_key_down_go.setChecked(false);
				cb_hp_key_up_go.setChecked(false);
				cb_hp_key_down_go_up_stop.setChecked(true);
			}
		});

		// 监听 跟随速度seekbar
		hp_key_speed_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Matches the value confirm sends, since both add one to the progress.
						hp_key_speed.setText((progress + 1) + "");
					}
				});
		// 监听 跟随速度 -
		hp_key_speed_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same stepping as the eye speed: label shows the old progress, equal to the new
				// progress + 1.
				if (hp_key_speed_progress.getProgress() > 0) {
					int progress = hp_key_speed_progress.getProgress();
					hp_key_speed_progress.setProgress(progress - 1);
					hp_key_speed.setText(progress + "");
				}
			}
		});
		// 监听 跟随速度 +
		hp_key_speed_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: progress 2 becomes 3 and the label shows 4.
				if (hp_key_speed_progress.getProgress() < hp_key_speed_progress.getMax()) {
					int progress = hp_key_speed_progress.getProgress();
					hp_key_speed_progress.setProgress(progress + 1);
					hp_key_speed.setText((progress + 1) + 1 + "");
				}
			}
		});

		// 监听 连点频率seekbar
		turbo_frequency_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every bar change recomputes timeBlck through CommonUtils.initTime, so the value
				// confirm sends follows the bar, while the label shows progress + 1.
				final int time = CommonUtils.initTime(progress);// 新的 时间
				turbo_frequency.setText((progress + 1) + "");
				timeBlck = time;
			}
		});
		// 监听 连点频率 -
		turbo_frequency_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button writes timeBlck and the label before setProgress; when the value
				// changes, setProgress runs the bar listener, which writes both again from the
				// same progress, leaving the label at progress + 1.
				if (turbo_frequency_progress.getProgress() > 0) {
					int progress = turbo_frequency_progress.getProgress() - 1;

					final int time = CommonUtils.initTime(progress);// 新的 时间
					timeBlck = time;
					turbo_frequency.setText(progress + "");
					turbo_frequency_progress.setProgress(progress);
				}
			}
		});
		// 监听 连点频率 +
		turbo_frequency_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops at the bar's max; the same listener rewrite follows the setProgress call.
				if (turbo_frequency_progress.getProgress() < turbo_frequency_progress.getMax()) {
					int progress = turbo_frequency_progress.getProgress() + 1;

					final int time = CommonUtils.initTime(progress);// 新的 时间
					timeBlck = time;
					turbo_frequency.setText(progress + "");
					turbo_frequency_progress.setProgress(progress);
				}
			}
		});

		// 枪按下的设置
		// 按下模式
		fire_mode_long_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing long click hides the turbo speed row, and confirm then sends fire type
				// 0.
				fire_mode_long_click.setChecked(true);
				fire_mode_turbo.setChecked(false);
				ll_turbo_mode.setVisibility(View.GONE);
			}
		});

		// 连点模式
		fire_mode_turbo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching to turbo always resets the speed to 8: the label shows 8 and the bar
				// gets 4, since the bar stores speed minus 4.
				fire_mode_long_click.setChecked(false);
				fire_mode_turbo.setChecked(true);
				ll_turbo_mode.setVisibility(View.VISIBLE);

				aim_key_turbo_speed.setText("8");
				aim_key_turbo_speed_progress.setProgress(4);
			}
		});
		
		aim_key_view_joystick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens a drop-down of the RELA_JOY entries gathered by
				// initCurCommonAdvancedKeyList; the picked entry becomes curCommonAdvancedKeyView
				// and its name is shown. Taps on the drop-down's own background reach the empty
				// handler below and do nothing.
				showTipPopupWindow(aim_key_view_joystick, mContext, curCommonAdvancedKeyViewList, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						curCommonAdvancedKeyView = curCommonAdvancedKeyViewList.get(position);
						aim_key_view_joystick.setText(curCommonAdvancedKeyView.getName()+"");
					}
				} , new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				});
			}
		});

		// 减少瞄准周期
		aim_key_cycle_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the value back from the label, not the bar; text that is not an integer
				// throws NumberFormatException, which is caught and printed, leaving everything
				// unchanged. Results at or below 0 clamp to 0, so a label of 0 stays 0.
				try {
					String cycle_string = aim_key_cycle.getText().toString().trim();
					int cycle = Integer.valueOf(cycle_string) - 1;
					if (cycle <= 0) {
						cycle = 0;
					}
					aim_key_cycle.setText(cycle + "");
					aim_key_cycle_progress.setProgress(cycle);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});

		// 增加瞄准 周期
		aim_key_cycle_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Capped at 20 by this code; a label of 20 stays 20.
				try {
					String cycle_string = aim_key_cycle.getText().toString().trim();
					int cycle = Integer.valueOf(cycle_string) + 1;
					if (cycle >= 20) {
						cycle = 20;
					}
					aim_key_cycle.setText(cycle + "");
					aim_key_cycle_progress.setProgress(cycle);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});

		// 监听 瞄准周期 seekbar
		aim_key_cycle_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Dragging writes the raw progress, the same number confirm sends as the cycle.
				aim_key_cycle.setText(progress + "");
			}
		});

		// 减少瞄准震动范围
		aim_key_amplitude_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same parse and lower clamp at 0 as the cycle buttons.
				try {
					String cycle_string = aim_key_amplitude.getText().toString().trim();
					int cycle = Integer.valueOf(cycle_string) - 1;
					if (cycle <= 0) {
						cycle = 0;
					}
					aim_key_amplitude.setText(cycle + "");
					aim_key_amplitude_progress.setProgress(cycle);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});

		// 增加瞄准震动范围
		aim_key_amplitude_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The amplitude upper clamp is 50; a label of 50 stays 50.
				try {
					String cycle_string = aim_key_amplitude.getText().toString().trim();
					int cycle = Integer.valueOf(cycle_string) + 1;
					if (cycle >= 50) {
						cycle = 50;
					}
					aim_key_amplitude.setText(cycle + "");
					aim_key_amplitude_progress.setProgress(cycle);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});

		// 监听 瞄准震动范围 seekbar
		aim_key_amplitude_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Raw progress, which confirm sends as the amplitude.
						aim_key_amplitude.setText(progress + "");
					}
				});

		// 减少连点速度
		aim_key_turbo_speed_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shown speed is progress + 4, so the lowest speed 4 is progress 0. Example: label
				// 5 minus 1 gives 4, shown as 4 and set as progress 0; a label of 4 also stays 4.
				try {
					String turbo_speed_string = aim_key_turbo_speed.getText().toString().trim();
					int turbo_speed = Integer.valueOf(turbo_speed_string) - 1;//最低不能低于4
					if (turbo_speed <= 4) {
						turbo_speed = 4;
					}
					aim_key_turbo_speed.setText(turbo_speed + "");
					aim_key_turbo_speed_progress.setProgress(turbo_speed-4);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});

		// 增加连点速度
		aim_key_turbo_speed_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Capped at 10, which is progress 6. Example: label 10 plus 1 gives 11, clamped to
				// 10, bar set to 6.
				try {
					String turbo_speed_string = aim_key_turbo_speed.getText().toString().trim();
					int turbo_speed = Integer.valueOf(turbo_speed_string) + 1;
					if (turbo_speed >= 10) {//最高只能10
						turbo_speed = 10;
					}
					aim_key_turbo_speed.setText(turbo_speed + "");
					aim_key_turbo_speed_progress.setProgress(turbo_speed - 4);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});

		// 监听 连点速度seekbar
		aim_key_turbo_speed_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Adds back the offset of 4 that the buttons subtract.
				aim_key_turbo_speed.setText((progress + 4) + "");
			}
		});
		
		//宏键设置
		// 按下模式
		cb_macro_key_down_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 14 equals MACRO_KEY_DEFAULT_TYPE (0x0e); the three handlers write 14, 16 or 17
				// into macroKeyType, which newFirstMacroKey and changeMacroKeyType send on
				// confirm.
				macroKeyType = 14;
				cb_macro_key_down_go.setChecked(true);
				cb_macro_key_up_go.setChecked(false);
				cb_macro_key_down_go_up_stop.setChecked(false);
			}
		});
		// 松开模式
		cb_macro_key_up_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				macroKeyType = 16;
				cb_macro_key_down_go.setChecked(false);
				cb_macro_key_up_go.setChecked(true);
				cb_macro_key_down_go_up_stop.setChecked(false);
			}
		});
		// 按下-松开模式
		cb_macro_key_down_go_up_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				macroKeyType = 17;
				cb_macro_key_down_go.setChecked(false);
				cb_macro_key_up_go.setChecked(false);
				cb_macro_key_down_go_up_stop.setChecked(true);
			}
		});
		
		//多用途宏减少
		usage_macro_key_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count never drops below 1 here. Once it is under 2 the macro type row is
				// shown again; the motor row that the add button hid is left as it is.
				if(usageMacroKeyNum > 1){
					usageMacroKeyNum--;
				}
				//单用途时显示宏键类型选择
				if(usageMacroKeyNum < 2){
					ll_cb_macro_key_type.setVisibility(View.VISIBLE);
				}
				tv_usage_macro_key_num.setText(usageMacroKeyNum+"");
			}
		});
		
		//多用途宏增加
		usage_macro_key_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//不能超过3个
				if(usageMacroKeyNum < 3&&!CommonAdvancedKeyViewUtils.isMostMacroKey(mCommonAdvancedKeyViewList)){
					//宏键最多只能放 MyApplication.getmDeviceInfos().getMaxMacro() 个
					if(usageMacroKeyNum + CommonAdvancedKeyViewUtils.getMacroKeyNum(mCommonAdvancedKeyViewList,mCommonAdvancedKeyView)
							>= MyApplication.getmDeviceInfos().getMaxMacro()){
						MyApplication.showToast(mContext.getResources().getString(R.string.gp_setup_dialog_tip25));
					}else{
						usageMacroKeyNum++;
						//多用途时隐藏宏键类型和马达类型的选择
						if(usageMacroKeyNum>1){
							ll_cb_macro_key_type.setVisibility(View.GONE);
							ll_cb_motor_type.setVisibility(View.GONE);
						}
					}
				}else{
					MyApplication.showToast(mContext.getResources().getString(R.string.gp_setup_dialog_tip25));
				}
				tv_usage_macro_key_num.setText(usageMacroKeyNum+"");
			}
		});
		
		// 重力感应
		// 横向转动比减少
		gyro_horizontal_ratio_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The ratio buttons work on the bar directly and leave the label to the bar
					// listener; progress is clamped at 0 here and at 4 by the add button.
					int progress = gyro_horizontal_ratio_progress.getProgress() - 1;
					if (progress <= 0) {
						progress = 0;
					}
					gyro_horizontal_ratio_progress.setProgress(progress);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});

		// 横向转动比增加
		gyro_horizontal_ratio_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int progress = gyro_horizontal_ratio_progress.getProgress() + 1;
					if (progress >= 4) {
						progress = 4;
					}
					gyro_horizontal_ratio_progress.setProgress(progress);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});

		// 监听 横向转动比 seekbar
		gyro_horizontal_ratio_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Label is progress + 1; confirm packs the same progress + 1 into the gyro value.
				gyro_horizontal_ratio.setText(String.valueOf(progress + 1));
			}
		});

		// 纵向转动比减少
		gyro_vertical_ratio_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Same clamping and bar-driven label as the horizontal ratio.
					int progress = gyro_vertical_ratio_progress.getProgress() - 1;
					if (progress <= 0) {
						progress = 0;
					}
					gyro_vertical_ratio_progress.setProgress(progress);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});

		// 纵向转动比增加
		gyro_vertical_ratio_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int progress = gyro_vertical_ratio_progress.getProgress() + 1;
					if (progress >= 4) {
						progress = 4;
					}
					gyro_vertical_ratio_progress.setProgress(progress);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		
		// 监听 纵向转动比 seekbar
		gyro_vertical_ratio_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Shows progress + 1, the number packed into the high four bits on confirm.
				gyro_vertical_ratio.setText(String.valueOf(progress + 1));
			}
		});

		// spinner置监听
		spinner_usage_scenario.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 gets the viewing-angle text bind_gyro6 and any other position the
				// always-on text bind_gyro7, the same texts initData and the list handler use for
				// the two gyro entries.
				if(position == 0){
					tv_introduction.setText(mContext.getString(R.string.bind_gyro6));
				}else{
					tv_introduction.setText(mContext.getString(R.string.bind_gyro7));
				}				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}
		});

		//马达功能监听
		cb_motor_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// motorType goes to the normal, turbo, aim and first-macro entries and to
				// changeMacroKeyType on confirm; every other factory call is given motor 0.
				motorType = 0;
				cb_motor_off.setChecked(true);
				cb_motor_type_down_go.setChecked(false);
				cb_motor_type_down_go_up_stop.setChecked(false);
			}
		});
		
		//马达功能监听
		cb_motor_type_down_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				motorType = 1;
				cb_motor_off.setChecked(false);
				cb_motor_type_down_go.setChecked(true);
				cb_motor_type_down_go_up_stop.setChecked(false);
			}
		});
		
		//马达功能监听
		cb_motor_type_down_go_up_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				motorType = 2;
				cb_motor_off.setChecked(false);
				cb_motor_type_down_go.setChecked(false);
				cb_motor_type_down_go_up_stop.setChecked(true);
			}
		});
		
		// 取消按钮
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only forwards to the callback; this handler does not dismiss the popup.
				// clickListener must be set through setOnClickListener before either button is
				// pressed, or the call throws NullPointerException.
				clickListener.cancel();
			}
		});
		// 确定按钮
		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter's selected flag picks the branch below.
				String selectItemFlag = mPropertyListViewAdapter.getSelectItemByFlag();
				if (selectItemFlag == null) {
					// A null flag becomes an empty string, which matches no branch, so the
					// callback then receives the list unchanged.
					selectItemFlag = "";
				}
				
				//校验宏类型
				if(CommonUtils.isStringValid(selectItemFlag)){
					// A new macro is refused when isMostMacroKey reports the limit, unless this
					// key is already a macro key, which only rewrites its own entries.
					if(selectItemFlag.equals("macro_key")
							&&CommonAdvancedKeyViewUtils.isMostMacroKey(mCommonAdvancedKeyViewList)
							&&mCommonAdvancedKeyView.getProperty() != MACRO_KEY){
						MyApplication.showToast(mContext.getResources().getString(R.string.gp_setup_dialog_tip25));
						// Returning here skips the callback entirely, so the caller sees no
						// change.
						return;
					}
				}

				// Cleared on every confirm so the callback reflects only the branch taken now.
				isSetupMacroKey = false;//默认不特殊复合键
				isSetupUsageMacroKey = false;
				// Each branch first calls clearOldKey, which drops this key's existing entries and
				// returns the list used from then on, then appends new entries at the key's X1/Y1.
				// Normal touch keeps the key's own index and motorType. The three stick bindings
				// send the reverse and exclusive boxes (both false for two sticks), a radius where
				// bar 0 becomes 1, and motor 0. The primary branch does nothing if the key is
				// already FIRST_COM_KEY; otherwise it also strips all combo keys and the previous
				// primary before adding one FIRST_COM_KEY entry.
				if (CommonUtils.isStringValid(selectItemFlag) && selectItemFlag.equals("normal_touch_key")) {
					// 普通按压按钮
					// 先清空键面上的相同key
					mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils.clearOldKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyView);
					// 再添加
					mCommonAdvancedKeyViewList.add(
							CommonAdvancedKeyViewUtils.initNormalKeyView(mContext,mCommonAdvancedKeyView.getKeyCode(), 
									mCommonAdvancedKeyView.getName(),NORMAL_KEY,
									mCommonAdvancedKeyView.getX1(), mCommonAdvancedKeyView.getY1(),
									comKeyFirst, mCommonAdvancedKeyView.getIndex(),motorType));
				} else if (selectItemFlag.equals("bind_left_joy_key")) {
					// 绑定左摇杆
					mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils
							.clearOldKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyView);
					// 再添加
					mCommonAdvancedKeyViewList.add(CommonAdvancedKeyViewUtils.initBinJoystickKeyView(mContext,
							mCommonAdvancedKeyView.getKeyCode(), mCommonAdvancedKeyView.getName(), BIND_LEFT_JOY,
							mCommonAdvancedKeyView.getX1(), mCommonAdvancedKeyView.getY1(),
							cb_bind_joy_exclusive.isChecked(), cb_bind_joy_revers.isChecked(),
							bind_joy_radius_progress.getProgress() == 0 ?
									1 : bind_joy_radius_progress.getProgress(),
							comKeyFirst, mCommonAdvancedKeyView.getIndex(),(byte) 0));
				} else if (selectItemFlag.equals("bind_right_joy_key")) {
					// 绑定右摇杆
					mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils
							.clearOldKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyView);
					// 再添加
					mCommonAdvancedKeyViewList.add(CommonAdvancedKeyViewUtils.initBinJoystickKeyView(mContext,
							mCommonAdvancedKeyView.getKeyCode(), mCommonAdvancedKeyView.getName(), BIND_RIGHT_JOY,
							mCommonAdvancedKeyView.getX1(), mCommonAdvancedKeyView.getY1(),
							cb_bind_joy_exclusive.isChecked(), cb_bind_joy_revers.isChecked(),
							bind_joy_radius_progress.getProgress() == 0 ?
									1 : bind_joy_radius_progress.getProgress(),
							comKeyFirst, mCommonAdvancedKeyView.getIndex(),(byte) 0));
				} else if (selectItemFlag.equals("bind_two_joy_key")) {
					// 绑定双摇杆
					mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils
							.clearOldKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyView);
					// 再添加
					mCommonAdvancedKeyViewList.add(CommonAdvancedKeyViewUtils.initBinJoystickKeyView(mContext,
							mCommonAdvancedKeyView.getKeyCode(), mCommonAdvancedKeyView.getName(), BIND_DOUBLE_JOY,
							mCommonAdvancedKeyView.getX1(), mCommonAdvancedKeyView.getY1(),
							false, false,
							bind_joy_radius_progress.getProgress() == 0 ?
									1 : bind_joy_radius_progress.getProgress(),
							comKeyFirst, mCommonAdvancedKeyView.getIndex(),(byte) 0));
				} else if (selectItemFlag.equals("primary_key")) {
					// 主键
					if (mCommonAdvancedKeyView.getProperty() != FIRST_COM_KEY) {
						// 先清空坐标上的值，在去掉其余对应的主键
						mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils
								.clearOldKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyView);
						// 再去掉其余【主键】
						mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils
								.clearAllComKey(mCommonAdvancedKeyViewList);
						// 再去掉之前的【主键】
						mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils
								.removeFirstComKey(mCommonAdvancedKeyViewList);

						// 再添加【主键】
						mCommonAdvancedKeyViewList.add(CommonAdvancedKeyViewUtils.initComKey(mContext,
								mCommonAdvancedKeyView.getKeyCode(), mCommonAdvancedKeyView.getName(), FIRST_COM_KEY,
								mCommonAdvancedKeyView.getX1(), mCommonAdvancedKeyView.getY1()));
					}
				} else if (selectItemFlag.equals("double_used_key")) {
					// 双开键
					if (mCommonAdvancedKeyView.getProperty() != DOUBLE_USED_KEY) {
						// A double-used key is rebuilt as two entries at the same point, given
						// index 0 and index 1, with motor 0.
						mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils
								.clearOldKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyView);
						mCommonAdvancedKeyViewList.add(CommonAdvancedKeyViewUtils.initNormalKeyView(mContext,
								mCommonAdvancedKeyView.getKeyCode(), mCommonAdvancedKeyView.getName(),
								DOUBLE_USED_KEY, mCommonAdvancedKeyView.getX1(), mCommonAdvancedKeyView.getY1(),
								comKeyFirst, 0,(byte) 0));
						// Second entry of the pair; the index argument 1 is all that differs from
						// the first.
						mCommonAdvancedKeyViewList.add(CommonAdvancedKeyViewUtils.initNormalKeyView(mContext,
								mCommonAdvancedKeyView.getKeyCode(), mCommonAdvancedKeyView.getName(),
								DOUBLE_USED_KEY, mCommonAdvancedKeyView.getX1(), mCommonAdvancedKeyView.getY1(),
								comKeyFirst, 1,(byte) 0));
					} else {
						// A key that is already double-used is not rebuilt;
						// changeDoubleKeyAndUDKeyValue updates its existing entries, passing the
						// current property and motor 0.
						mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils
								.changeDoubleKeyAndUDKeyValue(mCommonAdvancedKeyViewList,
										mCommonAdvancedKeyView.getKeyCode(), mCommonAdvancedKeyView.getProperty(),(byte) 0);
					}
				} else if (selectItemFlag.equals("ud_key")) {
					// 上下键
					if (mCommonAdvancedKeyView.getProperty() != UD_KEY) {
						// The up-down key uses the same two-entry scheme with index 0 and 1 at one
						// point.
						mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils
								.clearOldKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyView);
						mCommonAdvancedKeyViewList.add(CommonAdvancedKeyViewUtils.initNormalKeyView(mContext,
								mCommonAdvancedKeyView.getKeyCode(), mCommonAdvancedKeyView.getName(), UD_KEY,
								mCommonAdvancedKeyView.getX1(), mCommonAdvancedKeyView.getY1(), comKeyFirst, 0,(byte) 0));
						mCommonAdvancedKeyViewList.add(CommonAdvancedKeyViewUtils.initNormalKeyView(mContext,
								mCommonAdvancedKeyView.getKeyCode(), mCommonAdvancedKeyView.getName(), UD_KEY,
								mCommonAdvancedKeyView.getX1(), mCommonAdvancedKeyView.getY1(), comKeyFirst, 1,(byte) 0));
					} else {
						// As with the double-used key, an existing up-down key is updated in place
						// instead of rebuilt.
						mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils
								.changeDoubleKeyAndUDKeyValue(mCommonAdvancedKeyViewList,
										mCommonAdvancedKeyView.getKeyCode(), mCommonAdvancedKeyView.getProperty(),(byte) 0);
					}
				} else if (selectItemFlag.equals("eye_key")) {
					// 主动服镜
					// 先清空键面上的相同key
					mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils
							.clearOldKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyView);
					// 再添加
					mCommonAdvancedKeyViewList.add(CommonAdvancedKeyViewUtils.initEyeKeyView(mContext,
							mCommonAdvancedKeyView.getKeyCode(), mCommonAdvancedKeyView.getName(), EYE_KEY,
							mCommonAdvancedKeyView.getX1(), mCommonAdvancedKeyView.getY1(), 0,
							eye_key_speed_progress.getProgress() + 1, cb_eye_key_exclusive.isChecked(),comKeyFirst, 0,(byte) 0));
				} else if (selectItemFlag.equals("hp_key")) {
					// 抬起跟随

					if (mCommonAdvancedKeyView.getProperty() != HP_KEY) {
						// Unlike the eye branch before it, which always rebuilds and sends speed
						// as bar progress + 1 with the exclusive box, an anti-shake key is only
						// rebuilt when it was not anti-shake already; otherwise changeHpKeyValue
						// updates speed and type on the existing entries.
						mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils
								.clearOldKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyView);
						// First entry, index 0 at the key point, speed progress + 1; type is 0 for
						// press-go, 1 for release-go, 2 for press-go-release-stop and 0 when no
						// box is checked.
						mCommonAdvancedKeyViewList
								.add(CommonAdvancedKeyViewUtils.initHPKeyView(mContext,
										mCommonAdvancedKeyView.getKeyCode(), mCommonAdvancedKeyView.getName(),
										HP_KEY, mCommonAdvancedKeyView.getX1(), mCommonAdvancedKeyView.getY1(),
										hp_key_speed_progress.getProgress() + 1,
										cb_hp_key_down_go.isChecked() ? 0 :
												(cb_hp_key_up_go.isChecked() ? 1 :
														(cb_hp_key_down_go_up_stop.isChecked() ? 2 : 0)),
										comKeyFirst, 0,(byte) 0));

						// Second entry, index 1, offset by 24 in both axes. Example: a key at
						// (100, 200) gets its second entry at (124, 224).
						mCommonAdvancedKeyViewList
								.add(CommonAdvancedKeyViewUtils.initHPKeyView(mContext,
										mCommonAdvancedKeyView.getKeyCode(), mCommonAdvancedKeyView.getName(),
										HP_KEY, mCommonAdvancedKeyView.getX1() + 24,
										mCommonAdvancedKeyView.getY1() + 24,
										hp_key_speed_progress.getProgress() + 1, cb_hp_key_down_go.isChecked() ? 0
												: (cb_hp_key_up_go.isChecked() ? 1
														: (cb_hp_key_down_go_up_stop.isChecked() ? 2 : 0)),
										comKeyFirst, 1,(byte) 0));
					} else {
						// 改变方向
						mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils.changeHpKeyValue(
								mCommonAdvancedKeyViewList, mCommonAdvancedKeyView.getKeyCode(),
								hp_key_speed_progress.getProgress() + 1,
								cb_hp_key_down_go.isChecked() ? 0 : (cb_hp_key_up_go.isChecked() ? 1
										: (cb_hp_key_down_go_up_stop.isChecked() ? 2 : 0)),(byte) 0);
					}

				} else if (selectItemFlag.equals("turbo_key")) {
					// 普通连点按钮
					// 先清空键面上的相同key
					mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils
							.clearOldKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyView);
					// 再添加
					mCommonAdvancedKeyViewList.add(
							CommonAdvancedKeyViewUtils.initTurboKeyView(mContext, mCommonAdvancedKeyView.getKeyCode(),
									mCommonAdvancedKeyView.getName(), TURBO_KEY, mCommonAdvancedKeyView.getX1(),
									mCommonAdvancedKeyView.getY1(), timeBlck, comKeyFirst, 0,motorType));
				} else if (selectItemFlag.equals("macro_key")) {
					// Before this, the turbo branch rebuilds the key with timeBlck as its timing
					// and motorType. This flag marks a macro setup for the callback.
					isSetupMacroKey = true;
					// 宏键跟随
					if (mCommonAdvancedKeyView.getProperty() != MACRO_KEY) {

						// A key becoming a macro gets one pair per use: the base pair always, a
						// second pair when the count is above 1, a third when above 2. Example:
						// count 3 appends six entries.
						mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils
								.clearOldKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyView);

						//新增基础宏键
						newFirstMacroKey();
						//新增第二宏键
						if(usageMacroKeyNum > 1){
							newSecondMacroKey();
						}
						//新增第三宏键
						if(usageMacroKeyNum > 2){
							newThirdMacroKey();
						}
					} else {
						//已是多用途宏键时 按新的用途数增删宏键
						if(CommonAdvancedKeyViewUtils.isUsageMacroKey(mCommonAdvancedKeyViewList, 
								mCommonAdvancedKeyView.getKeyCode())){
							//多用途宏键 需要确定先前几用途宏键
							int oldMacroKeyNum = CommonAdvancedKeyViewUtils.getMacroKeyNumByKeyKode(mCommonAdvancedKeyViewList, 
									mCommonAdvancedKeyView.getKeyCode());
							//一用途
							if(usageMacroKeyNum == 1){
								//删除二用途
								removeSecondMacroKey();
								//删除三用途
								if(oldMacroKeyNum > 2){
									// Dropping to one use always removes group 1, and group 2 only
									// when the old count was above 2.
									removeThirdMacroKey();
								}
							}else if(usageMacroKeyNum == 2){
								//删除三用途
								if(oldMacroKeyNum > 2){
									// Dropping to two uses removes group 2 only if it existed.
									removeThirdMacroKey();
								}
							}else if(usageMacroKeyNum == 3){
								if(oldMacroKeyNum < 3){
									// Growing to three uses adds only the third pair when fewer
									// than three existed; no second pair is added in this path.
									newThirdMacroKey();
								}
							}
						}else{
							//单用途宏键 修改宏键类型为指定宏键类型
							if(usageMacroKeyNum == 1){
								// A single-use macro kept at one use only gets its type and motor
								// changed through changeMacroKeyType; asking for more uses appends
								// the second and, for three, the third pair.
								mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils.changeMacroKeyType(mCommonAdvancedKeyViewList, 
										mCommonAdvancedKeyView.getKeyCode(), macroKeyType,motorType);
							}else{
								//新增第二宏键
								if(usageMacroKeyNum > 1){
									newSecondMacroKey();
								}
								//新增第三宏键
								if(usageMacroKeyNum > 2){
									newThirdMacroKey();
								}
							}
						}
					}
				} else if (selectItemFlag.equals("aim_key")) {
					// 枪按键
					// 先清空键面上的相同key
					mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils
							.clearOldKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyView);
					
					// The log line runs only when a joystick was picked. The aim entry carries the
					// raw cycle and amplitude progress, the picked joystick's name or "-1", and
					// fire type 0 for long click, otherwise getFireTurboByteSpeed of progress + 4
					// (progress 4 passes 8).
					if(curCommonAdvancedKeyView!=null)
						MyLog.i("my_tag","View_joystick name = "+curCommonAdvancedKeyView.getName());
					// 再添加
					mCommonAdvancedKeyViewList.add(CommonAdvancedKeyViewUtils.initAimKeyView(mContext,
							mCommonAdvancedKeyView.getKeyCode(), 
							mCommonAdvancedKeyView.getName(), AIM_KEY,
							mCommonAdvancedKeyView.getX1(), 
							mCommonAdvancedKeyView.getY1(), 
							aim_key_cycle_progress.getProgress(),
							aim_key_amplitude_progress.getProgress(), 
							curCommonAdvancedKeyView==null?"-1":curCommonAdvancedKeyView.getName(),
							fire_mode_long_click.isChecked() ? 
									0 : ChangeDataUtil.getFireTurboByteSpeed(aim_key_turbo_speed_progress.getProgress()+4)
							,comKeyFirst, 0,motorType));
				} else if (selectItemFlag.equals("multi_usage_macro_key")) {
					//新增多用途宏键
					isSetupUsageMacroKey = true;
					// 先清空键面上的相同key
					mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils
							.clearOldKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyView);
					// 再添加
					mCommonAdvancedKeyViewList.add(CommonAdvancedKeyViewUtils.initMultiUsageMacroKeyView(mContext,
							mCommonAdvancedKeyView.getKeyCode(), mCommonAdvancedKeyView.getName(),MULTI_USAGE_MACRO_KEY,
							mCommonAdvancedKeyView.getX1(), mCommonAdvancedKeyView.getY1(),usageMacroKeyNum,
							0,0,0,0,0,
							0,0,comKeyFirst, 0));
				
				}else if (selectItemFlag.equals("gyro_viewing_angle_key")||selectItemFlag.equals("guro_always_on_key")){
					// Before this, the multi-use branch sets isSetupUsageMacroKey and adds one
					// MULTI_USAGE_MACRO_KEY entry carrying usageMacroKeyNum and zeros. Both gyro
					// choices share one entry type, told apart by the gyro type argument: 0 for
					// viewing-angle switch, 1 for always-on.
					mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils
							.clearOldKey(mCommonAdvancedKeyViewList, mCommonAdvancedKeyView);
					// 再添加
					mCommonAdvancedKeyViewList.add(CommonAdvancedKeyViewUtils.initBindGyroKeyView(mContext,
							mCommonAdvancedKeyView.getKeyCode(), 
							mCommonAdvancedKeyView.getName(), BIND_GYRO_KEY,
							mCommonAdvancedKeyView.getX1(), 
							mCommonAdvancedKeyView.getY1(), 
							//低4位为横向转动比，高4位为纵向转动比
							(((gyro_horizontal_ratio_progress.getProgress()+1)&0x0f)
									|(((gyro_vertical_ratio_progress.getProgress()+1)&0x0f)<<4)),
							selectItemFlag.equals("gyro_viewing_angle_key")?0:1,
							comKeyFirst, 0));	
				}
				// Reached by every branch and by an unmatched flag; the callback gets the final
				// list, the key code, both flags, the use count and the key point.
				clickListener.clickListener(mCommonAdvancedKeyViewList,
						mCommonAdvancedKeyView.getKeyCode(),
						isSetupMacroKey,
						isSetupUsageMacroKey,
						usageMacroKeyNum,
						mCommonAdvancedKeyView.getX1(), 
						mCommonAdvancedKeyView.getY1());
			}

			//新增基础宏键
			private void newFirstMacroKey() {
				// Base macro pair, group 0: the entry at the key point gets pause
				// MACRO_KEY_DEFAULT_MACRO_PAUSE_TIME and index 0; both entries carry macroKeyType,
				// motorType and whether more than one use is set.
				mCommonAdvancedKeyViewList
				.add(CommonAdvancedKeyViewUtils.initMacroKeyView(
						mContext, mCommonAdvancedKeyView.getKeyCode(),
						mCommonAdvancedKeyView.getName(), MACRO_KEY,
						mCommonAdvancedKeyView.getX1(),
						mCommonAdvancedKeyView.getY1(), 
						macroKeyType, MACRO_KEY_DEFAULT_MACRO_TIME, 
						MACRO_KEY_DEFAULT_MACRO_PAUSE_TIME, 0,
						usageMacroKeyNum > 1,0,motorType));

				// Second entry of the pair, index 1, offset by 24 in both axes, with pause
				// LAST_MACRO_KEY__PAUSE_TIME.
				mCommonAdvancedKeyViewList
				.add(CommonAdvancedKeyViewUtils.initMacroKeyView(
						mContext,mCommonAdvancedKeyView.getKeyCode(), 
						mCommonAdvancedKeyView.getName(), MACRO_KEY,
						mCommonAdvancedKeyView.getX1() + 24, 
						mCommonAdvancedKeyView.getY1() + 24,
						macroKeyType, MACRO_KEY_DEFAULT_MACRO_TIME,
						LAST_MACRO_KEY__PAUSE_TIME, 1,
						usageMacroKeyNum > 1,0,motorType));				
			}
			
			//新增第二宏键
			private void newSecondMacroKey(){
				// Group 1 pair with the default macro type and motor 0 regardless of the
				// checkboxes; otherwise laid out like the base pair.
				mCommonAdvancedKeyViewList
				.add(CommonAdvancedKeyViewUtils.initMacroKeyView(
						mContext, mCommonAdvancedKeyView.getKeyCode(),
						mCommonAdvancedKeyView.getName(), MACRO_KEY,
						mCommonAdvancedKeyView.getX1(),
						mCommonAdvancedKeyView.getY1(), 
								MACRO_KEY_DEFAULT_TYPE, MACRO_KEY_DEFAULT_MACRO_TIME, 
								MACRO_KEY_DEFAULT_MACRO_PAUSE_TIME, 0,
								usageMacroKeyNum > 1,1,(byte)0));

				mCommonAdvancedKeyViewList
				.add(CommonAdvancedKeyViewUtils.initMacroKeyView(
						mContext,mCommonAdvancedKeyView.getKeyCode(), 
						mCommonAdvancedKeyView.getName(), MACRO_KEY,
						mCommonAdvancedKeyView.getX1() + 24, 
						mCommonAdvancedKeyView.getY1() + 24,
						MACRO_KEY_DEFAULT_TYPE, MACRO_KEY_DEFAULT_MACRO_TIME,
						LAST_MACRO_KEY__PAUSE_TIME, 1,
						usageMacroKeyNum > 1,1,(byte)0));		
			}
			
			//新增第三宏键
			private void newThirdMacroKey(){
				// Group 2 pair, built the same way as group 1.
				mCommonAdvancedKeyViewList
				.add(CommonAdvancedKeyViewUtils.initMacroKeyView(
						mContext, mCommonAdvancedKeyView.getKeyCode(),
						mCommonAdvancedKeyView.getName(), MACRO_KEY,
						mCommonAdvancedKeyView.getX1(),
						mCommonAdvancedKeyView.getY1(), 
						MACRO_KEY_DEFAULT_TYPE, MACRO_KEY_DEFAULT_MACRO_TIME, 
						MACRO_KEY_DEFAULT_MACRO_PAUSE_TIME, 0,
						usageMacroKeyNum > 1,2,(byte)0));

				mCommonAdvancedKeyViewList
				.add(CommonAdvancedKeyViewUtils.initMacroKeyView(
						mContext,mCommonAdvancedKeyView.getKeyCode(), 
						mCommonAdvancedKeyView.getName(), MACRO_KEY,
						mCommonAdvancedKeyView.getX1() + 24, 
						mCommonAdvancedKeyView.getY1() + 24,
						MACRO_KEY_DEFAULT_TYPE, MACRO_KEY_DEFAULT_MACRO_TIME,
						LAST_MACRO_KEY__PAUSE_TIME, 1,
						usageMacroKeyNum > 1,2,(byte)0));		
			}
			
			//删除旧的第二宏键
			private void removeSecondMacroKey(){	
				// removeMacroKeys drops this key's group 1 entries and returns the list to keep
				// using.
				mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils.removeMacroKeys(mCommonAdvancedKeyViewList, 
						mCommonAdvancedKeyView.getKeyCode(),1);
			}
			
			//删除旧的第三宏键
			private void removeThirdMacroKey(){	
				// Same as above for group 2.
				mCommonAdvancedKeyViewList = CommonAdvancedKeyViewUtils.removeMacroKeys(mCommonAdvancedKeyViewList, 
						mCommonAdvancedKeyView.getKeyCode(),2);
			}
			
		});
	}

	/**
	 * Cleared first so repeated calls do not duplicate entries; then every RELA_JOY entry in the
	 * working list is collected for the aim key's joystick picker.
	 */
	private void initCurCommonAdvancedKeyList() {
		curCommonAdvancedKeyViewList.clear();
		for(int i=0;i < mCommonAdvancedKeyViewList.size();i++){
			if(mCommonAdvancedKeyViewList.get(i).getProperty() == RELA_JOY){
				curCommonAdvancedKeyViewList.add(mCommonAdvancedKeyViewList.get(i));	
			}
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Must run before the aim branch below, which searches the collected list for the key's
		// saved joystick.
		initCurCommonAdvancedKeyList();
		
		// Title is the key's name followed by the op8 string.
		tv_key_name.setText(mCommonAdvancedKeyView.getName() + mContext.getString(R.string.op8));

		// Macro and multi-use macro keys get the op8 text on the confirm button, every other
		// property the sure text; the list handler later switches between setup and sure.
		if(mCommonAdvancedKeyView.getProperty() == MACRO_KEY||mCommonAdvancedKeyView.getProperty() == MULTI_USAGE_MACRO_KEY){
			btn_yes.setText(mContext.getString(R.string.op8));
		}else{
			btn_yes.setText(mContext.getString(R.string.sure));
		}
		// Created before any getItemByFlag lookup below, and set on the list so rows and selection
		// come from mSetupItemList.
		mPropertyListViewAdapter = new PropertyListViewAdapter(mContext);
		mPropertyListViewAdapter.setList(mSetupItemList);
		lv_property.setAdapter(mPropertyListViewAdapter);

		// Motor gating uses the device's own map version, not the mapVersion argument; branches
		// below hide the row again for properties that do not take a motor setting.
		if(MyApplication.getmDeviceInfos().isSupportMotorSetup() && MyApplication.getmDeviceInfos().getMapVersion() > 10){
			//添加马达按钮的控制
			ll_cb_motor_type.setVisibility(View.VISIBLE);

			// Restores the key's motor mode: 1 and 2 check their boxes, and any other value checks
			// the off box while motorType keeps the value read.
			motorType = mCommonAdvancedKeyView.getMotorType();//取对应的马达模式
			if(motorType == 1){
				cb_motor_off.setChecked(false);
				cb_motor_type_down_go.setChecked(true);
				cb_motor_type_down_go_up_stop.setChecked(false);
			}else if(motorType == 2){
				cb_motor_off.setChecked(false);
				cb_motor_type_down_go.setChecked(false);
				cb_motor_type_down_go_up_stop.setChecked(true);
			}else{
				cb_motor_off.setChecked(true);
				cb_motor_type_down_go.setChecked(false);
				cb_motor_type_down_go_up_stop.setChecked(false);
			}
		}

		MyLog.i("my_tag", "property = " + mCommonAdvancedKeyView.getProperty());
		// Each branch picks the list item to mark as selected, sets the description and restores
		// that property's panel from the key.
		if (mCommonAdvancedKeyView.getProperty() == NORMAL_KEY) {
			// 普通按键的增加
			mSetupItem = mPropertyListViewAdapter.getItemByFlag("normal_touch_key");
			// L3 and R3 append a help string in full-width brackets; other names get the plain
			// text.
			if (mCommonAdvancedKeyView.getName().equalsIgnoreCase("L3")) {
				tv_introduction.setText(mContext.getString(R.string.op9) + "（" + mContext.getString(R.string.help_43) + "）");
			} else if (mCommonAdvancedKeyView.getName().equalsIgnoreCase("R3")) {
				tv_introduction.setText(mContext.getString(R.string.op9) + "（" + mContext.getString(R.string.help_44) + "）");
			} else {
				tv_introduction.setText(mContext.getString(R.string.op9));
			}
		} else if (mCommonAdvancedKeyView.getProperty() == BIND_LEFT_JOY) {
			// 绑定 左摇杆
			mSetupItem = mPropertyListViewAdapter.getItemByFlag("bind_left_joy_key");
			tv_introduction.setText(mContext.getString(R.string.op18));

			ll_bind_joy.setVisibility(View.VISIBLE);
			ll_cb_motor_type.setVisibility(View.GONE);
			// Restores reverse, exclusive and radius; the bar and label both get the stored radius
			// unchanged.
			cb_bind_joy_revers.setChecked(mCommonAdvancedKeyView.isReverse());
			cb_bind_joy_exclusive.setChecked(mCommonAdvancedKeyView.isExclusive());
			bind_joy_radius_progress.setProgress(mCommonAdvancedKeyView.getRadius());
			bind_joy_radius.setText(mCommonAdvancedKeyView.getRadius() + "");

		} else if (mCommonAdvancedKeyView.getProperty() == BIND_RIGHT_JOY) {
			// 绑定右摇杆
			mSetupItem = mPropertyListViewAdapter.getItemByFlag("bind_right_joy_key");
			tv_introduction.setText(mContext.getString(R.string.op20));

			ll_bind_joy.setVisibility(View.VISIBLE);
			ll_cb_motor_type.setVisibility(View.GONE);
			cb_bind_joy_revers.setChecked(mCommonAdvancedKeyView.isReverse());
			cb_bind_joy_exclusive.setChecked(mCommonAdvancedKeyView.isExclusive());
			bind_joy_radius_progress.setProgress(mCommonAdvancedKeyView.getRadius());
			bind_joy_radius.setText(mCommonAdvancedKeyView.getRadius() + "");
		} else if (mCommonAdvancedKeyView.getProperty() == BIND_DOUBLE_JOY) {
			// 绑定 双摇杆
			mSetupItem = mPropertyListViewAdapter.getItemByFlag("bind_two_joy_key");
			// The two-stick binding has no panel to restore, only the motor row hidden.
			ll_cb_motor_type.setVisibility(View.GONE);
			tv_introduction.setText(mContext.getString(R.string.op19));
		} else if (mCommonAdvancedKeyView.getProperty() == UD_KEY) {
			// 上下键
			mSetupItem = mPropertyListViewAdapter.getItemByFlag("ud_key");
			ll_cb_motor_type.setVisibility(View.GONE);
			tv_introduction.setText(mContext.getString(R.string.op61));
		} else if (mCommonAdvancedKeyView.getProperty() == DOUBLE_USED_KEY) {
			// 双开键
			mSetupItem = mPropertyListViewAdapter.getItemByFlag("double_used_key");
			ll_cb_motor_type.setVisibility(View.GONE);
			tv_introduction.setText(mContext.getString(R.string.op64));
		} else if (mCommonAdvancedKeyView.getProperty() == EYE_KEY) {
			// 主动服镜
			mSetupItem = mPropertyListViewAdapter.getItemByFlag("eye_key");
			tv_introduction.setText(mContext.getString(R.string.op55));
			ll_eye_key_speed.setVisibility(View.VISIBLE);
			ll_cb_motor_type.setVisibility(View.GONE);

			// Speed s is shown as is and the bar gets s - 1, with 0 kept at 0. Example: stored
			// speed 3 sets progress 2.
			eye_key_speed.setText(mCommonAdvancedKeyView.getSpeed() + "");
			eye_key_speed_progress
					.setProgress(mCommonAdvancedKeyView.getSpeed() > 0 ? mCommonAdvancedKeyView.getSpeed() - 1 : mCommonAdvancedKeyView.getSpeed());

			cb_eye_key_exclusive.setChecked(mCommonAdvancedKeyView.isExclusive());
		} else if (mCommonAdvancedKeyView.getProperty() == FIRST_COM_KEY) {
			// 主键
			mSetupItem = mPropertyListViewAdapter.getItemByFlag("primary_key");
			ll_cb_motor_type.setVisibility(View.GONE);
			ll_cb_motor_type.setVisibility(View.GONE);
			tv_introduction.setText(mContext.getString(R.string.op15));
		} else if (mCommonAdvancedKeyView.getProperty() == HP_KEY) {
			// 抬起跟随
			mSetupItem = mPropertyListViewAdapter.getItemByFlag("hp_key");
			tv_introduction.setText(mContext.getString(R.string.gp_setup_dialog_tip12));
			ll_hp_key_speed.setVisibility(View.VISIBLE);
			ll_cb_motor_type.setVisibility(View.GONE);
			hp_key_speed.setText(mCommonAdvancedKeyView.getSpeed() + "");
			// Same speed mapping as the eye key.
			hp_key_speed_progress.setProgress(mCommonAdvancedKeyView.getSpeed() > 0 ? mCommonAdvancedKeyView.getSpeed() - 1 : mCommonAdvancedKeyView.getSpeed());

			mCommonAdvancedKeyView.getType();
			// 是否按下移动
			if (mCommonAdvancedKeyView.getType() == 0) {
				cb_hp_key_down_go.setChecked(true);
			} else {
				cb_hp_key_down_go.setChecked(false);
			}

			// 是否按起移动
			if (mCommonAdvancedKeyView.getType() == 1) {
				cb_hp_key_up_go.setChecked(true);
			} else {
				cb_hp_key_up_go.setChecked(false);
			}

			// 按起停止移动
			if (mCommonAdvancedKeyView.getType() == 2) {
				cb_hp_key_down_go_up_stop.setChecked(true);
			} else {
				cb_hp_key_down_go_up_stop.setChecked(false);
			}
		} else if (mCommonAdvancedKeyView.getProperty() == TURBO_KEY) {
			// 普通连点按钮
			mSetupItem = mPropertyListViewAdapter.getItemByFlag("turbo_key");
			tv_introduction.setText(mContext.getString(R.string.turo_text2));
			ll_turbo_frequency.setVisibility(View.VISIBLE);// 显示seekbar
			// Stored frequency is bucketed by upper bounds 1, 3, 5, 6, 7, 8, 10 and above;
			// timeBlck takes the bucket's bound, not the stored value. Example: frequency 4 falls
			// in the 5 bucket, giving label 6, progress 5 and timeBlck 5; frequency 20 gives label
			// 1, progress 0 and timeBlck 12.
			if (mCommonAdvancedKeyView.getFrequency() <= 1) {
				turbo_frequency.setText(8 + "");
				turbo_frequency_progress.setProgress(7);
				timeBlck = 1;
			} else if (mCommonAdvancedKeyView.getFrequency() <= 3) {
				turbo_frequency.setText(7 + "");
				turbo_frequency_progress.setProgress(6);
				timeBlck = 3;
			} else if (mCommonAdvancedKeyView.getFrequency() <= 5) {
				turbo_frequency.setText(6 + "");
				turbo_frequency_progress.setProgress(5);
				timeBlck = 5;
			} else if (mCommonAdvancedKeyView.getFrequency() <= 6) {
				turbo_frequency.setText(5 + "");
				turbo_frequency_progress.setProgress(4);
				timeBlck = 6;
			} else if (mCommonAdvancedKeyView.getFrequency() <= 7) {
				turbo_frequency.setText(4 + "");
				turbo_frequency_progress.setProgress(3);
				timeBlck = 7;
			} else if (mCommonAdvancedKeyView.getFrequency() <= 8) {
				turbo_frequency.setText(3 + "");
				turbo_frequency_progress.setProgress(2);
				timeBlck = 8;
			} else if (mCommonAdvancedKeyView.getFrequency() <= 10) {
				turbo_frequency.setText(2 + "");
				turbo_frequency_progress.setProgress(1);
				timeBlck = 10;
			} else {
				turbo_frequency.setText(1 + "");
				turbo_frequency_progress.setProgress(0);
				timeBlck = 12;
			}
		} else if (mCommonAdvancedKeyView.getProperty() == MACRO_KEY) {
			mSetupItem = mPropertyListViewAdapter.getItemByFlag("macro_key");
		
			// Macro type choice needs map version 9 or above.
			if(mapVersion >= 9){
				ll_macro_key_type.setVisibility(View.VISIBLE);
				
				// Types 14, 16 and 17 check their box; any other stored type is reset to 14 and
				// shown as press.
				macroKeyType = mCommonAdvancedKeyView.getMacroKeyType();
				//宏键设置类型
				if(macroKeyType == 14){//按下
					cb_macro_key_down_go.setChecked(true);
				}
				else if(macroKeyType == 16){//松开
					cb_macro_key_up_go.setChecked(true);
				}
				else if(macroKeyType == 17){//按下-松开
					cb_macro_key_down_go_up_stop.setChecked(true);
				}else{
					macroKeyType = 14;
					cb_macro_key_down_go.setChecked(true);
				}
			}
			
			//多用途宏功能只支持地图版本大于9
			if(mapVersion > 9){
				ll_setup_usage_macro_key.setVisibility(View.VISIBLE);
				usageMacroKeyNum = CommonAdvancedKeyViewUtils.getMacroKeyNumByKeyKode(mCommonAdvancedKeyViewList, mCommonAdvancedKeyView.getKeyCode());
				//单用途宏 才支持宏键类型的选择
				if(usageMacroKeyNum < 2){
					// A count under 2 shows the type choice; 2 or more hides type and motor rows.
					ll_cb_macro_key_type.setVisibility(View.VISIBLE);
				}else{
					ll_cb_motor_type.setVisibility(View.GONE);
					ll_cb_macro_key_type.setVisibility(View.GONE);
				}
				tv_usage_macro_key_num.setText(usageMacroKeyNum+"");
			}else{//不支持多用途宏 默认单用途
				// Older maps always treat the macro as single-use and hide the count row.
				usageMacroKeyNum = 1;
				ll_setup_usage_macro_key.setVisibility(View.GONE);
			}
			tv_introduction.setText(mContext.getString(R.string.gp_setup_dialog_tip19));
		} else if (mCommonAdvancedKeyView.getProperty() == AIM_KEY) {
			//枪按下
			mSetupItem = mPropertyListViewAdapter.getItemByFlag("aim_key");
			tv_introduction.setText(mContext.getString(R.string.gp_gun_down_key_desc));
			ll_gun_down_key_setup.setVisibility(View.VISIBLE);

			// Cycle and amplitude go to label and bar unchanged.
			aim_key_cycle.setText(mCommonAdvancedKeyView.getCycle() + "");
			aim_key_cycle_progress.setProgress(mCommonAdvancedKeyView.getCycle());

			aim_key_amplitude.setText(mCommonAdvancedKeyView.getStrength() + "");
			aim_key_amplitude_progress.setProgress(mCommonAdvancedKeyView.getStrength());

			if (mCommonAdvancedKeyView.getType() == 0) {
				fire_mode_long_click.setChecked(true);
				fire_mode_turbo.setChecked(false);
				ll_turbo_mode.setVisibility(View.GONE);
			} else {
				fire_mode_long_click.setChecked(false);
				fire_mode_turbo.setChecked(true);
				ll_turbo_mode.setVisibility(View.VISIBLE);
				// Any nonzero type means turbo; getFireSpeedByteTurbo turns it into a speed, and
				// the bar gets that speed minus 4.
				aim_key_turbo_speed_progress.setProgress(ChangeDataUtil.getFireSpeedByteTurbo(mCommonAdvancedKeyView.getType()) - 4);// 这里由连点速度转换一下，最低值为4
				aim_key_turbo_speed.setText(ChangeDataUtil.getFireSpeedByteTurbo(mCommonAdvancedKeyView.getType())+"");
			}
			//地图版本15及以上不显示视角摇杆选择
			if(mapVersion>=15){
				ll_aim_key_view_joystick.setVisibility(View.GONE);
			}else{//其余版本正常初始化做法
				//加载默认视角
				if(!mCommonAdvancedKeyView.getView_joystick().equalsIgnoreCase("-1")){
					
					for(int i=0;i<curCommonAdvancedKeyViewList.size();i++){
						if(mCommonAdvancedKeyView.getView_joystick().equalsIgnoreCase(curCommonAdvancedKeyViewList.get(i).getName())){
							curCommonAdvancedKeyView = curCommonAdvancedKeyViewList.get(i);
							aim_key_view_joystick.setText(mCommonAdvancedKeyView.getView_joystick()+"");
							break;
						}
					}
				}else{//无绑定,默认不显示
					aim_key_view_joystick.setText("");
				}
			}

		}else if(mCommonAdvancedKeyView.getProperty() == MULTI_USAGE_MACRO_KEY){
			mSetupItem = mPropertyListViewAdapter.getItemByFlag("multi_usage_macro_key");
			tv_introduction.setText(mContext.getResources().getString(R.string.multi_usage_macro_key_des));
			//组合键不支持马达设置
			ll_cb_motor_type.setVisibility(View.GONE);
			// The count comes from the key itself, not from counting entries.
			usageMacroKeyNum = mCommonAdvancedKeyView.getUsageNum();
		}else if(mCommonAdvancedKeyView.getProperty() == BIND_GYRO_KEY){
			// Gyro type 0 selects the viewing-angle entry, anything else the always-on entry.
			if(mCommonAdvancedKeyView.getGyroType()==0){
				mSetupItem = mPropertyListViewAdapter.getItemByFlag("gyro_viewing_angle_key");
				tv_introduction.setText(mContext.getString(R.string.bind_gyro6));
			}else{
				mSetupItem = mPropertyListViewAdapter.getItemByFlag("guro_always_on_key");
				tv_introduction.setText(mContext.getString(R.string.bind_gyro7));
			}
			//陀螺仪设置不支持马达功能
			ll_cb_motor_type.setVisibility(View.GONE);
			ll_bind_gyro_key_setup.setVisibility(View.VISIBLE);
			
			// Unpacks the value confirm packs: low four bits are the horizontal ratio, high four
			// bits the vertical, each shown as is with bar progress one less. Example: 0x53 gives
			// horizontal 3 at progress 2 and vertical 5 at progress 4.
			int ratioValue = mCommonAdvancedKeyView.getSpeed();
			gyro_horizontal_ratio.setText(String.valueOf((ratioValue&0xf)));
			gyro_horizontal_ratio_progress.setProgress((ratioValue&0xf)-1);
			
			gyro_vertical_ratio.setText(String.valueOf((ratioValue&0xf0)>>4));
			gyro_vertical_ratio_progress.setProgress(((ratioValue&0xf0)>>4)-1);
			
		}
		
		// When no item matched the key's property the lookup is null and no row is marked.
		if (mSetupItem != null) {
			mSetupItem.setSelected(true);
		}

	}

	/**
	 * listView 的监听
	 */
	private void listViewListener() {

		// Switching rows does not restore the key's stored values: each choice shows its panel
		// with fixed defaults.
		lv_property.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//切换所进行的ui隐藏
				ll_bind_gyro_key_setup.setVisibility(View.GONE);//隐藏重力感应调节处
				ll_gun_down_key_setup.setVisibility(View.GONE);
				ll_turbo_mode.setVisibility(View.GONE);
				ll_turbo_frequency.setVisibility(View.GONE);
				ll_hp_key_speed.setVisibility(View.GONE);
				ll_bind_joy.setVisibility(View.GONE);
				ll_eye_key_speed.setVisibility(View.GONE);
				ll_macro_key_type.setVisibility(View.GONE);
				ll_setup_usage_macro_key.setVisibility(View.GONE);//多用途宏键
				// Marks the clicked row; confirm later reads this selection through
				// getSelectItemByFlag.
				mPropertyListViewAdapter.select(position);
				
				String itemFlag = mPropertyListViewAdapter.getItem(position).getItemFlag();
				//设置按钮文字（确定，设置）
				if(CommonUtils.isStringValid(itemFlag)){
					// Macro and multi-use macro rows label the confirm button setup, all other
					// rows sure.
					btn_yes.setText((itemFlag.equals("macro_key")||itemFlag.equals("multi_usage_macro_key"))?mContext.getString(R.string.setup):mContext.getString(R.string.sure));
				}else{
					btn_yes.setText(mContext.getString(R.string.sure));
				}
				
				// With motor support and device map version above 10, the motor row shows for
				// every choice except the listed primary, stick, double-used, up-down, anti-shake,
				// eye and both gyro flags.
				if(MyApplication.getmDeviceInfos().isSupportMotorSetup()
						&& MyApplication.getmDeviceInfos().getMapVersion() > 10){
					//除了下列功能其余所有键位都可设置马达功能
					ll_cb_motor_type.setVisibility(CommonUtils.isStringValid(itemFlag)&&(itemFlag.equals("primary_key")||
							itemFlag.equals("bind_left_joy_key")||itemFlag.equals("bind_right_joy_key")||itemFlag.equals("bind_two_joy_key")||
							itemFlag.equals("double_used_key")||itemFlag.equals("ud_key")||itemFlag.equals("hp_key")||
							itemFlag.equals("eye_key") || itemFlag.equals("gyro_viewing_angle_key")||itemFlag.equals("guro_always_on_key"))?View.GONE:View.VISIBLE);
				}else{
					ll_cb_motor_type.setVisibility(View.GONE);
				}
				
				if (CommonUtils.isStringValid(itemFlag) && itemFlag.equals("normal_touch_key")) {// 普通按压
					if (mCommonAdvancedKeyView.getName().equalsIgnoreCase("L3")) {
						tv_introduction.setText(mContext.getString(R.string.op9) + "（" + mContext.getString(R.string.help_43) + "）");
					} else if (mCommonAdvancedKeyView.getName().equalsIgnoreCase("R3")) {
						tv_introduction.setText(mContext.getString(R.string.op9) + "（" + mContext.getString(R.string.help_44) + "）");
					} else {
						tv_introduction.setText(mContext.getString(R.string.op9));
					}
				} else if (CommonUtils.isStringValid(itemFlag) && itemFlag.equals("bind_left_joy_key")) {// 绑定左摇杆
					tv_introduction.setText(mContext.getString(R.string.op18));
					ll_bind_joy.setVisibility(View.VISIBLE);
					cb_bind_joy_revers.setChecked(false);
					cb_bind_joy_exclusive.setChecked(false);
					// Both single-stick bindings default to no reverse, no exclusive and radius
					// 220.
					bind_joy_radius.setText("220");
					bind_joy_radius_progress.setProgress(220);
				} else if (CommonUtils.isStringValid(itemFlag) && itemFlag.equals("bind_right_joy_key")) {// 绑定右摇杆
					tv_introduction.setText(mContext.getString(R.string.op10));
					ll_bind_joy.setVisibility(View.VISIBLE);
					cb_bind_joy_revers.setChecked(false);
					cb_bind_joy_exclusive.setChecked(false);
					bind_joy_radius.setText("220");
					bind_joy_radius_progress.setProgress(220);
				} else if (CommonUtils.isStringValid(itemFlag) && itemFlag.equals("bind_two_joy_key")) {// 绑定双摇杆
					tv_introduction.setText(mContext.getString(R.string.op19));

				} else if (CommonUtils.isStringValid(itemFlag) && itemFlag.equals("primary_key")) {// 主键
					tv_introduction.setText(mContext.getString(R.string.op15));
				} else if (CommonUtils.isStringValid(itemFlag) && itemFlag.equals("double_used_key")) {// 双开键
					tv_introduction.setText(mContext.getString(R.string.new_41));
				} else if (CommonUtils.isStringValid(itemFlag) && itemFlag.equals("ud_key")) {// 上下键
					tv_introduction.setText(mContext.getString(R.string.op61));
				} else if (CommonUtils.isStringValid(itemFlag) && itemFlag.equals("eye_key")) {// 主动服镜
					tv_introduction.setText(mContext.getString(R.string.op55));
					ll_eye_key_speed.setVisibility(View.VISIBLE);
					// Eye defaults: exclusive on and bar progress 2, shown as speed 3.
					cb_eye_key_exclusive.setChecked(true);// 默认有互斥
					eye_key_speed_progress.setProgress(2);
					eye_key_speed.setText((eye_key_speed_progress.getProgress() + 1) + "");
				} else if (CommonUtils.isStringValid(itemFlag) && itemFlag.equals("hp_key")) {// 防手抖
					tv_introduction.setText(mContext.getString(R.string.gp_setup_dialog_tip12));
					ll_hp_key_speed.setVisibility(View.VISIBLE);
					// Anti-shake defaults: bar progress 2, shown as speed 3, with press-go
					// checked.
					hp_key_speed_progress.setProgress(2);
					hp_key_speed.setText((hp_key_speed_progress.getProgress() + 1) + "");
					cb_hp_key_down_go.setChecked(true);// 默认按下移动
					cb_hp_key_up_go.setChecked(false);
					cb_hp_key_down_go_up_stop.setChecked(false);
				} else if (CommonUtils.isStringValid(itemFlag) && itemFlag.equals("turbo_key")) {// 普通连点
					tv_introduction.setText(mContext.getString(R.string.turo_text2));
					ll_turbo_frequency.setVisibility(View.VISIBLE);
					// Turbo defaults to label 7 and progress 6. timeBlck is assigned after
					// setProgress so the final value is 3 even when setProgress runs the bar
					// listener, which writes initTime(6).
					turbo_frequency.setText("7"); // 默认 7 号，默认是 3档
					turbo_frequency_progress.setProgress(6);
					timeBlck = 3;
				} else if (CommonUtils.isStringValid(itemFlag) && itemFlag.equals("macro_key")) {//宏键
					if(mapVersion >= 9){
						// Macro type resets to press, 14, on map version 9 and above.
						macroKeyType = 14;
						ll_macro_key_type.setVisibility(View.VISIBLE);
						cb_macro_key_down_go.setChecked(true);// 默认按下执行
						cb_macro_key_up_go.setChecked(false);
						cb_macro_key_down_go_up_stop.setChecked(false);
					}
					
					if(mapVersion > 9){
						ll_setup_usage_macro_key.setVisibility(View.VISIBLE);
						// The count starts from the entries already stored for this key code.
						usageMacroKeyNum = CommonAdvancedKeyViewUtils.getMacroKeyNumByKeyKode(mCommonAdvancedKeyViewList, 
								mCommonAdvancedKeyView.getKeyCode());
						tv_usage_macro_key_num.setText(usageMacroKeyNum+"");
					}
					tv_introduction.setText(mContext.getString(R.string.gp_setup_dialog_tip19));	
				}else if (CommonUtils.isStringValid(itemFlag) && itemFlag.equals("aim_key")) {// 瞄准键
					tv_introduction.setText(mContext.getString(R.string.gp_gun_down_key_desc));
					ll_gun_down_key_setup.setVisibility(View.VISIBLE);
					// Aim defaults: long-click fire, cycle 9 and amplitude 4.
					fire_mode_long_click.setChecked(true);
					fire_mode_turbo.setChecked(false);
					ll_turbo_mode.setVisibility(View.GONE);

					aim_key_cycle.setText(9 + "");
					aim_key_cycle_progress.setProgress(9);
					aim_key_amplitude.setText(4 + "");
					aim_key_amplitude_progress.setProgress(4);

					MyLog.i("my_tag", "curCommonAdvancedKeyViewList.size() = " + curCommonAdvancedKeyViewList.size());
					//显示摇杆选择界面
					if(curCommonAdvancedKeyViewList.size() > 0&&mapVersion<15){//地图版本小于15 并且 可用摇杆不为零
						ll_aim_key_view_joystick.setVisibility(View.VISIBLE);
						aim_key_view_joystick.setText(curCommonAdvancedKeyViewList.get(0).getName());
						curCommonAdvancedKeyView = curCommonAdvancedKeyViewList.get(0);
					}else{
						ll_aim_key_view_joystick.setVisibility(View.GONE);
						aim_key_view_joystick.setText("");
					}
				}else if(CommonUtils.isStringValid(itemFlag) && itemFlag.equals("multi_usage_macro_key")){
					// Multi-use starts at two uses; the count row stays hidden since it was hidden
					// above.
					usageMacroKeyNum = 2;
					tv_usage_macro_key_num.setText(""+usageMacroKeyNum);
					tv_introduction.setText(mContext.getResources().getString(R.string.multi_usage_macro_key_des));
				}else if (CommonUtils.isStringValid(itemFlag) && itemFlag.equals("gyro_viewing_angle_key")) {//重力绑定视角切换
					ll_bind_gyro_key_setup.setVisibility(View.VISIBLE);
					tv_introduction.setText(mContext.getString(R.string.bind_gyro6));
					
					// Both gyro ratios default to 3, bar progress 2, for either gyro choice.
					gyro_horizontal_ratio.setText(String.valueOf(3));
					gyro_horizontal_ratio_progress.setProgress(2);//默认为3
					gyro_vertical_ratio.setText(String.valueOf(3));
					gyro_vertical_ratio_progress.setProgress(2);//默认为3
					
				}else if (CommonUtils.isStringValid(itemFlag) && itemFlag.equals("guro_always_on_key")) {//重力绑定常开
					ll_bind_gyro_key_setup.setVisibility(View.VISIBLE);
					tv_introduction.setText(mContext.getString(R.string.bind_gyro7));
					
					gyro_horizontal_ratio.setText(String.valueOf(3));
					gyro_horizontal_ratio_progress.setProgress(2);//默认为3
					gyro_vertical_ratio.setText(String.valueOf(3));
					gyro_vertical_ratio_progress.setProgress(2);//默认为3
				}
			}
		});
	}
	
	/**
	 * 显示tip popuwindow
	 */
	private PopupWindow showTipPopupWindow(View anchorView, Context context, ArrayList<CommonAdvancedKeyView> list,
			AdapterView.OnItemClickListener mOnItemClickListener, View.OnClickListener mOnClickListener) {

		// Builds a small non-focusable drop-down list anchored under the given view and returns
		// it.
		View tipView = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.popuw_content_top_arrow_layout, null);
		// measure(0, 0) passes UNSPECIFIED specs, so the content's natural size becomes the
		// drop-down's width and height.
		tipView.measure(0, 0);
		ListView tip_lv = (ListView) tipView.findViewById(R.id.tip_lv);
		tip_lv.setAdapter(new PopuwListViewAdapter4(context, list));
		// The last argument false keeps the drop-down from taking focus.
		final PopupWindow popupWindow = new PopupWindow(tipView, tipView.getMeasuredWidth(), tipView.getMeasuredHeight(), false);

		tip_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Dismisses before forwarding, so the caller's handler runs with the drop-down
				// already closed.
				popupWindow.dismiss();
				mOnItemClickListener.onItemClick(arg0, arg1, arg2, arg3);
			}
		});
		tipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnClickListener.onClick(v);
			}
		});
		// The layout listener only removes itself on the first layout and does nothing else.
		ViewTreeObserver vto = tipView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				tipView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		// A background drawable together with outside-touchable lets taps outside close the
		// drop-down.
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(false);
		// Returning false lets every touch go on to normal handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// Shown below the anchor view.
		popupWindow.showAsDropDown(anchorView);
		return popupWindow;
	}

	/**
	 * Must be called before the confirm or cancel button is pressed, since both call this listener
	 * without a null check.
	 */
	public void setOnClickListener(onClickListener clickListener) {
		this.clickListener = clickListener;
	}

	private onClickListener clickListener;

	/**
	 * Callback through which the chosen setup leaves the popup.
	 */
	public interface onClickListener {
		/**
		 * 确认设置后回调
		 */
		void clickListener(ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList,
				int keyCode, boolean isSetupMacroKey, boolean isSetupUsageMacroKey,
				int usageMacroKeyNum, int centerX, int centerY);

		/**
		 * Called by the cancel button, with no changes made to the key list.
		 */
		void cancel();
	}

}
