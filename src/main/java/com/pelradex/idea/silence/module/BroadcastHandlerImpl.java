/*
 * Base for broadcast handlers that turns a message into visible output. Shared managers and the
 * Setting are resolved once in a static block, and each instance may register a notification
 * handler while it is constructed. display fills in placeholders, looks up this handler's Config,
 * then shows the text as a toast, a notification or an overlay dialog, and may also vibrate.
 */
package com.pelradex.idea.silence.module;

import android.content.Context;
import android.os.Vibrator;

import com.pelradex.idea.silence.manager.Managers;
import com.pelradex.idea.silence.manager.impl.BcHandlerConfigManager;
import com.pelradex.idea.silence.manager.impl.BroadcastManager;
import com.pelradex.idea.silence.manager.impl.ContextManager;
import com.pelradex.idea.silence.manager.impl.NotificationHandlerManager;
import com.pelradex.idea.silence.manager.impl.NotificationManager;
import com.pelradex.idea.silence.manager.impl.SettingManager;
import com.pelradex.idea.silence.manager.impl.ToastManager;
import com.pelradex.idea.silence.service.OverWindowService;

import java.util.HashMap;
import java.util.Set;

import lombok.Data;

public abstract class BroadcastHandlerImpl implements BroadcastHandler {

    /**
     * 默认监控的广播使用名称
     */
    protected static final String DEFAULT_BROADCAST_NAME = "default";

    /**
     * manager实体
     */
    protected static Managers managers;

    /**
     * 广播管理器
     */
    protected static BroadcastManager broadcastManager;

    /**
     * 消息提示管理器
     */
    protected static ToastManager toastManager;

    /**
     * 设置
     */
    protected static Setting setting;

    static {
        // 获取manager
        managers = Managers.getInstance();
        // 广播器
        broadcastManager = managers.getManager(BroadcastManager.class);
        // 消息管理器
        toastManager = managers.getManager(ToastManager.class);
        // 设置
        setting = managers.getManager(SettingManager.class).getSetting();
    }

    /**
     * Runs the registerNotificationHandler() hook, whose default returns null, so nothing is
     * registered. Overrides run before the subclass's own field initializers and constructor body,
     * so they must not depend on fields set there.
     */
    public BroadcastHandlerImpl() {
        NotificationHandler notificationHandler = registerNotificationHandler();
        if (notificationHandler != null) {
            registerNotificationHandler(notificationHandler);
        }
    }

    /**
     * Hands the handler to the NotificationHandlerManager, and also reassigns the shared static
     * managers field from Managers.getInstance().
     */
    protected void registerNotificationHandler(NotificationHandler notificationHandler) {
        managers = Managers.getInstance();
        managers.getManager(NotificationHandlerManager.class).register(notificationHandler);
    }

    @Override
    public void display(String content) {
        // Passes null replacement keys, so the text is shown without substitution.
        display(content, null);
    }

    /**
     * 显示内容
     *
     * @param content     显示内容
     * @param replaceKeys 替代字符串
     */
    public void display(String content, ReplaceKeys replaceKeys) {
        // 在此处理指定显示的内容。
        if (replaceKeys != null) {
            // Each occurrence of a key is replaced with its value in one pass, so with {"%n" ->
            // "Bob"}, "Hi %n" becomes "Hi Bob", and a value that holds its own key keeps it.
            // A null value throws. Keys are visited in HashMap order.
            Set<String> keys = replaceKeys.getReplaceKeys().keySet();
            for (String key : keys) {
                if (content.contains(key)) {
                    content = content.replace(key, replaceKeys.getReplaceKeys().get(key));
                }
            }
        }
        // 获取config管理者
        Managers managers = Managers.getInstance();
        // The Config is fetched on every call, so a change to the display mode or to strong remind
        // applies to the next message.
        BcHandlerConfigManager bcHandlerConfigManager = managers.getManager(BcHandlerConfigManager.class);
        Config config = bcHandlerConfigManager.getConfig(this);
        ContextManager contextManager = Managers.getInstance().getManager(ContextManager.class);
        Context context = contextManager.getContext();
        // 内容显示
        switch (config.getDisplayMode()) {
            // Toast position and length come from the shared Setting that was captured when the
            // class loaded.
            case TOAST: {
                managers.getManager(ToastManager.class).showToast(
                        content,
                        setting.getPosition(),
                        setting.getToastLength()
                );
                break;
            }
            case NOTIFICATION: {
                // The handler's name becomes the notification title, with the content as its text.
                managers.getManager(NotificationManager.class).showMessageNotification(
                        this.handlerName(),
                        content
                );
                break;
            }
            case DIALOG: {
                // Starts OverWindowService with an intent built from the content, through the
                // Context taken from ContextManager.
                context.startService(OverWindowService.buildIntent(context, content));
                break;
            }
            default: {
                break;
            }
        }
        // Vibration does not depend on the display mode: with strongRemind on, each message is
        // followed by vibrateLength milliseconds of vibration, the int widened to the long that
        // Vibrator.vibrate takes.
        if (config.isStrongRemind()) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(setting.getVibrateLength());
        }
    }

    /**
     * 构建通知处理器，返回非null时由构造方法注册
     */
    protected NotificationHandler registerNotificationHandler() {
        return null;
    }

    @Data
    public static class ReplaceKeys {
        private HashMap<String, String> replaceKeys = new HashMap<>();

        /**
         * Adding an existing key overwrites its earlier value, as HashMap.put does.
         */
        public ReplaceKeys addKeyValue(String key, String value) {
            replaceKeys.put(key, value);
            return this;
        }
    }

}
