package com.qx.qgbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import com.qx.qgbox.R;
import com.qx.qgbox.entitys.InstalledApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Adding a game to a local preset: the app picked in the list reaches the home screen's
 * addInstalledApp with the preset id the home screen sent (FirstPageActivity.SMGP_ID), and the
 * list returns RESULT_OK for request 9096.
 */
@RunWith(RobolectricTestRunner.class)
public class InstalledAppListActivityTest {

    /** Stands for the home screen: records what addInstalledApp receives. */
    public static class RecordingFirstPage extends FirstPageActivity {
        InstalledApp app;
        int id;

        @Override
        public void addInstalledApp(InstalledApp app, int id) {
            this.app = app;
            this.id = id;
        }
    }

    @After
    public void tearDown() {
        FirstPageActivity.instance = null;
    }

    @Test
    public void pickedAppReachesHomeScreenWithPresetId() throws Exception {
        ResolveInfo game = new ResolveInfo();
        game.activityInfo = new ActivityInfo();
        game.activityInfo.packageName = "com.example.game";
        game.activityInfo.name = "com.example.game.MainActivity";
        game.activityInfo.applicationInfo = new ApplicationInfo();
        game.activityInfo.applicationInfo.packageName = "com.example.game";
        game.nonLocalizedLabel = "Game One";
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, game);

        RecordingFirstPage home = new RecordingFirstPage();
        FirstPageActivity.instance = home;

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstalledAppListActivity.class);
        intent.putExtra(FirstPageActivity.SMGP_ID, 7);
        ActivityController<InstalledAppListActivity> controller =
                Robolectric.buildActivity(InstalledAppListActivity.class, intent).setup();
        InstalledAppListActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.lv_installed_app);
        // The list is filled from a loader thread.
        for (int i = 0; i < 250 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        assertEquals("com.example.game", home.app.getPackageName());
        assertEquals("Game One", home.app.getAppName());
        assertEquals(7, home.id);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
