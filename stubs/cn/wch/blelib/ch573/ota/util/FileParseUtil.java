// Stand-in for WCH's BLE library (cn.wch.blelib, not served): tells Intel HEX from binary images.
package cn.wch.blelib.ch573.ota.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileParseUtil {

    /** A .hex file whose first byte is the record mark ':'. */
    public static boolean isHexFile(File file) {
        if (file == null || !file.isFile() || !file.getName().toLowerCase().endsWith(".hex")) {
            return false;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            return in.read() == ':';
        } catch (IOException e) {
            return false;
        }
    }

    /** A non-empty .bin file. */
    public static boolean isBinFile(File file) {
        return file != null && file.isFile() && file.length() > 0 && file.getName().toLowerCase().endsWith(".bin");
    }
}
