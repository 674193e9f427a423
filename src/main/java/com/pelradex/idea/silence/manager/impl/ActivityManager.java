/*
 * Holds one Android Activity reference behind the Manager interface.
 */
package com.pelradex.idea.silence.manager.impl;

import android.app.Activity;

import com.pelradex.idea.silence.manager.Manager;

import lombok.Data;

@Data
public class ActivityManager implements Manager {

    /**
     * Accessed only through Lombok-generated getter and setter; null until set.
     */
    private Activity nowActivity;

    @Override
    public void init() {

    }
}
