package com.qx.qgbox.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qx.qgbox.activity.FirmwareFixture;
import com.qx.qgbox.entitys.FWInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The 765 update screens' file check (isBinFilePidVidEqualDevice765) on what the stand-in server
 * hands a BM-765 gamepad (vid 10343, pid 1893) as release and as beta: each image passes for it,
 * and is refused for another gamepad or when no more than its header arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class Firmware765CheckTest {
    @Rule
    public final FirmwareFixture fx = new FirmwareFixture();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void servedImagesPassForTheir765GamepadOnly() throws Exception {
        Context context = fx.app;
        HashMap<String, String> params = new HashMap<>();
        params.put("blename", "QX-GP765");
        params.put("model", "GP65");
        params.put("pid", "1893");
        params.put("vid", "10343");
        params.put("type", "1");
        params.put("rows", "0");
        params.put("icname", "765");
        String path = new File(tmp.getRoot(), "ota765.bin").getPath();
        String[] versions = {"1.07", "1.08"};
        String[] apis = {HttpUrlConfig.POST_GET_FW_INFO, HttpUrlConfig.POST_GET_TEST_FW_INFO};
        for (int i = 0; i < apis.length; i++) {
            FWInfo info = fx.fwInfo(apis[i], params);
            assertEquals(versions[i], info.getVersionCode());
            assertEquals(1, info.getIdCheck());
            fx.download(info.getUrl(), path);

            assertTrue(CommonUtils.isBinFilePidVidEqualDevice765(info.getIdCheck(), context, path, "1893", "10343"));
            // the 769 gamepad of the same maker
            assertFalse(CommonUtils.isBinFilePidVidEqualDevice765(info.getIdCheck(), context, path, "1897", "10343"));
        }
        // a download cut off after the header passes not even without the id check
        byte[] image = Files.readAllBytes(new File(path).toPath());
        Files.write(new File(path).toPath(), Arrays.copyOf(image, 32));
        assertFalse(CommonUtils.isBinFilePidVidEqualDevice765(0, context, path, "1893", "10343"));
    }

}
