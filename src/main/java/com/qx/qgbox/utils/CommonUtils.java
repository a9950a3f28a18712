package com.qx.qgbox.utils;

import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.qx.qgbox.R;
import com.qx.qgbox.activity.MyApplication;
import com.qx.qgbox.entitys.ActivateModuleFirmWareInfo;
import com.qx.qgbox.entitys.ComKey;
import com.qx.qgbox.entitys.DeviceInfos;
import com.qx.qgbox.entitys.FWInfo;
import com.qx.qgbox.entitys.GPKey;
import com.qx.qgbox.entitys.MTKChip;
import com.qx.qgbox.entitys.MyAppInfo;
import com.qx.qgbox.entitys.MyKeyMap;
import com.qx.qgbox.entitys.NotifyMsg;
import com.qx.qgbox.entitys.OfficialGamePreset;
import com.qx.qgbox.entitys.SpecialDeviceInfo;
import com.qx.qgbox.entitys.SunyesMaxGamePreset;
import com.qx.qgbox.views.CommonAdvancedKeyView;
import com.qx.qgbox.views.SettingPagePopupWindow;
import com.tencent.mmkv.MMKV;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: text and time, device reply fields, the device challenge,
 * firmware versions and files, key tables of the editor, phone facts, the settings menu lists,
 * presets and app/market links.
 *
 * <p>Device replies (BLE notifications and USB reports) share one frame: byte 0 is the frame
 * header, byte 1 the length of the whole frame counting these three header bytes, byte 2 the
 * command code, and the payload runs from byte 3 to byte (length - 1). The field layouts each
 * parser reads are given in its javadoc; the stand-in gamepad answers in exactly these layouts.
 */
public class CommonUtils {

    /** Date only, e.g. "2024-05-01" (the backup marker file). */
    public static final String FORMATTER_YYYY_MM_DD = "yyyy-MM-dd";
    /** Compact time to the second, e.g. "20240501132005" (preset file names). */
    public static final String FORMATTER_YYYYMMDDHHMMSS = "yyyyMMddHHmmss";
    private static final String FORMATTER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /** Offset of the payload in a device reply frame (after header, length and command). */
    private static final int FRAME_PAYLOAD_OFFSET = 3;
    /** Length of the random challenge sent to the device. */
    private static final int CHALLENGE_LENGTH = 16;

    /** Minimum gap between two accepted clicks for {@link #isFastClick()}. */
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime = 0;

    private static final SecureRandom RANDOM = new SecureRandom();

    // ------------------------------------------------------------------------------------------
    // Text and time
    // ------------------------------------------------------------------------------------------

    /**
     * False for null, blank text and the text "null" (any case), which the app stores in MMKV
     * in place of a removed value.
     */
    public static boolean isStringValid(String str) {
        return str != null && str.trim().length() > 0 && !"null".equalsIgnoreCase(str.trim());
    }

    /**
     * True for an http(s) address whose path ends in a picture extension (png, jpg, jpeg, gif,
     * webp, bmp), ignoring case and any query or fragment.
     */
    public static boolean isPicUrl(String url) {
        if (!isStringValid(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.US);
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return false;
        }
        int cut = lower.length();
        int query = lower.indexOf('?');
        int fragment = lower.indexOf('#');
        if (query >= 0) cut = Math.min(cut, query);
        if (fragment >= 0) cut = Math.min(cut, fragment);
        String path = lower.substring(0, cut);
        return path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg")
                || path.endsWith(".gif") || path.endsWith(".webp") || path.endsWith(".bmp");
    }

    /** The current time in the given SimpleDateFormat pattern. */
    public static String getTime(String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date());
    }

    /** The current time as "yyyy-MM-dd HH:mm:ss" (the preset add time). */
    public static String getCurrentDateTime() {
        return getTime(FORMATTER_DATE_TIME);
    }

    /** The current year as four digits. */
    public static String getCurrentYear() {
        return getTime("yyyy");
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" (a bare "yyyy-MM-dd" is accepted too). Text that does not
     * parse gives the epoch (1970), never null, so such a date is before any install time.
     */
    public static Date strToDateLong(String strDate) {
        if (isStringValid(strDate)) {
            String text = strDate.trim();
            String[] patterns = {FORMATTER_DATE_TIME, FORMATTER_YYYY_MM_DD};
            for (String pattern : patterns) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                    format.setLenient(false);
                    return format.parse(text);
                } catch (ParseException e) {
                    // try the next pattern
                }
            }
        }
        return new Date(0);
    }

    // ------------------------------------------------------------------------------------------
    // Bytes
    // ------------------------------------------------------------------------------------------

    /** Hex dump for logs, e.g. {0x0A, 0xFF} gives "0A FF"; null gives "null". */
    public static String byteToString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(String.format(Locale.US, "%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * The bytes read as ASCII text, stopping at the first 0x00; trailing spaces are dropped.
     * For example "QX-766" followed by zero padding gives "QX-766".
     */
    public static String byteArrayToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return asciiField(bytes, 0, bytes.length);
    }

    /**
     * Decimal character codes to text: "49" gives "1", "49,50,51" gives "123". A negative code
     * (a byte above 0x7F printed signed) is read as its unsigned value.
     */
    public static String asciiToString(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String part : value.split(",")) {
            String code = part.trim();
            if (code.length() == 0) continue;
            try {
                sb.append((char) (Integer.parseInt(code) & 0xFF));
            } catch (NumberFormatException e) {
                sb.append(code);
            }
        }
        return sb.toString();
    }

    /** Comma separated decimal values for logs, e.g. {1, 20} gives "1,20"; null gives "null". */
    public static String intToString(int[] values) {
        if (values == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /** Pads a one-digit hex string to two digits: "a" gives "0a"; longer text is returned as is. */
    public static String strUtil(String str) {
        if (str == null) {
            return "00";
        }
        return str.length() < 2 ? "0" + str : str;
    }

    /**
     * Every byte of a reply as an unsigned int at the same index, so index N of the result is
     * byte N of the frame. Used for the 0x25 (joystick dead zones), 0x31 (dead zone ranges) and
     * 0x30 (LED and motor status) replies, whose values the screens read by frame index (e.g. the
     * dead zone popup reads indexes 3..8 and 15..19).
     */
    public static int[] byteToInt(byte[] bytes) {
        if (bytes == null) {
            return new int[0];
        }
        int[] values = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            values[i] = bytes[i] & 0xFF;
        }
        return values;
    }

    /** CRC-16/MODBUS (init 0xFFFF, reflected poly 0xA001) over the first len bytes. */
    public static int CRC_GetModbus16(byte[] data, int len) {
        int crc = 0xFFFF;
        int end = data == null ? 0 : Math.min(len, data.length);
        for (int i = 0; i < end; i++) {
            crc ^= data[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x0001) != 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc = crc >> 1;
                }
            }
        }
        return crc & 0xFFFF;
    }

    /**
     * Whether the advertised ids belong to a device of the special list (MyApplication's list from
     * the server, else {@link #getSpecialDeviceInfoList()}). vid and pid are decimal text as read
     * from the advertisement; the list holds them as hex text ("0x" optional). Both must match.
     */
    public static boolean isSpecialDevice(String vid, String pid) {
        int vidValue = parseIntOrMinus(vid, 10);
        int pidValue = parseIntOrMinus(pid, 10);
        if (vidValue < 0 || pidValue < 0) {
            return false;
        }
        ArrayList<SpecialDeviceInfo> list = MyApplication.getSpecialDeviceInfoList();
        if (list == null) {
            list = getSpecialDeviceInfoList();
        }
        for (SpecialDeviceInfo info : list) {
            if (info == null) continue;
            if (parseIntOrMinus(info.getHex_vid(), 16) == vidValue
                    && parseIntOrMinus(info.getHex_pid(), 16) == pidValue) {
                return true;
            }
        }
        return false;
    }

    /**
     * The local default of the special device list, used until (or when) the server list cannot
     * be had. No special device is known locally, so it is empty.
     */
    public static ArrayList<SpecialDeviceInfo> getSpecialDeviceInfoList() {
        return new ArrayList<>();
    }

    // ------------------------------------------------------------------------------------------
    // Device reply fields
    // ------------------------------------------------------------------------------------------

    /**
     * Model name from the 0x85 reply (GAMEPAD_ID_AND_VER, device in 766 OTA mode), at least 14
     * bytes: [0] header, [1] length, [2] 0x85, [3..4] vid little endian, [5..6] pid little
     * endian, <b>[7..10] model name, 4 ASCII bytes, zero padded</b>, [11..13] version digits.
     */
    public static String getFWName(byte[] bytes) {
        return asciiField(bytes, 7, 4);
    }

    /**
     * BLE name from the two halves read with 0x86 and 0x87 (each already cut to its payload):
     * the first half followed by the second, each up to its first 0x00.
     */
    public static String getBleName(byte[] advName1, byte[] advName2) {
        return byteArrayToString(advName1) + byteArrayToString(advName2);
    }

    /**
     * Firmware version from the 0x03 product info reply. Layout (byte 1 = length L):
     * [3..4] vid little endian, [5..6] pid little endian, [7..10] project name (4 ASCII bytes,
     * zero padded), <b>[11..13] version, three ASCII digits X, Y, Z read as "X.YZ"</b> (the same
     * places as in the 0x85 reply), then from L >= 15 on: [14] work mode, [15] makeup, [16]
     * reserved, [17] feature bits, [18] activation support, [19] factory code, [20] charging side.
     * A reply shorter than 14 bytes gives "".
     */
    public static String getFwVerCodeByBytes(byte[] bytes) {
        return versionField(bytes, 11);
    }

    /** Project name of the 0x03 reply: bytes [7..10], 4 ASCII bytes, zero padded (see above). */
    public static String getProjectNameByBytes(byte[] bytes) {
        return asciiField(bytes, 7, 4);
    }

    /**
     * MAC of the 0x0A reply: [1] length (10 when byte 9 is present), [2] 0x0A,
     * <b>[3..8] the six address bytes in display order</b> ([3] is the first pair), [9] 1 when the
     * device tells its mode by its MAC address. Gives "AA:BB:CC:DD:EE:FF" in upper case, or "".
     */
    public static String getMacAddressByBytes(byte[] bytes) {
        if (bytes == null || bytes.length < 9) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 3; i <= 8; i++) {
            if (i > 3) sb.append(':');
            sb.append(String.format(Locale.US, "%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Version of the activation module from the 0x40 reply (at least 15 bytes): [3..4] pid
     * little endian, [5..6] vid little endian, <b>[7..9] version, three ASCII digits read as
     * "X.YZ"</b>, [10..L-1] BLE name (see {@link #getActivateModuleBleNameByBytes}).
     */
    public static String getActivateModuleFwVerCodeByBytes(byte[] bytes) {
        return versionField(bytes, 7);
    }

    /**
     * BLE name of the activation module from the 0x40 reply: <b>ASCII from byte 10 to byte L-1</b>
     * (L = byte 1, the frame length, at least 15; bytes past the array are not read), up to the
     * first 0x00. The last three characters are the module's IC number, e.g. "QXAM-766".
     */
    public static String getActivateModuleBleNameByBytes(byte[] bytes) {
        if (bytes == null || bytes.length <= 10) {
            return "";
        }
        int end = Math.min(bytes[1] & 0xFF, bytes.length);
        return asciiField(bytes, 10, Math.max(0, end - 10));
    }

    // ------------------------------------------------------------------------------------------
    // Device challenge
    //
    // After the map has loaded the app sends a random 16-byte challenge R (getByteArray) with
    // BlueCmdManager.sendRandomByteArray. Both sides derive:
    //   key K[0..15] from seed s = R[4] & 0xFF:  x = s; for i = 0..15: x = (x * 37 + 0x65) & 0xFF;
    //                                             K[i] = x ^ 0xA5
    //   map M[0..1] = the first two bytes of the map the device holds (its CRC, low byte first),
    //                 {0, 0} when there is no map of at least two bytes
    //   answer A[i] = ((R[i] ^ K[i]) + M[i % 2] + i) & 0xFF,  i = 0..15
    // The device replies with a frame [0] header, [1] length L = 19, [2] command, [3..18] A.
    // ------------------------------------------------------------------------------------------

    /** A fresh random 16-byte challenge (byte 4 seeds the key). */
    public static byte[] getByteArray() {
        byte[] challenge = new byte[CHALLENGE_LENGTH];
        RANDOM.nextBytes(challenge);
        return challenge;
    }

    /** The 16-byte key for seed 0..255 (challenge byte 4): see the scheme above. */
    public static byte[] getEncrpyArray(int seed) {
        byte[] key = new byte[CHALLENGE_LENGTH];
        int x = seed & 0xFF;
        for (int i = 0; i < key.length; i++) {
            x = (x * 37 + 0x65) & 0xFF;
            key[i] = (byte) (x ^ 0xA5);
        }
        return key;
    }

    /** The map's two CRC bytes (map bytes 0 and 1), or {0, 0} without a map. */
    public static byte[] getMapDataByteArray(byte[] mapData) {
        byte[] result = new byte[2];
        if (mapData != null && mapData.length >= 2) {
            result[0] = mapData[0];
            result[1] = mapData[1];
        }
        return result;
    }

    /**
     * The device's answer cut from its reply frame: bytes 3 to L-1 (L = byte 1, at most the
     * array length). Null when the frame is null or has no payload.
     */
    public static byte[] getDeviceEncrpyArray(byte[] reply) {
        if (reply == null || reply.length <= FRAME_PAYLOAD_OFFSET) {
            return null;
        }
        int end = Math.min(reply[1] & 0xFF, reply.length);
        if (end <= FRAME_PAYLOAD_OFFSET) {
            return null;
        }
        byte[] answer = new byte[end - FRAME_PAYLOAD_OFFSET];
        System.arraycopy(reply, FRAME_PAYLOAD_OFFSET, answer, 0, answer.length);
        return answer;
    }

    /**
     * True exactly when the device's answer has the challenge's length and every byte equals
     * ((R[i] ^ K[i]) + M[i % 2] + i) & 0xFF. Any missing part gives false.
     */
    public static boolean checkDevice(byte[] randomBytes, byte[] encrpyBytes, byte[] mapData, byte[] deviceEncrpyBytes) {
        if (randomBytes == null || encrpyBytes == null || mapData == null || deviceEncrpyBytes == null
                || randomBytes.length == 0 || encrpyBytes.length < randomBytes.length
                || mapData.length < 2 || deviceEncrpyBytes.length != randomBytes.length) {
            return false;
        }
        for (int i = 0; i < randomBytes.length; i++) {
            int expected = (((randomBytes[i] ^ encrpyBytes[i]) & 0xFF) + (mapData[i % 2] & 0xFF) + i) & 0xFF;
            if ((deviceEncrpyBytes[i] & 0xFF) != expected) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------------------------------
    // Firmware
    // ------------------------------------------------------------------------------------------

    /**
     * True when version newer is strictly higher than cur. Versions are dot separated parts
     * ("1.23", "2.05"); parts are compared one by one as hex numbers (so plain decimal digits
     * keep their order and A-F digits count above 9); a missing part counts as 0. A part that is
     * not hex is compared as text. Null or blank on either side gives false.
     */
    public static boolean checkFWVersion(String newer, String cur) {
        if (!isStringValid(newer) || !isStringValid(cur)) {
            return false;
        }
        String[] a = newer.trim().split("\\.");
        String[] b = cur.trim().split("\\.");
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            String pa = i < a.length ? a[i].trim() : "0";
            String pb = i < b.length ? b[i].trim() : "0";
            int va = parseIntOrMinus(pa.length() == 0 ? "0" : pa, 16);
            int vb = parseIntOrMinus(pb.length() == 0 ? "0" : pb, 16);
            int cmp;
            if (va >= 0 && vb >= 0) {
                cmp = Integer.compare(va, vb);
            } else {
                cmp = pa.compareToIgnoreCase(pb);
            }
            if (cmp != 0) {
                return cmp > 0;
            }
        }
        return false;
    }

    /** True when the version is one of the test firmware list's versions (ignoring case). */
    public static boolean isTestFw(String fwVerCode, ArrayList<FWInfo> testFWInfoList) {
        if (!isStringValid(fwVerCode) || testFWInfoList == null) {
            return false;
        }
        for (FWInfo info : testFWInfoList) {
            if (info != null && fwVerCode.trim().equalsIgnoreCase(info.getVersionCode() == null ? null : info.getVersionCode().trim())) {
                return true;
            }
        }
        return false;
    }

    /** The installed app's versionCode, 0 if it cannot be read. */
    public static int getLocalVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            return (int) info.getLongVersionCode();
        }
        return info.versionCode;
    }

    /** The installed app's versionName (as shown in About), or its versionCode as text. */
    public static String getServerVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return "";
        }
        return isStringValid(info.versionName) ? info.versionName : String.valueOf(getLocalVersion(context));
    }

    /**
     * Text of the hardware information dialog: device name, project, firmware version, pid/vid
     * (hex), MAC, factory and map version of the connected device. Level 1 marks the firmware as a
     * test firmware. Without a connection only the "not connected" line is given.
     */
    public static String getHWInfo(int level, Context context) {
        DeviceInfos info = MyApplication.getmDeviceInfos();
        if (info == null || info.getmConnectionState() == 0) {
            return context.getString(R.string.hw_info_not_connected);
        }
        StringBuilder sb = new StringBuilder();
        appendLine(sb, context.getString(R.string.hw_info_device_name), info.getmBluetoothName());
        appendLine(sb, context.getString(R.string.hw_info_project_name), info.getProjectName());
        String version = info.getFwVerCode();
        if (level == 1 && isStringValid(version)) {
            version = version + " " + context.getString(R.string.hw_info_test_firmware);
        }
        appendLine(sb, context.getString(R.string.hw_info_fw_version), version);
        appendLine(sb, context.getString(R.string.hw_info_pid_vid), toHex4(info.getDevicePid()) + " / " + toHex4(info.getDeviceVid()));
        appendLine(sb, context.getString(R.string.hw_info_mac), info.getmDeviceAddress());
        appendLine(sb, context.getString(R.string.hw_info_factory), info.getFactoryName());
        appendLine(sb, context.getString(R.string.hw_info_map_version), String.valueOf(info.getMapVersion()));
        return sb.toString().trim();
    }

    /** True when the path names an existing file or directory. */
    public static boolean isFilesExists(String path) {
        return isStringValid(path) && new File(path).exists();
    }

    /**
     * A firmware version shown as its 16-bit code: "X.YZ" (three hex digits) becomes "0x0XYZ";
     * plain decimal text ("291") becomes its hex form ("0x0123"). Anything else is returned as is.
     */
    public static String changeFwCodeTo16Bit(String versionCode) {
        if (!isStringValid(versionCode)) {
            return "";
        }
        String text = versionCode.trim();
        int value;
        if (text.contains(".")) {
            value = parseIntOrMinus(text.replace(".", ""), 16);
        } else {
            value = parseIntOrMinus(text, 10);
        }
        if (value < 0 || value > 0xFFFF) {
            return text;
        }
        return String.format(Locale.US, "0x%04X", value);
    }

    /**
     * Copies the downloaded 769 image src to dst with the device's MAC written into it. The image
     * may hold a parameter unit for the address, 12 bytes: AA 55 06 00 &lt;offset, 2 bytes LE&gt;
     * &lt;6 address bytes, last pair first&gt; (the YC parameter unit form). The first such unit
     * gets this device's address. With idCheck != 0 the unit must be there (an image made for
     * another device is refused); with idCheck 0 an image without it is copied unchanged.
     */
    public static boolean changeOtaFileMacAddress(String srcPath, String dstPath, String mac, int idCheck) {
        byte[] image = readFile(srcPath);
        if (image == null || image.length == 0 || !isStringValid(dstPath)) {
            return false;
        }
        byte[] address = parseMac(mac);
        int unit = -1;
        for (int i = 0; i + 12 <= image.length; i++) {
            if ((image[i] & 0xFF) == 0xAA && (image[i + 1] & 0xFF) == 0x55
                    && image[i + 2] == 0x06 && image[i + 3] == 0x00) {
                unit = i;
                break;
            }
        }
        if (unit >= 0) {
            if (address == null) {
                return false;
            }
            for (int i = 0; i < 6; i++) {
                image[unit + 6 + i] = address[5 - i];
            }
        } else if (idCheck != 0) {
            return false;
        }
        return writeFile(dstPath, image);
    }

    /**
     * Checks a downloaded 765 image against the device. The image starts with the 32-byte header
     * that is sent as the OTA request; <b>header bytes [8..9] hold the pid and [10..11] the vid,
     * each little endian</b>. With idCheck 0 any image of more than 32 bytes passes; otherwise
     * both ids must equal the device's (decimal text).
     */
    public static boolean isBinFilePidVidEqualDevice765(int idCheck, Context context, String path, String pid, String vid) {
        byte[] header = readHead(resolvePath(context, path), 33);
        if (header == null || header.length <= 32) {
            return false;
        }
        if (idCheck == 0) {
            return true;
        }
        int filePid = (header[8] & 0xFF) | ((header[9] & 0xFF) << 8);
        int fileVid = (header[10] & 0xFF) | ((header[11] & 0xFF) << 8);
        return filePid == parseIntOrMinus(pid, 10) && fileVid == parseIntOrMinus(vid, 10);
    }

    /**
     * Checks a downloaded 766 image against the connected device. From offset page * 0x1000 the
     * image is searched for the id block 5A A5 A5 5A 12 34 56 78 followed by <b>pid (2 bytes, high
     * byte first) and vid (2 bytes, high byte first)</b>, the form the USB images use from 0x6000.
     * With idCheck 0 any non-empty image passes; otherwise the block must be found and both ids
     * must equal the device's (decimal text).
     */
    public static boolean isBinFilePidVidEqualDevice(int idCheck, Context context, int page, String path, String vid, String pid) {
        byte[] image = readFile(resolvePath(context, path));
        if (image == null || image.length == 0) {
            return false;
        }
        if (idCheck == 0) {
            return true;
        }
        int[] ids = findIdBlock(image, page * 0x1000);
        if (ids == null) {
            return false;
        }
        return ids[0] == parseIntOrMinus(pid, 10) && ids[1] == parseIntOrMinus(vid, 10);
    }

    /**
     * The same check for a device already in OTA mode; its ids are those of its 0x85 reply
     * (MyApplication's OTA params), so the image is matched the same way.
     */
    public static boolean isBinFilePidVidEqualDeviceOta766(int idCheck, Context context, int page, String path, String vid, String pid) {
        return isBinFilePidVidEqualDevice(idCheck, context, page, path, vid, pid);
    }

    /**
     * Whether this 766 device updates in place over its OTA characteristic (two image banks)
     * rather than by a restart into DFU mode. The dual-bank 766 line uses product ids
     * 0x7660..0x766F (pid given as decimal text; vid is not part of the rule).
     */
    public static boolean isDoubleBankOta766(String pid, String vid) {
        int value = parseIntOrMinus(pid, 10);
        return value >= 0 && ((value & 0xFFFF) & 0xFFF0) == 0x7660;
    }

    // ------------------------------------------------------------------------------------------
    // Keys and editor
    // ------------------------------------------------------------------------------------------

    /** Gamepad keys: key code and name. Each key's combination code is its code - 1. */
    private static final Object[][] GP_KEYS = {
            {BlueCmdUtils.UP, "UP"}, {BlueCmdUtils.DOWN, "DOWN"}, {BlueCmdUtils.LEFT, "LEFT"},
            {BlueCmdUtils.RIGHT, "RIGHT"}, {BlueCmdUtils.A, "A"}, {BlueCmdUtils.B, "B"},
            {BlueCmdUtils.X, "X"}, {BlueCmdUtils.Y, "Y"}, {BlueCmdUtils.L1, "L1"},
            {BlueCmdUtils.L2, "L2"}, {BlueCmdUtils.R1, "R1"}, {BlueCmdUtils.R2, "R2"},
            {BlueCmdUtils.L3, "L3"}, {BlueCmdUtils.R3, "R3"}, {BlueCmdUtils.M1, "M1"},
            {BlueCmdUtils.M2, "M2"}, {BlueCmdUtils.M3, "M3"}, {BlueCmdUtils.M4, "M4"},
            {BlueCmdUtils.START, "START"}, {BlueCmdUtils.SELECT, "SELECT"}, {BlueCmdUtils.MODE, "MODE"},
    };
    /** Sticks and touch pads: no combination code. "jl"/"jr" are the names before map version 5. */
    private static final Object[][] GP_AXES = {
            {BlueCmdUtils.JOYSTICK1, "JOYSTICK1"}, {BlueCmdUtils.JOYSTICK2, "JOYSTICK2"},
            {BlueCmdUtils.JOYSTICK3, "JOYSTICK3"}, {BlueCmdUtils.JOYSTICK4, "JOYSTICK4"},
            {BlueCmdUtils.JOYSTICK5, "JOYSTICK5"}, {BlueCmdUtils.TOUCHPAD1, "TOUCHPAD1"},
            {BlueCmdUtils.TOUCHPAD2, "TOUCHPAD2"}, {BlueCmdUtils.TOUCHPAD3, "TOUCHPAD3"},
            {BlueCmdUtils.JOYSTICK1, "jl"}, {BlueCmdUtils.JOYSTICK2, "jr"},
    };
    /** Reports of some firmwares carry the 18 editor keys 58 below their code (174 as 116). */
    private static final int ALT_KEY_OFFSET = 58;

    /**
     * The gamepad key of a code: the key itself, its combination code (code - 1), or its
     * alternative report code (code - 58, UP..M4 only, with its own - 1). Scenes is 0 for all.
     * Null for a code that names no key.
     */
    public static GPKey getGPKey(int keyCode) {
        String name = keyNameOf(keyCode);
        if (name == null) {
            return null;
        }
        return new GPKey(keyCode, name, 0);
    }

    /** The common (first combination) key stored in the map, or _id -1 and name "-1" for none. */
    public static ComKey checkComKey(int keyCode) {
        String name = keyCode == 0 ? null : keyNameOf(keyCode);
        if (name == null || isAxisCode(keyCode)) {
            return new ComKey(-1, "-1");
        }
        return new ComKey(keyCode, name);
    }

    /** Keyboard/mouse key of the ShootingPlus maps (KeyMap table): name, code and table index. */
    public static MyKeyMap getKeyPos(int keyCode) {
        for (int i = 0; i < KeyMap.mkeymap.length; i++) {
            if (KeyMap.mkeymap[i].value == keyCode) {
                return new MyKeyMap(KeyMap.mkeymap[i].name, KeyMap.mkeymap[i].value, i);
            }
        }
        return null;
    }

    /** The key code of a key name (ignoring case), 0 for an unknown name. */
    public static int getGPKeyCodeByName(String name) {
        if (name == null) {
            return 0;
        }
        for (Object[] key : GP_KEYS) {
            if (name.equalsIgnoreCase((String) key[1])) return (Integer) key[0];
        }
        for (Object[] key : GP_AXES) {
            if (name.equalsIgnoreCase((String) key[1])) return (Integer) key[0];
        }
        return 0;
    }

    /** The combination code (key code - 1) of a key name; 0 for sticks and unknown names. */
    public static int getGPKeyCodeByName1(String name) {
        if (name == null) {
            return 0;
        }
        for (Object[] key : GP_KEYS) {
            if (name.equalsIgnoreCase((String) key[1])) return (Integer) key[0] - 1;
        }
        return 0;
    }

    /**
     * Turbo interval for a frequency slider position 0..7 (position 7 is the fastest):
     * 12, 10, 8, 7, 6, 5, 3, 1. Positions outside the range are clamped.
     */
    public static int initTime(int progress) {
        int[] times = {12, 10, 8, 7, 6, 5, 3, 1};
        int index = Math.max(0, Math.min(times.length - 1, progress));
        return times[index];
    }

    /**
     * The largest radius of a circle centred at (x, y) that stays on a screen of resolution
     * {width, height}: the distance to the nearest edge, never below 0.
     */
    public static int gteMaxRadius(int[] resolution, int x, int y) {
        if (resolution == null || resolution.length < 2) {
            return 0;
        }
        int radius = Math.min(Math.min(x, y), Math.min(resolution[0] - x, resolution[1] - y));
        return Math.max(0, radius);
    }

    /**
     * Whether the layout already uses all key slots of the device: views that take a slot
     * (all but the common key, property 7, macro points, property 13, and second points, index
     * 1) are counted against DeviceInfos.getMaxKey. A device without a key limit is never full.
     */
    public static boolean isMostKey(ArrayList<CommonAdvancedKeyView> list) {
        int maxKey = MyApplication.getmDeviceInfos().getMaxKey();
        if (list == null || maxKey <= 0) {
            return false;
        }
        int used = 0;
        for (CommonAdvancedKeyView view : list) {
            if (view.getProperty() != 7 && view.getProperty() != 13 && view.getIndex() == 0) {
                used++;
            }
        }
        return used >= maxKey;
    }

    /** True for a report that carries nothing after its 3-byte header (null, short or all 0). */
    public static boolean isNullBlueData(byte[] data) {
        if (data == null || data.length <= FRAME_PAYLOAD_OFFSET) {
            return true;
        }
        for (int i = FRAME_PAYLOAD_OFFSET; i < data.length; i++) {
            if (data[i] != 0) return false;
        }
        return true;
    }

    /** Turbo keys exist in the ShootingPlus map from map version 3 on. */
    public static boolean isAddTurboKeyMap() {
        return MyApplication.getmDeviceInfos().getMapVersion() >= 3;
    }

    /**
     * Whether the first number of a resolution text ("2400x1080": 2400) lies strictly between
     * min and max. Text without a leading number gives false.
     */
    public static boolean isInterval(String resolution, int min, int max) {
        if (!isStringValid(resolution)) {
            return false;
        }
        String text = resolution.trim();
        int end = 0;
        while (end < text.length() && Character.isDigit(text.charAt(end))) end++;
        if (end == 0) {
            return false;
        }
        int value = parseIntOrMinus(text.substring(0, end), 10);
        return value > min && value < max;
    }

    /** Whether the list holds the text (ignoring case). */
    public static boolean isStringInList(String str, ArrayList<String> list) {
        if (str == null || list == null) {
            return false;
        }
        for (String item : list) {
            if (str.equalsIgnoreCase(item)) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------------------------------
    // Phone and device
    // ------------------------------------------------------------------------------------------

    /**
     * The full screen size (with system bars) as {width, height} in the frame the callers use:
     * orientation 1 gives {long side, short side} (e.g. {2400, 1080}), orientation 2 gives
     * {short side, long side}. The screen editors swap these by their portrait flag.
     */
    public static int[] getPhoneResolution(Context context, int orientation) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(dm);
        } else {
            dm = context.getResources().getDisplayMetrics();
        }
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        return orientation == 1 ? new int[]{longSide, shortSide} : new int[]{shortSide, longSide};
    }

    /** The resolution as "WxH", e.g. "2400x1080" for orientation 1. */
    public static String getPhoneResolutionToString(Context context, int orientation) {
        int[] resolution = getPhoneResolution(context, orientation);
        return resolution[0] + "x" + resolution[1];
    }

    /** Whether the app runs as a 64-bit process. */
    public static boolean is64bit() {
        if (Build.VERSION.SDK_INT >= 23) {
            return android.os.Process.is64Bit();
        }
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    /**
     * Click gate: true (go ahead) when at least one second passed since the last accepted
     * call, false for a second click within that second.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    /** Whether the phone has Bluetooth and it is switched on. */
    public static boolean isBluetoothAdapterOpened() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Whether location services are on (GPS or network provider). */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Whether the app may draw over other apps. */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    /**
     * The overlay permission as the floating window needs it: canDrawOverlays, or else the
     * app-op itself (Android 8.0 reports false for a while right after the user granted it).
     */
    public static boolean checkFloatPermissionToastDialog(Context context) {
        if (canDrawOverlays(context)) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps != null) {
                try {
                    int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                            android.os.Process.myUid(), context.getPackageName());
                    return mode == AppOpsManager.MODE_ALLOWED;
                } catch (RuntimeException e) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Whether a device that tells its mode by its address is in Android V3 mode: the low two
     * bits of the last address byte give the mode (DeviceInfos.ANDROID_V3 0, IOS_V3 1,
     * ANDROID_HID 2), so "..:04" is Android V3 and "..:05" iOS. Bad text gives false.
     */
    public static boolean isAndroidV3Mode(String address) {
        byte[] mac = parseMac(address);
        return mac != null && (mac[5] & 0x03) == DeviceInfos.ANDROID_V3;
    }

    /**
     * Whether the services a device offers mean Android V3 mode: it offers services and none of
     * them is HID over GATT (0x1812), which the HID modes expose.
     */
    public static boolean isAndroidV3Mode(ArrayList<String> uuidStrList) {
        if (uuidStrList == null || uuidStrList.isEmpty()) {
            return false;
        }
        for (String uuid : uuidStrList) {
            if (uuid != null && uuid.toLowerCase(Locale.US).startsWith("00001812-")) {
                return false;
            }
        }
        return true;
    }

    /**
     * V3 Plus devices: connected outside device mode 0 with map version 12 or newer (the
     * protocol that reports supported keys).
     */
    public static boolean isSupV3Plus(DeviceInfos deviceInfos) {
        return deviceInfos != null && deviceInfos.getmConnectionState() != 0
                && deviceInfos.getDeviceMode() != 0 && deviceInfos.getMapVersion() >= 12;
    }

    /**
     * False when the phone's chip is in the server's list of chips that cannot run V3 direct
     * mode (hardware names compared ignoring case; the phone's may carry a suffix).
     */
    public static boolean isCurrentChipCanWorkV3(MTKChip current, ArrayList<MTKChip> list) {
        if (current == null || !isStringValid(current.getHardware()) || list == null) {
            return true;
        }
        String hardware = current.getHardware().trim().toLowerCase(Locale.US);
        for (MTKChip chip : list) {
            if (chip == null || !isStringValid(chip.getHardware())) continue;
            String bad = chip.getHardware().trim().toLowerCase(Locale.US);
            if (hardware.equals(bad) || hardware.startsWith(bad)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether a notice was not shown yet: its id differs from "has_toast_msg_id", or it is the
     * same notice with another date than "has_toast_msg_id_last_time" (it was updated).
     */
    public static boolean isNewMsgOrMsgUpdate(NotifyMsg msg, MMKV kv) {
        if (msg == null) {
            return false;
        }
        if (kv == null) {
            return true;
        }
        int shownId = kv.decodeInt("has_toast_msg_id", -1);
        String shownTime = kv.decodeString("has_toast_msg_id_last_time");
        String time = msg.getDate() == null ? null : msg.getDate().toString();
        return msg.get_id() != shownId || time == null || !time.equals(shownTime);
    }

    // ------------------------------------------------------------------------------------------
    // Settings lists
    // ------------------------------------------------------------------------------------------

    /**
     * The first page of the settings menu. The flags are those FirstPageActivity's
     * onSettingItemClickListener and SettingPagePopupWindow switch on. isUpdateAPP/isUpdateFW
     * false means an update is waiting (isNew). Beta firmware shows only with a test list,
     * the activation module only on devices that support it, location and storage only while
     * they are missing.
     */
    public static ArrayList<SettingPagePopupWindow.Item> initManagerItemList(Context context, String fwVerCode,
            ArrayList<FWInfo> testFWInfoList, boolean isUpdateAPP, boolean isUpdateFW, FWInfo fwInfo,
            MyAppInfo myAppInfo, ActivateModuleFirmWareInfo activateModuleFirmWareInfo) {
        ArrayList<SettingPagePopupWindow.Item> list = new ArrayList<>();
        DeviceInfos device = MyApplication.getmDeviceInfos();
        boolean connected = device != null && device.getmConnectionState() != 0;

        list.add(item(context, R.string.setting_item_language_selection, PopMenuItemFlag.LANGUAGE_SELECTION, "", false));

        String fwMsg = isStringValid(fwVerCode) ? fwVerCode : "";
        boolean fwNew = !isUpdateFW && fwInfo != null && isStringValid(fwVerCode) && checkFWVersion(fwInfo.getVersionCode(), fwVerCode);
        list.add(item(context, R.string.setting_item_firmware_upgrade, PopMenuItemFlag.FIRMWARE_UPGRADE,
                fwNew ? fwMsg + " → " + fwInfo.getVersionCode() : fwMsg, fwNew));

        if (connected && isStringValid(fwVerCode) && testFWInfoList != null && !testFWInfoList.isEmpty()) {
            String newestTest = null;
            for (FWInfo test : testFWInfoList) {
                if (test != null && (newestTest == null || checkFWVersion(test.getVersionCode(), newestTest))) {
                    newestTest = test.getVersionCode();
                }
            }
            boolean betaNew = checkFWVersion(newestTest, fwVerCode);
            list.add(item(context, R.string.setting_item_upgrade_beta, PopMenuItemFlag.UPGRADE_BETA,
                    isStringValid(newestTest) ? newestTest : "", betaNew));
        }

        if (connected && device.isSupportActivation()) {
            String moduleVer = isStringValid(device.getActivateModuleFwVerCode()) ? device.getActivateModuleFwVerCode() : "";
            list.add(item(context, R.string.setting_item_activate_module_firmware, PopMenuItemFlag.UPDATE_ACTIVATE_MODULE_FIRMWARE,
                    moduleVer, activateModuleFirmWareInfo != null));
        }

        boolean appNew = !isUpdateAPP && myAppInfo != null && myAppInfo.getVersionCode() > getLocalVersion(context);
        list.add(item(context, R.string.setting_item_software_upgrade, PopMenuItemFlag.SOFTWARE_UPGRADE,
                "V" + getServerVersionCode(context), appNew));

        list.add(item(context, R.string.setting_item_advanced_settings, PopMenuItemFlag.ADVANCED_SETTINGS, "", false));
        list.add(item(context, R.string.setting_item_configure_mutual_transmission, PopMenuItemFlag.CONFIGURE_MUTUAL_TRANSMISSION, "", false));
        list.add(item(context, R.string.my_hwversion, PopMenuItemFlag.HARDWARE_INFORMATION, "", false));
        list.add(item(context, R.string.phone_info, PopMenuItemFlag.PHONE_INFORMATION, "", false));
        list.add(item(context, R.string.floating_button_switch, PopMenuItemFlag.FLOATING_BUTTON_SWITCH, "", false));
        list.add(item(context, R.string.setting_item_floating_window, PopMenuItemFlag.FLOATING_WINDOW,
                context.getString(checkFloatPermissionToastDialog(context) ? R.string.setting_item_msg_on : R.string.setting_item_msg_off), false));
        if (!isLocServiceEnable(context)) {
            list.add(item(context, R.string.location_disabled, PopMenuItemFlag.LOCATION_DISABLED,
                    context.getString(R.string.setting_item_msg_off), false));
        }
        int storage = PermissionUtils.checkStorageManager(context);
        if (storage == 1) {
            list.add(item(context, R.string.setting_item_manage_external_storage, PopMenuItemFlag.MANAGE_EXTERNAL_STORAGE,
                    context.getString(R.string.setting_item_msg_off), false));
        } else if (storage == 2) {
            list.add(item(context, R.string.setting_item_external_storage, PopMenuItemFlag.EXTERNAL_STORAGE,
                    context.getString(R.string.setting_item_msg_off), false));
        }
        list.add(item(context, R.string.setting_item_battery_optimization, PopMenuItemFlag.BATTERY_OPTIMIZATION, "", false));
        list.add(item(context, R.string.change_network, PopMenuItemFlag.CHANGE_NETWORK, "", false));
        list.add(item(context, R.string.setting_item_feedback, PopMenuItemFlag.FEEDBACK, "", false));
        list.add(item(context, R.string.faq_android, PopMenuItemFlag.FAQ, "", false));
        list.add(item(context, R.string.setting_item_help, PopMenuItemFlag.HELP, "", false));
        list.add(item(context, R.string.setting_item_about, PopMenuItemFlag.ABOUT, "", false));
        return list;
    }

    /**
     * The advanced settings page: backup, restore and clear; screen adaptation once unlocked;
     * the screen projection mode while projecting (message: the mode in use); and, with a
     * device connected, device mode, key test and factory reset.
     */
    public static ArrayList<SettingPagePopupWindow.Item> initAdvancedSettingsItemList(Context context) {
        ArrayList<SettingPagePopupWindow.Item> list = new ArrayList<>();
        DeviceInfos device = MyApplication.getmDeviceInfos();
        boolean connected = device != null && device.getmConnectionState() != 0;

        list.add(item(context, R.string.setting_item_data_backup, PopMenuItemFlag.DATA_BACKUP, "", false));
        list.add(item(context, R.string.setting_item_data_restore, PopMenuItemFlag.DATA_RESTORE, "", false));
        list.add(item(context, R.string.setting_item_data_clear, PopMenuItemFlag.DATA_CLEAR, "", false));
        if (device != null && device.isShowScreenAdaptation()) {
            list.add(item(context, R.string.setting_item_screen_adaptation, PopMenuItemFlag.SCREEN_ADAPTATION, "", false));
        }
        MyApplication app = MyApplication.getApplication();
        if (app != null && app.getScreenProjectionBean() != null && app.getScreenProjectionBean().isOpenScreenProjection() == 2) {
            list.add(item(context, R.string.setting_item_screen_projection_setting, PopMenuItemFlag.SCREEN_PROJECTION_SETTING,
                    context.getString(app.currentScreenProjectionSettingMode == 1 ? R.string.setting_item_smart_mode : R.string.setting_item_direct_investment_mode), false));
        }
        if (connected) {
            list.add(item(context, R.string.setting_item_change_device_mode, PopMenuItemFlag.CHANGE_DEVICE_MODE, "", false));
            list.add(item(context, R.string.setting_item_test_interface, PopMenuItemFlag.TEST_INTERFACE, "", false));
            list.add(item(context, R.string.setting_item_restore_factory, PopMenuItemFlag.RESTORE_FACTORY, "", false));
        }
        return list;
    }

    /** The page for sharing configurations: upload, and receive by extraction code. */
    public static ArrayList<SettingPagePopupWindow.Item> initConfigureMutualTransmissionItemList(Context context) {
        ArrayList<SettingPagePopupWindow.Item> list = new ArrayList<>();
        list.add(item(context, R.string.setting_item_upload_configuration, PopMenuItemFlag.UPLOAD_CONFIGURATION, "", false));
        list.add(item(context, R.string.setting_item_receive_configuration, PopMenuItemFlag.RECEIVE_CONFIGURATION, "", false));
        return list;
    }

    /**
     * The two screen projection modes: "smart_mode" (mode 1, keys follow the picture on the
     * screen) and "direct_investment_mode" (mode 2). isNew marks the mode in use.
     */
    public static List<SettingPagePopupWindow.Item> initScreenProjectSetting(Context context) {
        List<SettingPagePopupWindow.Item> list = new ArrayList<>();
        MyApplication app = MyApplication.getApplication();
        int mode = app == null ? 0 : app.currentScreenProjectionSettingMode;
        list.add(item(context, R.string.setting_item_smart_mode, PopMenuItemFlag.SMART_MODE,
                context.getString(R.string.setting_item_smart_mode_msg), mode == 1));
        list.add(item(context, R.string.setting_item_direct_investment_mode, PopMenuItemFlag.DIRECT_INVESTMENT_MODE,
                context.getString(R.string.setting_item_direct_investment_mode_msg), mode == 2));
        return list;
    }

    // ------------------------------------------------------------------------------------------
    // Presets
    // ------------------------------------------------------------------------------------------

    /**
     * The "add app" tile that ends the local preset grid: smgpId -1, no package, the add icon,
     * and the device type of the current mode (0 for mode 0, else 1).
     */
    public static SunyesMaxGamePreset getAddAppSunyesMaxGamePreset(Context context) {
        SunyesMaxGamePreset preset = new SunyesMaxGamePreset("", context.getResources().getDrawable(R.drawable.add_app_icon),
                context.getString(R.string.add_app_item), "", currentDeviceType());
        preset.setSmgpId(-1);
        return preset;
    }

    /**
     * A new local preset row for a layout saved from the editor: the given name and file, the
     * current time, the current device type and the device's key and macro limits.
     */
    public static SunyesMaxGamePreset initAddAppSunyesMaxGamePreset(Context context, String name, String path) {
        SunyesMaxGamePreset preset = new SunyesMaxGamePreset(path, null, name, "", currentDeviceType());
        preset.setAddTime(getCurrentDateTime());
        DeviceInfos device = MyApplication.getmDeviceInfos();
        if (device != null) {
            preset.setMaxKey(device.getMaxKey());
            preset.setMaxMacro(device.getMaxMacro());
            preset.setMaxMacroPoint(device.getMaxMacroPoint());
        }
        return preset;
    }

    /**
     * A name not yet used in the list: the app name itself, else "name(1)", "name(2)"… (names
     * compared ignoring case).
     */
    public static String reName(ArrayList<SunyesMaxGamePreset> list, String appName) {
        String base = appName == null ? "" : appName;
        if (!isPresetNameUsed(list, base)) {
            return base;
        }
        int n = 1;
        while (isPresetNameUsed(list, base + "(" + n + ")")) {
            n++;
        }
        return base + "(" + n + ")";
    }

    /**
     * Saves an app icon as PNG to filesDir/icons/&lt;name&gt;.png and returns the path ("" when it
     * cannot be written).
     */
    public static String saveDrawable(Context context, Drawable drawable, String name) {
        if (drawable == null || !isStringValid(name)) {
            return "";
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 96;
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 96;
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        File file = iconFile(context, name);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return "";
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }

    /** Deletes the icon saved by saveDrawable under this name, if any. */
    public static void delDrawable(Context context, String name) {
        if (!isStringValid(name)) {
            return;
        }
        File file = iconFile(context, name);
        if (file.exists()) {
            file.delete();
        }
    }

    /** Orders the official preset list newest first by create_date (equal dates keep order). */
    public static void reSortList() {
        ArrayList<OfficialGamePreset> list = MyApplication.getmOfficialGamePresetList();
        if (list == null || list.size() < 2) {
            return;
        }
        Collections.sort(list, new Comparator<OfficialGamePreset>() {
            @Override
            public int compare(OfficialGamePreset a, OfficialGamePreset b) {
                return strToDateLong(b.getCreate_date()).compareTo(strToDateLong(a.getCreate_date()));
            }
        });
    }

    /** Whether the list holds the official (server) preset of this game id. */
    public static boolean isContain(ArrayList<OfficialGamePreset> list, Integer gameId) {
        return getGameDownloadOfficialGamePreset(list, gameId) != null;
    }

    /** The first official (server) preset of this game id, or null. */
    public static OfficialGamePreset getGameDownloadOfficialGamePreset(ArrayList<OfficialGamePreset> list, Integer gameId) {
        if (list == null || gameId == null) {
            return null;
        }
        for (OfficialGamePreset preset : list) {
            if (preset != null && preset.getDataOrg() == 0 && preset.getGameId() == gameId) {
                return preset;
            }
        }
        return null;
    }

    /** The preset download address of that game's official preset, or null. */
    public static String getGameDownloadUrl(ArrayList<OfficialGamePreset> list, Integer gameId) {
        OfficialGamePreset preset = getGameDownloadOfficialGamePreset(list, gameId);
        return preset == null ? null : preset.getPresetUrl();
    }

    // ------------------------------------------------------------------------------------------
    // Apps and market
    // ------------------------------------------------------------------------------------------

    /** Whether a package is among the installed packages. */
    public static boolean isAvilible(Context context, String packageName) {
        if (!isStringValid(packageName)) {
            return false;
        }
        List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(0);
        if (infos != null) {
            for (PackageInfo info : infos) {
                if (packageName.equals(info.packageName)) {
                    return true;
                }
            }
        }
        return checkAppInstallByPackageName(context, packageName);
    }

    /** Whether the package manager knows the package. */
    public static boolean checkAppInstallByPackageName(Context context, String packageName) {
        if (!isStringValid(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts an installed app by its launcher intent; nothing happens if it has none. */
    public static void startInstallApp(Context context, String packageName) {
        if (!isStringValid(packageName)) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            MyLog.i("my_tag", "startInstallApp failed: " + e);
        }
    }

    /**
     * Whether the notice says the app is in this phone maker's store: Huawei/Honor, vivo/iQOO,
     * OPPO/OnePlus/realme and Xiaomi/Redmi/POCO have their own flag; other makers have none.
     */
    public static boolean canGoMarket(NotifyMsg msg) {
        if (msg == null) {
            return false;
        }
        switch (brandGroup()) {
            case "huawei":
                return msg.isHuawei();
            case "vivo":
                return msg.isVivo();
            case "oppo":
                return msg.isOppo();
            case "xiaomi":
                return msg.isXiaoMi();
            default:
                return false;
        }
    }

    /** Opens the app's page in this maker's store; when no store takes it, the url in a browser. */
    public static void goMarket(Context context, String packageName, String url) {
        boolean opened;
        switch (brandGroup()) {
            case "huawei":
                opened = MarketUtil.toHuaWei(context, packageName);
                break;
            case "vivo":
                opened = MarketUtil.toVIVO(context, packageName);
                break;
            case "oppo":
                opened = MarketUtil.toOPPO(context, packageName);
                break;
            case "xiaomi":
                opened = MarketUtil.toXiaoMi(context, packageName);
                break;
            default:
                opened = MarketUtil.toMarket(context, packageName, null);
        }
        if (!opened) {
            goBrowserInH5(context, url);
        }
    }

    /** Opens a web address in the browser; invalid text is ignored. */
    public static void goBrowserInH5(Context context, String url) {
        if (!isStringValid(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            MyLog.i("my_tag", "goBrowserInH5 failed: " + e);
        }
    }

    /** A short toast. */
    public static void showMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    // ------------------------------------------------------------------------------------------
    // Private helpers
    // ------------------------------------------------------------------------------------------

    /** ASCII text of bytes[offset .. offset+length-1], cut at the first 0x00, trailing blanks off. */
    private static String asciiField(byte[] bytes, int offset, int length) {
        if (bytes == null || offset < 0 || offset >= bytes.length) {
            return "";
        }
        int end = Math.min(bytes.length, offset + length);
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < end; i++) {
            if (bytes[i] == 0) break;
            sb.append((char) (bytes[i] & 0xFF));
        }
        return sb.toString().trim();
    }

    /** Three ASCII digits at offset read as "X.YZ"; "" when the bytes are not there. */
    private static String versionField(byte[] bytes, int offset) {
        if (bytes == null || bytes.length < offset + 3) {
            return "";
        }
        return asciiToString(String.valueOf(bytes[offset])) + "."
                + asciiToString(String.valueOf(bytes[offset + 1]))
                + asciiToString(String.valueOf(bytes[offset + 2]));
    }

    private static int parseIntOrMinus(String text, int radix) {
        if (text == null) {
            return -1;
        }
        String t = text.trim();
        if (radix == 16 && (t.startsWith("0x") || t.startsWith("0X"))) {
            t = t.substring(2);
        }
        if (t.length() == 0) {
            return -1;
        }
        try {
            int value = Integer.parseInt(t, radix);
            // A negative decimal id comes from a sign-extended high byte: keep its 16 bits.
            return value < 0 && radix == 10 ? value & 0xFFFF : value;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String keyNameOf(int code) {
        for (Object[] key : GP_KEYS) {
            int c = (Integer) key[0];
            if (code == c) return (String) key[1];
        }
        for (Object[] key : GP_AXES) {
            if (code == (Integer) key[0]) return (String) key[1];
        }
        for (Object[] key : GP_KEYS) {
            int c = (Integer) key[0];
            if (code == c - 1) return (String) key[1];
        }
        for (Object[] key : GP_KEYS) {
            int c = (Integer) key[0];
            if (c >= BlueCmdUtils.M4 && c <= BlueCmdUtils.UP
                    && (code == c - ALT_KEY_OFFSET || code == c - ALT_KEY_OFFSET - 1)) {
                return (String) key[1];
            }
        }
        return null;
    }

    private static boolean isAxisCode(int code) {
        for (Object[] key : GP_AXES) {
            if (code == (Integer) key[0]) return true;
        }
        return false;
    }

    /** "AA:BB:CC:DD:EE:FF" (or "-" separated) to 6 bytes in display order; null if malformed. */
    private static byte[] parseMac(String mac) {
        if (mac == null) {
            return null;
        }
        String[] parts = mac.trim().split("[:\\-]");
        if (parts.length != 6) {
            return null;
        }
        byte[] result = new byte[6];
        for (int i = 0; i < 6; i++) {
            int value = parts[i].length() == 2 ? parseIntOrMinus(parts[i], 16) : -1;
            if (value < 0) {
                return null;
            }
            result[i] = (byte) value;
        }
        return result;
    }

    /** The id block 5A A5 A5 5A 12 34 56 78 + pid, vid (high byte first) from start on. */
    private static int[] findIdBlock(byte[] image, int start) {
        final int[] marker = {0x5A, 0xA5, 0xA5, 0x5A, 0x12, 0x34, 0x56, 0x78};
        for (int i = Math.max(0, start); i + 12 <= image.length; i++) {
            boolean match = true;
            for (int j = 0; j < marker.length; j++) {
                if ((image[i + j] & 0xFF) != marker[j]) {
                    match = false;
                    break;
                }
            }
            if (match) {
                int pid = ((image[i + 8] & 0xFF) << 8) | (image[i + 9] & 0xFF);
                int vid = ((image[i + 10] & 0xFF) << 8) | (image[i + 11] & 0xFF);
                return new int[]{pid, vid};
            }
        }
        return null;
    }

    private static String resolvePath(Context context, String path) {
        if (!isStringValid(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.isAbsolute() && context != null) {
            file = new File(context.getFilesDir(), path);
        }
        return file.getAbsolutePath();
    }

    private static byte[] readFile(String path) {
        if (!isStringValid(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readHead(String path, int max) {
        if (!isStringValid(path) || !new File(path).isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[max];
            int total = 0;
            int n;
            while (total < max && (n = in.read(buffer, total, max - total)) > 0) {
                total += n;
            }
            byte[] head = new byte[total];
            System.arraycopy(buffer, 0, head, 0, total);
            return head;
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean writeFile(String path, byte[] data) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    private static void appendLine(StringBuilder sb, String label, String value) {
        sb.append(label).append(": ").append(isStringValid(value) ? value : "-").append('\n');
    }

    /** Decimal id text as four hex digits ("4660" gives "0x1234"); "-" when not a number. */
    private static String toHex4(String decimal) {
        int value = parseIntOrMinus(decimal, 10);
        return value < 0 ? "-" : String.format(Locale.US, "0x%04X", value & 0xFFFF);
    }

    private static SettingPagePopupWindow.Item item(Context context, int nameRes, String flag, String msg, boolean isNew) {
        return new SettingPagePopupWindow.Item(context.getString(nameRes), flag, msg == null ? "" : msg, isNew);
    }

    private static int currentDeviceType() {
        DeviceInfos device = MyApplication.getmDeviceInfos();
        return device != null && device.getDeviceMode() == 0 ? 0 : 1;
    }

    private static boolean isPresetNameUsed(ArrayList<SunyesMaxGamePreset> list, String name) {
        if (list == null) {
            return false;
        }
        for (SunyesMaxGamePreset preset : list) {
            if (preset != null && name.equalsIgnoreCase(preset.getAppName())) {
                return true;
            }
        }
        return false;
    }

    private static File iconFile(Context context, String name) {
        String safe = name.replaceAll("[\\\\/:*?\"<>|]", "_");
        return new File(new File(context.getFilesDir(), "icons"), safe + ".png");
    }

    /** The maker group of this phone for store choice: huawei, vivo, oppo, xiaomi or "". */
    private static String brandGroup() {
        String brand = ((Build.BRAND == null ? "" : Build.BRAND) + " " + (Build.MANUFACTURER == null ? "" : Build.MANUFACTURER))
                .toLowerCase(Locale.US);
        if (brand.contains("huawei") || brand.contains("honor")) return "huawei";
        if (brand.contains("vivo") || brand.contains("iqoo")) return "vivo";
        if (brand.contains("oppo") || brand.contains("oneplus") || brand.contains("realme")) return "oppo";
        if (brand.contains("xiaomi") || brand.contains("redmi") || brand.contains("poco")) return "xiaomi";
        return "";
    }
}
