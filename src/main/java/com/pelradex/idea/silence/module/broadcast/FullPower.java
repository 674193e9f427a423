/*
 * While charging, shows a text each time the battery level changes at or above a threshold, and a
 * "full" text at 100%. Battery-changed broadcasts carry the level and status themselves. On
 * unlock, the sticky battery intent is read through registerReceiver with a null receiver, and the
 * full text is shown if the battery is full. lastPower is updated after broadcasts of both kinds,
 * so the "level changed" test compares with the last level seen from either source. loadConfig
 * reads the threshold at index 0, the charging text at 1 and the full text at 2.
 */
package com.pelradex.idea.silence.module.broadcast;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.pelradex.idea.silence.manager.impl.ContextManager;
import com.pelradex.idea.silence.module.BroadcastHandlerImpl;
import com.pelradex.idea.silence.module.Config;

import java.util.List;

public class FullPower extends BroadcastHandlerImpl {

    /**
     * Null until loadConfig sets them. charging may contain ${power}.
     */
    private String charging,full;

    /**
     * A lastPower of -1 means no level seen yet. The keyPower default of 95 is also what
     * getDefaultConfig writes.
     */
    private int lastPower = -1,keyPower = 95;

    @Override
    public String[] broadcastName() {
        return new String[]{
                Intent.ACTION_BATTERY_CHANGED,
                Intent.ACTION_USER_PRESENT,
        };
    }

    @Override
    public void onReceive(Intent intent) {
        // An unlock carries no battery extras: the battery state is the one the system keeps.
        Intent battery = intent.getAction().equals(Intent.ACTION_USER_PRESENT)
                ? managers.getManager(ContextManager.class).getContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)) : intent;
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // A missing level reads -1, which fails the threshold test for any threshold above -1.
        int power = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

        if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                // Example: with a threshold of 95 and levels 95, 95, 96, the text shows for the
                // first 95 and for 96, but not for the repeated 95.
                if (power >= keyPower && power != lastPower) {
                    if (power == 100) {
                        // 已充满
                        display(full);
                    } else {
                        // 充电中
                        ReplaceKeys replaceKeys = new ReplaceKeys()
                                .addKeyValue("${power}", String.valueOf(100 - power));
                        display(charging, replaceKeys);
                    }
                }
            }
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            // No lastPower check applies here, so every unlock while the battery is full shows the
            // text again.
            if ((status == BatteryManager.BATTERY_STATUS_CHARGING && power == 100) || status == BatteryManager.BATTERY_STATUS_FULL) {
                // 已充满
                display(full);
            }
        }
        lastPower = power;
    }

    @Override
    public void loadConfig(Config params) {
        List<String> pars = params.getParams();
        // With only two entries, charging changes, then get(2) throws, so full and the threshold
        // keep their previous values.
        if (pars.size() > 0) {
            try {
                // Exceptions are swallowed. The texts are set first, so a threshold that is not a
                // number keeps the previous one and the texts still change.
                charging = pars.get(1);
                full = pars.get(2);
                keyPower = Integer.parseInt(pars.get(0));
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public Config getDefaultConfig() {
        Config config = new Config();
        config.setVersion(5);
        config.setHandlerName(handlerName());
        // Writes the current keyPower, so a default built after loading carries the loaded
        // threshold.
        config.getParams().add(String.valueOf(keyPower));
        config.getParams().add("电池即将充满, 剩余 ${power} %");
        config.getParams().add("电池已充满, 现在电量 100%");
        config.getParamsTips().add("电量阈值(整数)");
        config.getParamsTips().add("正在充电");
        config.getParamsTips().add("已充满");
        config.setConfigDesc("正在充电文本信息可用'${power}'替换剩余电量数值");
        return config;
    }

    @Override
    public void afterConfig() {
        display("当前设置的电量阈值为: " + keyPower + "%");
    }

    @Override
    public String handlerDesc() {
        return "在充电状态下, 当电量大于阈值时, 每充入一格电提示一次";
    }

    @Override
    public String handlerName() {
        return "充电提醒";
    }
}
