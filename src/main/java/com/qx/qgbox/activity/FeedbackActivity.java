/*
 * Shows a feedback form on which the user can attach one file. onCreate inflates the layout, binds
 * the views, wires their clicks to onClick and asks for storage permissions. Choosing or re-adding
 * a file opens the system content picker. onActivityResult turns the returned Uri into a path,
 * reads the file's size, builds a preview for known image and video extensions, and swaps the
 * empty picker panel for the attached-file panel. Deleting clears selectFilePath and switches back
 * to the picker panel.
 */
package com.qx.qgbox.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.qx.qgbox.R;
import com.qx.qgbox.utils.FilePathResolver;
import com.qx.qgbox.utils.MyLog;
import com.qx.qgbox.utils.PictureUtil;

import java.io.File;
import java.io.IOException;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout iv_back;
    private Context mContext;
    private TextView tv_select_file_size;
    private TextView tv_select_file_name;
    private LinearLayout ll_select_files_ok;
    private LinearLayout ll_select_files;
    private TextView tv_feedback_content;
    private TextView tv_feedback_type;
    private TextView tv_select_file;
    /**
     * Path of the attached file, where "" means nothing is attached; onActivityResult sets it and
     * the delete click clears it.
     */
    private String selectFilePath = "";
    private TextView tv_delete_files;
    private TextView tv_readd_files;
    private ImageView iv_select_file_icon;
    private static final int REQUEST_EXTERNAL_STORAGE = 102;
    /**
     * Both permissions are requested together, though verifyStoragePermissions checks only the
     * write permission before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mContext = this;
        initView();
        initListener();
        verifyStoragePermissions(this);
    }

    /**
     * Asks only when write access is not yet granted, so a granted permission causes no prompt on
     * each visit.
     */
    public void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE);
        }
    }

    private void initView() {
        iv_back = (RelativeLayout) findViewById(R.id.iv_back);
        tv_feedback_type = (TextView) findViewById(R.id.tv_feedback_type);
        // Adds a red asterisk to mark the field as required; Html.fromHtml renders the font tag
        // instead of showing it as literal text.
        String str_type = getResources().getString(R.string.feedback_type) + "<font color=\'#FF0000\'>" + "*" + "</font>";
        tv_feedback_type.setText(Html.fromHtml(str_type));
        tv_feedback_content = (TextView) findViewById(R.id.tv_feedback_content);
        String str_content = getResources().getString(R.string.feedback_content) + "<font color=\'#FF0000\'>" + "*" + "</font>";
        tv_feedback_content.setText(Html.fromHtml(str_content));
        tv_select_file = (TextView) findViewById(R.id.tv_select_file);
        ll_select_files = (LinearLayout) findViewById(R.id.ll_select_files);
        ll_select_files_ok = (LinearLayout) findViewById(R.id.ll_select_files_ok);
        tv_select_file_name = (TextView) findViewById(R.id.tv_select_file_name);
        tv_select_file_size = (TextView) findViewById(R.id.tv_select_file_size);
        tv_delete_files = (TextView) findViewById(R.id.tv_delete_files);
        tv_readd_files = (TextView) findViewById(R.id.tv_readd_files);
        iv_select_file_icon = (ImageView) findViewById(R.id.iv_select_file_icon);
        // The screen starts empty, with the picker panel shown and the attached-file panel hidden.
        ll_select_files.setVisibility(View.VISIBLE);
        ll_select_files_ok.setVisibility(View.GONE);
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        tv_select_file.setOnClickListener(this);
        tv_delete_files.setOnClickListener(this);
        tv_readd_files.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                finish();
            }
            break;

            case R.id.tv_delete_files: {
                // Returns to the same empty state that initView sets up, so the next pick starts
                // fresh.
                selectFilePath = "";
                tv_select_file_name.setText("");
                tv_select_file_size.setText("");
                ll_select_files.setVisibility(View.VISIBLE);
                ll_select_files_ok.setVisibility(View.GONE);
            }
            break;

            case R.id.tv_readd_files:
            // First selection and re-adding open the same picker, and a new result overwrites the
            // earlier attachment.
            case R.id.tv_select_file: {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // The wildcard type lets EXTRA_MIME_TYPES narrow the choice to JPEG, AVI and PNG;
                // CATEGORY_OPENABLE limits results to content that can be opened as a stream.
                intent.setType("*/*");
                String[] mimetypes = {"image/jpeg", "video/x-msvideo", "image/png"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // 10086 must match the request code checked in onActivityResult, or the result is
                // ignored.
                startActivityForResult(intent, 10086);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a result other than RESULT_OK, so the current attachment and
        // panels stay as they are.
        if (resultCode == RESULT_OK && requestCode == 10086) {
            Uri uri = data.getData();
            selectFilePath = null;
            Bitmap bitmap = null;
            // Converts the content Uri to a file system path so the file can be wrapped in a File
            // for its name and size.
            selectFilePath = FilePathResolver.getPath(mContext, uri);
            MyLog.i("my_tag", "-----selectFilePath = " + selectFilePath);
            File file = new File(selectFilePath);
            long file_size = 0;
            try {
                // If reading the size throws, the size stays 0 and the label shows the formatted
                // zero.
                file_size = PictureUtil.getFileSize(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Takes the text after the last dot and lowercases it; for example "Clip.MP4" gives
            // "mp4". For a name with no dot, lastIndexOf returns -1, so the whole name is used.
            String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase();
            // Only these four extensions get a preview; any other extension, including avi, hides
            // the icon.
            if (extension.equals("jpg") || extension.equals("png") || extension.equals("jpeg") || extension.equals("mp4")) {
                iv_select_file_icon.setVisibility(View.VISIBLE);
                if (extension.equals("mp4")) {
                    bitmap = PictureUtil.createVideoThumbnail(selectFilePath);
                } else {
                    try {
                        // Passes 120 and 120 as the target size for the image preview.
                        bitmap = PictureUtil.revitionImageSize(selectFilePath, 120, 120);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // When no preview could be built, the icon is hidden so no earlier bitmap stays
                // visible.
                if (bitmap != null) {
                    iv_select_file_icon.setImageBitmap(bitmap);
                } else {
                    iv_select_file_icon.setVisibility(View.GONE);
                }
            } else {
                iv_select_file_icon.setVisibility(View.GONE);
            }
            tv_select_file_name.setText("" + file.getName());
            tv_select_file_size.setText(PictureUtil.FormentFileSize(file_size));
            // Shows the attached-file panel with the name and size set above.
            ll_select_files.setVisibility(View.GONE);
            ll_select_files_ok.setVisibility(View.VISIBLE);
        }
    }

}
