package com.qx.qgbox.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.qx.qgbox.R;
import com.qx.qgbox.gamemouse.GunSetupDialog1;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppHost;
import host.FreshProcessRunner;

/**
 * The key-map jobs from the app's start: the floating button turned on in the settings menu (the
 * overlay permission granted on the way), its menu opens the editor over the game, and a key added
 * and one moved there are saved to the gamepad and read back; its recoil settings read, save and reset the
 * gamepad's values. A game phone in landscape, 2400 x 1080.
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
        // A dragged 200 px to the left
        gpsetupdialogTest.drag(editor, BlueCmdUtils.A, -200);
        assertEquals(1600, gpsetupdialogTest.key(editor, BlueCmdUtils.A).getX1());
        gpsetupdialogTest.menu(editor, 3);
        app.settle(500);
        app.step("click:" + home.getString(R.string.label_cb_save_to_device)).step("click:" + home.getString(R.string.sure));
        assertTrue(app.screen().contains(home.getString(R.string.gp_setup_dialog_tip6)));
        assertNull("the editor closes on the gamepad's ack", bluetoothdevmanager.mGpsetupdialog);

        // opened again, the editor reads B and the moved A back from the gamepad
        app.step("id:float_iv_btn").step("click:" + home.getString(R.string.float_menu_key_map));
        editor = bluetoothdevmanager.mGpsetupdialog;
        assertEquals(Arrays.asList("A", "B"), keys(editor));
        assertEquals(1600, gpsetupdialogTest.key(editor, BlueCmdUtils.A).getX1());
        assertEquals(400, gpsetupdialogTest.key(editor, BlueCmdUtils.A).getY1());

        // exit (zone 4) closes the editor and brings the floating button back
        gpsetupdialogTest.menu(editor, 4);
        app.settle(500);
        assertNull(bluetoothdevmanager.mGpsetupdialog);
        assertEquals(View.VISIBLE, MyFloatManager.getInstance(home).getVisibility());
        app.stop();
    }

    private static int[] bars(Dialog dialog) {
        int[] ids = {R.id.red_range_seek_bar, R.id.mirrors_two_range_seek_bar, R.id.mirrors_three_range_seek_bar, R.id.mirrors_four_range_seek_bar};
        int[] values = new int[4];
        for (int i = 0; i < 4; i++) values[i] = ((SeekBar) dialog.findViewById(ids[i])).getProgress();
        return values;
    }

    /** Job 31: the floating button's recoil settings show the gamepad's four values, save a change to it and reset them. */
    @Test
    public void recoilSettingsFromTheFloatingButtonAreReadSavedAndReset() throws Exception {
        overlayPermission(false);
        AppHost app = new AppHost();
        app.gamepad.gunParams = new int[]{12, 25, 33, 41};
        app.start();
        app.step("click:OK").step("click:Later").step("click:Cancel").step("click:Cancel");
        Context context = RuntimeEnvironment.getApplication();
        String recoil = context.getString(R.string.float_menu_gun_setup);
        app.step("id:iv_menu").step("item:" + context.getString(R.string.floating_button_switch)).step("id:sw_state").step("id:btn_sure").step("allow");
        app.step("id:float_iv_btn").step("click:" + recoil);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GunSetupDialog1 && dialog.isShowing());
        assertArrayEquals(new int[]{12, 25, 33, 41}, bars(dialog));

        // one step up on the first value, one down on the last, then save
        app.step("id:tv_red_range_seek_bar_up").step("id:tv_mirrors_four_range_seek_bar_down").step("id:btn_save");
        assertArrayEquals(new int[]{13, 25, 33, 40}, app.gamepad.gunParams);
        assertFalse(dialog.isShowing());
        assertTrue(ShadowToast.showedToast(context.getString(R.string.gun_setup_tip2)));

        // opened again it shows the saved values; reset brings back the gamepad's defaults
        app.step("id:float_iv_btn").step("click:" + recoil);
        dialog = ShadowDialog.getLatestDialog();
        assertArrayEquals(new int[]{13, 25, 33, 40}, bars(dialog));
        app.step("id:btn_reset");
        assertArrayEquals(new int[]{20, 20, 20, 20}, app.gamepad.gunParams);
        assertArrayEquals(new int[]{20, 20, 20, 20}, bars(dialog));
        assertTrue(ShadowToast.showedToast(context.getString(R.string.gun_setup_tip3)));
        app.stop();
    }
}
