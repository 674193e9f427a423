/*
 * Routes status-bar notifications to the handlers registered for the posting app's package name.
 * The enabled ones run on a fresh thread for each notification.
 */
package com.pelradex.idea.silence.manager.impl;

import android.service.notification.StatusBarNotification;

import com.pelradex.idea.silence.manager.Manager;
import com.pelradex.idea.silence.module.NotificationHandler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 通知处理器管理器
 */
public class NotificationHandlerManager implements Manager {

    /**
     * Created in init, so register and handlerNotification need the instance obtained through
     * Managers, which runs init first.
     */
    private Hashtable<String, List<NotificationHandler>> handlerTable;

    public NotificationHandlerManager() {
    }

    @Override
    public void init() {
        handlerTable = new Hashtable<>();
    }

    /**
     * 注册通知处理器
     *
     * @param handler 通知处理器
     */
    public void register(NotificationHandler handler) {
        synchronized (this) {
            // A handler that lists several packages is added under each one. Registering it twice
            // makes it run twice.
            String[] list = handler.packageNameList();
            for (String s : list) {
                List<NotificationHandler> handlers = handlerTable.get(s);
                if (handlers == null) {
                    handlers = new ArrayList<>();
                    handlers.add(handler);
                    handlerTable.put(s, handlers);
                } else {
                    handlers.add(handler);
                }
            }
        }
    }

    /**
     * 处理通知
     *
     * @param sbn 通知
     */
    public void handlerNotification(StatusBarNotification sbn) {
        new Thread(() -> {
            // Enabled state is checked for each notification, so toggling a handler applies from
            // the next notification on.
            List<NotificationHandler> list = handlerTable.get(sbn.getPackageName());
            if (list != null) {
                for (NotificationHandler handler : list) {
                    if (handler.isEnabled()) {
                        handler.handler(sbn);
                    }
                }
            }
        }).start();
    }
}
