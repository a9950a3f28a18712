package host;

import android.app.AppOpsManager;
import android.app.Application;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.gamepad.GamepadUsbHost;

/**
 * The start command (README): starts the app as a user does, with Robolectric as its host, plays
 * the steps given in -Dapp.steps (separated by ';', see AppHost) and prints what each screen shows.
 * -Dapp.gamepad="FIELD=VALUE;..." sets up the stand-in gamepad first (another family, OTA mode,
 * wired: see AppHost); the USB shadow below lets the usb steps reach it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GamepadUsbHost.ShadowConnection.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // a fresh install: not yet allowed to draw over other apps nor to manage all files
        Application application = RuntimeEnvironment.getApplication();
        for (String op : new String[]{AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE}) {
            application.getSystemService(AppOpsManager.class).setMode(op, Process.myUid(), application.getPackageName(), AppOpsManager.MODE_DEFAULT);
        }
        AppHost app = new AppHost().gamepad(System.getProperty("app.gamepad", "")).start();
        System.out.println("host: vendor stand-in at " + app.server.getBaseUrl() + ", stand-in gamepad "
                + (app.usbOnly ? "on USB" : app.gamepad.otaMode ? "in OTA mode nearby" : "connected"));
        System.out.println("==== after start: " + app.screen());
        for (String step : System.getProperty("app.steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                app.step(step);
                System.out.println("==== after " + step.trim() + ": " + app.screen());
            }
        }
        app.stop();
    }
}
