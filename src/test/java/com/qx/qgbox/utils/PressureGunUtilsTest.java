package com.qx.qgbox.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The recoil-detection areas: the default rectangles per screen size tier (maxx the short side,
 * maxy the long one, y counted from the bottom), which areas exist, and what is stored and read
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class PressureGunUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PressureGunUtils utils = PressureGunUtils.getInstance();

    private static int[] rects(PressureGunUtils.DetectArea a) {
        return new int[]{a.x0, a.x1, a.y0, a.y1, a.x2, a.x3, a.y2, a.y3};
    }

    private static void assertRects(int[] expected, PressureGunUtils.DetectArea a) {
        org.junit.Assert.assertArrayEquals(expected, rects(a));
    }

    @Test
    public void defaultAreasFollowTheScreenTier() {
        utils.initWH(1080, 2400);
        // weapons: two frames either side of the middle column, 4 px apart
        PressureGunUtils.DetectArea weapons = utils.initPressureGunDetectArea(context, 0, true);
        assertRects(new int[]{940, 1198, 80, 165, 1202, 1460, 80, 165}, weapons);
        assertTrue(weapons.isSupportArea());
        assertEquals(258, weapons.getWidth0());
        assertEquals(1080 - 165, weapons.getY0()); // top edge counted from the top of the screen
        // crouch / prone: fractions of the long side
        assertRects(new int[]{1980, 2100, 20, 140, 2170, 2290, 55, 175}, utils.initPressureGunDetectArea(context, 2, true));
        // sight: on the right edge, around the middle row
        assertRects(new int[]{2190, 2330, 460, 580, 2250, 2330, 600, 680}, utils.initPressureGunDetectArea(context, 4, true));

        // a smaller and a larger tier
        utils.initWH(720, 1600);
        assertRects(new int[]{633, 798, 53, 110, 802, 967, 53, 110}, utils.initPressureGunDetectArea(null, 0, true));
        utils.initWH(1440, 3200);
        assertRects(new int[]{1240, 1598, 110, 230, 1602, 1960, 110, 230}, utils.initPressureGunDetectArea(null, 0, true));

        // no area for other indexes, nor above 4096
        assertFalse(utils.initPressureGunDetectArea(context, 1, true).isSupportArea());
        utils.initWH(5000, 9000);
        assertFalse(utils.initPressureGunDetectArea(context, 0, true).isSupportArea());
    }

    @Test
    public void storedAreaIsReadBackUntilResetAndGrowsBySize() {
        utils.initWH(1080, 2400);
        PressureGunUtils.DetectArea sight = utils.initPressureGunDetectArea(context, 4, true);
        sight.x0 -= 100;
        sight.x1 -= 100;
        sight.size = 10;
        utils.saveDetectArea(4, sight);

        PressureGunUtils.DetectArea stored = utils.initPressureGunDetectArea(context, 4, false);
        assertRects(new int[]{2090, 2230, 460, 580, 2250, 2330, 600, 680}, stored);
        assertEquals(10, stored.size);
        // size is a percentage added around the frame: 140 wide grows by 14, 7 on each side
        assertEquals(2090 - 7, stored.getCheckX0());
        assertEquals(140 + 14, stored.getCheckWidth0());
        // the other areas keep their defaults; a reset ignores what was stored
        assertEquals(940, utils.initPressureGunDetectArea(context, 0, false).x0);
        assertEquals(2190, utils.initPressureGunDetectArea(context, 4, true).x0);
    }
}
