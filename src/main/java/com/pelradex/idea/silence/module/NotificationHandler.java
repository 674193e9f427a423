/*
 * Base for reacting to status-bar notifications from a list of package names, tied to the Config
 * of one BroadcastHandler.
 */
package com.pelradex.idea.silence.module;

import android.service.notification.StatusBarNotification;

import com.pelradex.idea.silence.manager.Managers;
import com.pelradex.idea.silence.manager.impl.BcHandlerConfigManager;

public abstract class NotificationHandler {


    /**
     * 配置
     */
    private final Config config;

    /**
     * The Config is looked up once here; isEnabled later reads the enabled field of that same
     * object, so toggling it through setEnabled takes effect without rebuilding.
     */
    public NotificationHandler(BroadcastHandler broadcastHandler) {
        Managers managers = Managers.getInstance();
        BcHandlerConfigManager configManager = managers.getManager(BcHandlerConfigManager.class);
        config = configManager.getConfig(broadcastHandler);
    }

    /**
     * 返回指定包名
     *
     * @return 指定包名
     */
    public abstract String[] packageNameList();

    /**
     * 处理
     *
     * @param sbn 通知内容
     */
    public abstract void handler(StatusBarNotification sbn);

    /**
     * 是否开启
     *
     * @return 是否开启
     */
    public boolean isEnabled() {
        return config.enabled;
    }

}
