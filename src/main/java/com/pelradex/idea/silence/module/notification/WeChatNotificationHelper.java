/*
 * Abstract base for handlers of WeChat notifications. handler reads the sender from EXTRA_TITLE
 * and takes the body from tickerText after the sender and two separator characters. It then calls
 * handlerMessage, where subclasses read both through getters. The fields are overwritten on every
 * notification.
 */
package com.pelradex.idea.silence.module.notification;

import android.app.Notification;
import android.service.notification.StatusBarNotification;

import com.pelradex.idea.silence.module.BroadcastHandler;
import com.pelradex.idea.silence.module.NotificationHandler;

public abstract class WeChatNotificationHelper extends NotificationHandler {

    private String sendName;
    private String message;

    public String getSendName() {
        return sendName;
    }

    public String getMessage() {
        return message;
    }

    public WeChatNotificationHelper(BroadcastHandler handler) {
        super(handler);
    }

    @Override
    public String[] packageNameList() {
        return new String[]{"com.tencent.mm"};
    }

    @Override
    public void handler(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        sendName = notification.extras.getString(Notification.EXTRA_TITLE);
        // For example, title "Tom" and ticker "Tom: hi" give substring(5) = "hi". This requires
        // the ticker to start with the sender followed by two characters.
        message = notification.tickerText.toString().substring(sendName.length() + 2);
        handlerMessage(sbn);
    }

    public abstract void handlerMessage(StatusBarNotification sbn);

}
