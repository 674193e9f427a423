package com.pelradex.idea.silence.manager;

/**
 * 管理器接口
 */
public interface Manager {

    /**
     * 初始化方法
     */
    void init();
}
