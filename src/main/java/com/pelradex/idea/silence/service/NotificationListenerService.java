/*
 * Receives each notification the system posts and passes the ones from other packages to the
 * notification handler manager, which is fetched once in onCreate. The constructor records the
 * newest instance in a static field, so other code can reach the running listener through
 * getService. getService returns null until the system has created one.
 */
package com.pelradex.idea.silence.service;

import android.service.notification.StatusBarNotification;

import com.pelradex.idea.silence.manager.Managers;
import com.pelradex.idea.silence.manager.impl.NotificationHandlerManager;

/**
 * 通知监听服务
 */
public class NotificationListenerService extends android.service.notification.NotificationListenerService {

    private static NotificationListenerService service = null;

    public static NotificationListenerService getService() {
        return service;
    }

    private NotificationHandlerManager nhm;

    public NotificationListenerService() {
        service = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        nhm = Managers.getInstance().getManager(NotificationHandlerManager.class);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (isFromOtherApp(sbn)) {
            nhm.handlerNotification(sbn);
        }
    }

    /**
     * 判断通知是否来自此应用
     *
     * @param statusBarNotification 状态栏通知
     * @return true-不是此应用的通知，false-是此应用的通知
     */
    private boolean isFromOtherApp(StatusBarNotification statusBarNotification) {
        return !statusBarNotification.getPackageName().equals(getPackageName());
    }
}
