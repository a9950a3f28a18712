/*
 * Shows a non-cancelable warning dialog whose confirm button stays disabled during a five-second
 * countdown. onCreate sizes the window and starts a CountDownTimer that shows the remaining
 * seconds on the "have read" checkbox; when it ends the box is checked and confirm enabled. After
 * that, unchecking the box disables confirm again. Confirm calls the listener's doConfirm and
 * closes, while the close icon only closes.
 */
package com.qx.qgbox.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.utils.CommonUtils;

public class WarningDialog extends AlertDialog {
	private Context mContext;
	private ImageView dialog_iv_close;

	private TextView dialog_tips_title;
	private TextView dialog_tips_message;
	private Button dialog_tips_btn_sure;
	private CheckBox have_read_cb;
	boolean isReadFinish = false;

	public WarningDialog(Context ctx) {
		super(ctx);
		mContext = ctx;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warning_dialog_layout);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		Point outSize = new Point();
		display.getSize(outSize);
		// Width is 80% of the display width, e.g. a 1080-pixel-wide display gives 864.
		lp.width = (int) (outSize.x * 0.8);
		getWindow().setAttributes(lp);

		// Back presses and outside taps cannot close the dialog, leaving only the close icon or
		// confirm.
		setCancelable(false);
		initView();
		initListener();
	}

	private void initView() {
		dialog_iv_close = findViewById(R.id.iv_close);
		have_read_cb = findViewById(R.id.have_read_cb);
		dialog_tips_title = findViewById(R.id.dialog_tips_title);
		dialog_tips_message = findViewById(R.id.dialog_tips_message);
		dialog_tips_btn_sure = findViewById(R.id.dialog_tips_btn_sure);
	}

	/**
	 * Replaces the message only when CommonUtils accepts the text, otherwise the layout's text
	 * stays; the views are looked up in onCreate, so call this after the dialog is shown.
	 */
	public void initUI(String stringContent) {
		if (CommonUtils.isStringValid(stringContent)) {
			dialog_tips_message.setText(stringContent);
		}
	}

	// 监听与绑定
	private void initListener() {
		// Five-second countdown ticking each second; each tick keeps confirm disabled and shows a
		// rounded-up count, e.g. 4990 ms left gives 4990/1000+1 = 5.
		CountDownTimer timer = new CountDownTimer(5000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				isReadFinish = false;
				dialog_tips_btn_sure.setTextColor(0xFFBABABA);
				dialog_tips_btn_sure.setClickable(false);
				have_read_cb.setText("我已阅读(" + (millisUntilFinished / 1000 + 1) + ")");
			}

			@Override
			public void onFinish() {
				have_read_cb.setText("我已阅读");
				have_read_cb.setChecked(true);
				dialog_tips_btn_sure.setTextColor(0xFF0066FF);
				dialog_tips_btn_sure.setClickable(true);
				isReadFinish = true;
			}
		};
		timer.start();
		dialog_iv_close.setOnClickListener(new clickListener());
		dialog_tips_btn_sure.setOnClickListener(new clickListener());

		// Before the countdown ends, a box tap leaves the button as is; afterwards the box's
		// checked state alone decides whether confirm is clickable.
		have_read_cb.setOnClickListener(v -> {
			if (isReadFinish) {
				if (have_read_cb.isChecked()) {
					dialog_tips_btn_sure.setTextColor(0xFF0066FF);
					dialog_tips_btn_sure.setClickable(true);
				} else {
					dialog_tips_btn_sure.setTextColor(0xFFBABABA);
					dialog_tips_btn_sure.setClickable(false);
				}
			}
		});
	}

	/**
	 * 供调用此Dialog的类实现点击事件
	 */
	public void setClickListener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	/**
	 * Dialog的点击接口
	 */
	public interface ClickListenerInterface {
		void doConfirm();
	}

	/**
	 * 点击监听
	 */
	private class clickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_close:
				dismiss();
				break;
			case R.id.dialog_tips_btn_sure:
				// A listener must be set before confirm is tapped, since it is called directly.
				clickListenerInterface.doConfirm();
				dismiss();
				break;
			}
		}
	}

	private ClickListenerInterface clickListenerInterface;

	/**
	 * Hides the status and navigation bars in sticky immersive mode, and re-applies the flags
	 * whenever the system reports the fullscreen flag cleared, such as after the user reveals the
	 * bars.
	 */
	private void hideBottomUIMenu() {
		View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
				| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

		decorView.setSystemUiVisibility(uiOptions);

		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					decorView.setSystemUiVisibility(uiOptions);
				}
			}
		});
	}

}
