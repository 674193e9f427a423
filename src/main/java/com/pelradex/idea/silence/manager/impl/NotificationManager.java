/*
 * Builds notifications that open MainActivity. One ongoing default notification is created once in
 * init and shown or removed through showDefaultNotification and cancelDefaultNotification. Message
 * notifications are identified by a caller's tag. The default uses id -1 with no tag, while
 * messages use their tag with id 0, so the two never replace each other, and a second message with
 * the same tag replaces the first. init needs ContextManager's Context and must run before any
 * method here.
 */
package com.pelradex.idea.silence.manager.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelradex.idea.silence.R;
import com.pelradex.idea.silence.activity.main.MainActivity;
import com.pelradex.idea.silence.manager.Manager;
import com.pelradex.idea.silence.manager.Managers;

/**
 * 通知管理器
 */
public class NotificationManager implements Manager {

    private static final String CHANNEL_ID = "silence";
    private static final String CHANNEL_NAME_SERVICE = "后台运行提示";
    private static final String CHANNEL_NAME_MESSAGE = "消息提醒";

    private ContextManager contextManager;
    /**
     * Null until init. The default-notification methods do nothing while it is null.
     */
    private android.app.NotificationManager systemNotificationManager;
    private Notification defaultNotification;
    /**
     * Tracks only this class's own show and cancel calls, so repeated showDefaultNotification
     * calls post the notification once.
     */
    private boolean isShowing = false;
    /**
     * Shared id for every message notification; only the tag tells them apart.
     */
    private final int notificationId;

    public NotificationManager() {
        notificationId = 0x0;
    }

    @Override
    public void init() {
        contextManager = Managers.getInstance().getManager(ContextManager.class);
        Context context = contextManager.getContext();
        systemNotificationManager = (android.app.NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pi = PendingIntent.getActivity(context,
                0, intent, 0);

        NotificationCompat.Builder builder = getBuilder(CHANNEL_NAME_SERVICE);
        builder.setSmallIcon(R.mipmap.img_icon)
                .setContentTitle("悄悄")
                .setContentText("偷偷告诉你, 悄悄在这里")
                .setContentIntent(pi);
        defaultNotification = builder.build();
        // Marks the default notification as ongoing. The assignment leaves FLAG_ONGOING_EVENT as
        // its only flag.
        defaultNotification.flags = Notification.FLAG_ONGOING_EVENT;
    }

    private NotificationCompat.Builder getBuilder(String channelName) {
        Context context = contextManager.getContext();
        NotificationCompat.Builder builder;
        // Android O and later need a channel. The channel is registered with the same id on every
        // builder call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 所有通知共用同一渠道
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME_SERVICE, android.app.NotificationManager.IMPORTANCE_HIGH);
            systemNotificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        } else {
            // Before O, the builder constructor without a channel is used.
            builder = new NotificationCompat.Builder(context);
        }
        return builder;
    }

    /**
     * 显示默认通知，仅一条
     */
    public void showDefaultNotification() {
        if (systemNotificationManager != null && !isShowing) {
            isShowing = true;
            systemNotificationManager.notify(-1, defaultNotification);
        }
    }

    /**
     * 关闭默认通知
     */
    public void cancelDefaultNotification() {
        if (systemNotificationManager != null && isShowing) {
            isShowing = false;
            systemNotificationManager.cancel(-1);
        }
    }

    /**
     * Unlike the default-notification methods, this has no null check, so init must have run.
     */
    public void showMessageNotification(String tag, String message) {
        Context context = contextManager.getContext();
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pi = PendingIntent.getActivity(context,
                0, intent, 0);

        NotificationCompat.Builder builder = getBuilder(CHANNEL_NAME_MESSAGE);
        builder.setSmallIcon(R.mipmap.img_icon)
                .setContentTitle("悄悄")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setContentIntent(pi)
                .setAutoCancel(true);
        Notification notification = builder.build();
        // Posting again with the same tag updates that notification in place. setAutoCancel
        // removes it when it is tapped.
        systemNotificationManager.notify(tag, notificationId, notification);
    }

    /**
     * 取消指定通知
     *
     * @param tag 标签
     */
    public void cancelNotification(String tag) {
        systemNotificationManager.cancel(tag, notificationId);
    }
}
