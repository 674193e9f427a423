/*
 * Keeps each broadcast handler's Config in memory, keyed by handler name, and mirrors it to one
 * file per handler in a config folder under the app's external files directory. init loads every
 * readable file from that folder. getConfig then returns the stored copy unless the handler's
 * built-in default carries a higher version; in that case the default replaces it both in memory
 * and on disk. ContextManager must already hold a Context when init runs.
 */
package com.pelradex.idea.silence.manager.impl;

import com.pelradex.idea.silence.manager.Manager;
import com.pelradex.idea.silence.manager.Managers;
import com.pelradex.idea.silence.module.BroadcastHandler;
import com.pelradex.idea.silence.module.Config;
import com.pelradex.idea.silence.tools.FileTool;
import com.pelradex.idea.silence.utils.PrintUtil;

import java.io.File;
import java.util.Hashtable;

/**
 * 广播处理器配置管理器
 */
public class BcHandlerConfigManager implements Manager {

    private static final String DIR_NAME = "config";
    private static final String SUF = ".slif";

    private File configFileDir;
    private Hashtable<String, Config> configHashtable;

    public BcHandlerConfigManager() {
        this.configHashtable = new Hashtable<>();
    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        ContextManager contextManager = Managers.getInstance().getManager(ContextManager.class);
        configFileDir = new File(contextManager.getContext().getExternalFilesDir(null), DIR_NAME);
        // If the folder can't be created, no configs are loaded, so every handler starts from its
        // default on its first getConfig call.
        if (configFileDir.exists() || configFileDir.mkdirs()) {
            configHashtable = loadAllConfig();
        } else {
            PrintUtil.println("无法创建配置文件夹");
            configHashtable = new Hashtable<>();
        }
    }

    /**
     * 加载本地所有配置
     *
     * @return 配置表
     */
    private Hashtable<String, Config> loadAllConfig() {
        FileTool fileTool = new FileTool();
        Hashtable<String, Config> result = new Hashtable<>();
        File[] files = configFileDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Files that yield null are skipped. The key comes from the parsed config's
                // handlerName, not from the file name.
                Config config = fileTool.getObjectFromFile(file, Config.class);
                if (config != null) {
                    result.put(config.handlerName(), config);
                }
            }
        }
        return result;
    }

    /**
     * 获取配置
     *
     * @param handler 广播处理器
     * @return 配置
     */
    public Config getConfig(BroadcastHandler handler) {
        Config defaultConfig = handler.getDefaultConfig();
        Config config = configHashtable.get(handler.handlerName());
        if (config != null) {
            // Version check: a stored version 2 against a default version 3 falls through, and the
            // default overwrites it. A stored version 3 against a default version 3 keeps the
            // stored copy.
            if (defaultConfig.getVersion() <= config.getVersion()) {
                return config;
            }
        }
        configHashtable.put(defaultConfig.handlerName(), defaultConfig);
        saveConfig(defaultConfig);
        return defaultConfig;
    }

    /**
     * 保存配置
     *
     * @param config 配置
     */
    public void saveConfig(Config config) {
        // The in-memory entry is updated first, so later getConfig calls return this object.
        configHashtable.put(config.handlerName(), config);
        File file = getConfigFile(config);
        FileTool fileTool = new FileTool();
        fileTool.saveObjectToFile(config, file);
    }

    /**
     * 保存所有配置
     */
    public void saveAllConfig() {
        FileTool fileTool = new FileTool();
        for (Config config : configHashtable.values()) {
            fileTool.saveObjectToFile(config, getConfigFile(config));
        }
    }

    private File getConfigFile(Config config) {
        return new File(configFileDir, config.handlerName() + SUF);
    }
}
