/*
 * Abstract base for handlers of QQ notifications. handler takes the message body from EXTRA_TEXT.
 * It then derives the sender by trimming the body and two separator characters off the end of
 * tickerText, and passes control to the subclass's handlerMessage. The fields are overwritten on
 * every notification, so the getters reflect the latest one.
 */
package com.pelradex.idea.silence.module.notification;

import android.app.Notification;
import android.service.notification.StatusBarNotification;

import com.pelradex.idea.silence.module.BroadcastHandler;
import com.pelradex.idea.silence.module.NotificationHandler;

public abstract class QQNotificationHelper extends NotificationHandler {

    private String sendName;
    private String message;

    public String getSendName() {
        return sendName;
    }

    public String getMessage() {
        return message;
    }

    public QQNotificationHelper(BroadcastHandler handler) {
        super(handler);
    }

    @Override
    public String[] packageNameList() {
        return new String[]{"com.tencent.mobileqq"};
    }

    @Override
    public void handler(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        message = notification.extras.getString(Notification.EXTRA_TEXT);
        // This assumes the ticker is the sender, two characters, then the body. For example,
        // ticker "Tom: hi" (7 characters) with body "hi" gives subSequence(0, 3) = "Tom".
        sendName = notification.tickerText.subSequence(0, notification.tickerText.length() - message.length() - 2).toString();
        handlerMessage(sbn);
    }

    public abstract void handlerMessage(StatusBarNotification sbn);
}
