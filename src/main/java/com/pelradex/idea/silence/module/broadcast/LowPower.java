/*
 * Shows a low-battery text on a battery-changed broadcast when the level is at or below a
 * threshold, differs from the previous level, and the battery is not charging. lastPower is
 * updated on every broadcast, so a level repeated across broadcasts shows only once. loadConfig
 * reads the threshold at index 0 and the text at index 1.
 */
package com.pelradex.idea.silence.module.broadcast;

import android.content.Intent;
import android.os.BatteryManager;

import com.pelradex.idea.silence.module.BroadcastHandlerImpl;
import com.pelradex.idea.silence.module.Config;

import java.util.List;

public class LowPower extends BroadcastHandlerImpl {

    /**
     * Null until loadConfig sets it. It may contain ${power}.
     */
    private String message;

    /**
     * A lastPower of -1 means no level seen yet. The keyPower default of 20 is also what
     * getDefaultConfig writes.
     */
    private int lastPower = -1,keyPower = 20;

    @Override
    public String[] broadcastName() {
        return new String[]{
                Intent.ACTION_BATTERY_CHANGED
        };
    }

    @Override
    public void onReceive(Intent intent) {
        int power = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // Example with a threshold of 20: levels 21, 20, 20, 19 show the text at 20 and at 19. A
        // missing level reads -1 and passes the threshold test.
        if(power <= keyPower && power != lastPower){
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            // Any status other than charging, including full or unknown, still shows the text.
            if (status != BatteryManager.BATTERY_STATUS_CHARGING){
                ReplaceKeys replaceKeys = new ReplaceKeys()
                        .addKeyValue("${power}",String.valueOf(power));
                display(message, replaceKeys);
            }
        }
        // Updated even while charging, so a level first seen during charging is not shown after
        // unplugging until it changes.
        lastPower = power;
    }

    @Override
    public void loadConfig(Config params) {
        List<String> pars = params.getParams();
        // With only one entry, get(1) throws and nothing changes.
        if (pars.size() > 0) {
            try {
                // Exceptions are swallowed. The text is set first, so a threshold that is not a
                // number keeps the previous one and the text still changes.
                message = pars.get(1);
                keyPower = Integer.parseInt(pars.get(0));
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public Config getDefaultConfig() {
        Config config = new Config();
        config.setVersion(4);
        config.setHandlerName(handlerName());
        config.getParams().add(String.valueOf(keyPower));
        config.getParams().add("当前电量为 ${power}");
        config.getParamsTips().add("电量阈值(整数)");
        config.getParamsTips().add("显示信息");
        config.setConfigDesc("显示信息可用'${power}'替换电量数值");
        return config;
    }

    @Override
    public void afterConfig() {
        display("当前设置的电量阈值为: " + keyPower + "%");
    }

    @Override
    public String handlerDesc() {
        return "当电量小于阈值时, 每变化一格提示一次";
    }

    @Override
    public String handlerName() {
        return "低电量警告";
    }
}
