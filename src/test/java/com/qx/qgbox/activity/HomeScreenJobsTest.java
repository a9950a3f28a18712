package com.qx.qgbox.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.qx.qgbox.R;
import com.qx.qgbox.db.DBManager;
import com.qx.qgbox.entitys.SunyesMaxGamePreset;
import com.qx.qgbox.utils.HttpUrlConfig;
import com.tencent.mmkv.MMKV;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import host.AppHost;
import host.FreshProcessRunner;

/**
 * The start, the home screen and its preset jobs (README jobs 1, 2, 6–11), each run from the launcher
 * activity as a user runs it, against the stand-in server and gamepad; each test is a fresh
 * process of the app. The screen is a phone's height so that long menus show all their rows.
 */
@RunWith(FreshProcessRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class HomeScreenJobsTest {

    // ---------------------------------------------------------------- job 1: start

    @Test
    public void startShowsTheTermsAndGoesHomeOnceAgreed() throws Exception {
        AppHost app = new AppHost().start();
        step(app, "click:User agreement");
        assertTrue(app.top() instanceof WebViewActivity);
        assertEquals(HttpUrlConfig.config_yhfw, lastUrl(app.top(), R.id.wv_content));
        step(app, "back");
        step(app, "click:Privacy policy");
        assertTrue(app.screen().contains("Privacy Policy"));
        assertEquals(HttpUrlConfig.config_yszc, lastUrl(app.top(), R.id.wv_content));
        step(app, "back");

        step(app, "click:OK");
        assertTrue(MMKV.mmkvWithID("MyID", MMKV.MULTI_PROCESS_MODE).decodeBool("is_agree_policy"));
        assertTrue(app.top() instanceof FirstPageActivity);
        app.stop();
    }

    @Test
    public void declineClosesTheApp() throws Exception {
        AppHost app = new AppHost().start();
        Activity main = app.top();
        String said = step(app, "click:Cancel") + step(app, "wait:3000");
        assertTrue(main.isFinishing());
        assertFalse(said, said.contains("opened FirstPageActivity"));
        assertFalse(MMKV.mmkvWithID("MyID", MMKV.MULTI_PROCESS_MODE).decodeBool("is_agree_policy"));
        app.stop();
    }

    // ---------------------------------------------------------------- job 2: home screen

    @Test
    public void homeShowsDeviceStatePresetsNoticeAndOverlayBanner() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), context.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        AppHost app = home(new AppHost());
        String screen = app.screen();
        assertTrue(screen, screen.contains("QX-GP769 connected"));
        assertTrue(screen, screen.contains("Demo Racer") && screen.contains("Add app"));
        // the server's notice, and the overlay banner with its one-time permission dialog
        assertTrue(screen, screen.contains("Firmware 1.0.3 for the QG-DEMO gamepad is out"));
        assertTrue(screen, screen.contains(context.getString(R.string.home_overlay_banner)));
        assertTrue(screen, screen.contains(context.getString(R.string.permission_info)));
        // the special-device list came from the server before the scan
        assertEquals("QG-Pad S1", MyApplication.getSpecialDeviceInfoList().get(0).getModel());
        assertTrue(app.top().findViewById(R.id.iv_menu).isShown());

        String said = step(app, "click:" + context.getString(R.string.home_overlay_banner));
        assertTrue(said, said.contains("outside the app: Intent { act=" + Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        app.stop();
    }

    // ---------------------------------------------------------------- job 6: official presets

    @Test
    public void officialPresetsPreviewDownloadToASlotAndRefresh() throws Exception {
        AppHost app = home(new AppHost());
        step(app, "item:Demo Racer");
        step(app, "item:Preview");
        assertTrue(app.top() instanceof PreviewPresetActivity);
        assertEquals(app.server.getBaseUrl() + "files/images/handle.png",
                app.top().getIntent().getStringExtra("effect_preview_url"));
        step(app, "back");

        step(app, "item:Demo Shooter");
        step(app, "item:Download to Right");
        step(app, "wait:3000");
        assertEquals("Preset saved. Switch to it with Home + right", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, app.gamepad.currentSlot);
        assertWrittenForThisPhone(app, "files/presets/game102.txt", app.gamepad.maps[1]);

        // pull to refresh: the list follows the server (gone while it is down, back when it is up)
        int port = Integer.parseInt(app.server.getBaseUrl().replaceAll("\\D+$", "").replaceAll(".*:", ""));
        app.server.stop();
        step(app, "pull:refresh_layout");
        step(app, "wait:3000");
        assertFalse(app.screen().contains("Demo Shooter"));
        app.server.start(port);
        step(app, "pull:refresh_layout");
        step(app, "wait:3000");
        assertTrue(app.screen().contains("Demo Shooter"));
        app.stop();
    }

    // ---------------------------------------------------------------- job 7: local presets

    @Test
    public void localPresetsAddRenameEditStartWriteAndDelete() throws Exception {
        AppHost app = new AppHost();
        // a SunYes Max converter: the local grid with its F1–F5 slots and "Start game"
        app.gamepad.bleName = "SUNYES-MAX";
        home(app);
        DBManager db = new DBManager(app.top());

        step(app, "item:Add app");
        assertTrue(app.top() instanceof InstalledAppListActivity);
        waitFor(app, "Demo Kart");
        step(app, "item:Demo Kart");
        assertTrue(app.screen().contains("Demo Kart"));
        assertEquals("com.example.demokart", db.queryAll(0).get(0).getAppPackageName());

        step(app, "item:Demo Kart");
        step(app, "item:Rename");
        step(app, "type:et_preset_name=Kart Pro");
        step(app, "click:OK");
        assertTrue(app.screen().contains("Kart Pro"));
        assertEquals("Kart Pro", db.queryAll(0).get(0).getAppName());

        step(app, "item:Kart Pro");
        assertTrue(step(app, "item:Start game").contains("outside the app: Intent { act=android.intent.action.MAIN"));
        step(app, "item:Kart Pro");
        step(app, "item:Edit preset");
        assertTrue(step(app, "click:OK").contains("cmp=com.example.demokart/.Main"));

        // F2 selects the device's second slot; the game has no key map yet, so nothing is written
        step(app, "item:Kart Pro");
        step(app, "item:Download to F2");
        assertEquals(1, app.gamepad.currentSlot);
        assertFalse(app.gamepad.mapsWritten);
        assertEquals("No preset for this game yet", String.valueOf(ShadowToast.getTextOfLatestToast()));

        step(app, "item:Kart Pro");
        step(app, "item:Delete preset");
        assertFalse(app.screen().contains("Kart Pro"));
        assertTrue(db.queryAll(0).isEmpty());
        app.stop();
    }

    // ---------------------------------------------------------------- job 8: factory panel

    @Test
    public void factoryPanelOpensTheDeviceContentAndPictures() throws Exception {
        AppHost app = new AppHost();
        app.gamepad.bleName = "SUNYES-MAX";
        home(app);
        String screen = app.screen();
        assertTrue(screen, screen.contains("SunYes Max Factory"));
        step(app, "click:Device details");
        assertTrue(app.top() instanceof DeviceContentActivity);
        assertEquals(app.server.getBaseUrl() + "page/factory_sunyes.html", lastUrl(app.top(), R.id.wv_content));
        step(app, "back");

        step(app, "id:current_device_icon");
        ViewPager pager = topWindow(app).findViewById(R.id.view_pager);
        assertNotNull(pager);
        assertEquals(2, pager.getAdapter().getCount());
        app.stop();
    }

    // ---------------------------------------------------------------- job 9: receive by sync code

    @Test
    public void receivedConfigurationIsStoredAndWrittenToTheDevice() throws Exception {
        AppHost app = home(new AppHost());
        step(app, "id:iv_menu");
        step(app, "item:Share configurations");
        step(app, "item:Receive configurations");
        step(app, "type:et_preset_name=1");
        step(app, "click:OK");
        assertEquals("Failed to get data", String.valueOf(ShadowToast.getTextOfLatestToast()));

        step(app, "item:Receive configurations");
        // a code another phone got for its upload (the server's sync_codes.json)
        step(app, "type:et_preset_name=246810");
        step(app, "click:OK");
        step(app, "item:Racer Setup");
        step(app, "click:Download");
        assertEquals("Configuration downloaded", String.valueOf(ShadowToast.getTextOfLatestToast()));
        SunyesMaxGamePreset stored = new DBManager(app.top()).queryByGame("Racer Setup", 1);
        assertArrayEquals(fetch(app, "files/presets/game101.txt"), Files.readAllBytes(new File(stored.getPresetPath()).toPath()));

        // the received preset is now in the grid; write it to a slot
        step(app, "click:Back");
        step(app, "click:Back");
        step(app, "item:Racer Setup");
        step(app, "item:Download to Right");
        step(app, "wait:2000");
        assertEquals(1, app.gamepad.currentSlot);
        assertWrittenForThisPhone(app, "files/presets/game101.txt", app.gamepad.maps[1]);
        app.stop();
    }

    /** Job 9 with several presets: each keeps its own file, and a batch that failed does not count in the next. */
    @Test
    public void eachReceivedConfigurationKeepsItsOwnFile() throws Exception {
        AppHost app = home(new AppHost());
        String failing = syncCode(app, "Racer Setup", "files/presets/game101.txt", "Lost Setup", "files/presets/none.txt");
        String single = syncCode(app, "Arena Setup", "files/presets/game103.txt");
        String pair = syncCode(app, "Shooter Setup", "files/presets/game102.txt", "Kart Setup", "files/presets/game103.txt");
        step(app, "id:iv_menu");
        step(app, "item:Share configurations");
        receive(app, failing, "Racer Setup", "Lost Setup");
        assertTrue(ShadowToast.showedToast("Failed to download the configuration"));
        receive(app, single, "Arena Setup");
        assertEquals("Configuration downloaded", String.valueOf(ShadowToast.getTextOfLatestToast()));
        receive(app, pair, "Shooter Setup", "Kart Setup");
        assertEquals("Configuration downloaded", String.valueOf(ShadowToast.getTextOfLatestToast()));
        DBManager db = new DBManager(app.top());
        assertArrayEquals(fetch(app, "files/presets/game102.txt"), Files.readAllBytes(new File(db.queryByGame("Shooter Setup", 1).getPresetPath()).toPath()));
        assertArrayEquals(fetch(app, "files/presets/game103.txt"), Files.readAllBytes(new File(db.queryByGame("Kart Setup", 1).getPresetPath()).toPath()));
        app.stop();
    }

    /** The sync code another phone got for uploading these presets (name, file, name, file, ...). */
    private static String syncCode(AppHost app, String... namesAndFiles) throws Exception {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < namesAndFiles.length; i += 2) {
            list.append(i == 0 ? "" : ",").append("{\"preset_name\":\"").append(namesAndFiles[i]).append("\",\"url\":\"")
                    .append(namesAndFiles[i + 1]).append("\",\"device\":\"GP69\",\"maxKey\":40}");
        }
        return post(app, "api/sync/add", "{\"sysn_presetlist\":[" + list + "]}").getString("sync_code");
    }

    /** Receive configurations with the code, the named presets ticked, Download, then back to the share menu. */
    private static void receive(AppHost app, String code, String... names) throws Exception {
        step(app, "item:Receive configurations");
        step(app, "type:et_preset_name=" + code);
        step(app, "click:OK");
        for (String name : names) {
            step(app, "item:" + name);
        }
        step(app, "click:Download");
        step(app, "click:Back");
    }

    // ---------------------------------------------------------------- job 10: upload

    @Test
    public void uploadedConfigurationGetsASyncCode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File map = new File(context.getDir("gpFiles", Context.MODE_PRIVATE), "kart.txt");
        Files.write(map.toPath(), new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        SunyesMaxGamePreset preset = new SunyesMaxGamePreset(map.getPath(), null, "Kart Setup", "com.example.demokart", 1);
        preset.setIconPath("http://127.0.0.1/icon.png");
        new DBManager(context).addSunyesMaxGamePreset(preset);

        AppHost app = home(new AppHost());
        step(app, "id:iv_menu");
        step(app, "item:Share configurations");
        step(app, "item:Upload configurations");
        step(app, "item:Kart Setup");
        step(app, "click:Upload");
        String screen = app.screen();
        assertTrue(screen, screen.contains("Presets uploaded"));
        String code = screen.replaceAll("(?s).*Presets uploaded \\| (\\d{6}) .*", "$1");

        JSONObject list = post(app, "api/sync/list", "{\"sync_code\":\"" + code + "\"}");
        JSONObject shared = list.getJSONArray("data").getJSONObject(0);
        assertEquals("Kart Setup", shared.getString("preset_name"));
        assertEquals("GP69", shared.getString("device"));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, fetchUrl(shared.getString("url")));
        app.stop();
    }

    // ---------------------------------------------------------------- job 11: cloud sync prompt

    @Test
    public void newDeviceIsOfferedItsDefaultGamePreset() throws Exception {
        AppHost app = new AppHost();
        // a new one-slot gamepad whose default game is Demo Racer (101)
        app.gamepad.maps = new byte[][]{app.gamepad.maps[0]};
        app.gamepad.defaultGames = new int[]{101};
        home(app);
        assertTrue(app.screen().contains("Sync the official preset of your game to the device?"));
        step(app, "click:OK");
        step(app, "wait:3000");
        assertEquals("Preset saved. Switch to it with Home + up", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertWrittenForThisPhone(app, "files/presets/game101.txt", app.gamepad.maps[0]);
        app.stop();
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the app, agrees to the terms and waits until the home screen shows the device. */
    private static AppHost home(AppHost app) throws Exception {
        app.start();
        step(app, "click:OK");
        waitFor(app, " connected");
        app.settle(2000);
        assertTrue(app.top() instanceof FirstPageActivity);
        return app;
    }

    /** Plays a step and returns what the host printed meanwhile (e.g. "host: outside the app: Intent {...}"). */
    private static String step(AppHost app, String step) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream said = new ByteArrayOutputStream();
        System.setOut(new PrintStream(said, true));
        try {
            app.step(step);
        } finally {
            System.setOut(out);
            out.print(said);
        }
        return said.toString();
    }

    /** Lets the app run until the screen shows the text (at most ten seconds). */
    private static void waitFor(AppHost app, String text) throws Exception {
        for (int i = 0; i < 20 && !app.screen().contains(text); i++) {
            app.settle(500);
        }
    }

    /**
     * The map the gamepad must hold for a preset file made on a 2400 x 1080 screen, on this 360 x 800
     * phone: the header names this screen and the gamepad's map version, and each key the gamepad
     * holds keeps its kind and code, its place scaled to the screen.
     */
    private static void assertWrittenForThisPhone(AppHost app, String file, byte[] map) throws Exception {
        ByteBuffer in = ByteBuffer.wrap(fetch(app, file)).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer out = ByteBuffer.wrap(map).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(app.gamepad.mapVersion, map[3]);
        assertEquals(360, out.getShort(5));
        assertEquals(800, out.getShort(7));
        for (int at = 10; at < 10 + 10 * app.gamepad.keys; at += 10) {
            assertEquals(in.get(at), out.get(at));
            assertEquals(in.get(at + 1), out.get(at + 1));
            assertEquals(in.getShort(at + 2) * 360 / 2400, out.getShort(at + 2));
            assertEquals(in.getShort(at + 4) * 800 / 1080, out.getShort(at + 4));
        }
    }

    private static JSONObject post(AppHost app, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static byte[] fetch(AppHost app, String path) throws Exception {
        return fetchUrl(app.server.getBaseUrl() + path);
    }

    private static byte[] fetchUrl(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static String lastUrl(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    /** The root view of the topmost window (a dialog or popup when one is open). */
    @SuppressWarnings("unchecked")
    private static View topWindow(AppHost app) throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        ArrayList<View> roots = new ArrayList<>((java.util.List<View>) views.get(instance));
        return roots.get(roots.size() - 1);
    }
}
