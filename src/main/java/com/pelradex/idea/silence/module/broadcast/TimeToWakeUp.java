/*
 * Shows a countdown to a configured wake-up time while the screen is on, driven by minute-tick and
 * unlock broadcasts. loadConfig reads four params: the message, the wake time, the time reminders
 * start and the interval between them. onReceive checks whether the current time of day lies in
 * the window from the start time up to the wake time, a window that may wrap past midnight. When
 * it does, onReceive displays the message with placeholders filled by getReplaceKeys. lastTime
 * persists between broadcasts and throttles the tick-driven displays.
 */
package com.pelradex.idea.silence.module.broadcast;

import android.content.Intent;

import com.pelradex.idea.silence.module.BroadcastHandlerImpl;
import com.pelradex.idea.silence.module.Config;
import com.pelradex.idea.silence.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeToWakeUp extends BroadcastHandlerImpl {

    /**
     * Formatting to "HH:mm" drops the date and the seconds, so every value compared here is a time
     * of day at minute precision.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    // 信息
    private String message = "当前时间为 ${nowTime}, 距离 ${setTime} 还有 ${difference}";

    // 起床时间
    private long targetTime;
    // 开始提示时间
    private long keyTime;
    // 提示间隔
    private long interval;

    // 上次提示时间
    private Long lastTime = TimeUtil.getTimeLong(sdf.format(System.currentTimeMillis()));

    @Override
    public String[] broadcastName() {
        return new String[]{Intent.ACTION_TIME_TICK, Intent.ACTION_USER_PRESENT};
    }

    @Override
    public void onReceive(Intent intent) {
        if (broadcastManager.isScreenOn()) {
            // The current time is formatted and then parsed back, so it has the same scale as the
            // configured targetTime and keyTime.
            long nowTime = TimeUtil.getTimeLong(sdf.format(System.currentTimeMillis()));
            long endTime = targetTime;
            long compareTime = nowTime;
            // A wake time earlier than the start time means the window wraps midnight. With start
            // 23:00 and wake 7:00, endTime becomes 31:00. At 1:00, compareTime shifts to 25:00 and
            // falls inside the window. At 12:00 it shifts to 36:00 and falls outside. At 23:30 it
            // is not shifted and falls inside.
            if (endTime < keyTime) {
                // 如果结束时间小于开始时间，则结束时间加上一整天的时长
                endTime += 24 * 60 * 60 * 1000;
                // 如果当前时间小于开始时间，则当前时间加上一整天的时长
                if (nowTime < keyTime) {
                    compareTime += 24 * 60 * 60 * 1000;
                }
            }
            // The window is half-open, so nothing is shown at exactly the wake time.
            if (compareTime >= keyTime && compareTime < endTime) {
                // Unlocking always shows the message at once and restarts the interval count.
                // Minute ticks show it only after the interval has passed since the last display,
                // counted across midnight.
                if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                    display(message, getReplaceKeys());
                    // lastTime always stores the unshifted time of day, even when compareTime was
                    // shifted by a day.
                    lastTime = nowTime;
                } else if (TimeUtil.differenceTime(lastTime, nowTime) >= interval) {
                    display(message, getReplaceKeys());
                    lastTime = nowTime;
                }
            }
        }
    }

    public ReplaceKeys getReplaceKeys() {
        // The parts are taken as hours and then minutes, so getTimeString must yield at least two
        // ":"-separated fields.
        long differ = TimeUtil.differenceTime(TimeUtil.getTimeLong(sdf.format(new Date())), targetTime);
        String[] sp = TimeUtil.getTimeString(differ).split(":");
        String differenceTime = sp[0] + "小时" + sp[1] + "分钟";
        return new ReplaceKeys()
                .addKeyValue("${nowTime}", TimeUtil.getNowTimeString())
                .addKeyValue("${setTime}", TimeUtil.getTimeString(targetTime))
                .addKeyValue("${difference}", differenceTime);
    }

    @Override
    public void loadConfig(Config config) {
        // With fewer than four params, the previous values stay. A parse failure keeps the fields
        // assigned before it and leaves the later ones unchanged.
        try {
            /*
                    "信息显示",
                    "起床时间",
                    "提示开始时间"
                    "提示间隔时间"
             */
            if (config.getParams().size() >= 4) {
                message = config.getParams().get(0);
                targetTime = TimeUtil.getTimeLong(config.getParams().get(1));
                keyTime = TimeUtil.getTimeLong(config.getParams().get(2));
                interval = TimeUtil.getTimeLong(config.getParams().get(3));
            }
        } catch (NumberFormatException ignored) {
        }
    }

    @Override
    public Config getDefaultConfig() {
        Config config = new Config();
        config.setVersion(3);
        config.setHandlerName(handlerName());
        // This adds whatever message currently holds, which is the loaded one if loadConfig has
        // already run.
        config.getParams().add(message);
        config.getParams().add("7:00");
        // By default the start time, 23:00, is later than the wake time, 7:00, so the default
        // window crosses midnight.
        config.getParams().add("23:00");
        config.getParams().add("0:10");
        config.getParamsTips().add("信息显示");
        config.getParamsTips().add("起床时间");
        config.getParamsTips().add("提示开始时间");
        config.getParamsTips().add("提示间隔时间");
        config.setConfigDesc("信息显示可以用以下替换\n${nowTime} -> 当前时间\n${setTime} -> 设定的时间\n${difference} -> " +
                "当前时间与设定时间的差值时间");
        return config;
    }

    @Override
    public void afterConfig() {
        display("当前设定的起床时间为: " + TimeUtil.getTimeString(targetTime) +
                ", 从 " + TimeUtil.getTimeString(keyTime) +
                " 开始, 每隔 " + TimeUtil.getTimeString(interval) +
                " 提示一次");
    }

    @Override
    public String handlerDesc() {
        return "设定一个起床时间，然后此模块提前一些时间周期性地提示你还有多久到达起床时间";
    }

    @Override
    public String handlerName() {
        return "还能睡多久";
    }
}
