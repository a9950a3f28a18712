package com.qx.qgbox.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the list of gamepads this phone has connected to, in the app's files folder.
 */
public class FileUtils {

    /** One "mac,bleName" line per device, the most recently connected last. */
    public static final String DEVS_FILE_NAME = "devs.txt";

    private static final FileUtils instance = new FileUtils();

    private FileUtils() {
    }

    public static FileUtils getFileUtils() {
        return instance;
    }

    /**
     * Reads the device list, records this device (by MAC; its name is updated) as the latest, and
     * writes the list back. Returns false when there is no MAC or the file cannot be written.
     */
    public synchronized boolean readWriteDevs(Context context, String bleName, String mac) {
        if (mac == null || mac.isEmpty()) {
            return false;
        }
        File file = new File(context.getFilesDir(), DEVS_FILE_NAME);
        Map<String, String> devs = new LinkedHashMap<>();
        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int comma = line.indexOf(',');
                    if (comma > 0) {
                        devs.put(line.substring(0, comma), line.substring(comma + 1));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        devs.remove(mac);
        devs.put(mac, bleName == null ? "" : bleName);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8")) {
            for (Map.Entry<String, String> entry : devs.entrySet()) {
                writer.write(entry.getKey() + "," + entry.getValue() + "\n");
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
