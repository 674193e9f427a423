/*
 * Filters incoming chat notifications by sender name through a QQNotificationHelper subclass,
 * cancelling those from unwanted senders and periodically reporting how many were cancelled.
 * loadConfig splits the first two params into the ignore and allow lists (one name per line),
 * parses the threshold key and the report text, and resets count. The helper's handlerMessage
 * compares getSendName() with the lists and cancels through NotificationListenerService. Each
 * cancellation calls setCount, which displays message with ${count} once count reaches key and
 * then starts over. onReceive does nothing; all work arrives through the notification handler.
 */
package com.pelradex.idea.silence.module.broadcast;

import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.pelradex.idea.silence.manager.impl.ToastManager;
import com.pelradex.idea.silence.module.BroadcastHandlerImpl;
import com.pelradex.idea.silence.module.Config;
import com.pelradex.idea.silence.module.NotificationHandler;
import com.pelradex.idea.silence.module.notification.QQNotificationHelper;
import com.pelradex.idea.silence.service.NotificationListenerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QQSenderHandler extends BroadcastHandlerImpl {
    private final List<String> ignoredList = new ArrayList<>();
    private final List<String> allowedList = new ArrayList<>();

    /**
     * key is the report threshold; count is reset by loadConfig and advanced by setCount.
     */
    private int key = 5;
    private int count = 0;

    /**
     * Stays null until loadConfig runs with at least four params; the default text exists only
     * inside getDefaultConfig.
     */
    private String message;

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
        // The two empty params make both lists start out effectively empty.
        config.getParams().add("");
        config.getParams().add("");
        config.getParams().add(String.valueOf(key));
        config.getParams().add(message);
        config.getParamsTips().add("不接受用户");
        config.getParamsTips().add("只接受用户");
        config.getParamsTips().add("消息提醒(整数)");
        config.getParamsTips().add("累计消息提醒");
        config.setConfigDesc(
                "不接收用户表示过滤掉该用户的消息通知；" +
                        "只接收用户表示除了该用户，其他用户的消息通知一概不接收。" +
                        "当存在只接收用户时，不接收用户失效。" +
                        "每行一个用户名。\n" +
                        "消息提醒是指当不接收的消息达到该值时，弹出提示，随后重新统计。\n" +
                        "累计消息提醒中可以通过${count}替换统计的消息提示数。"
        );
        return config;
    }

    @Override
    public void loadConfig(Config config) {
        // With fewer than four params, the lists, key and message keep their values, but count is
        // still reset below.
        if (config.getParams().size() >= 4) {
            ignoredList.clear();
            allowedList.clear();
            String ignored = config.getParams().get(0);
            String allowed = config.getParams().get(1);
            try {
                // A bad number keeps the previous key, and the lists and message are still
                // applied.
                key = Integer.parseInt(config.getParams().get(2));
            } catch (NumberFormatException e) {
                managers.getManager(ToastManager.class).showToast("请输入正确的数字");
            }
            message = config.getParams().get(3);
            // Splitting an empty string yields a one-element list holding "", which is why the
            // list checks test whether get(0) is empty rather than only the size.
            ignoredList.addAll(Arrays.asList(ignored.split("\n")));
            allowedList.addAll(Arrays.asList(allowed.split("\n")));
        }
        count = 0;
    }

    @Override
    protected NotificationHandler registerNotificationHandler() {
        return new QQNotificationHelper(this) {
            @Override
            public void handlerMessage(StatusBarNotification statusBarNotification) {
                // When the allow list is active, the ignore list is never consulted. A
                // notification with an empty sender name is never cancelled in either branch, and
                // names must match exactly.
                if (allowedList.size() > 0 && !allowedList.get(0).equals("")) {
                    // 白名单不为空的情况下，屏蔽白名单以外的联系人
                    if (!getSendName().equals("") && !allowedList.contains(getSendName())) {
                        NotificationListenerService.getService().cancelNotification(statusBarNotification.getKey());
                        setCount();
                    }
                } else if (!getSendName().equals("") && ignoredList.contains(getSendName())) {
                    // 屏蔽黑名单中的发件人
                    NotificationListenerService.getService().cancelNotification(statusBarNotification.getKey());
                    setCount();
                }
            }

            private void setCount() {
                count = count + 1;
                // With key 5, the fifth cancellation displays a count of 5 and resets it to zero.
                // A key of 1 or less displays on every cancellation.
                if (count >= key) {
                    ReplaceKeys replaceKeys = new ReplaceKeys()
                            .addKeyValue("${count}", String.valueOf(count));
                    display(message, replaceKeys);
                    count = 0;
                }
            }
        };
    }

    @Override
    public void afterConfig() {
        // Uses the same precedence as filtering: the allow list is shown if it is active,
        // otherwise the ignore list; if both are empty, nothing is shown.
        if (allowedList.size() > 0 && !allowedList.get(0).equals("")) {
            StringBuilder message = new StringBuilder();
            message.append("当前仅允许用户\n");
            for (String s : allowedList) {
                message.append(s);
                message.append("\n");
            }
            display(message.toString());
        } else if (ignoredList.size() > 0 && !ignoredList.get(0).equals("")) {
            StringBuilder message = new StringBuilder();
            message.append("当前已拒绝用户\n");
            for (String s : ignoredList) {
                message.append(s);
                message.append("\n");
            }
            display(message.toString());
        }
    }

    @Override
    public String handlerDesc() {
        return "处理指定联系人的QQ消息弹窗，" +
                "即当设定的联系人发送QQ消息时，通知栏可以" +
                "不显示该消息通知";
    }

    @Override
    public String handlerName() {
        return "QQ通知处理";
    }

    @Override
    public void onReceive(Intent intent) {

    }
}
