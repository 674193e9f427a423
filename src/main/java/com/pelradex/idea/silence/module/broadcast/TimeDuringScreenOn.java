/*
 * Reminds the user at each multiple of interval minutes of continuous screen-on time. USER_PRESENT
 * restarts the session clock lastTimeScreenOn only if the screen had been off for at least 20
 * seconds, and SCREEN_OFF records lastTimeScreenOff. On each per-minute TIME_TICK with the screen
 * on, whole minutes since the session start are computed, and message is displayed with
 * ${interval} and ${total} when that count is a nonzero multiple of interval.
 */
package com.pelradex.idea.silence.module.broadcast;

import android.content.Intent;

import com.pelradex.idea.silence.module.BroadcastHandlerImpl;
import com.pelradex.idea.silence.module.Config;

public class TimeDuringScreenOn extends BroadcastHandlerImpl {

    private static final int ONE_MINUTE = 60000;

    private String message = "又过去了差不多 ${interval} 分钟，已经亮屏了 ${total} 分钟了，注意休息";
    private int interval = 30;
    private Long lastTimeScreenOn;
    private Long lastTimeScreenOff;
    private Long lastTimeTip;

    /**
     * All three clocks start at construction, so the first session counts from handler creation.
     */
    public TimeDuringScreenOn() {
        lastTimeScreenOn = System.currentTimeMillis();
        lastTimeScreenOff = lastTimeScreenOn;
        lastTimeTip = lastTimeScreenOn;
    }

    @Override
    public String[] broadcastName() {
        return new String[]{
                Intent.ACTION_USER_PRESENT,
                Intent.ACTION_SCREEN_OFF,
                Intent.ACTION_TIME_TICK
        };
    }

    @Override
    public void onReceive(Intent intent) {
        switch (intent.getAction()) {
            case Intent.ACTION_USER_PRESENT:
                // Shorter off periods keep the old start, so a quick lock and unlock continues the
                // same session. Off at 100,000 and unlocked at 115,000 gives 100,000 <= 95,000,
                // which is false, so the start is kept.
                if (lastTimeScreenOff.compareTo(System.currentTimeMillis() - 20000) <= 0) {
                    // 屏幕重新点亮，并且距离息屏时间超过20秒（排除锁屏打断）计时
                    lastTimeScreenOn = System.currentTimeMillis();
                }
                break;
            case Intent.ACTION_SCREEN_OFF:
                // 息屏后校对时间
                lastTimeScreenOff = System.currentTimeMillis();
                break;
            case Intent.ACTION_TIME_TICK:
                // 每分钟触发一次
                if (broadcastManager.isScreenOn()) {
                    // 屏幕处于点亮状态
                    long now = System.currentTimeMillis();
                    // Floored minutes; 61 minutes 59 seconds counts as 61.
                    int duration = (int) ((now - lastTimeScreenOn) / ONE_MINUTE);
                    // With interval 30, durations 30, 60, 90 and so on trigger. The lastTimeTip
                    // check blocks a second reminder within the same minute when two ticks floor
                    // to the same duration.
                    if (duration != 0 && duration % interval == 0 && now - lastTimeTip > ONE_MINUTE) {
                        ReplaceKeys replaceKeys = new ReplaceKeys()
                                .addKeyValue("${interval}", String.valueOf(interval))
                                .addKeyValue("${total}", String.valueOf(duration));
                        display(message, replaceKeys);
                        lastTimeTip = now;
                    }
                }
                break;
            default:
        }
    }

    @Override
    public Config getDefaultConfig() {
        Config config = new Config();
        config.setHandlerName(handlerName());
        config.setVersion(1);
        config.getParams().add(String.valueOf(interval));
        config.getParams().add(message);
        config.getParamsTips().add("时间间隔");
        config.getParamsTips().add("显示信息");
        config.setConfigDesc("${interval} -> 时间间隔\n" +
                "${total} -> 总计亮屏时间");
        return config;
    }

    @Override
    public void afterConfig() {
        display("当前每隔 " + interval + "分钟提示一次");
    }

    @Override
    public void loadConfig(Config config) {
        // If the interval fails to parse, the exception skips the message assignment too, so both
        // keep their previous values.
        try {
            if (config.getParams().size() >= 2) {
                interval = Integer.parseInt(config.getParams().get(0));
                message = config.getParams().get(1);
            }
        } catch (NumberFormatException ignore) {
        }
    }

    @Override
    public String handlerDesc() {
        return "检测单次屏幕点亮时间，每隔一段时间会给出一个提醒";
    }

    @Override
    public String handlerName() {
        return "亮屏使用时间";
    }
}
