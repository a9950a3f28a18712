package com.qx.qgbox.activity;

import android.view.Gravity;
import android.view.View;

import com.qx.qgbox.R;
import com.qx.qgbox.utils.CommonUtils;
import com.qx.qgbox.views.InputDialog;

/**
 * 766 测试（beta）固件升级：与正式版页面相同的下载、校验和升级流程，只是固件列表换成首页交给
 * MyApplication 的测试固件列表；所选固件带有固件码时，升级前须先输入固件码。
 */
public class UpdateTestFirmwareActivity766 extends UpdateFirmwareActivity766 {

	private InputDialog mInputDialog = null;

	/** The list is the beta list the home screen fetched; the newest entry is fetched at once. */
	@Override
	protected void checkFWVersionOnServer() {
		mFWInfo763List.clear();
		mFWInfo763List.addAll(MyApplication.getmTestFWInfoList());
		checkFirstFW();
		if (mFWInfo763List.size() > 0) {
			downLoadFile();
		} else {
			needNotUpdate();
		}
	}

	@Override
	protected void startUpdateFW() {
		String firmwareCode = mFWInfo763 == null ? "" : mFWInfo763.getFirmwareCode();
		if (CommonUtils.isStringValid(firmwareCode)) {
			showInputDialog(firmwareCode);
		} else {
			super.startUpdateFW();
		}
	}

	private void showInputDialog(final String firmwareCode) {
		if (mInputDialog == null) {
			mInputDialog = new InputDialog(this);
		}
		mInputDialog.initTitle(getResources().getString(R.string.firmware_code_title));
		mInputDialog.setClickListener(new InputDialog.ClickListenerInterface() {
			@Override
			public void tv_sure(String content) {
				if (CommonUtils.isStringValid(content) && firmwareCode.equalsIgnoreCase(content)) {
					UpdateTestFirmwareActivity766.super.startUpdateFW();
				} else {
					MyApplication.showToast(getResources().getString(R.string.firmware_code));
				}
				mInputDialog.dismiss();
			}

			@Override
			public void tv_cancel() {
				mInputDialog.dismiss();
				finish();
			}
		});
		mInputDialog.showAtLocation((View) findViewById(R.id.ll_main), Gravity.CENTER, 0, 0);
	}
}
