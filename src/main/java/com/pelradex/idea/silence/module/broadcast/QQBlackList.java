/*
 * Hides QQ message notifications whose sender is on a list kept by the user. The saved config
 * holds one text parameter with one name per line, and loadConfig turns it into nameList. The
 * notification handler registered with the base class checks each incoming QQ notification's
 * sender against that list. On a match it asks the listener service to cancel that notification.
 * Broadcasts are subscribed to but ignored.
 */
package com.pelradex.idea.silence.module.broadcast;

import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.pelradex.idea.silence.module.BroadcastHandlerImpl;
import com.pelradex.idea.silence.module.Config;
import com.pelradex.idea.silence.module.NotificationHandler;
import com.pelradex.idea.silence.module.notification.QQNotificationHelper;
import com.pelradex.idea.silence.service.NotificationListenerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * QQ消息黑名单，取消指定联系人的QQ消息通知
 *
 */
public class QQBlackList extends BroadcastHandlerImpl {

    private final List<String> nameList = new ArrayList<>();

    @Override
    public String[] broadcastName() {
        return new String[]{DEFAULT_BROADCAST_NAME};
    }

    @Override
    public String handlerName() {
        return "QQ消息黑名单";
    }

    @Override
    public String handlerDesc() {
        return "消除指定联系人的QQ消息弹窗，即当设定的联系人发送QQ消息时，通知栏不显示该消息通知";
    }

    @Override
    public Config getDefaultConfig() {
        Config config = new Config();
        config.setVersion(2);
        config.setHandlerName(handlerName());
        // This single empty parameter is the name-list text that loadConfig later reads at index
        // 0.
        config.getParams().add("");
        config.getParamsTips().add("用户列表");
        config.setConfigDesc("每行一个用户名");
        return config;
    }

    @Override
    public void loadConfig(Config config) {
        if (config.getParams().size() > 0) {
            String nameString = config.getParams().get(0);
            // split drops trailing empty entries, so "a\nb\n" gives [a, b], while an empty string
            // gives [""]. The names replace any loaded before.
            nameList.clear();
            nameList.addAll(Arrays.asList(nameString.split("\n")));
        }
    }

    @Override
    public void onReceive(Intent intent) {
    }

    @Override
    public void afterConfig() {
        display("保存文本成功");
    }

    @Override
    protected NotificationHandler registerNotificationHandler() {
        return new QQNotificationHelper(this) {
            @Override
            public void handlerMessage(StatusBarNotification notification) {
                // The empty-name check is needed because an empty config loads as [""], which
                // would otherwise match every notification with an empty sender name. Matching is
                // exact, so a trailing space or \r stays part of a name.
                if (!getSendName().equals("") && nameList.contains(getSendName())) {
                    NotificationListenerService.getService()
                            .cancelNotification(notification.getKey());
                }
            }
        };
    }
}
