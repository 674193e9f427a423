package com.pelradex.idea.silence.module;

import android.content.Intent;

/**
 * Contract for a broadcast handler: the actions it listens for, how it handles an intent, and how
 * it shows output.
 */
public interface BroadcastHandler {

    /**
     * 处理广播，可使用{@link BroadcastHandler#display(String)}显示内容
     *
     * @param intent 广播内容
     */
    void onReceive(Intent intent);

    /**
     * 返回监控的广播的<code>intent-action</code>
     *
     * @return 监控广播的<code>intent-action</code>
     */
    String[] broadcastName();

    /**
     * 配置完成后调用，可用于初始化等操作。
     */
    void afterConfig();

    /**
     * 返回此处理器的名称
     *
     * @return 处理器名称
     */
    String handlerName();

    /**
     * 返回一个对此处理器的简介
     *
     * @return 处理器简介
     */
    String handlerDesc();

    /**
     * 显示内容
     *
     * @param content 显示内容
     */
    void display(String content);

    /**
     * 根据配置{@link Config}对处理器进行更改。
     */
    default void loadConfig(Config config) {}

    /**
     * 生成默认的配置文件
     *
     * @return 默认生成的配置项
     */
    default Config getDefaultConfig() {
        // The default config carries only the handler name. Every other field keeps the Config
        // defaults: version 1, disabled, TOAST mode, no strong remind.
        Config config = new Config();
        config.setHandlerName(handlerName());
        return config;
    }
}
