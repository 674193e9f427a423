package com.pelradex.idea.silence.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 权限检查
 */
public class PermissionUtil {

    /**
     * Checks drawing over other apps (the DIALOG display mode) and notification access (the QQ and
     * WeChat handlers). The first one missing opens its system screen and false is returned.
     *
     * @param activity 当前页面
     * @return 是否已有全部权限
     */
    public static boolean checkPermission(Activity activity) {
        // Before Android 6.0 drawing over other apps is granted on install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
            return false;
        }
        String listeners = Settings.Secure.getString(activity.getContentResolver(), "enabled_notification_listeners");
        if (listeners == null || !listeners.contains(activity.getPackageName() + "/")) {
            activity.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
            return false;
        }
        return true;
    }
}
