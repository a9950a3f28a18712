/*
 * Installs itself as the process-wide default uncaught-exception handler. On a crash it gathers
 * app, device and android.os.Build values into a shared map and writes them, with the throwable's
 * cause chain, to a log file in a crash folder next to the app's external files directory. It then
 * stores the file name and path in an MMKV store and ends the process. init must run first,
 * because it sets the context, the previous handler and the MMKV instance that every later step
 * reads, and it also deletes old logs.
 */
package com.qx.qgbox.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.qx.qgbox.activity.MyApplication;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
     /** Debug Log tag*/
     public static String TAG = "MyCrash";

     /**
      * Created when the class loads, and the private constructor keeps it the only instance, so
      * the state that init sets is shared by every caller of getInstance.
      */
     private static CrashHandler instance = new CrashHandler();
     /**
      * Static so that getGlobalpath can use it without the instance; it is null until init runs,
      * so getGlobalpath and autoClear would throw a NullPointerException before then.
      */
     private static Context mContext;

     // system default processor of uncaught exception
     private Thread.UncaughtExceptionHandler mDefaultHandler;
     //Store the device info and exception info
     private Map<String, String> infos = new HashMap<String, String>();
     /**
      * Used only for the timestamp in log file names; the hyphen-only pattern keeps spaces and
      * colons out of the name.
      */
     private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
     /**
      * Set in init; handleException and writeFile store the log path and name here, so both depend
      * on init having run.
      */
     private MMKV kv;

     //Lock single instance
     private CrashHandler(){
        
     }

     /**
      * The method of getting instance
      * @return
      */
     public static CrashHandler getInstance(){
         return instance;
     }

     /**
      * It should be registered in Application
      * @param context
      */
     public void init(Context context){
         mContext = context;
         // Saved before this handler replaces it, so uncaughtException can hand off to whatever
         // handler was installed earlier.
         mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
         Thread.setDefaultUncaughtExceptionHandler(this);
         // Opened in multi-process mode so other processes of the app can read the stored log path
         // and name.
         kv = MMKV.mmkvWithID("", MMKV.MULTI_PROCESS_MODE);
         //clear logs
         autoClear(5);
     }

     @Override
     public void uncaughtException(Thread thread, Throwable ex) {
         // handleException returns false only when ex is null, so the previous handler runs only
         // then and only if one existed; every other case ends the process with exit status 1 once
         // the log has been attempted.
         if (!handleException(ex) && mDefaultHandler != null){
             // if user don't deal with exception, system deal with it.
             mDefaultHandler.uncaughtException(thread, ex);
         } else {
             System.exit(1);
         }
     }
 
     /**
      * Customized error handling: collecting user phone message and writing a local error log
      * @param ex
      * @return true： it means we deal with exception, not system deal.
      *  false:  not deal with it;    
      */
     private boolean handleException(Throwable ex) {
         if (ex == null) {
             return false;
         }
         // Exceptions thrown while collecting or writing are printed and swallowed, so the handler
         // itself does not throw during a crash, and the method still reports true.
         try{
             // collect user phone message
             collectDeviceInfo(mContext);
             // save log string to sd card.
             String logPath = saveCrashInfoFile(ex);
             // Stores whatever saveCrashInfoFile returned, which may be null when no external
             // storage is reported or when building the text failed.
             kv.encode("my_log_path", logPath);
         }catch(Exception e){
             e.printStackTrace();
         }
         return true;
     }
    

     /**
      * Collect device info
      * @param ctx
      */
     public void collectDeviceInfo(Context ctx){
         // Only a missing package is caught here, and it is logged so the Build fields below are
         // still collected.
         try {
             PackageManager pm = ctx.getPackageManager();
             PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
             if (pi != null) {
                 // versionName may be null in PackageInfo, so the literal text "null" is stored
                 // instead to keep the map value non-null.
                 String versionName = pi.versionName == null ? "null" : pi.versionName;
                 String versionCode = pi.versionCode + "";
                 infos.put("versionName", versionName);
                 infos.put("versionCode", versionCode);
                 infos.put("SDK Version", Build.VERSION.SDK_INT + "");
                 infos.put("Android Version", DeviceUtils.getSystemVersion());
                 // The device-info entries are added only when MyApplication currently holds
                 // device info; otherwise only version and Build values appear in the log.
                 if (null != MyApplication.getmDeviceInfos()){
                     infos.put("factoryName", MyApplication.getmDeviceInfos().getFactoryName());
                     infos.put("", MyApplication.getmDeviceInfos().getFwVerCode());
                     infos.put("deviceMode", MyApplication.getmDeviceInfos().getDeviceMode() + "");
                     infos.put("devicePid", MyApplication.getmDeviceInfos().getDevicePid());             
                     infos.put("deviceVid", MyApplication.getmDeviceInfos().getDeviceVid());
                     infos.put("mBluetoothName", MyApplication.getmDeviceInfos().getmBluetoothName());
                     infos.put("mapVersion", MyApplication.getmDeviceInfos().getMapVersion() + "");
                 }               
             }
         } catch (PackageManager.NameNotFoundException e) {
             Log.e(TAG, "an error occured when collect package info", e);
         }
         // Every field declared on android.os.Build, private ones included through setAccessible,
         // is read as a static value; a field whose read or toString fails is logged and skipped
         // without stopping the loop.
         Field[] fields = Build.class.getDeclaredFields();
         for (Field field : fields) {
             try {
                 field.setAccessible(true);
                 infos.put(field.getName(), field.get(null).toString());
             } catch (Exception e) {
                 Log.e(TAG, "an error occured when collect crash info", e);
             }
         }
     }
 
     /**
      * Save error log to file
      * @param ex
      * @return return file path, or null
      * @throws Exception
      */
     private String saveCrashInfoFile(Throwable ex) throws Exception {
         // Log layout: a line break, the current time, one key=value line per map entry in HashMap
         // order, and then the stack traces.
         StringBuffer sb = new StringBuffer();
         try {
             SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
             String date = sDateFormat.format(new Date());
             sb.append("\r\n" + date + "\n");
             for (Map.Entry<String, String> entry : infos.entrySet()) {
                 String key = entry.getKey();
                 String value = entry.getValue();
                 sb.append(key + "=" + value + "\n");
             }
             
             StringWriter writer = new StringWriter();
             PrintWriter printWriter = new PrintWriter(writer);
             ex.printStackTrace(printWriter);
             Throwable cause = ex.getCause();
             // Each cause in the chain is printed again as its own trace after the main one.
             while (cause != null) {
                 cause.printStackTrace(printWriter);
                 cause = cause.getCause();
             }
             printWriter.flush();
             printWriter.close();
             sb.append(writer.toString());
             return writeFile(sb.toString());
         } catch (Exception e) {
             Log.e(TAG, "an error occured while writing file...", e);
             sb.append("an error occured while writing file...\r\n");
             writeFile(sb.toString());
         }
         return null;
     }
 
     private String writeFile(String sb) throws Exception {
         String time = formatter.format(new Date());
         // The name has the form crash-brand-model-release-timestamp.log, so two crashes in the
         // same second on one device map to the same file.
         String fileName = "crash" + "-" + DeviceUtils.getDeviceBrand() + "-"
                 + DeviceUtils.getSystemModel() + "-"
                 + DeviceUtils.getSystemVersion() + "-" + time + ".log";
         String path = null;
         // With no external storage reported by FileUtil.hasSdcard, nothing is written, the stored
         // log name is left unchanged, and null is returned.
         if (FileUtil.hasSdcard()) {
             String globalpath = getGlobalpath();
             File dir = new File(globalpath);
             if (!dir.exists()) {
                 dir.mkdirs();
             }
             path = globalpath + fileName;
             FileOutputStream fos = null;
             File file = new File(path);
             if (!file.exists()) {
                 file.createNewFile();
             }
             // The name is stored before the write, so it is recorded even if the write then
             // throws.
             kv.encode("my_log_name", fileName);
             // Opened in append mode, so an existing file with the same name keeps its earlier
             // content and the new text follows it.
             fos = new FileOutputStream(file, true);
             fos.write(sb.getBytes());
             fos.flush();
             fos.close();
         }
         return path;
     }
 
     public static String getGlobalpath() {
         // The crash folder sits beside the external files directory inside the app's external
         // storage folder, and ends with a separator so a file name can be appended directly.
         String path = mContext.getExternalFilesDir(null).getParent() + File.separator + "crash"+ File.separator;
         return path;
     }

     /**
      * TAG is static, so this changes the tag for every later log call from any caller.
      */
     public static void setTag(String tag) {
         TAG = tag;
     }

     /**
      * Deletes crash logs older than a cut-off day by passing a name filter for the crash folder
      * to FileUtil.delete.
      */
     public void autoClear(final int autoClearDay) {
         FileUtil.delete(getGlobalpath(), new FilenameFilter() {
                             @Override
                             public boolean accept(File dir, String name) {
                                 String sds = FileUtil.getFileNameWithoutExtension(name);
                                 // The day count is forced negative, so 5 and -5 both mean five
                                 // days back, and zero passes through unchanged.
                                 int mAutoClearDay = autoClearDay;
                                 if (mAutoClearDay > 0) {
                                     mAutoClearDay = -mAutoClearDay;
                                 }
                                 String dayBeforeDay = "crash-" + DateUtil.getOtherDay(mAutoClearDay);
                                 // A file is accepted for deletion when its name without extension
                                 // sorts at or before "crash-" followed by the string
                                 // DateUtil.getOtherDay returns; the test is plain string order,
                                 // with no date parsing.
                                 return dayBeforeDay.compareTo(sds) >= 0;
                                }
                         });

     }    
}
