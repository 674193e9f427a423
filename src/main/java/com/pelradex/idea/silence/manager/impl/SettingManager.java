package com.pelradex.idea.silence.manager.impl;

import com.pelradex.idea.silence.manager.Manager;
import com.pelradex.idea.silence.manager.Managers;
import com.pelradex.idea.silence.module.Setting;
import com.pelradex.idea.silence.tools.SPTool;

/**
 * 设置管理器
 */
public class SettingManager implements Manager {

    private static final String SP_NAME = "setting";

    private Setting setting;
    private ContextManager contextManager;

    public void setSetting(Setting setting) {
        this.setting = setting;
    }

    public Setting getSetting() {
        return setting;
    }

    @Override
    public void init() {
        contextManager = Managers.getInstance().getManager(ContextManager.class);
        setting = new Setting();
        loadSetting();
    }

    /**
     * 加载设置
     */
    private void loadSetting() {
        SPTool spTool = new SPTool(contextManager.getContext(), SP_NAME);
        setting.setShowNotification(spTool.loadBoolean("showNotification", false));
        // The stored value must be a Position constant name, or valueOf throws
        // IllegalArgumentException. The default is TOP.
        setting.setPosition(Setting.Position.valueOf(spTool.loadString("toastPosition", Setting.Position.TOP.name())));
        // Defaults are: notification off, toast length 0 (Toast.LENGTH_SHORT) and vibration 600.
        setting.setToastLength(spTool.loadInt("toastLength", 0));
        setting.setVibrateLength(spTool.loadInt("vibrateLength", 600));
    }

    /**
     * 保存设置
     */
    public void saveSetting() {
        SPTool spTool = new SPTool(contextManager.getContext(), SP_NAME);
        // Keys must match those read in loadSetting.
        spTool.saveValue("showNotification", setting.isShowNotification());
        spTool.saveValue("toastPosition", setting.getPosition().name());
        spTool.saveValue("toastLength", setting.getToastLength());
        spTool.saveValue("vibrateLength", setting.getVibrateLength());
    }
}
