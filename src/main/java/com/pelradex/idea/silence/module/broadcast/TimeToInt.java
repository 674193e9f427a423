/*
 * On each minute tick, displays message with ${hour} set to the 24-hour local hour when the
 * current minute is 0. The screen-on requirement is bypassed whenever lockKey is non-empty, so any
 * text in the second param enables announcements while the screen is off or locked.
 */
package com.pelradex.idea.silence.module.broadcast;

import android.content.Intent;

import com.pelradex.idea.silence.module.BroadcastHandlerImpl;
import com.pelradex.idea.silence.module.Config;

import java.util.Calendar;

public class TimeToInt extends BroadcastHandlerImpl {

    private String message = "现在是 ${hour} 点整";
    /**
     * The default "1" is non-empty, so out of the box the announcement fires regardless of screen
     * state.
     */
    private String lockKey = "1";

    @Override
    public String[] broadcastName() {
        return new String[]{
                Intent.ACTION_TIME_TICK
        };
    }

    @Override
    public void onReceive(Intent intent) {
        // Only an empty lockKey restricts announcements to times when the screen is on.
        if (broadcastManager.isScreenOn() || lockKey.length() > 0) {
            Calendar calendar = Calendar.getInstance();
            // Depends on a tick arriving during minute 0; at 14:00 in the default time zone, hour
            // is 14.
            if (calendar.get(Calendar.MINUTE) == 0) {
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                ReplaceKeys replaceKeys = new ReplaceKeys()
                        .addKeyValue("${hour}", String.valueOf(hour));
                display(message, replaceKeys);
            }
        }
    }

    @Override
    public void loadConfig(Config config) {
        // A single param updates only the message and keeps the current lockKey.
        if (config.getParams().size() >= 1) {
            message = config.getParams().get(0);
            if (config.getParams().size() >= 2) {
                lockKey = config.getParams().get(1);
            }
        }
    }

    @Override
    public Config getDefaultConfig() {
        Config config = new Config();
        config.setHandlerName(handlerName());
        config.setVersion(2);
        config.getParams().add(message);
        config.getParams().add(lockKey);
        config.getParamsTips().add("整点消息");
        config.getParamsTips().add("是否锁屏提示");
        config.setConfigDesc("在是否锁屏提示中输入任意内容均可开启锁屏中的整点提示\n" +
                "${hour} -> 当前小时数");
        return config;
    }

    @Override
    public void afterConfig() {
        display("保存文本成功");
    }

    @Override
    public String handlerDesc() {
        return "当时间处于整点时，弹出提示";
    }

    @Override
    public String handlerName() {
        return "整点报时";
    }

}
