/*
 * loadConfig fills an hour-to-text map, starting at hour 22 and wrapping past 24. onReceive looks
 * up the current hour in that map. It runs only when broadcastManager reports the screen on and
 * interval(action, 1000) returns true, and it replaces ${nowTime} with hour:minute.
 */
package com.pelradex.idea.silence.module.broadcast;

import android.content.Intent;

import com.pelradex.idea.silence.module.BroadcastHandlerImpl;
import com.pelradex.idea.silence.module.Config;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * On unlock, shows the configured late-hour message for the present hour (22 to 6). Other hours
 * show nothing.
 */
public class IsSleepTime extends BroadcastHandlerImpl {

    /**
     * Keys are hours 0 to 23. The map is cleared on each loadConfig.
     */
    public HashMap<Integer, String> tips = new HashMap<>();

    @Override
    public String[] broadcastName() {
        return new String[]{
                Intent.ACTION_USER_PRESENT,
        };
    }

    @Override
    public void onReceive(Intent intent) {
        if (broadcastManager.isScreenOn() && broadcastManager.interval(intent.getAction(), 1000)) {
            Calendar calendar = Calendar.getInstance();
            int nowHour = calendar.get(Calendar.HOUR_OF_DAY);

            // Neither part is zero-padded, so 23:05 becomes "23:5".
            String nowTime = nowHour + ":" + calendar.get(Calendar.MINUTE);
            // Hours without a configured text show nothing.
            String tip = tips.get(nowHour);
            if (tip != null) {
                display(tip, new ReplaceKeys().addKeyValue("${nowTime}", nowTime));
            }
        }
    }

    @Override
    public Config getDefaultConfig() {
        Config config = new Config();
        config.setHandlerName(handlerName());
        config.setVersion(1);
        // Nine texts in hour order from 22 through 6, matching loadConfig's mapping and the nine
        // tips below.
        config.getParams().add("已经 ${nowTime} 了, 注意休息哦!");
        config.getParams().add("喝杯水准备睡觉吧, 都已经 ${nowTime} 了, 还是要早点休息");
        config.getParams().add("???不会吧, 这个点了居然还有人没有睡? 你知道现在几点了吗? 都已经 ${nowTime} 了!");
        config.getParams().add("虽然不知道为什么你现在没有睡, 但是希望你不是因为难过, 现在 ${nowTime} 了.");
        config.getParams().add("失眠了吗? ${nowTime} 还没有睡的人不多哦. 那我们来数羊吧, 一只羊......Z..z..z...");
        config.getParams().add("一夜没睡还是起的太早了呢? ${nowTime} , 辛苦了.");
        config.getParams().add("一夜没睡还是起的太早了呢? ${nowTime} , 辛苦了.");
        config.getParams().add("一夜没睡还是起的太早了呢? ${nowTime} , 辛苦了.");
        config.getParams().add("一夜没睡还是起的太早了呢? ${nowTime} , 辛苦了.");
        config.getParamsTips().add("22点");
        config.getParamsTips().add("23点");
        config.getParamsTips().add("0点");
        config.getParamsTips().add("1点");
        config.getParamsTips().add("2点");
        config.getParamsTips().add("3点");
        config.getParamsTips().add("4点");
        config.getParamsTips().add("5点");
        config.getParamsTips().add("6点");
        config.setConfigDesc("${nowTime} -> 当前时间");
        return config;
    }

    @Override
    public void afterConfig() {
        display("保存文本成功");
    }

    @Override
    public void loadConfig(Config params) {
        tips.clear();
        List<String> pars = params.getParams();
        // Fewer than nine entries leave the map empty, so nothing is shown. Example mapping: index
        // 0 goes to 22, index 2 to 0, index 8 to 6, and a tenth entry goes to 7. More than 24
        // entries overwrite earlier hours.
        if (pars.size() >= 9) {
            int i = 22;
            for (int j = 0; j < pars.size(); j++) {
                tips.put((i++) % 24, pars.get(j));
            }
        }
    }

    @Override
    public String handlerDesc() {
        return "在设定的时间内, 每次开启屏幕, 提示一次";
    }

    @Override
    public String handlerName() {
        return "晚睡提醒";
    }
}
