/*
 * Per-handler settings: an enabled flag, free-form params with matching tips, a description, a
 * display mode and a strong-remind flag, plus a version and the owning handler's name. Lombok
 * derives equals, hashCode and toString from the fields. The defaults are version 1, an empty
 * name, disabled, TOAST and no strong remind.
 */
package com.pelradex.idea.silence.module;

import com.pelradex.idea.silence.manager.Managers;
import com.pelradex.idea.silence.manager.impl.ToastManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public class Config implements Serializable {

    /**
     * 配置文件版本号
     */
    protected int version = 1;
    /**
     * 此配置文件对应的处理器名称
     */
    protected String handlerName = "";
    /**
     * 是否在事件触发时处理
     */
    protected boolean enabled;
    /**
     * 此处理器运行时需要的参数
     */
    protected List<String> params = new ArrayList<>();
    /**
     * 此处理器需要的params提示
     */
    protected List<String> paramsTips = new ArrayList<>();
    /**
     * 配置文件说明
     */
    protected String configDesc;
    /**
     * 显示方式
     */
    protected MODE displayMode = MODE.TOAST;
    /**
     * 是否开启强烈提醒模式
     */
    protected boolean strongRemind;

    /**
     * 显示方式
     */
    public enum MODE {
        /**
         * In BroadcastHandlerImpl.display, TOAST shows a toast, NOTIFICATION posts a notification
         * titled with the handler name, and DIALOG starts OverWindowService.
         */
        TOAST,
        NOTIFICATION,
        DIALOG
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Returns the same value as getHandlerName(); setEnabled uses this one for its toast text.
     */
    public String handlerName() {
        return handlerName;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Besides storing the flag, every call shows a toast naming the handler, even when the value
     * is unchanged, so this setter has a visible side effect.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        ToastManager toastManager = Managers.getInstance().getManager(ToastManager.class);
        if (enabled) {
            toastManager.showToast("已启用处理器: " + this.handlerName());
        } else {
            toastManager.showToast("已关闭处理器: " + this.handlerName());
        }
    }

    public List<String> getParams() {
        return params;
    }

    /**
     * Stores the given list reference, so later changes the caller makes to that list are seen
     * here; passing null replaces the empty default.
     */
    public void setParams(List<String> params) {
        this.params = params;
    }

    public List<String> getParamsTips() {
        return paramsTips;
    }

    public void setParamsTips(List<String> paramsTips) {
        this.paramsTips = paramsTips;
    }

    public String getConfigDesc() {
        return configDesc;
    }

    public void setConfigDesc(String configDesc) {
        this.configDesc = configDesc;
    }

    public MODE getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(MODE displayMode) {
        this.displayMode = displayMode;
    }

    public boolean isStrongRemind() {
        return strongRemind;
    }

    public void setStrongRemind(boolean strongRemind) {
        this.strongRemind = strongRemind;
    }
}
