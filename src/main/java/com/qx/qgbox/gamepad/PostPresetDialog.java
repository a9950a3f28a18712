/*
 * Builds a modal overlay dialog for sending the current key-mapping layout as a local preset, a
 * shared preset or a game preset. Three tab labels set opCode and switch which panel is visible.
 * The game-preset panel collects a shared-or-exclusive choice, a resolution label and a game
 * picked from drop-down popups that showTipPopupWindow and showTipPopupWindow2 build. On confirm,
 * the key views are serialized to bytes at the current orientation's resolution and device limits,
 * and every collected value goes to ClickListenerInterface.sure. Cancel goes to cancel(), so
 * setClickListener must be called before either button is tapped.
 */
package com.qx.qgbox.gamepad;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.adapters.PopuwListViewAdapter;
import com.qx.qgbox.adapters.PopuwListViewAdapter2;
import com.qx.qgbox.entitys.OfficialGame;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.utils.CommonAdvancedKeyViewUtils;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.views.CommonAdvancedKeyView;

import java.util.ArrayList;

public class PostPresetDialog extends AlertDialog {

	/**
	 * View references are looked up once in init(), which onCreate calls after setContentView, so
	 * the layout must define every id used there.
	 */
	private TextView tv_save;
	private TextView tv_share;
	private EditText et_pwd_code;
	private LinearLayout ll_share;
	private LinearLayout ll_post_game_preset;
	private TextView tv_post_game_preset;
	private TextView tv_game_name;
	private EditText et_game_name;
	private TextView tv_phone_info_pg;
	private TextView tv_device_info_pg;
	private RadioGroup rg_preset_type;
	private TextView dialog_message;
	private TextView tv_cancel;
	private TextView tv_sure;

	private Context mContext;
	/****** 0- 本地预设 ，1- 分享预设，3- 上传游戏预设 ***************/
	private int opCode = 0;
	/**
	 * Filled only by the confirm handler, just before the bytes are handed to the listener.
	 */
	private byte[] myDataSave;

	/*****  是否为独家预设 false- 共用  true- 独家*************/
	private boolean isExclusive = false;

	/******  0- ShootingPlus ,1/3- GamepadPlus *******/
	private int deviceType = 1;

	/**
	 * Width and height from CommonUtils.getPhoneResolution in mode 1, the mode the confirm handler
	 * uses for portrait; it only seeds the resolution label text.
	 */
	private int[] phoneResolution;

	/**
	 * Entries offered by the resolution popup; if empty, tapping the resolution label does
	 * nothing.
	 */
	private ArrayList<String> mUnsupportedResolutionList;
	/**
	 * The key views serialized into bytes when the user confirms.
	 */
	ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList;
	/**
	 * Full game list for the unfiltered picker and the source that getFilterGameList filters.
	 */
	private ArrayList<OfficialGame> mOfficialGameList = new ArrayList<>();

	/**
	 * Replaced on every edit of the game-name field; the filtered popup's item handler reads
	 * positions from this field.
	 */
	private ArrayList<OfficialGame> mFilterOfficialGameList = new ArrayList<>();

	/**
	 * The last filtered popup, kept so the next edit can dismiss it before opening a new one.
	 */
	private PopupWindow mFilterGamePopupWindow;

	/******** 游戏Id *********/
	private int gameId = 0;

	/**
	 * Set from the resolution label on confirm; the same text is also passed as the
	 * phoneResolution argument.
	 */
	private String resolution = "";
	public PostPresetDialog(Context context, ArrayList<CommonAdvancedKeyView> mCommonAdvancedKeyViewList,
							ArrayList<OfficialGame> gameList, ArrayList<String> mUnsupportedResolutionList) {
		// The custom style gives the dialog its look; the window itself is set up in onCreate.
		super(context, R.style.custom_window_dialog);
		this.mContext = context;
		this.mCommonAdvancedKeyViewList = mCommonAdvancedKeyViewList;
		this.mOfficialGameList = gameList;
		this.mUnsupportedResolutionList = mUnsupportedResolutionList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.savedialog11);
		getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Setting and then clearing FLAG_NOT_FOCUSABLE along with FLAG_ALT_FOCUSABLE_IM leaves
		// both flags off, so the window can take focus and the EditTexts can raise the soft
		// keyboard.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// The keyboard stays hidden when the dialog opens and resizes the window when shown.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Window type by API level: TYPE_TOAST below 23, TYPE_SYSTEM_ALERT for 23 to 25, and
		// TYPE_APPLICATION_OVERLAY from 26 up, letting the dialog appear as an overlay window.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
		} else if (Build.VERSION.SDK_INT == 28
				|| Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27) {
			getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		} else if ((Build.VERSION.SDK_INT) > 28) {
			getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		} else {
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		// 触摸对话框以外的地方不取消对话框
		setCancelable(false);
		// With setCancelable(false) the back key cannot close the dialog either, so cancel happens
		// only through the cancel button.
		setCanceledOnTouchOutside(false);
		phoneResolution = CommonUtils.getPhoneResolution(mContext, 1);
		init();
	}

	/**
	 * Binds views, wires every listener and fills the device and resolution labels; it runs once
	 * from onCreate, so opCode is still 0 here.
	 */
	void init() {

		tv_save = findViewById(R.id.tv_save);
		tv_share =  findViewById(R.id.tv_share);
		et_pwd_code =  findViewById(R.id.et_pwd_code);
		ll_share = findViewById(R.id.ll_share);
		dialog_message = findViewById(R.id.dialog_message);
		tv_cancel = findViewById(R.id.dialog_btn_cancel);
		tv_sure =  findViewById(R.id.dialog_btn_sure);

		ll_post_game_preset =  findViewById(R.id.ll_post_game_preset);
		tv_post_game_preset =  findViewById(R.id.tv_post_game_preset);
		tv_device_info_pg =  findViewById(R.id.tv_device_info_pg);
		tv_phone_info_pg =  findViewById(R.id.tv_phone_info_pg);
		tv_game_name =  findViewById(R.id.tv_game_name);
		et_game_name =  findViewById(R.id.et_game_name);


		rg_preset_type = findViewById(R.id.rg_preset_type);

		// Starts as a shared preset until the radio group says otherwise.
		isExclusive = false;
		rg_preset_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the two preset radio ids change isExclusive; any other id leaves it as it
				// was.
				switch (checkedId) {

					case R.id.rb_excl_preset:
						isExclusive = true;
						break;
					case R.id.rb_comm_preset:
						isExclusive = false;
						break;
					default:
						break;
				}
			}
		});

		// Initial tab look: the local-save panel with its label highlighted; opCode 2 hides all
		// three panels.
		if(opCode == 0) {
			dialog_message.setVisibility(View.VISIBLE);
			ll_share.setVisibility(View.GONE);
			ll_post_game_preset.setVisibility(View.GONE);

			tv_save.setBackgroundColor(mContext.getResources().getColor(R.color.shape_color));
			tv_share.setBackgroundColor(mContext.getResources().getColor(R.color.black));
		}else if(opCode == 2) {
			dialog_message.setVisibility(View.GONE);
			ll_share.setVisibility(View.GONE);
			ll_post_game_preset.setVisibility(View.GONE);

			tv_save.setBackgroundColor(mContext.getResources().getColor(R.color.black));
			tv_share.setBackgroundColor(mContext.getResources().getColor(R.color.black));
		}

		et_pwd_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The tip toast fires each time the trimmed code length equals exactly 8, for
				// example after typing the eighth character or deleting back down from nine.
				if (et_pwd_code.getText().toString().trim().length() == 8) {
					MyApplication.showToast(mContext.getResources().getString(R.string.new_setup_dialog_tip27));
				}
			}
		});

		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab handler acts only when switching to a new tab, so tapping the active
				// tab again does nothing; each one shows its own panel, hides the other two and
				// highlights only its own label.
				if (opCode != 0) {
					dialog_message.setVisibility(View.VISIBLE);
					ll_share.setVisibility(View.GONE);
					ll_post_game_preset.setVisibility(View.GONE);
					opCode = 0;

					tv_save.setBackgroundColor(mContext.getResources().getColor(R.color.shape_color));
					tv_share.setBackgroundColor(mContext.getResources().getColor(R.color.black));
					tv_post_game_preset.setBackgroundColor(mContext.getResources().getColor(R.color.black));
				}
			}
		});

		tv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (opCode != 1) {
					dialog_message.setVisibility(View.GONE);
					ll_share.setVisibility(View.VISIBLE);
					ll_post_game_preset.setVisibility(View.GONE);
					opCode = 1;

					tv_save.setBackgroundColor(mContext.getResources().getColor(R.color.black));
					tv_share.setBackgroundColor(mContext.getResources().getColor(R.color.shape_color));
					tv_post_game_preset.setBackgroundColor(mContext.getResources().getColor(R.color.black));
				}
			}
		});

		tv_post_game_preset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (opCode != 3) {
					dialog_message.setVisibility(View.GONE);
					ll_share.setVisibility(View.GONE);
					ll_post_game_preset.setVisibility(View.VISIBLE);
					opCode = 3;

					// Entering the game-preset tab always resets to a shared preset; check() fires
					// the radio listener, which also sets false.
					isExclusive = false;
					rg_preset_type.check(R.id.rb_comm_preset);
					tv_save.setBackgroundColor(mContext.getResources().getColor(R.color.black));
					tv_share.setBackgroundColor(mContext.getResources().getColor(R.color.black));
					tv_post_game_preset.setBackgroundColor(mContext.getResources().getColor(R.color.shape_color));
				}
			}
		});

		/*****版本信息***********/
		if(MyApplication.getmDeviceInfos().getDeviceMode() == 0){
			// Example: device mode 0 gives type 0; any other mode gives type 3 when the makeup is
			// 2 and type 1 otherwise.
			deviceType = 0;
			tv_device_info_pg.setText("ShootingPlus");
		}else{
			if(MyApplication.getmDeviceInfos().getDeviceMakeup() == 2){
				deviceType = 3;
			}else{
				deviceType = 1;
			}
			tv_device_info_pg.setText("GamepadPlus");
		}

		/*****分辨率信息***********/
		tv_phone_info_pg.setText(phoneResolution[0] + "x" + phoneResolution[1]);
		tv_phone_info_pg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup opens below the label; picking an entry overwrites the label text,
				// which is what confirm later reads.
				if(mUnsupportedResolutionList.size() > 0){
					showTipPopupWindow(tv_phone_info_pg, mContext, mUnsupportedResolutionList, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							tv_phone_info_pg.setText(""+mUnsupportedResolutionList.get(position));
						}
					},new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				}
			}
		});

		/******  游戏名称 ************/
		tv_game_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker drops down under the share tab label, not under the game label;
				// choosing sets both the shown name and gameId.
				showTipPopupWindow2(tv_share, mContext, mOfficialGameList, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						tv_game_name.setText(""+mOfficialGameList.get(position).getName());
						gameId = mOfficialGameList.get(position).getGameId();
					}
				},new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
		});
		et_game_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence s, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Every edit refilters, closes the previous filtered popup and opens a fresh one,
				// so at most one filtered list is tracked at a time.
				mFilterOfficialGameList = getFilterGameList(et_game_name.getText().toString().trim());
				if (mFilterGamePopupWindow != null) {
					mFilterGamePopupWindow.dismiss();
				}
				mFilterGamePopupWindow = showTipPopupWindow2(tv_share, mContext, mFilterOfficialGameList, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						tv_game_name.setText(""+mFilterOfficialGameList.get(position).getName());
						gameId = mFilterOfficialGameList.get(position).getGameId();
						// Closing the keyboard after a pick leaves the list and fields visible.
						hideSoftKeyboard(mContext, tv_game_name);
					}
				},new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
		});

		/**** 确认 *****/
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/****** 更新分辨率信息 **********/
				int[] resolutions = CommonUtils
						.getPhoneResolution(mContext, bluetoothdevmanager.isScreenOriatationPortrait(mContext) ? 1 : 2);
				MyApplication.setIsPortraitScreen(bluetoothdevmanager.isScreenOriatationPortrait(mContext));

				// Serialization also takes the connected device's map version and key, macro and
				// macro-point limits from the shared device info.
				myDataSave = CommonAdvancedKeyViewUtils.changeCommonAdvancedKeyViewListToByteArray(
						mCommonAdvancedKeyViewList, resolutions[0],resolutions[1],MyApplication.getmDeviceInfos().getMapVersion(),
						MyApplication.getmDeviceInfos().getMaxKey(), MyApplication.getmDeviceInfos().getMaxMacro(),
						MyApplication.getmDeviceInfos().getMaxMacroPoint());
				resolution = tv_phone_info_pg.getText().toString().trim();
				MyLog.i("my_tag","resolution = "+resolution);
				// Password code and resolution text are trimmed; gameId stays 0 if no game was
				// picked. Neither handler dismisses the dialog itself.
				clickListenerInterface.sure(opCode,myDataSave,et_pwd_code.getText().toString().trim(),deviceType, resolution,isExclusive,tv_phone_info_pg.getText().toString().trim(),gameId);
			}
		});

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListenerInterface.cancel();
			}
		});
	}

	/*******
	 * 游戏名过滤
	 * @param filter
	 * @return
	 */
	private ArrayList<OfficialGame> getFilterGameList(String filter) {
		// Case-sensitive substring match on either the game name or the game id in decimal.
		// Example: filter "12" keeps a game with id 312 and one named "Level 12"; an empty filter
		// keeps every game.
		ArrayList<OfficialGame> selectGameList = new ArrayList<OfficialGame>();
		for (int i = 0; i < mOfficialGameList.size(); i++) {
			if (mOfficialGameList.get(i).getName()
					.contains(filter) || String.valueOf(mOfficialGameList.get(i).getGameId()).contains(filter)) {
				selectGameList.add(mOfficialGameList.get(i));
			}
		}
		return selectGameList;
	}

	/**
	 * Builds a drop-down list of strings anchored under view and returns the shown popup so the
	 * caller can dismiss it.
	 */
	public PopupWindow showTipPopupWindow(final View view, Context mContext,
										  ArrayList<String> tempmUnsupportedResolutionList, AdapterView.OnItemClickListener onItemClickListener
			, final View.OnClickListener selectAllclickListener) {
		final View contentView = LayoutInflater.from(view.getContext()).inflate(
				R.layout.post_preset_popuw_arrow_layout, null);
		// Measuring with UNSPECIFIED gives the content's natural size, which becomes the popup's
		// width and height.
		contentView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		ListView listview = (ListView) contentView.findViewById(R.id.tip_lv);
		listview.setAdapter(new PopuwListViewAdapter(mContext, tempmUnsupportedResolutionList));
		PopupWindow popupWindow = new PopupWindow(contentView,
				contentView.getMeasuredWidth(), contentView.getMeasuredHeight(),
				false);
		// The popup closes before the caller's handler runs, so the handler sees the list already
		// gone.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
									final int position, long id) {
				popupWindow.dismiss();
				onItemClickListener.onItemClick(parent, v, position, id);
			}
		});

		// Taps on the popup body outside the list rows go to the caller's second listener.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectAllclickListener.onClick(view);
			}
		});
		// The layout listener removes itself on the first layout pass and does nothing else.
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						contentView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
		// A background drawable plus outside-touchable lets touches outside close the popup;
		// staying unfocusable keeps the keyboard and focus with the dialog's fields.
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(false);
		// Returning false lets every touch through to normal popup handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// Above API 29 the popup uses the overlay window type too, so it can sit over the overlay
		// dialog.
		if (Build.VERSION.SDK_INT > 29) {
			popupWindow.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		}
		popupWindow.showAsDropDown(view);
		return popupWindow;
	}

	/**
	 * Same popup as showTipPopupWindow but listing games through the game adapter.
	 */
	public PopupWindow showTipPopupWindow2(final View view, Context mContext,
										  ArrayList<OfficialGame> tempmUnsupportedResolutionList, AdapterView.OnItemClickListener onItemClickListener
			, final View.OnClickListener selectAllclickListener) {
		final View contentView = LayoutInflater.from(view.getContext()).inflate(
				R.layout.post_preset_popuw_arrow_layout, null);
		contentView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		ListView listview = (ListView) contentView.findViewById(R.id.tip_lv);
		listview.setAdapter(new PopuwListViewAdapter2(mContext, tempmUnsupportedResolutionList));
		PopupWindow popupWindow = new PopupWindow(contentView,
				contentView.getMeasuredWidth(), contentView.getMeasuredHeight(),
				false);
		// Height is forced to match parent instead of the measured height, so a long game list
		// gets the full available height.
		popupWindow.setHeight(ListPopupWindow.MATCH_PARENT);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
									final int position, long id) {
				popupWindow.dismiss();
				onItemClickListener.onItemClick(parent, v, position, id);
			}
		});

		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectAllclickListener.onClick(view);
			}
		});
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						contentView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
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
		if (Build.VERSION.SDK_INT > 29) {
			popupWindow.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		}
		popupWindow.showAsDropDown(view);
		return popupWindow;
	}

	/**
	 * Must be set before the confirm or cancel button is tapped; both handlers call it without
	 * checking.
	 */
	public void setClickListener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	/**
	 * Uses the given view's window token; a null view means nothing is hidden.
	 */
	private void hideSoftKeyboard(Context mContext, View et_game_content) {
		if (et_game_content != null) {
			InputMethodManager isk = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			isk.hideSoftInputFromWindow(et_game_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/*******
	 * 捕获删除键
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A delete key that reaches the dialog clears the whole game-name field, not one
		// character, and returns false without calling super.
		switch (keyCode) {
			case KeyEvent.KEYCODE_DEL:
				// Clearing fires the game-name watcher, which refilters with an empty string and
				// so opens a popup listing every game.
				et_game_name.setText("");
				return false;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public interface ClickListenerInterface {
		/**
		 * opCode is 0, 1 or 3 by the chosen tab; resolution and phoneResolution both carry the
		 * resolution label text; gameId is 0 when no game was chosen.
		 */
		void sure(int opCode, byte[] myDataSave, String pwdCode,int deviceType,String resolution,boolean isExclusive,
                  String phoneResolution,int gameId);
		void cancel();
	}

	/**
	 * Stays null until setClickListener runs.
	 */
	private ClickListenerInterface clickListenerInterface;
}
