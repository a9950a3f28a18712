package com.qx.qgbox.gamepad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.FirstPageActivity;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.db.DBManager;
import com.qx.qgbox.entitys.DeviceInfos;
import com.qx.qgbox.entitys.SetupItem;
import com.qx.qgbox.service.bluetoothdevmanager;
import com.qx.qgbox.utils.BlueCmdUtils;
import com.qx.qgbox.utils.CommonAdvancedKeyViewUtils;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.qx.qgbox.views.CommonAdvancedKeyView;
import com.qx.qgbox.views.MyFloatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.gamepad.GamepadHost;
import standin.gamepad.StandInGamepad;
import standin.server.VendorServer;

/**
 * The key-map editor as the user reaches it, over a game, from the floating button: linked to the
 * stand-in gamepad (its map read and written over the BLE link) and the stand-in server (share
 * codes). The phone is 2400 x 1080 in landscape.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w2400dp-h1080dp-land-mdpi")
public class gpsetupdialogTest {

    private Context app;
    private StandInGamepad gamepad;
    private ServiceController<bluetoothdevmanager> service;
    private VendorServer server;
    private final List<Message> home = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // one floating button per app: this test's app gets its own
        ReflectionHelpers.setStaticField(MyFloatManager.class, "sInstance", null);
        server = new VendorServer();
        server.start(0);
        HttpUrlConfig.initServerIp(server.getBaseUrl());
        FirstPageActivity.instance = Robolectric.buildActivity(FirstPageActivity.class).get();
        FirstPageActivity.mUiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                home.add(Message.obtain(msg));
            }
        };
        ShadowSettings.setCanDrawOverlays(true);

        gamepad = new StandInGamepad();
        GamepadHost.attach(gamepad);
        MyApplication.setMtuNum(247);
        service = Robolectric.buildService(bluetoothdevmanager.class).create();
        idle();
        // what the home screen keeps from the gamepad's map-info reply (0x02) and product info
        DeviceInfos info = MyApplication.getmDeviceInfos();
        assertEquals(1, info.getmConnectionState());
        info.setMapVersion(gamepad.mapVersion);
        info.setMaxJoystick(gamepad.sticks);
        info.setMaxKey(gamepad.keys);
        info.setMaxMacro(gamepad.macros);
        info.setMaxMacroPoint(gamepad.macroPoints);
        info.setSupportLargeSaveMap(true);
        info.setSupportMotorSetup(true);
        MyApplication.setMotorBitNum(gamepad.keys + gamepad.macros);

        // the gamepad holds a map with a stick and the A key
        MyApplication.setIsPortraitScreen(false);
        ArrayList<CommonAdvancedKeyView> layout = new ArrayList<>();
        layout.add(CommonAdvancedKeyViewUtils.initJoystickView(app, 0xF0, "JOYSTICK1", 12, 600, 700, 280, 0, 10, 70, "-1", 0, (byte) 0));
        layout.add(CommonAdvancedKeyViewUtils.initNormalKeyView(app, BlueCmdUtils.A, "A", 0, 1800, 400, "-1", 0, (byte) 0));
        gamepad.maps[0] = CommonAdvancedKeyViewUtils.changeCommonAdvancedKeyViewListToByteArray(layout, 1080, 2400,
                gamepad.mapVersion, gamepad.keys, gamepad.macros, gamepad.macroPoints);
        assertEquals(gamepad.mapLength(), gamepad.maps[0].length);
    }

    @After
    public void tearDown() {
        // ends the editor's work-mode thread
        gpsetupdialog.isTest = false;
        if (bluetoothdevmanager.mGpsetupdialog != null) {
            bluetoothdevmanager.mGpsetupdialog.cancel();
            bluetoothdevmanager.mGpsetupdialog = null;
        }
        MyFloatManager.getInstance(app).removeSmallWindow();
        service.destroy();
        server.stop();
        FirstPageActivity.mUiHandler = null;
        FirstPageActivity.instance = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (timers too) until the condition holds, at most 15 s. */
    private void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    private static void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Opens the editor from the floating button, and waits for the map read from the gamepad. */
    private gpsetupdialog openEditorFromFloatingButton() throws InterruptedException {
        MyFloatManager floating = MyFloatManager.getInstance(app);
        floating.createSmallWindow();
        idle();
        tap(floating.findViewById(R.id.float_iv_btn));
        assertEquals(View.VISIBLE, floating.findViewById(R.id.float_ll_menu).getVisibility());
        floating.findViewById(R.id.float_tv_key_map).performClick();
        idle();
        final gpsetupdialog editor = bluetoothdevmanager.mGpsetupdialog;
        assertNotNull(editor);
        assertTrue(editor.isShowing());
        assertEquals(View.GONE, floating.getVisibility());
        waitFor("the map read", () -> gpsetupdialog.isMapInfosSuccess && keys(editor).size() > 0);
        return editor;
    }

    private static RelativeLayout main(gpsetupdialog editor) {
        return editor.findViewById(R.id.main_Layout);
    }

    private static List<CommonAdvancedKeyView> keys(gpsetupdialog editor) {
        List<CommonAdvancedKeyView> keys = new ArrayList<>();
        ViewGroup main = main(editor);
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof CommonAdvancedKeyView) keys.add((CommonAdvancedKeyView) main.getChildAt(i));
        }
        return keys;
    }

    public static CommonAdvancedKeyView key(gpsetupdialog editor, int keyCode) {
        for (CommonAdvancedKeyView v : keys(editor)) {
            if (v.getKeyCode() == keyCode) return v;
        }
        throw new AssertionError("no key " + keyCode + " on the editor");
    }

    /** A tap on zone 0..5 of the editor's menu strip (the zones gpsetupdialog.inrectbtn measures). */
    public static void menu(gpsetupdialog editor, int zone) {
        View strip = editor.findViewById(R.id.imageView1);
        int[] at = new int[2];
        strip.getLocationOnScreen(at);
        int offset = 24 / 2 + 15; // half the width of drawable b, plus 15
        int sub = strip.getWidth() - offset;
        float x = zone == 0 ? at[0] + offset / 2f : at[0] + offset + sub * (zone - 1) / 5f + sub / 10f;
        float y = zone == 0 ? at[1] + (offset + strip.getHeight()) / 2f : at[1] + strip.getHeight() / 2f;
        View decor = editor.getWindow().getDecorView();
        touch(decor, MotionEvent.ACTION_DOWN, x, y);
        touch(decor, MotionEvent.ACTION_UP, x, y);
    }

    /** The content of the popup window shown last; it must be showing. */
    private View latestPopup() {
        PopupWindow popup = shadowOf((Application) app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Drags the key dx px sideways on the editor, in four moves. */
    public static void drag(gpsetupdialog editor, int keyCode, int dx) {
        CommonAdvancedKeyView a = key(editor, keyCode);
        int[] at = new int[2];
        a.getLocationOnScreen(at);
        View decor = editor.getWindow().getDecorView();
        float x = at[0] + a.getWidth() / 2f, y = at[1] + a.getHeight() / 2f;
        touch(decor, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            touch(decor, MotionEvent.ACTION_MOVE, x + dx * i / 4f, y);
            idle();
        }
        touch(decor, MotionEvent.ACTION_UP, x + dx, y);
        idle();
    }

    /** A tap on the key as the user makes it: down and up at its centre, through the editor's window. */
    private static void tapKey(gpsetupdialog editor, int keyCode) {
        CommonAdvancedKeyView a = key(editor, keyCode);
        int[] at = new int[2];
        a.getLocationOnScreen(at);
        View decor = editor.getWindow().getDecorView();
        touch(decor, MotionEvent.ACTION_DOWN, at[0] + a.getWidth() / 2f, at[1] + a.getHeight() / 2f);
        touch(decor, MotionEvent.ACTION_UP, at[0] + a.getWidth() / 2f, at[1] + a.getHeight() / 2f);
        idle();
    }

    @Test
    public void mapSavedLocallyAndSharedByCodeComesBackByThatCode() throws Exception {
        gpsetupdialog editor = openEditorFromFloatingButton();

        // save on the phone: a file under gpFiles and a row in the local preset list
        menu(editor, 3);
        idle();
        View save = latestPopup();
        ((CheckBox) save.findViewById(R.id.cb_save_to_device)).setChecked(false);
        ((CheckBox) save.findViewById(R.id.cb_save_to_local)).setChecked(true);
        save.findViewById(R.id.dialog_btn_sure).performClick();
        idle();
        DBManager db = new DBManager(app);
        assertEquals(1, db.queryAll(1).size());
        File file = new File(db.queryAll(1).get(0).getPresetPath());
        assertEquals(app.getDir("gpFiles", Context.MODE_PRIVATE), file.getParentFile());
        assertArrayEquals(gamepad.maps[0], java.nio.file.Files.readAllBytes(file.toPath()));
        boolean listRefreshed = false;
        for (Message m : home) listRefreshed |= m.what == 5 && m.arg1 == 10086;
        assertTrue("the home screen's list is refreshed", listRefreshed);

        // share it under a code
        save.findViewById(R.id.tv_share).performClick();
        ((EditText) save.findViewById(R.id.et_pwd_code)).setText("QX123456");
        save.findViewById(R.id.dialog_btn_sure).performClick();
        final String shared = app.getString(R.string.new_setup_dialog_tip16);
        waitFor("the share to be posted", () -> shared.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        save.findViewById(R.id.dialog_btn_cancel).performClick();

        // a new layout, then the shared one fetched by its code
        menu(editor, 2);
        idle();
        assertEquals(1, keys(editor).size());
        editor.onItemClick(0);
        idle();
        View fetch = latestPopup();
        ((EditText) fetch.findViewById(R.id.et_pwd_code)).setText("QX123456");
        fetch.findViewById(R.id.tv_sure).performClick();
        final gpsetupdialog shown = editor;
        waitFor("the shared map", () -> keys(shown).size() == 2);
        assertEquals(1800, key(editor, BlueCmdUtils.A).getX1());
        assertEquals(400, key(editor, BlueCmdUtils.A).getY1());
    }

    /** Joystick setup: a stick whose radius switches with a key shows that key when its setup opens. */
    @Test
    public void joystickSetupShowsTheKeyThatSwitchesItsRadius() throws Exception {
        ArrayList<CommonAdvancedKeyView> layout = new ArrayList<>();
        layout.add(CommonAdvancedKeyViewUtils.initJoystickView(app, 0xF0, "JOYSTICK1", 12, 600, 700, 280, 1, 10, BlueCmdUtils.R1, "-1", 0, (byte) 0));
        gamepad.maps[0] = CommonAdvancedKeyViewUtils.changeCommonAdvancedKeyViewListToByteArray(layout, 1080, 2400,
                gamepad.mapVersion, gamepad.keys, gamepad.macros, gamepad.macroPoints);
        gpsetupdialog editor = openEditorFromFloatingButton();
        tapKey(editor, 0xF0);
        assertEquals("RB", ((TextView) latestPopup().findViewById(R.id.tv_radius_switch_key)).getText().toString());
    }

    /** Key setup: reopening an anti-shake key's dialog and confirming unchanged keeps its speed. */
    @Test
    public void hpKeySpeedStaysTheSameWhenItsSetupIsConfirmedUnchanged() throws Exception {
        gpsetupdialog editor = openEditorFromFloatingButton();

        // the A key made an anti-shake key, with the dialog's default speed
        tapKey(editor, BlueCmdUtils.A);
        View setup = latestPopup();
        ListView properties = setup.findViewById(R.id.lv_property);
        int hp = 0;
        while (!"hp_key".equals(((SetupItem) properties.getAdapter().getItem(hp)).getItemFlag())) hp++;
        properties.performItemClick(null, hp, hp);
        setup.findViewById(R.id.btn_yes).performClick();
        idle();
        int speed = key(editor, BlueCmdUtils.A).getSpeed();
        for (CommonAdvancedKeyView v : keys(editor)) {
            if (v.getKeyCode() == BlueCmdUtils.A) assertEquals(speed, v.getSpeed());
        }

        // reopened, the dialog shows that speed, and confirming it unchanged keeps it
        tapKey(editor, BlueCmdUtils.A);
        setup = latestPopup();
        assertEquals(String.valueOf(speed), ((TextView) setup.findViewById(R.id.hp_key_speed)).getText().toString());
        setup.findViewById(R.id.btn_yes).performClick();
        idle();
        for (CommonAdvancedKeyView v : keys(editor)) {
            if (v.getKeyCode() == BlueCmdUtils.A) assertEquals("speed of the hp key after reopen + confirm", speed, v.getSpeed());
        }
    }
}
