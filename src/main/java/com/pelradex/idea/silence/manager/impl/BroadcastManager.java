/*
 * Tracks whether the screen is treated as on, and when each broadcast action was last handled, so
 * handlers can throttle their work by action.
 */
package com.pelradex.idea.silence.manager.impl;

import android.content.Intent;

import com.pelradex.idea.silence.manager.Manager;
import com.pelradex.idea.silence.utils.PrintUtil;

import java.util.HashMap;

/**
 * 广播管理器
 */
public class BroadcastManager implements Manager {

    /**
     * Starts true. It becomes true again only on ACTION_USER_PRESENT, not on ACTION_SCREEN_ON, so
     * it stays false between screen-on and unlock.
     */
    private boolean isScreenOn = true;

    private final HashMap<String, Long> time;

    public BroadcastManager() {
        this.time = new HashMap<>();
    }

    @Override
    public void init() {

    }

    /**
     * 广播接收前回调
     *
     * @param intent 意图
     */
    public void beforeReceive(Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            isScreenOn = true;
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            isScreenOn = false;
        }
    }

    /**
     * 广播接受后回调
     *
     * @param intent 意图
     */
    public void afterReceive(Intent intent) {
        time.put(intent.getAction(), System.currentTimeMillis());
    }

    /**
     * 间隔回调
     *
     * @param tag            标签
     * @param intervalMillis 间隔，毫秒
     * @return 是否可回调
     */
    public boolean interval(String tag, long intervalMillis) {
        PrintUtil.println(tag + " " + System.currentTimeMillis());
        Long time = this.time.get(tag);
        // True when the tag was never recorded or its last time is at least intervalMillis ago.
        // For example, recorded at 10000, now 15000 and interval 5000 gives 10000 <= 10000, so the
        // result is true.
        return time == null || time.compareTo(System.currentTimeMillis() - intervalMillis) <= 0;
    }

    public boolean isScreenOn() {
        return isScreenOn;
    }
}
