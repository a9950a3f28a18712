package com.qx.qgbox.activity;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.qx.qgbox.R;
import com.qx.qgbox.utils.DataConstant;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.views.CustomTipDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拷贝文件
 * Run by the home screen once storage access is granted (the activation-mode path): copies the
 * activation helper's files that ship in the app's assets under "server" to the shared helper
 * folder DataConstant.FOLDR_SERVER, where the helper started over ADB runs from. A copy that
 * fails is reported in a tip dialog; the tip the home screen passes in is closed first.
 */
public class DoCopyFileTask extends AsyncTask<Void, Void, Boolean> {

    /** Asset folder holding the helper's files. */
    public static final String ASSET_SERVER_DIR = "server";

    private final Activity mActivity;
    private CustomTipDialog mCustomTipDialog;

    public DoCopyFileTask(Activity activity, CustomTipDialog customTipDialog) {
        this.mActivity = activity;
        this.mCustomTipDialog = customTipDialog;
    }

    @Override
    protected void onPreExecute() {
        if (mCustomTipDialog != null && mCustomTipDialog.isShowing()) {
            mCustomTipDialog.dismiss();
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            copyAssetDir(mActivity.getAssets(), ASSET_SERVER_DIR, new File(DataConstant.FOLDR_SERVER));
            return true;
        } catch (IOException e) {
            MyLog.e("DoCopyFileTask: " + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (ok || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        mCustomTipDialog = new CustomTipDialog(mActivity, mActivity.getString(R.string.copy_file_fail_title),
                mActivity.getString(R.string.copy_file_fail_msg), mActivity.getResources().getDrawable(R.mipmap.ic_launcher));
        mCustomTipDialog.setClicklistener(new CustomTipDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                mCustomTipDialog.dismiss();
            }
        });
        mCustomTipDialog.show();
    }

    /**
     * Copies an asset folder into dir, sub-folders included; a file already there is replaced.
     */
    static void copyAssetDir(AssetManager assets, String assetDir, File dir) throws IOException {
        String[] names = assets.list(assetDir);
        if (names == null || names.length == 0) {
            return;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        for (String name : names) {
            String assetPath = assetDir + "/" + name;
            String[] children = assets.list(assetPath);
            if (children != null && children.length > 0) {
                copyAssetDir(assets, assetPath, new File(dir, name));
                continue;
            }
            InputStream in = assets.open(assetPath);
            OutputStream out = null;
            try {
                out = new FileOutputStream(new File(dir, name));
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
        }
    }
}
