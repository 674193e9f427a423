/*
 * Hides WeChat notifications according to the sender's name and reports how many it has cancelled.
 * Broadcasts do nothing here; the work runs in the notification handler returned by
 * registerNotificationHandler. loadConfig splits newline-separated lists of blocked and allowed
 * senders and reads a threshold and a message. For each notification, the handler cancels it
 * through NotificationListenerService when the lists block its sender. Every cancellation
 * increments count, which loadConfig resets; on reaching key, the handler displays the message
 * with ${count} and restarts the count.
 */
package com.pelradex.idea.silence.module.broadcast;

import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.pelradex.idea.silence.manager.impl.ToastManager;
import com.pelradex.idea.silence.module.BroadcastHandlerImpl;
import com.pelradex.idea.silence.module.Config;
import com.pelradex.idea.silence.module.NotificationHandler;
import com.pelradex.idea.silence.module.notification.WeChatNotificationHelper;
import com.pelradex.idea.silence.service.NotificationListenerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WeChatSenderHanlder extends BroadcastHandlerImpl {

    // 不接受用户
    private final List<String> ignoredList = new ArrayList<>();
    // 只接收用户
    private final List<String> allowedList = new ArrayList<>();
    // 消息提示
    private int key = 5;
    /**
     * message is assigned only by loadConfig, and only when at least four params are present.
     */
    private String message;
    // 已拦截的消息数
    private int count = 0;

    @Override
    public void onReceive(Intent intent) {

    }

    @Override
    public String[] broadcastName() {
        return new String[]{DEFAULT_BROADCAST_NAME};
    }

    @Override
    public Config getDefaultConfig() {
        // Built from the built-in threshold and message; the loaded key and message stay.
        int key = 5;
        String message = "当前拒绝的消息已累计 ${count} 条";
        Config config = new Config();
        config.setVersion(7);
        config.setHandlerName(handlerName());
        // Empty defaults split into a single "" entry, which the allow and block checks treat as
        // no list.
        config.getParams().add("");
        config.getParams().add("");
        config.getParams().add(String.valueOf(key));
        config.getParams().add(message);
        config.getParamsTips().add("不接受用户");
        config.getParamsTips().add("只接受用户");
        config.getParamsTips().add("消息提醒(整数)");
        config.getParamsTips().add("累计消息提醒");
        config.setConfigDesc("不接收用户表示过滤掉该用户的消息通知；只接收用户表示除了该用户，其他用户的消息通知一概不接收。当存在只接收用户时，不接收用户失效。每行一个用户名。\n" +
                "消息提醒是指当不接收的消息达到该值时，弹出提示，随后重新统计。\n" +
                "累计消息提醒中可以通过${count}替换统计的消息提示数。");
        return config;
    }

    @Override
    public void loadConfig(Config config) {
        // With fewer than four params, the lists, key and message all keep their values, but count
        // is still reset.
        if (config.getParams().size() >= 4) {
            ignoredList.clear();
            allowedList.clear();

            String ignored = config.getParams().get(0);
            String allowed = config.getParams().get(1);
            // 转换消息提醒界限值
            try {
                key = Integer.parseInt(config.getParams().get(2));
            } catch (NumberFormatException e) {
                managers.getManager(ToastManager.class)
                        .showToast("请输入正确的数字");
            }
            message = config.getParams().get(3);
            // For example, "a\nb" gives the entries a and b, while "" gives one empty entry.
            // String.split drops trailing empty strings, so a final newline adds no entry.
            ignoredList.addAll(Arrays.asList(ignored.split("\n")));
            allowedList.addAll(Arrays.asList(allowed.split("\n")));
        }
        count = 0;
    }

    @Override
    protected NotificationHandler registerNotificationHandler() {
        return new WeChatNotificationHelper(this) {
            @Override
            public void handlerMessage(StatusBarNotification sbn) {
                // The allow list wins whenever its first entry is non-empty, and the block list is
                // then ignored. For example, with allowed "Alice", a message from Bob is
                // cancelled.
                if (allowedList.size() > 0 && !allowedList.get(0).equals("")) {
                    // A notification with an empty sender name is never cancelled in either mode.
                    if (!getSendName().equals("") && !allowedList.contains(getSendName())) {
                        // 来自只接收名单外的消息通知过滤
                        NotificationListenerService.getService()
                                .cancelNotification(sbn.getKey());
                        setCount();
                    }
                } else {
                    if (!getSendName().equals("") && ignoredList.contains(getSendName())) {
                        // 来自拒绝名单内的消息通知过滤
                        NotificationListenerService.getService()
                                .cancelNotification(sbn.getKey());
                        setCount();
                    }
                }
            }

            private void setCount() {
                // 增加拒绝次数
                count++;
                // With key 5, the fifth cancellation displays the message with "5" and count
                // returns to 0, so the message reappears every five cancellations.
                if (count >= key) {
                    ReplaceKeys replaceKeys = new ReplaceKeys()
                            .addKeyValue("${count}", String.valueOf(count));
                    WeChatSenderHanlder.this.display(message, replaceKeys);
                    count = 0;
                }
            }
        };
    }

    @Override
    public void afterConfig() {
        // The summary uses the same precedence as handlerMessage: the allow list is shown if set,
        // otherwise the block list, otherwise nothing.
        if (allowedList.size() > 0 && !allowedList.get(0).equals("")) {
            StringBuilder sb = new StringBuilder();
            sb.append("当前仅允许用户\n");
            for (String s : allowedList) {
                sb.append(s).append("\n");
            }
            display(sb.toString());
        } else if (ignoredList.size() > 0 && !ignoredList.get(0).equals("")) {
            StringBuilder sb = new StringBuilder();
            sb.append("当前已拒绝用户\n");
            for (String s : ignoredList) {
                sb.append(s).append("\n");
            }
            display(sb.toString());
        }
    }

    @Override
    public String handlerDesc() {
        return "处理指定联系人的微信消息弹窗，即当设定的联系人发送微信消息时，通知栏可以不显示该消息通知";
    }

    @Override
    public String handlerName() {
        return "微信通知处理";
    }

}
