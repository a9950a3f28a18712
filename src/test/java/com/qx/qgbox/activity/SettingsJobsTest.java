package com.qx.qgbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;

import com.qx.qgbox.R;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.utils.LocaleUtils;
import com.qx.qgbox.views.MyFloatManager;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Locale;

import host.AppHost;
import host.FreshProcessRunner;
import host.ProcessExit;

/**
 * The settings-menu jobs (README jobs 12-19) from the app's start: the privacy dialog agreed, the
 * home screen's notices closed, the menu icon tapped, then each job's rows and buttons as a user
 * taps them. Each test is a start of its own, in a fresh process (FreshProcessRunner). A tall
 * phone, so the whole settings list is laid out at once.
 */
@RunWith(FreshProcessRunner.class)
@Config(qualifiers = "h1600dp")
public class SettingsJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The app started and agreed to, its start-up notices closed, the settings menu open. */
    private static AppHost menu() throws Exception {
        AppHost app = new AppHost().start().step("click:OK").step("wait:2000");
        // the app-update and server notices, as the server's replies bring them
        for (String close : new String[]{"Later", "Cancel"}) {
            if (app.screen().contains("| " + close)) {
                app.step("click:" + close);
            }
        }
        return app.step("id:iv_menu");
    }

    /** System.exit ends the app's process, not the test's JVM (the home screen exits when destroyed). */
    @Before
    public void exitEndsTheAppOnly() {
        ProcessExit.install();
    }

    @After
    public void exitEndsTheJvmAgain() {
        ProcessExit.uninstall();
    }

    @Test
    public void languageChoiceRestartsTheAppInTheChosenLocale() throws Exception {
        try {
            AppHost app = menu().step("item:Language").step("item:简体中文");
            Activity before = app.top();
            // OK asks for MainActivity and ends the process (System.exit): the host opens it anew
            app.step("click:OK");
            app.settle(3000);
            // stored, MainActivity started anew, and the home screen it leads to is in Chinese
            assertEquals("zh_CN", LocaleUtils.getLanguageLocal(context));
            Activity after = app.top();
            assertTrue(after instanceof FirstPageActivity);
            assertTrue(after != before);
            assertEquals(Locale.SIMPLIFIED_CHINESE, after.getResources().getConfiguration().getLocales().get(0));
            assertEquals(Locale.SIMPLIFIED_CHINESE, Locale.getDefault());
            app.stop();
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void networkLineBecomesTheServerBaseAndTheAppClosesOnRestart() throws Exception {
        AppHost app = menu().step("item:" + context.getString(R.string.change_network))
                .step("item:" + context.getString(R.string.line2_network)).step("click:OK");
        assertTrue(app.screen().contains(context.getString(R.string.restart_by_change_network)));
        assertEquals("https://line2.example/", MMKV.mmkvWithID("MyID", MMKV.MULTI_PROCESS_MODE).decodeString("server_ip"));
        assertEquals("https://line2.example/api/firmware/info", HttpUrlConfig.POST_GET_FW_INFO);
        Activity home = app.top();
        app.step("click:OK");
        assertTrue(home.isDestroyed());
        app.stop();
    }

    @Test
    public void feedbackShowsThePickedAttachment() throws Exception {
        AppHost app = menu().step("item:" + context.getString(R.string.setting_item_feedback))
                .step("click:" + context.getString(R.string.feedback_add_file));
        Activity feedback = app.top();
        assertTrue(feedback instanceof FeedbackActivity);
        // on the system's picker the user picks a picture
        app.step("pick:crash_screen.png");
        String shown = app.screen();
        assertTrue(shown, shown.contains("crash_screen.png"));
        assertFalse(shown, shown.contains(context.getString(R.string.feedback_add_file)));
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.iv_select_file_icon).getVisibility());
        app.stop();
    }

    @Test
    public void hardwareAndPhoneInformationDialogsShowTheGamepadAndThePhone() throws Exception {
        AppHost app = menu().step("item:" + context.getString(R.string.my_hwversion));
        String hardware = app.screen();
        assertTrue(hardware, hardware.contains(app.gamepad.bleName) && hardware.contains(app.gamepad.mac));
        app.step("click:OK").step("item:" + context.getString(R.string.phone_info));
        String phone = app.screen();
        assertTrue(phone, phone.contains("Model: robolectric") && phone.contains("Android version: 15"));
        app.stop();
    }

    @Test
    public void webPagesAndHelpOpenFromTheMenu() throws Exception {
        AppHost app = menu().step("item:" + context.getString(R.string.faq_android));
        String base = app.server.getBaseUrl();
        assertEquals(base + "page/faq.html", loadedUrl(app.top()));
        app.step("back").step("id:iv_menu").step("click:" + context.getString(R.string.privacy_policy));
        assertEquals(base + "page/privacy_policy.html", loadedUrl(app.top()));
        app.step("back").step("click:" + context.getString(R.string.user_services_agreement));
        assertEquals(base + "page/user_agreement.html", loadedUrl(app.top()));
        app.step("back").step("item:" + context.getString(R.string.setting_item_help));
        assertTrue(app.top() instanceof NewHelpActivity);
        app.stop();
    }

    private static String loadedUrl(Activity web) {
        assertTrue(web.getClass().getSimpleName(), web instanceof WebActivity);
        return shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl();
    }

    @Test
    public void engineeringModeOpensOnlyWithTheServersPin() throws Exception {
        bluetoothdevmanager.isEpstMode = false;
        AppHost app = menu();
        // a wrong PIN, then the server's
        for (String pin : new String[]{"111111", "202406"}) {
            app.step("item:" + context.getString(R.string.setting_item_about));
            assertTrue(app.screen().contains(context.getString(R.string.help_dialog_text)));
            for (int i = 0; i < 7; i++) {
                app.step("click:" + context.getString(R.string.setting_item_about));
            }
            for (char digit : pin.toCharArray()) {
                app.step("click:" + digit);
            }
            app.step("click:" + context.getString(R.string.label_dialog_btn_sure));
            assertEquals(pin.equals("202406"), bluetoothdevmanager.isEpstMode);
            assertEquals(pin.equals("202406") ? "已处于工程模式！" : "打开工程模式失败", ShadowToast.getTextOfLatestToast());
        }
        app.stop();
    }

    /** The phone's overlay permission, the same in Settings and in the app-op. */
    private void overlayPermission(boolean granted) {
        ShadowSettings.setCanDrawOverlays(granted);
        ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                Process.myUid(), context.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void floatingButtonNeedsTheOverlayPermissionThenShowsAndHides() throws Exception {
        ReflectionHelpers.setStaticField(MyFloatManager.class, "sInstance", null);
        overlayPermission(false);
        AppHost app = menu();
        MMKV kv = MMKV.mmkvWithID("MyID", MMKV.MULTI_PROCESS_MODE);
        String floatingButton = "item:" + context.getString(R.string.floating_button_switch);
        // without the permission: its settings page, and the button stays off until it is allowed there
        app.step(floatingButton).step("id:sw_state").step("id:btn_sure");
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", app.outside.get(0).intent.getAction());
        assertFalse(kv.decodeBool("float_btn_setup_key", false));
        // allowed: back on the home screen the button shows over other apps (its menu opens on a tap), off takes it away
        app.step("allow");
        assertTrue(kv.decodeBool("float_btn_setup_key", false));
        app.step("id:float_iv_btn");
        assertTrue(app.screen().contains(context.getString(R.string.float_menu_key_map)));
        app.step(floatingButton).step("id:sw_state").step("id:btn_sure");
        assertFalse(kv.decodeBool("float_btn_setup_key", true));
        assertFalse(MyFloatManager.getInstance(context).isAttachedToWindow());
        app.stop();
    }

    /**
     * DataBackupUtil's APP_PATH and BACKUP_PATH are the empty literals the first commit left, so
     * it copies "/databases/", "/app_spFiles/", "/gpFiles/" and "/files/" at the file system's
     * root, which do not exist: the backup copies nothing and reports success. The marker
     * /sdcard/com.qx.qgbox/backup/backup_time.txt cannot be written where that folder is missing,
     * so restore finds no backup and clear reports success without deleting anything.
     */
    @Test
    public void dataBackupRunsToTheResultOfItsEmptyPaths() throws Exception {
        AppHost app = menu().step("item:" + context.getString(R.string.setting_item_advanced_settings))
                .step("item:" + context.getString(R.string.setting_item_data_backup));
        assertTrue(app.screen().contains(context.getString(R.string.data_backup_tip)));
        app.step("click:" + context.getString(R.string.update_now));
        assertEquals(context.getString(R.string.data_backup_success), ShadowToast.getTextOfLatestToast());
        assertFalse(new File("/sdcard/com.qx.qgbox/backup/backup_time.txt").exists());
        app.step("item:" + context.getString(R.string.setting_item_data_restore));
        assertEquals(context.getString(R.string.no_data_to_recovery), ShadowToast.getTextOfLatestToast());
        app.step("item:" + context.getString(R.string.setting_item_data_clear));
        assertEquals(context.getString(R.string.clear_data_success), ShadowToast.getTextOfLatestToast());
        app.stop();
    }
}
