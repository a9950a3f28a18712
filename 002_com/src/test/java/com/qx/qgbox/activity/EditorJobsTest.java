package com.qx.qgbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import com.qx.qgbox.R;
import com.qx.qgbox.gamepad.gpsetupdialog;
import com.qx.qgbox.gamepad.gpsetupdialogTest;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.utils.BlueCmdUtils;
import com.qx.qgbox.utils.CommonAdvancedKeyViewUtils;
import com.qx.qgbox.views.CommonAdvancedKeyView;
import com.qx.qgbox.views.MyFloatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppHost;
import host.FreshProcessRunner;

/**
 * The key-map jobs from the app's start: the floating button turned on in the settings menu (the
 * overlay permission granted on the way), its menu opens the editor over the game, and a key added
 * there is saved to the gamepad and read back. A game phone in landscape, 2400 x 1080.
 */
@RunWith(FreshProcessRunner.class)
@Config(qualifiers = "w2400dp-h1080dp-land-mdpi")
public class EditorJobsTest {

    private static final String OVERLAY = "android.settings.action.MANAGE_OVERLAY_PERMISSION";

    /** The phone's overlay permission, the same in Settings and in the app-op. */
    private static void overlayPermission(boolean granted) {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(granted);
        ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                Process.myUid(), context.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** The named keys the editor shows (the sticks carry no name). */
    private static List<String> keys(gpsetupdialog editor) {
        List<String> names = new ArrayList<>();
        ViewGroup main = editor.findViewById(R.id.main_Layout);
        for (int i = 0; i < main.getChildCount(); i++) {
            View v = main.getChildAt(i);
            if (v instanceof CommonAdvancedKeyView && v.isShown() && ((CommonAdvancedKeyView) v).getTextView().length() > 0) {
                names.add(((CommonAdvancedKeyView) v).getTextView().getText().toString());
            }
        }
        return names;
    }

    @Test
    public void keyAddedInTheEditorFromTheFloatingButtonIsSavedToTheGamepadAndReadBack() throws Exception {
        overlayPermission(false);
        AppHost app = new AppHost().start();
        // agree; then the server's notice, the firmware notice and the overlay permission request
        app.step("click:OK").step("click:Later").step("click:Cancel").step("click:Cancel");
        // the gamepad holds a map with a stick and the A key
        ArrayList<CommonAdvancedKeyView> layout = new ArrayList<>();
        layout.add(CommonAdvancedKeyViewUtils.initJoystickView(RuntimeEnvironment.getApplication(), 0xF0, "JOYSTICK1", 12, 600, 700, 280, 0, 10, 70, "-1", 0, (byte) 0));
        layout.add(CommonAdvancedKeyViewUtils.initNormalKeyView(RuntimeEnvironment.getApplication(), BlueCmdUtils.A, "A", 0, 1800, 400, "-1", 0, (byte) 0));
        app.gamepad.maps[0] = CommonAdvancedKeyViewUtils.changeCommonAdvancedKeyViewListToByteArray(layout, 1080, 2400,
                app.gamepad.mapVersion, app.gamepad.keys, app.gamepad.macros, app.gamepad.macroPoints);

        // settings menu → Floating button → on: the permission page first, where the user grants it
        Context context = RuntimeEnvironment.getApplication();
        app.step("id:iv_menu").step("item:" + context.getString(R.string.floating_button_switch)).step("id:sw_state").step("id:btn_sure");
        Activity home = app.top();
        overlayPermission(true);
        shadowOf(home).receiveResult(new Intent(OVERLAY, Uri.parse("package:" + home.getPackageName())), Activity.RESULT_OK, null);
        app.step("click:Back");
        assertTrue(app.screen().contains(home.getString(R.string.indicator5)));

        // the floating button's menu opens the editor, which reads the map from the gamepad
        app.step("id:float_iv_btn").step("click:" + home.getString(R.string.float_menu_key_map));
        gpsetupdialog editor = bluetoothdevmanager.mGpsetupdialog;
        assertTrue(editor.isShowing());
        assertEquals(Arrays.asList("A"), keys(editor));

        // the add list (zone 0) offers the unused keys: B is added, then saved to the gamepad only
        gpsetupdialogTest.menu(editor, 0);
        app.settle(500);
        app.step("item:B");
        assertEquals(Arrays.asList("A", "B"), keys(editor));
        gpsetupdialogTest.menu(editor, 3);
        app.settle(500);
        app.step("click:" + home.getString(R.string.label_cb_save_to_device)).step("click:" + home.getString(R.string.sure));
        assertTrue(app.screen().contains(home.getString(R.string.gp_setup_dialog_tip6)));
        assertNull("the editor closes on the gamepad's ack", bluetoothdevmanager.mGpsetupdialog);

        // opened again, the editor reads B back from the gamepad
        app.step("id:float_iv_btn").step("click:" + home.getString(R.string.float_menu_key_map));
        editor = bluetoothdevmanager.mGpsetupdialog;
        assertEquals(Arrays.asList("A", "B"), keys(editor));

        // exit (zone 4) closes the editor and brings the floating button back
        gpsetupdialogTest.menu(editor, 4);
        app.settle(500);
        assertNull(bluetoothdevmanager.mGpsetupdialog);
        assertEquals(View.VISIBLE, MyFloatManager.getInstance(home).getVisibility());
        app.stop();
    }
}
