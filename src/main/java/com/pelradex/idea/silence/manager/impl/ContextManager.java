/*
 * Holds the Android Context that other managers read. init sets nothing, so setContext must run
 * before those managers are created.
 */
package com.pelradex.idea.silence.manager.impl;

import android.content.Context;

import com.pelradex.idea.silence.manager.Manager;

import lombok.Data;

/**
 * 上下文管理器
 */
@Data
public class ContextManager implements Manager {

    private Context context;

    @Override
    public void init() {

    }
}
