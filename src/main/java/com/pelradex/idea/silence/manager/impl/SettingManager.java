/*
 * Holds the app's Setting object. init fills it through SPTool from storage named setting, and
 * saveSetting writes all four fields back. Changes made on the Setting, or through setSetting,
 * persist only when saveSetting is called.
 */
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
        // Defaults when nothing is stored: notification off, toast at TOP, toast length 0 and
        // vibrate length 600.
        setting.setShowNotification(spTool.loadBoolean(Setting.SHOW_NOTIFICATION, false));
        // The position is stored as the enum constant's name. A stored string that matches no
        // Position makes valueOf throw IllegalArgumentException, which fails init.
        setting.setPosition(Setting.Position.valueOf(spTool.loadString(Setting.TOAST_POSITION, Setting.Position.TOP.name())));
        setting.setToastLength(spTool.loadInt(Setting.TOAST_LENGTH, 0));
        setting.setVibrateLength(spTool.loadInt(Setting.VIBRATE_LENGTH, 600));
    }

    /**
     * 保存设置
     */
    public void saveSetting() {
        SPTool spTool = new SPTool(contextManager.getContext(), SP_NAME);
        spTool.saveValue(Setting.SHOW_NOTIFICATION, setting.isShowNotification());
        spTool.saveValue(Setting.TOAST_POSITION, setting.getPosition().name());
        spTool.saveValue(Setting.TOAST_LENGTH, setting.getToastLength());
        spTool.saveValue(Setting.VIBRATE_LENGTH, setting.getVibrateLength());
    }
}
