/*
 * Posts the app's own notifications: one persistent notification built once in init and shown or
 * hidden on demand, and message notifications built fresh on each call. init must run first,
 * because it sets the NotificationManager that every other method uses. The show and cancel
 * methods for the persistent notification do nothing while that manager is still null. The
 * persistent notification is keyed by id -1 with no tag, and message notifications by their title
 * as tag with id 0, so the two kinds never replace each other.
 */
package com.pelradex.idea.silence.manager.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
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
 * 本身的通知管理器
 *
 */
public class SelfNotificationManager implements Manager {

    private static final String CHANNEL_ID = "silence";
    private static final String CHANNEL_NAME_SERVICE = "后台运行提示";
    private static final String CHANNEL_NAME_MESSAGE = "消息提示";
    private NotificationManager manager;
    private Notification defaultNotification;
    /**
     * Tracks only what this class itself posted or cancelled, so a second show or cancel in a row
     * is skipped rather than sent to the system again.
     */
    private boolean isShowing = false;

    private final int notificationId = 0;

    @Override
    public void init() {
        ActivityManager activityManager = Managers.getInstance().getManager(ActivityManager.class);
        Context context = activityManager.getNowActivity();
        // 获取手机通知
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 获取软件启动PendingIntent
        PendingIntent pd = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
        // 创建Notification
        NotificationCompat.Builder builder;
        // Channels are needed from Android 8.0 (API 26). Both methods register the same channel id
        // with different names, so whichever ran last sets the name the system shows for the
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0及以上的通知系统
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME_SERVICE, importance);
            manager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        } else {
            // Android 7.0及以下兼容的通知系统
            builder = new NotificationCompat.Builder(context);
        }
        builder.setSmallIcon(R.mipmap.img_icon)
                .setContentTitle("悄悄")
                .setContentText("偷偷告诉你, 悄悄在这里")
                .setContentIntent(pd);
        defaultNotification = builder.build();
        // Plain assignment replaces every flag that build() set, leaving only ongoing, so the user
        // cannot swipe this notification away.
        defaultNotification.flags = Notification.FLAG_ONGOING_EVENT;
    }

    /**
     * 使用默认的通知内容显示通知
     */
    public void showDefaultNotification() {
        if (manager != null && !isShowing) {
            isShowing = true;
            manager.notify(-1, defaultNotification);
        }
    }

    /**
     * 取消显示默认通知
     */
    public void cancelDefaultNotification() {
        if (manager != null && isShowing) {
            isShowing = false;
            manager.cancel(-1);
        }
    }

    /**
     * 通知消息
     *
     * @param title 消息标题
     * @param desc  消息内容
     */
    public void showMessageNotification(String title, String desc) {
        /* 1.获取系统控制通知类 */
        ActivityManager activityManager = Managers.getInstance().getManager(ActivityManager.class);
        Context context = activityManager.getNowActivity();
        /* 2.获取通知  实例化通知构建器 */
        NotificationCompat.Builder notificationBuilder;
        /* 3.生成跳转页 */
        PendingIntent pd = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0及以上的通知系统
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME_MESSAGE, importance);
            manager.createNotificationChannel(channel);
            notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        } else {
            // Android 7.0及以下兼容的通知系统
            notificationBuilder = new NotificationCompat.Builder(context);
        }

        // The visible title is always the fixed app name; the title argument is used only as the
        // tag. Big-text style lets a long desc expand past one line, and auto-cancel removes the
        // notification once it is tapped.
        notificationBuilder.setSmallIcon(R.mipmap.img_icon)
                .setContentTitle("悄悄")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(desc))
                .setContentText(desc)
                .setContentIntent(pd)
                .setAutoCancel(true);
        // Posting again with the same title replaces the earlier message: two calls with title "A"
        // leave one notification, while titles "A" and "B" leave two.
        Notification n = notificationBuilder.build();
        // 4.显示通知
        manager.notify(title, notificationId, n);
    }

    /**
     * Removes the message posted under this title, using the same tag and id pair as
     * showMessageNotification; manager is used without a check, so init must have run.
     */
    public void cancelNotification(String title) {
        manager.cancel(title, notificationId);
    }
}
