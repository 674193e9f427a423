/*
 * Hides WeChat message notifications from senders on a list kept by the user. loadConfig splits
 * the one text parameter into nameList, one name per line. The WeChat notification handler
 * returned to the base class compares each message's sender with that list. On a match it cancels
 * the notification through the listener service. Incoming broadcasts are ignored.
 */
package com.pelradex.idea.silence.module.broadcast;

import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.pelradex.idea.silence.module.BroadcastHandlerImpl;
import com.pelradex.idea.silence.module.Config;
import com.pelradex.idea.silence.module.NotificationHandler;
import com.pelradex.idea.silence.module.notification.WeChatNotificationHelper;
import com.pelradex.idea.silence.service.NotificationListenerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 判断采样微信消息通知进行黑名单验证
 */
public class WeChatBlackList extends BroadcastHandlerImpl {

    private final List<String> nameList = new ArrayList<>();

    @Override
    public String[] broadcastName() {
        return new String[]{DEFAULT_BROADCAST_NAME};
    }

    @Override
    public String handlerName() {
        return "微信消息黑名单";
    }

    @Override
    public String handlerDesc() {
        return "消除指定联系人的微信消息弹窗，即当设定的联系人发送微信消息时，通知栏不显示该消息通知";
    }

    @Override
    public Config getDefaultConfig() {
        Config config = new Config();
        config.setVersion(2);
        config.setHandlerName(handlerName());
        // The only parameter starts empty; loadConfig reads it back by index 0 as the
        // newline-separated name text.
        config.getParams().add("");
        config.getParamsTips().add("用户列表");
        config.setConfigDesc("每行一个用户名");
        return config;
    }

    @Override
    public void loadConfig(Config config) {
        if (config.getParams().size() > 0) {
            String nameString = config.getParams().get(0);
            // "a\nb\n" splits to [a, b] because trailing empty entries are dropped; an empty
            // string splits to [""]. The names replace any loaded before.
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
        return new WeChatNotificationHelper(this) {
            @Override
            public void handlerMessage(StatusBarNotification notification) {
                // Without the empty check, an empty config, which loads as [""], would cancel
                // every notification whose sender name is empty. Names must match exactly,
                // including case and surrounding spaces.
                if (!getSendName().equals("") && nameList.contains(getSendName())) {
                    NotificationListenerService.getService()
                            .cancelNotification(notification.getKey());
                }
            }
        };
    }
}
