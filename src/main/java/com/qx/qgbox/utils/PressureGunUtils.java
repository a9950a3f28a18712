/*
 * Builds and persists the screen-detection rectangles for slots 0, 2 and 4, each a pair of boxes
 * (x0..x1 by y0..y1 and x2..x3 by y2..y3) with label strings and a background drawable. initWH
 * must run first, because the default coordinates are derived from maxx and maxy and
 * DetectArea.getY0/getY2 read maxx live. initPressureGunDetectArea either restores the boxes from
 * the key-value store under "detect_area_" plus the index or computes defaults from the maxx
 * bracket. saveDetectArea writes them back as JSON. DetectArea is a non-static inner class, so
 * every instance reads the shared singleton's current maxx.
 */
package com.qx.qgbox.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class PressureGunUtils {


    /**
     * Key prefix for the stored JSON; the slot index is appended, so slot 2 is stored under
     * "detect_area_2".
     */
    public final static String DETECT_AREA = "detect_area_";
    /**
     * Lazily created single instance; volatile so a thread that sees a non-null reference also
     * sees the finished object.
     */
    private volatile static PressureGunUtils pressureGunUtils = null;

    /**
     * Returns the same instance on every call, creating it on the first call.
     */
    public static synchronized PressureGunUtils getInstance() {
        if (pressureGunUtils == null) {
            synchronized (PressureGunUtils.class) {
                if (pressureGunUtils == null) {
                    pressureGunUtils = new PressureGunUtils();
                }
            }
        }
        return pressureGunUtils;
    }

    /**
     * Zero until initWH is called; with zero values every default box sits around the origin or at
     * negative coordinates.
     */
    private int maxx, maxy;

    /**
     * Call before initPressureGunDetectArea; a later call also changes getY0/getY2 of DetectArea
     * objects already handed out, since they read maxx when called.
     */
    public void initWH(int maxx, int maxy) {
        this.maxx = maxx;
        this.maxy = maxy;
    }

    /**
     * Writes value as a big-endian 16-bit number into data[pos] and data[pos + 1], clamping
     * negatives to 0 and dropping bits above 16. For example, 300 gives 0x01 then 0x2C. The passed
     * array is modified and returned.
     */
    private byte[] convertByte(byte[] data, int pos, int value) {
        if (value < 0) {
            value = 0;
        }
        data[pos] = (byte) ((value & 0xFF00) >> 8);
        data[pos + 1] = (byte) (value & 0xFF);
        return data;
    }


    /**
     * Overwrites any earlier entry for the index; only coordinates and the size fields are stored,
     * not text, resource ids or notchHeight.
     */
    public void saveDetectArea(int index, DetectArea detectArea) {
        MyApplication.getKv().encode(DETECT_AREA + index, detectArea.toJSONStr());
    }

    /**
     * Text and drawables are filled only when context is non-null. When isInit is false and the
     * stored JSON parses, the stored coordinates are used; otherwise defaults come from the maxx
     * bracket. Any index other than 0, 2 or 4, or maxx above 4096, leaves every coordinate at 0,
     * so isSupportArea returns false.
     */
    public DetectArea initPressureGunDetectArea(Context context, int index, boolean isInit) {
        MyLog.e("initPressureGunDetectArea:" + index + ":" + maxx + ":" + maxy + ":" + isInit);
        DetectArea detectArea = new DetectArea();
        detectArea.index = index;
        if (index == 0) {
            if (context != null) {
                detectArea.text = context.getString(R.string.float_pressure_gun_weapon1);
                detectArea.text2 = context.getString(R.string.float_pressure_gun_weapon2);
                detectArea.resId = R.drawable.float_pressure_gun_common_bg;
                detectArea.resId2 = R.drawable.float_pressure_gun_common_bg;
            }

            // Short-circuit means the store is read only when isInit is false; the empty branch
            // keeps the parsed values, and a failed parse leaves the fields untouched so the
            // defaults below fill them.
            if (!isInit && detectArea.parseJSONObject(MyApplication.getKv().decodeString(DETECT_AREA + index))) {
            } else {
                // Two equal boxes mirrored about maxy / 2 with a 4-unit gap between them. Example
                // with maxx 1080 and maxy 2400: the first box is 940..1198 and the second is
                // 1202..1460, both spanning y 80..165.
                if (maxx <= 900) {
                    detectArea.x0 = maxy / 2 - 167;
                    detectArea.x1 = maxy / 2 - 2;
                    detectArea.y0 = 53;
                    detectArea.y1 = 110;

                    detectArea.x2 = maxy / 2 + 2;
                    detectArea.x3 = maxy / 2 + 167;
                    detectArea.y2 = 53;
                    detectArea.y3 = 110;
                } else if (maxx <= 1080) {
                    detectArea.x0 = maxy / 2 - 260;
                    detectArea.x1 = maxy / 2 - 2;
                    detectArea.y0 = 80;
                    detectArea.y1 = 165;
                    detectArea.x2 = maxy / 2 + 2;
                    detectArea.x3 = maxy / 2 + 260;
                    detectArea.y2 = 80;
                    detectArea.y3 = 165;
                } else if (maxx <= 1200) {
                    detectArea.x0 = maxy / 2 - 280;
                    detectArea.x1 = maxy / 2 - 2;
                    detectArea.y0 = 80;
                    detectArea.y1 = 185;
                    detectArea.x2 = maxy / 2 + 2;
                    detectArea.x3 = maxy / 2 + 280;
                    detectArea.y2 = 80;
                    detectArea.y3 = 185;
                } else if (maxx <= 1600) {
                    detectArea.x0 = maxy / 2 - 360;
                    detectArea.x1 = maxy / 2 - 2;
                    detectArea.y0 = 110;
                    detectArea.y1 = 230;

                    detectArea.x2 = maxy / 2 + 2;
                    detectArea.x3 = maxy / 2 + 360;
                    detectArea.y2 = 110;
                    detectArea.y3 = 230;
                } else if (maxx <= 4096) {
                    detectArea.x0 = maxy / 2 - 480;
                    detectArea.x1 = maxy / 2 - 2;
                    detectArea.y0 = 320;
                    detectArea.y1 = 660;
                    detectArea.x2 = maxy / 2 + 2;
                    detectArea.x3 = maxy / 2 + 480;
                    detectArea.y2 = 320;
                    detectArea.y3 = 660;
                }
            }
        } else if (index == 2) {
            if (context != null) {
                detectArea.text = context.getString(R.string.float_pressure_gun_dunpazan0);
                detectArea.text2 = context.getString(R.string.float_pressure_gun_dunpazan1);
                detectArea.resId = R.drawable.float_pressure_gun_common_bg;
                detectArea.resId2 = R.drawable.float_pressure_gun_common_bg;
            }
            if (!isInit && detectArea.parseJSONObject(MyApplication.getKv().decodeString(DETECT_AREA + index))) {
            } else {
                // Multiplying before dividing keeps integer precision. With maxy 2400: x0 1980, x1
                // 2100, x2 2170, x3 2290. The three lower brackets give identical values; only the
                // maxx 1601..4096 bracket changes the y ranges.
                if (maxx <= 900) {
                    detectArea.x0 = maxy * 33 / 40;
                    detectArea.x1 = maxy * 35 / 40;
                    detectArea.y0 = 20;
                    detectArea.y1 = 140;

                    detectArea.x2 = maxy * 36 / 40 + 10;
                    detectArea.x3 = maxy * 38 / 40 + 10;
                    detectArea.y2 = 55;
                    detectArea.y3 = 175;
                } else if (maxx <= 1200) {
                    detectArea.x0 = maxy * 33 / 40;
                    detectArea.x1 = maxy * 35 / 40;
                    detectArea.y0 = 20;
                    detectArea.y1 = 140;
                    detectArea.x2 = maxy * 36 / 40 + 10;
                    detectArea.x3 = maxy * 38 / 40 + 10;
                    detectArea.y2 = 55;
                    detectArea.y3 = 175;
                } else if (maxx <= 1600) {
                    detectArea.x0 = maxy * 33 / 40;
                    detectArea.x1 = maxy * 35 / 40;
                    detectArea.y0 = 20;
                    detectArea.y1 = 140;

                    detectArea.x2 = maxy * 36 / 40 + 10;
                    detectArea.x3 = maxy * 38 / 40 + 10;
                    detectArea.y2 = 55;
                    detectArea.y3 = 175;
                } else if (maxx <= 4096) {
                    detectArea.x0 = maxy * 33 / 40;
                    detectArea.x1 = maxy * 35 / 40;
                    detectArea.y0 = 10;
                    detectArea.y1 = 660;
                    detectArea.x2 = maxy * 36 / 40 + 10;
                    detectArea.x3 = maxy * 38 / 40 + 10;
                    detectArea.y2 = 900;
                    detectArea.y3 = 1320;
                }
            }
        } else if (index == 4) {
            if (context != null) {
                detectArea.text = context.getString(R.string.float_pressure_gun_sight_open);
                detectArea.text2 = context.getString(R.string.float_pressure_gun_sight_switch);
                detectArea.resId = R.drawable.float_pressure_gun_common_bg;
                detectArea.resId2 = R.drawable.float_pressure_gun_common_bg;
            }
            if (!isInit && detectArea.parseJSONObject(MyApplication.getKv().decodeString(DETECT_AREA + index))) {
            } else {
                // Both boxes are placed relative to the maxy edge and the maxx midpoint. With maxx
                // 1080 and maxy 2400, the second box is x 2250..2330 by y 600..680 and the first
                // is x 2190..2330 by y 460..580.
                if (maxx <= 900) {
                    detectArea.x2 = maxy - 110;
                    detectArea.x3 = maxy - 50;
                    detectArea.y2 = maxx / 2 + 60;
                    detectArea.y3 = maxx / 2 + 120;
                    detectArea.x0 = maxy - 170;
                    detectArea.x1 = maxy - 70;
                    detectArea.y0 = maxx / 2 - 70;
                    detectArea.y1 = maxx / 2 + 30;
                } else if (maxx <= 1200) {
                    detectArea.x2 = maxy - 150;
                    detectArea.x3 = maxy - 70;
                    detectArea.y2 = maxx / 2 + 60;
                    detectArea.y3 = maxx / 2 + 140;
                    detectArea.x0 = maxy - 210;
                    detectArea.x1 = maxy - 70;
                    detectArea.y0 = maxx / 2 - 80;
                    detectArea.y1 = maxx / 2 + 40;
                } else if (maxx <= 1600) {
                    detectArea.x2 = maxy - 190;
                    detectArea.x3 = maxy - 90;
                    detectArea.y2 = maxx / 2 + 60;
                    detectArea.y3 = maxx / 2 + 160;
                    detectArea.x0 = maxy - 230;
                    detectArea.x1 = maxy - 70;
                    detectArea.y0 = maxx / 2 - 80;
                    detectArea.y1 = maxx / 2 + 80;
                } else if (maxx <= 4096) {
                    detectArea.x2 = maxy - 260;
                    detectArea.x3 = maxy - 120;
                    detectArea.y2 = maxx / 2 + 60;
                    detectArea.y3 = maxx / 2 + 200;
                    detectArea.x0 = maxy - 310;
                    detectArea.x1 = maxy - 70;
                    detectArea.y0 = maxx / 2 - 80;
                    detectArea.y1 = maxx / 2 + 160;
                }
            }
        }
        return detectArea;
    }

    /**
     * Non-static, so each instance belongs to the singleton and uses its maxx in getY0/getY2.
     */
    public class DetectArea {
        public int index;
        /**
         * Percentage by which the getCheck* methods enlarge the first box; size2 does the same for
         * the second box. Both are 0 unless loaded from JSON or set by callers.
         */
        public int size = 0;
        public int size2 = 0;
        public int x0, x1, y0, y1, x2, x3, y2, y3;
        public String text, text2;

        public int resId, resId2;
        /**
         * Subtracted by getX0/getX2. It stays 0 unless a caller sets it, and it is not saved.
         */
        public int notchHeight = 0;

        /**
         * Package-private, so code outside this package gets instances only through
         * initPressureGunDetectArea.
         */
        DetectArea() {
        }

        /**
         * True only when the second box has non-zero x2 and x3; stored JSON lacking those keys
         * also yields false.
         */
        public boolean isSupportArea() {
            return x2 != 0 && x3 != 0;
        }

        /**
         * Widths and heights come out negative if stored JSON has inverted coordinates.
         */
        public int getWidth0() {
            return x1 - x0;
        }

        public int getWidth2() {
            return x3 - x2;
        }

        public int getHeigth0() {
            return y1 - y0;
        }

        public int getHeigth2() {
            return y3 - y2;
        }


        /**
         * Measures the box from the opposite maxx edge using its far side y1. With maxx 1080 and
         * y1 165, the result is 915.
         */
        public int getY0() {
            return maxx - y1;
        }

        public int getY2() {
            return maxx - y3;
        }

        /**
         * Shifts the stored x left by notchHeight; the raw x0 stays unchanged.
         */
        public int getX0() {
            return x0 - notchHeight;
        }

        public int getX2() {
            return x2 - notchHeight;
        }

        /**
         * Returns false with no field changed for a null or empty string, and also for malformed
         * JSON, because the JSONObject constructor throws before any assignment. Keys that are
         * missing or not numeric become 0 and the result is still true. Text and resource ids are
         * never touched.
         */
        boolean parseJSONObject(String str) {
            if (!TextUtils.isEmpty(str)) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    size = jsonObject.optInt("size", 0);
                    x0 = jsonObject.optInt("x0", 0);
                    x1 = jsonObject.optInt("x1", 0);
                    y0 = jsonObject.optInt("y0", 0);
                    y1 = jsonObject.optInt("y1", 0);

                    size2 = jsonObject.optInt("size2", 0);
                    x2 = jsonObject.optInt("x2", 0);
                    x3 = jsonObject.optInt("x3", 0);
                    y2 = jsonObject.optInt("y2", 0);
                    y3 = jsonObject.optInt("y3", 0);
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        /**
         * The size keys are written only when positive; a round trip through parseJSONObject
         * restores them as 0. On an exception, the keys already put are still returned.
         */
        String toJSONStr() {
            JSONObject jsonObject = new JSONObject();
            try {
                if (size > 0) {
                    jsonObject.put("size", size);
                }
                jsonObject.put("x0", x0);
                jsonObject.put("x1", x1);
                jsonObject.put("y0", y0);
                jsonObject.put("y1", y1);
                if (size2 > 0) {
                    jsonObject.put("size2", size2);
                }
                jsonObject.put("x2", x2);
                jsonObject.put("x3", x3);
                jsonObject.put("y2", y2);
                jsonObject.put("y3", y3);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }


        /**
         * Grows the box by size percent around its centre, shifting the left edge by half the
         * growth. With width 258 and size 20: 258*20/200 = 25.8, truncated to 25, so the result is
         * x0 - 25.
         */
        public int getCheckX0() {
            return x0 - (int) ((float) getWidth0() * size / 200f);
        }

        /**
         * Same example: 258 + 51 (51.6 truncated) gives 309. Truncating the shift and the growth
         * separately can leave the box a unit off-centre.
         */
        public int getCheckWidth0() {
            return getWidth0() + (int) ((float) getWidth0() * size / 100f);
        }

        /**
         * Vertical counterpart of getCheckX0, using the first box's height and size.
         */
        public int getCheckY0() {
            return y0 - (int) ((float) getHeigth0() * size / 200f);
        }

        public int getCheckHeight0() {
            return getHeigth0() + (int) ((float) getHeigth0() * size / 100f);
        }

        /**
         * Same enlargement as the first box, but for the second box using size2.
         */
        public int getCheckX2() {
            return x2 - (int) ((float) getWidth2() * size2 / 200f);
        }

        public int getCheckWidth2() {
            return getWidth2() + (int) ((float) getWidth2() * size2 / 100f);
        }

        public int getCheckY2() {
            return y2 - (int) ((float) getHeigth2() * size2 / 200f);
        }

        public int getCheckHeight2() {
            return getHeigth2() + (int) ((float) getHeigth2() * size2 / 100f);
        }

    }

}
