/*
 * Reports on unlock how long the screen was off and how far the battery level moved since the last
 * screen-off. SCREEN_OFF snapshots battery capacity and the time into lastPower and lastTime.
 * USER_PRESENT compares the current values against that snapshot and builds one message from
 * whichever thresholds are met. Thresholds come from loadConfig, and any value below zero turns
 * its line off.
 */
package com.pelradex.idea.silence.module.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.pelradex.idea.silence.manager.Managers;
import com.pelradex.idea.silence.manager.impl.ContextManager;
import com.pelradex.idea.silence.module.BroadcastHandlerImpl;
import com.pelradex.idea.silence.module.Config;

public class OnScreenOff extends BroadcastHandlerImpl {

    /**
     * Battery threshold in percentage points and screen-off threshold in whole minutes; params 1
     * and 0 of the config respectively.
     */
    private int powerChangedLimit = 1;
    private int timeChangedLimit = 5;

    /**
     * Resolved at construction through the Managers singleton, so ContextManager must already hold
     * a context when this handler is created.
     */
    private final BatteryManager batteryManager = (BatteryManager) Managers.getInstance().getManager(ContextManager.class).getContext().
            getSystemService(Context.BATTERY_SERVICE);

    /**
     * Until the first screen-off, an unlock compares against the values captured at construction.
     */
    private int lastPower = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    private long lastTime = System.currentTimeMillis();

    @Override
    public String[] broadcastName() {
        return new String[]{Intent.ACTION_USER_PRESENT, Intent.ACTION_SCREEN_OFF};
    }

    @Override
    public void onReceive(Intent intent) {
        switch (intent.getAction()) {
            case Intent.ACTION_USER_PRESENT:
                long interval = System.currentTimeMillis() - lastTime;
                int powerChanged = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) - lastPower;
                int show = 0;
                StringBuilder stringBuilder = new StringBuilder();

                // Integer division floors the minutes. With the default limit 5, 299,999 ms gives
                // 4 and is skipped, while 300,000 ms gives 5 and is shown. A limit of 0 always
                // shows this line.
                if (timeChangedLimit > -1 && interval / 60000 >= timeChangedLimit) {
                    stringBuilder.append("一共息屏了 ");
                    // For 5,400,000 ms, hour is 1 and minute is (5,400,000 % 3,600,000) / 60,000 =
                    // 30. The hour part is omitted when it is zero, but minutes are always
                    // written.
                    int hour = (int) (interval / 3600000);
                    if (hour > 0) {
                        stringBuilder.append(hour);
                        stringBuilder.append(" 小时");
                    }
                    int minute = (int) ((interval % 3600000) / 60000);
                    stringBuilder.append(minute);
                    stringBuilder.append(" 分钟\n");
                    show = 1;
                }
                // The change is compared by magnitude, so a drop of 3 and a gain of 3 both meet a
                // limit of 3; the sign only picks the increase or decrease wording.
                if (powerChangedLimit > -1 && Math.abs(powerChanged) >= Math.abs(powerChangedLimit)) {
                    stringBuilder.append("电量");
                    if (powerChanged > 0) {
                        stringBuilder.append("增加了 ");
                    } else {
                        stringBuilder.append("减少了 ");
                    }
                    stringBuilder.append(Math.abs(powerChanged));
                    stringBuilder.append("%\n");
                    show = 1;
                }

                // Every appended line ends with a newline, and the last one is removed before
                // display; when neither threshold is met, nothing is shown.
                if (stringBuilder.length() > 0 && show == 1) {
                    // 有文本和标志位
                    display(stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString());
                }

                break;
            case Intent.ACTION_SCREEN_OFF:
                // 黑屏时重新对数据赋值
                lastPower = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                lastTime = System.currentTimeMillis();
                break;
        }
    }

    @Override
    public Config getDefaultConfig() {
        Config config = new Config();
        config.setHandlerName(handlerName());
        config.setVersion(3);
        config.getParams().add(String.valueOf(timeChangedLimit));
        config.getParams().add(String.valueOf(powerChangedLimit));
        config.getParamsTips().add("时间变化阈值(分钟)");
        config.getParamsTips().add("电量变化阈值(百分比)");
        config.setConfigDesc("阈值都是整数，在息屏过程中，达到任意一项的阈值时触发消息。\n" +
                "当阈值为-1时，则不显示该信息。");
        return config;
    }

    @Override
    public void loadConfig(Config config) {
        // The time limit is parsed first. If it fails, both limits keep their old values; if only
        // the battery value fails, the new time limit is kept.
        if (config.getParams().size() > 1) {
            try {
                timeChangedLimit = Integer.parseInt(config.getParams().get(0));
                powerChangedLimit = Integer.parseInt(config.getParams().get(1));
            } catch (NumberFormatException ignore) {
            }
        }
    }

    @Override
    public void afterConfig() {
        display("当前的息屏时间阈值为: " + timeChangedLimit + "分钟, 电量变化阈值为: " + powerChangedLimit);
    }

    @Override
    public String handlerDesc() {
        return "在息屏时, 统计一些数据";
    }

    @Override
    public String handlerName() {
        return "息屏统计";
    }
}
