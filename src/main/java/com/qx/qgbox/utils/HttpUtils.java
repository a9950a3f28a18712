/*
 * Sends JSON POST requests to a server, downloads files such as an update package, and gathers a
 * device-information object from the system. One lazily created instance holds the first Context
 * it was given, a cached device-info object and a caller-info object. networkRequest and
 * networkRequestHTTP both pass their extra object through getContent, which adds app version
 * fields and the device info. getDeviceInfo builds that device info once from /proc files, system
 * properties read by reflection, telephony, Wi-Fi, Bluetooth, settings and a content provider.
 * wrapperServerUp chains a request with downFile and getInpuStream to fetch a newer package and
 * check its size.
 */
package com.qx.qgbox.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.qx.qgbox.entitys.ResultInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    /**
     * Replaced wholesale by setCallerInfo; getCallerInfo(Context) builds and returns its own local
     * object instead of reading this field.
     */
    private JSONObject callerInfo = new JSONObject();
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed instance.
     */
    private static volatile HttpUtils httpRequest;
    private Context context;
    /**
     * Ten seconds, used as both the connect and the read timeout by the three POST methods.
     */
    private static final int TIMEOUT_MILLIS = 10000;
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_LENGTH = "Content-Length";
    private static final String POST = "POST";
    private static final String CALLER = "caller";
    private static final String DEVICE = "device";
    private static final String TOKEN = "token";

    /**
     * getContent collects device info only while this field is null, so passing null here makes
     * the next request gather it afresh.
     */
    public void setDeviceInfo(JSONObject deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
    public void setCallerInfo(JSONObject callerInfo){
        this.callerInfo=callerInfo;
    }

    /**
     * Filled lazily by getContent on the first request and reused by every later request from this
     * instance.
     */
    private JSONObject deviceInfo;
    /**
     * Private so that instances come only from getInstance.
     */
    private HttpUtils(Context context){
        this.context = context;
    }
    /**
     * Only the first call's Context is stored; later calls ignore their argument and return the
     * instance bound to that first Context.
     */
    public static HttpUtils getInstance(Context context){
        if (null == httpRequest){
            synchronized (HttpUtils.class){
                if (null == httpRequest){
                    httpRequest = new HttpUtils(context);
                }
            }
        }
        return httpRequest;
    }

    /**
     * 主动检查服务端是否有更新，有则下载
     */

    public int wrapperServerUp(int local_version,File newAPK){
        // Returns 0 when the server version is not newer or the downloaded file is shorter than
        // file_size, otherwise the server's result code. Example: local 5, server 6, file_size
        // 1000, 1000 bytes written gives 1000; a server version of 5 gives 0.
        JSONObject object = new JSONObject();
        try {
            object.put("server_version",local_version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getContent adds the app fields and device info into this same object, so the body
        // carries server_version alongside them.
        String result = this.networkRequestHTTP(HttpUrlConfig.getServerUpInfo,object);
        ResultInfo resultInfo = new ResultInfo();
        resultInfo.parseJson(result);
        String version;
        // Only code 1000 leads to a download; any other code is returned unchanged.
        if(resultInfo.getCode() == 1000){
            // Despite its name, this variable holds the download URL taken from the response.
            version = resultInfo.getData().optString("url");
            long fileSize = resultInfo.getData().optLong("file_size");
            int serverVersion = resultInfo.getData().optInt("server_version");
            // An equal version counts as up to date, so only a strictly newer server version is
            // fetched.
            if(serverVersion<=local_version){
                return 0;
            }
            this.downFile(version,newAPK);
            // downFile swallows its errors, so a failed download shows up here as a short or
            // missing file, whose length() is 0. If file_size is absent, optLong yields 0 and this
            // check always passes.
            if(newAPK.length() < fileSize){
                return 0;
            }
        }
        return resultInfo.getCode();
    }

    /**
     * Returns the raw response text, or "" on any exception, so a failure cannot be told apart
     * from an empty body.
     */
    public String networkRequest(String path,JSONObject extra){
        String result = "";
        String content_str = this.getContent(this.context,extra);
        try {
            // A TLS context initialised with default key managers, trust managers and a fresh
            // SecureRandom.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
            // This sets the default for every later HttpsURLConnection in the process, not only
            // this one.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            URL url = new URL(path);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod(POST);
            urlConnection.addRequestProperty(CONTENT_TYPE, "application/json; charset=utf-8");
            // The length comes from getBytes() in the default charset, the same charset the
            // OutputStreamWriter below encodes with, so the header matches the bytes sent.
            urlConnection.addRequestProperty(CONTENT_LENGTH, String.valueOf(content_str.getBytes().length));
            urlConnection.setConnectTimeout(TIMEOUT_MILLIS);
            urlConnection.setReadTimeout(TIMEOUT_MILLIS);//read timeout
            urlConnection.connect();
            OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
            //将要上传的内容写入流中
            out.write(content_str);
            //刷新
            out.flush();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            // For an error status this throws, leaving result as "".
            InputStream is = urlConnection.getInputStream();
            while ((len = is.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            // Decodes the collected bytes with the platform default charset.
            result = outputStream.toString();
            urlConnection.getResponseCode();
            urlConnection.getResponseMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same exchange as networkRequest but through a plain HttpURLConnection, so it accepts both
     * http and https URLs and leaves the default SSL socket factory untouched.
     */
    public String networkRequestHTTP(String path,JSONObject extra){
        String result = "";
        String content_str = this.getContent(this.context,extra);
        try {
            URL url = new URL(path);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod(POST);
            urlConnection.addRequestProperty(CONTENT_TYPE, "application/json; charset=utf-8");
            urlConnection.addRequestProperty(CONTENT_LENGTH, String.valueOf(content_str.getBytes().length));
            urlConnection.setConnectTimeout(TIMEOUT_MILLIS);
            urlConnection.setReadTimeout(TIMEOUT_MILLIS);//read timeout
            urlConnection.connect();
            OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
            //将要上传的内容写入流中
            out.write(content_str);
            //刷新
            out.flush();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            InputStream is = urlConnection.getInputStream();
            while ((len = is.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            // Returns "" on failure, which wrapperServerUp hands straight to ResultInfo.parseJson.
            result = outputStream.toString();
            urlConnection.getResponseCode();
            urlConnection.getResponseMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 发起网络请求
     */
    public boolean networkHttpRequest(String path,OutputStream outputStream) {

        // Sends a POST with no body and copies the response bytes into the caller's stream, which
        // is flushed but not closed here; any exception gives false.
        try {
            URL url = new URL(path);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod(POST);
            urlConnection.addRequestProperty(CONTENT_TYPE, "application/json; charset=utf-8");
            urlConnection.addRequestProperty(CONTENT_LENGTH, "");
            urlConnection.setConnectTimeout(TIMEOUT_MILLIS);
            urlConnection.setReadTimeout(TIMEOUT_MILLIS);//read timeout
            // getResponseCode sends the request and reads the status, so the connect() call after
            // it changes nothing.
            urlConnection.getResponseCode();
            urlConnection.getResponseMessage();
            urlConnection.connect();
            byte[] buffer = new byte[1024];
            int len = -1;
            InputStream is = urlConnection.getInputStream();
            while ((len = is.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Mutates the caller's extra object in place, overwriting any app_version, app_channel,
     * app_hardware or app_info it already held; null gets a fresh object. Example:
     * {"server_version":5} gains the four app keys.
     */
    private String getContent(Context context,JSONObject extra) {
        JSONObject all = extra;
        if (null == all) {
            all = new JSONObject();
        }
        try {
            // If getPackageInfo throws, the remaining keys are skipped, but the fields already
            // added are still serialised and returned.
            all.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            all.put("app_channel", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            all.put("app_hardware", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            // Device info is gathered once and then shared by every request from this instance.
            if (null == this.deviceInfo) {
                this.deviceInfo = this.getDeviceInfo(context);
            }
            all.put("app_info", this.deviceInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return all.toString();
    }


    /**
     * A single try covers every put, so the first exception stops collection and only the fields
     * added before it are returned.
     */
    private JSONObject getDeviceInfo(Context ctx) {
        // Read before the try; it returns null on failure, and parseLinuxVersion then throws into
        // the catch, dropping only the last two fields.
        String linuxVersion = this.getLinuxVersionDesc();
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        JSONObject dataInfo = new JSONObject();
        try {
            //获取MEMINFO
            dataInfo.put("MemTotal",this.getMemTotal());
            dataInfo.put("cpuinfo",this.getCpuInfo());
            // Reflection failure in getProp throws and ends collection at this point.
            dataInfo.put("prop",this.getProp());
            dataInfo.put("imei",getIMEI(ctx));
            MyLog.e("imei",getIMEI(ctx));
            dataInfo.put("macAddr", this.getMacAddress(ctx));
            dataInfo.put("androidId", getAndroidId(ctx));
            dataInfo.put("networkType",this.getNetWorkType(ctx));
            // getDefaultAdapter returns null on devices without Bluetooth; the call below then
            // throws and skips every later field.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            dataInfo.put("bluetooth_mac",bluetoothAdapter.getAddress());
            if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                dataInfo.put("imsi", tm.getSubscriberId());
                dataInfo.put("imei/sv", tm.getDeviceSoftwareVersion());
            }
            dataInfo.put("iccid", tm.getSimSerialNumber());
            // Holds a hex string, null (field omitted) or "none", as getGSFId returns.
            dataInfo.put("gsf_id",this.getGSFId(ctx));
            dataInfo.put("linuxversion",this.parseLinuxVersion(linuxVersion));
            dataInfo.put("linuxversion_desc",linuxVersion);
        } catch (Exception e) {
            MyLog.e("sdk","==========="+e.getMessage());
            e.printStackTrace();
        }
        return dataInfo;
    }

    /**
     * Builds a new object on every call and returns null if any put or package lookup throws. The
     * key names match getContent's, but here app_channel holds the package name, app_hardware the
     * versionCode and app_info the versionName.
     */
    public JSONObject getCallerInfo(Context ctx) {
        JSONObject callerInfo = null;
        try {
            callerInfo = new JSONObject();
            callerInfo.put("server_version", "gg_center");
            callerInfo.put("app_version", "");
            callerInfo.put("app_channel", ctx.getPackageName());
            callerInfo.put("app_hardware", ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode);
            callerInfo.put("app_info", ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
        } catch (Exception e) {
            callerInfo = null;
        }
        return callerInfo;
    }

    //下载升级APK
    public void downFile(String path,File saveFile){
        // Any existing target is deleted first, and every exception is swallowed, so the caller
        // learns of a failure only from the file's length.
        InputStream is= null;
        OutputStream outputStream=null;
        try {
            if (saveFile.exists()){
                saveFile.delete();
            }
            is = this.getInpuStream(path);
            // If getInpuStream returned null, this still creates an empty file before is.read
            // throws, so wrapperServerUp sees a length of 0.
            outputStream = new FileOutputStream(saveFile);
            int len = -1;
            byte[] buffer = new byte[4096];
            while ((len=is.read(buffer))!=-1){
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
        }catch (Exception e){

        }finally {
            try{
                if (is!=null)
                    is.close();
                if (outputStream!=null)
                    outputStream.close();
            }catch (IOException e){

            }
        }
    }

    /**
     * Follows only 302 redirects, recursing on the Location header; a 200 yields the body stream,
     * and any other status or an IOException yields null. The caller must close the stream it
     * gets.
     */
    public InputStream getInpuStream(String path){
        InputStream is=null;
        try {
            URL url = new URL(path);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // The second getResponseCode call below returns the status already read, without
            // sending a new request.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                is = this.getInpuStream(urlConnection.getHeaderField("Location"));
            }else if (urlConnection.getResponseCode()==HttpURLConnection.HTTP_OK){
                return urlConnection.getInputStream();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

    public static class AllHostnameTrustVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    /**
     * Reads the whole file as UTF-8 but joins lines with no separator, so "a\nb" becomes "ab"; on
     * IOException it returns whatever was read so far.
     */
    private String readFile(File f) {
        InputStreamReader stream = null;
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            stream = new InputStreamReader(new FileInputStream(f), "UTF-8");
            reader = new BufferedReader(stream);
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            // Nulling the reader stops the finally block from closing it a second time.
            reader = null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return builder.toString();
    }

    /**
     * Returns the full text with a newline after each line. When out starts non-empty, only its
     * existing keys are updated; when it starts empty, every "key: value" line is added; when out
     * is null, only the text is collected.
     */
    private String getStringFromInputStream(InputStream is, Map out) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = "";
        // Fixed before reading, so an empty map that fills up during the loop stays in
        // add-everything mode.
        boolean isKV = (null != out && out.size() >= 1);
        try {
            while ((line = reader.readLine()) != null) {
                if (null != out && line.contains(":")) {//map an out is available
                    // Only the text between the first and second colon becomes the value, so a
                    // value containing a colon is cut short.
                    String[] kv = line.split(":");
                    if (isKV) {
                        putValueToMap(out, kv[0], kv[1]);
                    } else {
                        // Each processor line overwrites processorcnt, leaving the last index, for
                        // example "7" on a CPU listing processors 0 to 7.
                        if (kv[0].trim().equals("processor")){
                            out.put("processorcnt", kv[1].trim());
                        }else{
                            out.put(kv[0].trim(), kv[1].trim());
                        }

                    }
                }
                builder.append(line).append("\n");
            }
        } catch (IOException e) {
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
        return builder.toString();
    }

    /**
     * Strips square brackets from both key and value and updates the value only when the key is
     * already present; it never adds keys, and an empty map returns at once.
     */
    private void putValueToMap(Map<String, String> map, String key, String value) {
        Iterator<String> iterator;
        key = key.replace("[", "").replace("]", "").trim();
        value = value.replace("[", "").replace("]", "").trim();
        iterator = map.keySet().iterator();
        if (null == iterator || !iterator.hasNext()) return;

        for (; iterator.hasNext(); ) {
            String k = iterator.next();
            if (k.equals(key)) {
                map.put(k, value);
                return;
            }
        }
    }

    /**
     * Seeds the map so that only the MemTotal line is kept; for "MemTotal:  3809112 kB" it returns
     * "3809112 kB", "" if no such line exists, and null on any exception.
     */
    private String getMemTotal() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("MemTotal", "");
            getStringFromInputStream(new FileInputStream("/proc/meminfo"), map);
            return map.get("MemTotal");
        } catch (Exception e) {
            //ignore it when parse crash happened;
            return null;
        }
    }

    /**
     * An empty map puts getStringFromInputStream in add-everything mode, so every cpuinfo key
     * reaches parseCpuInfoMap.
     */
    private JSONObject getCpuInfo() {
        try {
            Map<String, String> map = new HashMap<>();
            getStringFromInputStream(new FileInputStream("/proc/cpuinfo"), map);
            return parseCpuInfoMap(map);
        } catch (Exception e) {
            //ignore it when parse crash happened;
            return null;
        }

    }

    /**
     * Normalises each key by dropping spaces and lowercasing, then keeps it under every listed
     * name it contains. For example, "CPU revision" becomes "cpurevision", which matches both
     * "cpurevision" and "revision", so what "revision" ends up holding depends on HashMap
     * iteration order.
     */
    private JSONObject parseCpuInfoMap(Map<String, String> m) throws JSONException {
        String key_map[] = new String[]{
                "processorcnt",
                "modelname",
                "features",
                "cpuimplementer",
                "cpuarchitecture",
                "cpuvariant",
                "cpupart",
                "cpurevision",
                "hardware",
                "revision",
                "serial"
        };
        JSONObject o = new JSONObject();
        Set<String> keys = m.keySet();
        Iterator<String> iterator = keys.iterator();
        // An empty map returns null rather than an object with only the default count.
        if (null == iterator || !iterator.hasNext()) return null;
        while (iterator.hasNext()) {
            String k = iterator.next();
            for (String str:key_map) {
                if(k.replace(" ", "").toLowerCase().contains(str)){
                    o.put(str, m.get(k));
                }
            }
        }
        if (!o.has("processorcnt")) {
            // The default is the integer 1, while parsed counts are stored as strings.
            o.put("processorcnt", 1);
        }
        return o;
    }
    /**
     * Calls the hidden SystemProperties.get(String) by reflection; each listed string is used
     * verbatim as both the lookup key and the JSON field name. Any reflection failure propagates
     * to the caller.
     */
    private JSONObject getProp() throws Exception {
        JSONObject dataInfo = new JSONObject();
        Class c = Class.forName("android.os.SystemProperties");
        Method get = c.getDeclaredMethod("get", String.class);
        get.setAccessible(true);

        String prop_key_map[] = new String[]{
                "ro.product.brand",
                "ro.product.name",
                "ro.product.model",
                "ro.build.fingerprint",
                "ro.build.version.sdk",
                "ro.build.version.release",
                "ro.build.date",
                "ro.build.date.utc",
                "ro.boot.cpuid",
                "ro.btconfig.vendor",
                "persist.sys.timezone",
                "persist.sys.country",
                "persist.sys.language",
                "persist.sys.dalvik.vm.lib",
                "ro.build.description",
                "ro.runtime.firstboot",
                "ro.serialno",
                "ro.product.device",
                "ro.kernel.qemu",
                "ro.hardware",
                "ro.product.cpu.abi",
                "service.adb.tcp.port",
                "ro.rom.version  ",
                "vendor.oem.bt.addr"
        };
        for (String prop:prop_key_map) {
            dataInfo.put(prop, (String)get.invoke(null, prop));
        }
        return dataInfo;
    }

    // Extracts the kernel version number from the /proc/version text
    private String parseLinuxVersion(String version) throws Exception {
        // Example: "Linux version 4.14.117-perf+ (build@host) ..." is cut at "(", then after
        // "version", then before "-", leaving "4.14.117". Text without "(" is returned whole,
        // lowercased and trimmed, and a null argument throws.
        String result = version.toLowerCase();
        if (result.contains("(")) {
            result = result.split("\\(")[0];
            if (result.contains("version")) {
                result = result.split("version")[1];
                if (result.contains("-")) {
                    result = result.split("-")[0];
                }
            }
        }
        return result.trim();
    }

    /**
     * Looks up one system property through the same reflective call and returns it as an Object,
     * throwing if reflection fails.
     */
    public Object getProp(String key) throws Exception {
        Class c = Class.forName("android.os.SystemProperties");
        Method get = c.getDeclaredMethod("get", String.class);
        get.setAccessible(true);
        return get.invoke(null, key);
    }

    /**
     * Synchronised on the shared instance; never returns null or an empty string.
     */
    public  synchronized String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            //ignore
        }

        // Each fallback runs only when everything before it left the value null or empty: the
        // android_id setting, then Build.SERIAL read by reflection, then "UNKNOWN".
        if (imei == null || imei.length() == 0) {
            try {
                imei = Settings.System.getString(context.getContentResolver(), "android_id");
            } catch (Exception e) {
            }
        }

        if (imei == null || imei.length() == 0) {
            try {
                Class clazz = Build.class;
                Field serial = clazz.getDeclaredField("SERIAL");
                serial.setAccessible(true);
                imei = (String) serial.get(null);
            } catch (Exception e) {
            }
        }

        if (imei == null || imei.length() == 0) {
            imei = "UNKNOWN";
        }
        return imei;
    }

    /**
     * Returns "" only if the lookup throws; otherwise whatever WifiInfo reports, which may be
     * null.
     */
    public String getMacAddress(Context context) {
        String macAddress = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * "0" is returned only when the lookup throws; Settings.Secure.getString can itself return
     * null.
     */
    public String getAndroidId(Context context) {
        String androidId = "0";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * Passed to the gservices provider query below as its selection argument.
     */
    private static final String GSF_ID_KEY = "android_id";
    private static final Uri GSF_URI = Uri.parse("content://com.google.android.gsf.gservices");

    /**
     * Returns "wifi", the mobile subtype name such as "LTE", or "none" when nothing is connected
     * or the network is of another type.
     */
    private String getNetWorkType(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        String type = "none";
        if (networkInfo != null && networkInfo.isConnected()) {
            if ("WIFI".equalsIgnoreCase(networkInfo.getTypeName())) {
                type = "wifi";
            } else if ("MOBILE".equalsIgnoreCase(networkInfo.getTypeName())) {
                type = networkInfo.getSubtypeName();
            }
        }
        return type;
    }

    /**
     * Needs a first row with at least two columns; column 1 is parsed as a decimal long and
     * returned in hex, so "1234567890" becomes "499602d2". A missing row or an unparsable number
     * gives null, and any other exception gives "none".
     */
    private String getGSFId(Context context) {
        String ret = null;
        Cursor cursor = null;
        try {
            String[] params = {GSF_ID_KEY};
            cursor = context.getContentResolver().query(GSF_URI, null, null, params, null);
            if (cursor == null || !cursor.moveToFirst() || cursor.getColumnCount() < 2) {
                return null;
            }
            ret = Long.toHexString(Long.parseLong(cursor.getString(1)));
        } catch (NumberFormatException localNumberFormatException) {
        } catch (Exception e) {
            //may be permission denied issue.
            return "none";
        } finally {
            // Runs on every path, including the early returns, so the cursor is always closed once
            // opened.
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Returns the whole /proc/version text with a trailing newline, which parseLinuxVersion trims
     * off, or null if reading fails.
     */
    private String getLinuxVersionDesc() {
        String desc = null;
        try {
            desc = getStringFromInputStream(new FileInputStream("/proc/version"), null);
        } catch (Exception e) {
            //ignore
        }
        return desc;
    }



}
