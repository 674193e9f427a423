/*
 * Stores one text cache file per broadcast handler, named after the handler with a .slic suffix,
 * directly in the app's external files directory. init resolves that directory through
 * ContextManager, so a Context must be set first.
 */
package com.pelradex.idea.silence.manager.impl;

import com.pelradex.idea.silence.manager.Manager;
import com.pelradex.idea.silence.manager.Managers;
import com.pelradex.idea.silence.module.BroadcastHandler;
import com.pelradex.idea.silence.tools.FileTool;
import com.pelradex.idea.silence.utils.PrintUtil;

import java.io.File;

/**
 * 缓存管理器
 */
public class CacheManager implements Manager {

    private static final String SUF = ".slic";

    private File cacheFileDir;

    @Override
    public void init() {
        ContextManager contextManager = Managers.getInstance().getManager(ContextManager.class);
        cacheFileDir = contextManager.getContext().getExternalFilesDir(null);
        // A failure to create the directory is only logged, and init still completes.
        if (!cacheFileDir.exists() && !cacheFileDir.mkdirs()) {
            PrintUtil.println("无法创建缓存文件夹");
        }
    }

    /**
     * 获取缓存文本内容
     *
     * @param handler 广播处理器
     * @return 缓存文本
     */
    public String getCacheString(BroadcastHandler handler) {
        File file = getCacheFile(handler);
        if (file.exists()) {
            FileTool fileTool = new FileTool();
            return fileTool.getStringFromFile(file);
        }
        // Null means no cache file exists for this handler yet.
        return null;
    }

    /**
     * 保存缓存文本
     *
     * @param text    文本内容
     * @param handler 广播处理器
     */
    public void saveCacheString(String text, BroadcastHandler handler) {
        File file = getCacheFile(handler);
        FileTool fileTool = new FileTool();
        fileTool.saveTextToFile(text, file);
    }

    /**
     * The handler name decides the file, so handlers that share a name share one cache.
     */
    private File getCacheFile(BroadcastHandler handler) {
        return new File(cacheFileDir, handler.handlerName() + SUF);
    }
}
