package com.qx.qgbox.views;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.qx.qgbox.R;
import com.qx.qgbox.entitys.Phone;

/**
 * CustomDialog whose message lists a phone's model, system versions and resolution.
 */
public class CustomObjDialog extends CustomDialog {

    /**
     * @param objName names the shown object; it becomes the window title that accessibility
     *                services read, since the dialog draws its own title
     */
    public CustomObjDialog(Context context, String title, Phone phone, Drawable icon,
                           boolean isNoneCancel, boolean isNoneTitle, String objName) {
        super(context, title, describe(context, phone), icon, isNoneCancel, isNoneTitle);
        setTitle(objName);
    }

    private static String describe(Context context, Phone phone) {
        if (phone == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.model)).append(phone.getModel()).append('\n');
        sb.append(context.getString(R.string.ui_android_version)).append(": ").append(phone.getAndroidVersion()).append('\n');
        if (phone.isHarmonyOs()) {
            sb.append(context.getString(R.string.ui_harmony_version)).append(": ").append(phone.getHarmonyVersion()).append('\n');
        }
        sb.append(context.getString(R.string.resolution)).append(phone.getResolution());
        return sb.toString();
    }
}
