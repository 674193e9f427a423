/*
 * Tests for the QQ and WeChat handlers, fed through NotificationListenerService. start enables a
 * handler and creates a new listener service. post adds a notification to the shadow's active
 * list, hands the matching StatusBarNotification to onNotificationPosted and settles. It then
 * reports whether the notification is still active, so false means the handler cancelled it. The
 * blacklist tests change params with Phone.configure or disable the config between posts, and the
 * sender tests count toasts to find the summary after each threshold of cancelled messages.
 */
package com.pelradex.idea.silence;

import static com.pelradex.idea.silence.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.service.notification.StatusBarNotification;

import com.pelradex.idea.silence.module.BroadcastHandler;
import com.pelradex.idea.silence.module.broadcast.QQBlackList;
import com.pelradex.idea.silence.module.broadcast.QQSenderHandler;
import com.pelradex.idea.silence.module.broadcast.WeChatBlackList;
import com.pelradex.idea.silence.module.broadcast.WeChatSenderHanlder;
import com.pelradex.idea.silence.service.NotificationListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Other apps' notifications reach the QQ and WeChat handlers through
 * NotificationListenerService, which cancels a filtered sender's notification by its key.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * The package decides which handler a post reaches. A listed QQ sender posted under WECHAT
     * stays.
     */
    private static final String QQ = "com.tencent.mobileqq";
    private static final String WECHAT = "com.tencent.mm";

    private NotificationListenerService listener;
    /**
     * Raised before each post so every notification gets its own id and key.
     */
    private int id;

    private <T extends BroadcastHandler> T start(Class<T> clazz, String... params) throws Exception {
        T handler = Phone.enable(clazz, params);
        listener = Robolectric.buildService(NotificationListenerService.class).create().get();
        return handler;
    }

    /**
     * The host posts another app's notification; true when it is still there afterwards.
     */
    private boolean post(String pkg, String sender, String message) throws InterruptedException {
        Notification notification = new Notification();
        notification.extras.putString(Notification.EXTRA_TITLE, sender);
        notification.extras.putString(Notification.EXTRA_TEXT, message);
        notification.tickerText = sender + ": " + message;
        String key = ((ShadowNotificationListenerService) Shadow.extract(listener)).addActiveNotification(pkg, ++id, notification);
        // Only the notification just added is delivered, not the others still active.
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) {
                listener.onNotificationPosted(sbn);
            }
        }
        Phone.settle();
        // This is checked after Phone.settle, so any work the post queued has run.
        return Arrays.stream(listener.getActiveNotifications()).anyMatch(sbn -> sbn.getKey().equals(key));
    }

    @Test
    public void qqBlackListCancelsListedSendersOnlyWhileEnabled() throws Exception {
        // The blacklist params hold one sender per line.
        QQBlackList handler = start(QQBlackList.class, "张三\n李四");
        assertFalse(post(QQ, "张三", "在吗"));
        assertTrue(post(QQ, "王五", "在吗"));
        assertTrue("another app", post(WECHAT, "张三", "在吗"));

        // Reconfiguring to only 李四 frees 张三 on the next post. Disabling the config then lets a
        // listed sender through too.
        Phone.configure(handler, "李四");
        assertTrue("taken off the list", post(QQ, "张三", "在吗"));
        assertFalse(post(QQ, "李四", "在吗"));

        Phone.config(handler).setEnabled(false);
        assertTrue("disabled", post(QQ, "李四", "在吗"));
    }

    @Test
    public void weChatBlackListCancelsListedSenders() throws Exception {
        WeChatBlackList handler = start(WeChatBlackList.class, "张三");
        assertFalse(post(WECHAT, "张三", "在吗"));
        assertTrue(post(WECHAT, "王五", "在吗"));
        Phone.configure(handler, "王五");
        assertTrue("taken off the list", post(WECHAT, "张三", "在吗"));
    }

    @Test
    public void qqSenderHandlerSummarisesAtEveryThreshold() throws Exception {
        // The first param lists 张三, whose messages are cancelled while 李四's stay. Of six cancels a
        // summary shows only at 3 and 6, and the last reports 3, so the count restarts after each
        // summary.
        start(QQSenderHandler.class, "张三", "", "3", "已拦截 ${count} 条");
        assertTrue(post(QQ, "李四", "你好"));
        for (int i = 1; i <= 6; i++) {
            int shown = ShadowToast.shownToastCount();
            assertFalse(post(QQ, "张三", "消息" + i));
            assertEquals("summary after " + i, i % 3 == 0, ShadowToast.shownToastCount() > shown);
        }
        assertEquals("已拦截 3 条", toast());
    }

    @Test
    public void weChatSenderHandlerAllowsOnlyTheAllowListAndKeepsAThresholdOnBadInput() throws Exception {
        // The second param allows only 李四, so 王五, on neither list, is cancelled like 张三 from the
        // first param. These two cancels reach threshold 2 and the summary shows.
        WeChatSenderHanlder handler = start(WeChatSenderHanlder.class, "张三", "李四", "2", "已拦截 ${count} 条");
        assertTrue(post(WECHAT, "李四", "你好"));
        assertFalse("the allow list wins over the block list", post(WECHAT, "王五", "你好"));
        assertFalse(post(WECHAT, "张三", "你好"));
        assertEquals("已拦截 2 条", toast());

        // 两 is no number, so a toast asks for a correct one and the threshold stays 2. With the
        // allow list now empty 张三 is still cancelled, and two more cancels give another summary.
        Phone.configure(handler, "张三", "", "两");
        assertEquals("请输入正确的数字", toast());
        assertFalse(post(WECHAT, "张三", "你好"));
        int shown = ShadowToast.shownToastCount();
        assertFalse(post(WECHAT, "张三", "你好"));
        assertTrue("the threshold stays 2", ShadowToast.shownToastCount() > shown);
    }
}
