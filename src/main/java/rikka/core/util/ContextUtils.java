/*
 * Resolves files under the app's external cache or files directory, falling back to internal
 * storage when the external one is unavailable. Also finds the Activity behind a possibly wrapped
 * Context.
 */
package rikka.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;
import java.util.Objects;

@SuppressWarnings("unused")
public class ContextUtils {
    public static File getExternalCacheFile(Context ctx, String path) {
        File outDir = ctx.getExternalCacheDir();
        if (outDir != null) {
            return new File(outDir, path);
        }
        return new File(ctx.getCacheDir(), path);
    }

    public static File getExternalFile(Context ctx, String path) {
        File outDir = ctx.getExternalFilesDir(null);
        if (outDir != null) {
            return new File(outDir, path);
        }
        return new File(ctx.getFilesDir(), path);
    }

    /**
     * 获取Activity
     */
    public static <T extends Activity> T getActivity(Context context) {
        // Unwraps one ContextWrapper layer per pass, so a wrapper around an Activity returns it on
        // the second pass. A null context, or any non-wrapper that is not an Activity, ends with
        // null.
        while (true) {
            if (context instanceof Activity) {
                return (T) context;
            }

            if (!(context instanceof ContextWrapper)) {
                return null;
            }

            context = ((ContextWrapper) context).getBaseContext();
        }
    }

    /**
     * 获取Activity，如果不存在则抛出异常
     */
    public static <T extends Activity> T requireActivity(Context context) {
        // Throws NullPointerException for a null context, and again when no Activity is found in
        // the chain.
        T activity = getActivity(Objects.requireNonNull(context));
        Objects.requireNonNull(activity);
        return activity;
    }
}
