package com.qx.qgbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qx.qgbox.entitys.DeviceList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The app starts as the manifest's MyApplication, and the V3.1 (screen adaptation) model list,
 * from the server plus the phone added by the user, is still there at the next start without
 * network (MainActivity's initData, or the server's failure answer).
 */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void v31DeviceListSurvivesRestartWithoutServer() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        MyApplication app = MyApplication.getApplication();

        ArrayList<DeviceList> server = new ArrayList<>();
        server.add(new DeviceList(new JSONObject("{\"model\":\"WGR-W09\"}")));
        server.add(new DeviceList(new JSONObject("{\"model\":\"SM-W2020\"}")));
        app.initV31DeviceList(server);
        // The screen adaptation switch adds this phone and keeps the list, as FirstPageActivity does.
        MyApplication.getV31DevicesList().add("Pixel 9");
        MyApplication.getKv().encode("v31DevicesList", MyApplication.getV31DevicesList());

        HashSet<String> expected = new HashSet<>(Arrays.asList("WGR-W09", "SM-W2020", "Pixel 9"));
        MyApplication.getV31DevicesList().clear();
        MyApplication.initData();
        assertEquals(expected, MyApplication.getV31DevicesList());

        MyApplication.getV31DevicesList().clear();
        app.initV31DeviceByLocal();
        assertEquals(expected, MyApplication.getV31DevicesList());
    }
}
