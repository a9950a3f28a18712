package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.qx.qgbox.activity.MyApplication;
import standin.gamepad.GamepadUsbHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GamepadUsbHost.ShadowConnection.class)
public class JobsDScratch {
    @Test
    public void run() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppHost app = new AppHost();
        System.setProperty("app.gamepad", "manufacturer=CalroMexSemiconductor;bleName=QG-NRF;projectName=QGNR;pid=0x0759;firmwareVersion=100");
        app.start();
        for (String s : "click:OK;wait:5000;click:Later;id:iv_menu;item:Firmware update;click:Update firmware;click:OK;wait:5000".split(";")) app.step(s);
        System.out.println(app.screen());
        app.stop();
    }
}
