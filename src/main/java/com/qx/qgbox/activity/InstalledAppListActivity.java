package com.qx.qgbox.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.adapters.ListItemsAdapter;
import com.qx.qgbox.entitys.InstalledApp;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 已安装应用列表
 * Lists the launchable apps on the phone. Opened by the home screen with the preset id under
 * FirstPageActivity.SMGP_ID (-1 adds a new local preset) and request code
 * START_INSTALLED_APP_LIST_ACTIVITY_REQUEST_CODE. The picked app is handed to
 * FirstPageActivity.addInstalledApp with that id, which writes the local preset, and the screen
 * returns RESULT_OK; the home screen's onActivityResult then refreshes its lists.
 */
public class InstalledAppListActivity extends BaseActivity {

    private RelativeLayout iv_back;
    private TextView tv_loading;
    private ListView lv_installed_app;
    private InstalledAppAdapter mAdapter;
    private final ArrayList<InstalledApp> mInstalledAppList = new ArrayList<>();
    private int smgpId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installed_app_list);
        smgpId = getIntent().getIntExtra(FirstPageActivity.SMGP_ID, -1);
        iv_back = findViewById(R.id.iv_back);
        tv_loading = findViewById(R.id.tv_loading);
        lv_installed_app = findViewById(R.id.lv_installed_app);
        mAdapter = new InstalledAppAdapter(this, mInstalledAppList);
        lv_installed_app.setAdapter(mAdapter);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_installed_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onAppPicked(mInstalledAppList.get(position));
            }
        });
        tv_loading.setVisibility(View.VISIBLE);
        // Labels and icons are loaded off the UI thread; the list is filled when they are ready.
        final Context appContext = getApplicationContext();
        new Thread() {
            @Override
            public void run() {
                final ArrayList<InstalledApp> apps = loadLaunchableApps(appContext);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        mInstalledAppList.clear();
                        mInstalledAppList.addAll(apps);
                        mAdapter.notifyDataSetChanged();
                        tv_loading.setVisibility(View.GONE);
                    }
                });
            }
        }.start();
    }

    private void onAppPicked(InstalledApp app) {
        FirstPageActivity firstPageActivity = FirstPageActivity.getInstance();
        if (firstPageActivity != null) {
            firstPageActivity.addInstalledApp(app, smgpId);
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Apps with a launcher entry, one row per package, this app left out, sorted by label.
     */
    static ArrayList<InstalledApp> loadLaunchableApps(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infos = pm.queryIntentActivities(launcher, 0);
        ArrayList<InstalledApp> apps = new ArrayList<>();
        ArrayList<String> packages = new ArrayList<>();
        for (ResolveInfo info : infos) {
            String packageName = info.activityInfo.packageName;
            if (packageName.equals(context.getPackageName()) || packages.contains(packageName)) {
                continue;
            }
            packages.add(packageName);
            CharSequence label = info.loadLabel(pm);
            apps.add(new InstalledApp(label == null ? packageName : label.toString(), packageName, info.loadIcon(pm)));
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(apps, new Comparator<InstalledApp>() {
            @Override
            public int compare(InstalledApp a, InstalledApp b) {
                return collator.compare(a.getAppName(), b.getAppName());
            }
        });
        return apps;
    }

    private static class InstalledAppAdapter extends ListItemsAdapter<InstalledApp> {

        InstalledAppAdapter(Context context, ArrayList<InstalledApp> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.installed_app_list_item, parent, false);
            }
            InstalledApp app = mList.get(position);
            ((ImageView) convertView.findViewById(R.id.iv_app_icon)).setImageDrawable(app.getIcon());
            ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(app.getAppName());
            return convertView;
        }
    }
}
