package com.qx.qgbox.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qx.qgbox.activity.FirmwareFixture;
import com.qx.qgbox.entitys.ActivateModuleFirmWareInfo;
import com.qx.qgbox.entitys.FWInfo;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import cn.wch.blelib.ch573.ota.entry.CurrentImageInfo;
import cn.wch.blelib.ch573.ota.entry.ImageType;

/**
 * The 766 screens' file checks on what the stand-in server hands: each image (release and beta of
 * a double-bank BM-766, release of a single-bank one, the activation module's) passes the page-7
 * id check for its own product only, and one without an id block passes only without the check.
 * CH573OTAUtils then takes an image that fits the backup bank, in bin or HEX form, and refuses one
 * that does not.
 */
@RunWith(RobolectricTestRunner.class)
public class Firmware766CheckTest {
    @Rule
    public final FirmwareFixture fx = new FirmwareFixture();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void servedImagesPassForTheir766ProductOnly() throws Exception {
        Context context = fx.app;
        String path = new File(tmp.getRoot(), "ota766.bin").getPath();
        // {api, pid, the other 766 line's pid}
        Object[][] cases = {
                {HttpUrlConfig.POST_GET_FW_INFO, "30305", "1894"},
                {HttpUrlConfig.POST_GET_TEST_FW_INFO, "30305", "1894"},
                {HttpUrlConfig.POST_GET_FW_INFO, "1894", "30305"},
        };
        for (Object[] c : cases) {
            FWInfo info = fx.fwInfo((String) c[0], params((String) c[1]));
            assertEquals(1, info.getIdCheck());
            fx.download(info.getUrl(), path);
            assertTrue(CommonUtils.isBinFilePidVidEqualDevice(info.getIdCheck(), context, 7, path, "10343", (String) c[1]));
            assertFalse(CommonUtils.isBinFilePidVidEqualDevice(info.getIdCheck(), context, 7, path, "10343", (String) c[2]));
            assertFalse(CommonUtils.isBinFilePidVidEqualDevice(info.getIdCheck(), context, 7, path, "11018", (String) c[1]));
        }
        // the activation module's image, for the ids its gamepad reports (0x40)
        HashMap<String, String> module = new HashMap<>();
        module.put("icName", "766");
        module.put("bleName", "QX-AM766");
        module.put("pid", "1894");
        module.put("vid", "10343");
        OkHttpUtil.postRequest(fx.handler, 18, 19, HttpUrlConfig.POST_GET_ACTIVATE_MODULE_FW_INFO, module);
        ActivateModuleFirmWareInfo am = new ActivateModuleFirmWareInfo(new JSONObject((String) fx.await(18).obj).getJSONArray("data").getJSONObject(0));
        fx.download(am.getUrl(), path);
        assertTrue(CommonUtils.isBinFilePidVidEqualDevice(1, context, 7, path, "10343", "1894"));
        assertFalse(CommonUtils.isBinFilePidVidEqualDevice(1, context, 7, path, "10343", "30305"));

        // the id block lies before page 7: not found there
        byte[] image = Files.readAllBytes(new File(path).toPath());
        byte[] moved = Arrays.copyOf(image, image.length);
        System.arraycopy(image, 0x7000, moved, 0x6000, 16);
        Arrays.fill(moved, 0x7000, 0x7010, (byte) 0);
        Files.write(new File(path).toPath(), moved);
        assertFalse(CommonUtils.isBinFilePidVidEqualDevice(1, context, 7, path, "10343", "1894"));
        assertTrue(CommonUtils.isBinFilePidVidEqualDevice(0, context, 7, path, "10343", "1894"));
    }

    @Test
    public void doubleBankUpdateTakesImagesThatFitTheBackupBank() throws Exception {
        CurrentImageInfo runningA = CH573OTAUtils.parseImageFromResponse(new byte[]{(byte) 0x84, 1, 0, 0, 0, 0, 0x00, 0x10});
        assertNotNull(runningA);
        assertEquals(ImageType.A, runningA.getType());
        assertEquals(4096, runningA.getBlockSize());

        File bin = tmp.newFile("a.bin");
        byte[] image = new byte[0x7800];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        Files.write(bin.toPath(), image);
        ByteBuffer fromBin = CH573OTAUtils.loadFile(bin);
        assertTrue(CH573OTAUtils.checkImageIllegal(runningA, fromBin));

        // the same bytes as Intel HEX records from 0x1000 on: the same image
        File hex = tmp.newFile("a.hex");
        StringBuilder text = new StringBuilder(":020000040000FA\n");
        for (int at = 0; at < image.length; at += 16) {
            int address = 0x1000 + at;
            int sum = 16 + (address >> 8) + (address & 0xFF);
            StringBuilder line = new StringBuilder(String.format(":10%04X00", address));
            for (int i = 0; i < 16; i++) {
                line.append(String.format("%02X", image[at + i] & 0xFF));
                sum += image[at + i] & 0xFF;
            }
            text.append(line).append(String.format("%02X", (-sum) & 0xFF)).append('\n');
        }
        text.append(":00000001FF\n");
        Files.write(hex.toPath(), text.toString().getBytes());
        ByteBuffer fromHex = CH573OTAUtils.loadFile(hex);
        assertEquals(fromBin, fromHex);

        // one that does not fit a bank after its 4 KB start, and an empty download
        Files.write(bin.toPath(), new byte[CH573OTAUtils.IMAGE_BANK_SIZE]);
        assertFalse(CH573OTAUtils.checkImageIllegal(runningA, CH573OTAUtils.loadFile(bin)));
        Files.write(bin.toPath(), new byte[0]);
        assertFalse(CH573OTAUtils.checkImageIllegal(runningA, CH573OTAUtils.loadFile(bin)));
    }

    private static HashMap<String, String> params(String pid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("blename", "QX-GP766");
        params.put("model", "GP66");
        params.put("pid", pid);
        params.put("vid", "10343");
        params.put("type", "1");
        params.put("rows", "0");
        params.put("icname", "766");
        return params;
    }

}
