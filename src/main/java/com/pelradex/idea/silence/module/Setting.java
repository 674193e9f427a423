/*
 * Global display preferences: whether to show a notification, toast length and position, and
 * vibration length; Lombok @Data supplies the accessors.
 */
package com.pelradex.idea.silence.module;

import lombok.Data;

@Data
public class Setting {

    /**
     * 是否显示通知
     */
    private boolean showNotification = false;

    /**
     * 消息提示长度
     */
    private int toastLength;

    /**
     * 消息显示位置
     */
    private Position position;

    /**
     * 震动长度
     */
    private int vibrateLength;

    /**
     * Key names as strings; TOAST_POSITION is "toastPosition" while the field is named position.
     */
    public static final String SHOW_NOTIFICATION = "showNotification";

    public static final String TOAST_LENGTH = "toastLength";

    public static final String TOAST_POSITION = "toastPosition";

    public static final String VIBRATE_LENGTH = "vibrateLength";

    public enum Position {
        TOP,
        CENTER,
        BOTTOM
    }

}
