package com.qx.qgbox.usb.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A USB report is cut to the frame the device meant: 13 bytes for 0xAB, else byte 1's length. */
@RunWith(RobolectricTestRunner.class)
public class USBDataUtilsTest {

    @Test
    public void cutsReportToItsFrame() {
        byte[] report = new byte[64];
        report[0] = 0x5A;
        report[1] = 4;
        report[2] = 0x03;
        report[3] = 0x11;
        report[4] = 0x22;
        assertArrayEquals(new byte[] {0x5A, 4, 0x03, 0x11}, USBDataUtils.getEffectiveData(report));

        report[0] = (byte) 0xAB;
        byte[] keys = USBDataUtils.getEffectiveData(report);
        assertArrayEquals(java.util.Arrays.copyOf(report, 13), keys);
    }
}
