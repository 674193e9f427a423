/*
 * Runs the app's background work as a started service. On creation it gives the shared manager
 * registry this service as its context. It then shows or cancels the status-bar notification
 * according to the saved setting, reloads handler configuration, registers broadcasts and shows a
 * toast. On destruction it shows a toast, cancels the notification and unregisters the broadcasts,
 * using the manager instances kept in fields since onCreate.
 */
package com.pelradex.idea.silence.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelradex.idea.silence.manager.Managers;
import com.pelradex.idea.silence.manager.impl.BcHandlerManager;
import com.pelradex.idea.silence.manager.impl.ContextManager;
import com.pelradex.idea.silence.manager.impl.NotificationManager;
import com.pelradex.idea.silence.manager.impl.SettingManager;
import com.pelradex.idea.silence.manager.impl.ToastManager;

public class BroadcastService extends Service {

    private NotificationManager notificationManager;
    private BcHandlerManager bcHandlerManager;

    @Override
    public void onCreate() {
        Managers managers = Managers.getInstance();
        // Set before the other managers are fetched, so this service is already the shared context
        // when they are first used.
        managers.getManager(ContextManager.class)
                .setContext(this);
        ToastManager toastManager =
                managers.getManager(ToastManager.class);
        notificationManager = managers.getManager(
                NotificationManager.class);
        SettingManager settingManager = managers.getManager(SettingManager.class);
        bcHandlerManager = managers.getManager(BcHandlerManager.class);

        // 状态栏通知
        if (settingManager.getSetting().isShowNotification()) {
            notificationManager.showDefaultNotification();
        } else {
            notificationManager.cancelDefaultNotification();
        }

        // 重载配置并注册广播
        bcHandlerManager.reloadConfig();
        // Registration comes after the reload, so it works from the configuration just loaded.
        bcHandlerManager.registerBroadcast();

        toastManager.showToast("悄悄已启动，打扰了");
    }

    @Override
    public void onDestroy() {
        ToastManager toastManager =
                Managers.getInstance().getManager(ToastManager.class);
        toastManager.showToast("悄悄已停止运行...不好意思");
        notificationManager.cancelDefaultNotification();
        bcHandlerManager.unregisterBroadcast();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started and stopped.
        return null;
    }
}
