/*
 * Shows daily reminders on the minute tick. The config text holds lines of the form
 * "event:time,time", and loadConfig parses them into two maps. onReceive looks up the current
 * TimeUtil time string in the time-to-events map when the minute changes and shows the due event
 * names, one per line. afterConfig lists every event with its times from the event-to-times map.
 * Lookup is exact string equality, so times must be written in the form getNowTimeString returns.
 */
package com.pelradex.idea.silence.module.broadcast;

import android.content.Intent;

import com.pelradex.idea.silence.module.BroadcastHandlerImpl;
import com.pelradex.idea.silence.module.Config;
import com.pelradex.idea.silence.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class EventComing extends BroadcastHandlerImpl {

    /**
     * Maps a time string to the event names due then, in the order the lines appear. One time can
     * collect several events.
     */
    private final HashMap<String, List<String>> timeEventHashMap = new HashMap<>();
    /**
     * Read only by afterConfig. A repeated event name replaces its earlier entry here, but the
     * earlier times stay in timeEventHashMap.
     */
    private final HashMap<String, List<String>> eventTimeHashMap = new HashMap<>();
    /**
     * Starts at the construction minute, so that minute's events are not shown by this instance.
     */
    private String lastTime = TimeUtil.getNowTimeString();

    @Override
    public String[] broadcastName() {
        return new String[]{
                Intent.ACTION_TIME_TICK
        };
    }

    @Override
    public void onReceive(Intent intent) {
        String time = TimeUtil.getNowTimeString();
        // lastTime follows every new minute, so a time is shown once a day, not on every tick of
        // its minute.
        if (!time.equals(lastTime)) {
            lastTime = time;
            List<String> list = timeEventHashMap.get(time);
            if (list != null) {
                StringBuilder stringBuilder = new StringBuilder();
                for (String s : list) {
                    stringBuilder.append(s).append("\n");
                }
                // The list is never empty, because a list is created only when an event is added
                // to it. Example: ["喝水", "吃药"] becomes "喝水\n吃药", with the trailing newline
                // dropped.
                display(stringBuilder.substring(0, stringBuilder.length() - 1));
            }
        }
    }

    @Override
    public void loadConfig(Config params) {
        // An empty params list leaves the previous maps as they were.
        if (params.getParams().size() > 0) {
            timeEventHashMap.clear();
            eventTimeHashMap.clear();
            // Example: "吃药:8:20,12:40" gives the event "吃药" and, after removing spaces and
            // splitting on commas, the times "8:20" and "12:40". Lines without a colon are
            // skipped.
            String[] events = params.getParams().get(0).split("\n");
            for (String e : events) {
                if (e.contains(":")) {
                    String event = e.substring(0, e.indexOf(":"));
                    // Everything after the first colon is kept, so the times can contain colons
                    // themselves.
                    String array = e.substring(event.length() + 1);
                    // Only spaces are removed; tabs or carriage returns stay part of a time and
                    // then never match.
                    array = array.replaceAll(" ", "");
                    String[] s = array.split(",");
                    List<String> times = new ArrayList<>();
                    for (String s1 : s) {
                        List<String> strings = timeEventHashMap.get(s1);
                        if (strings == null) {
                            strings = new ArrayList<>();
                            timeEventHashMap.put(s1, strings);
                        }
                        times.add(s1);
                        strings.add(event);
                    }
                    eventTimeHashMap.put(event, times);
                }
            }
        }
    }

    @Override
    public Config getDefaultConfig() {
        Config config = new Config();
        config.setVersion(2);
        config.setHandlerName(handlerName());
        // An empty text splits into one line with no colon, so it parses to no events, and
        // afterConfig reports none.
        config.getParams().add("");
        config.getParamsTips().add("格式输入");
        config.setConfigDesc("请用以下格式输入事件提醒(标点请用英文半角):\n\n" +
                "喝水:10:00,11:00,12:00,14:00,15:00\n" +
                "吃药:8:20,12:40,18:40");
        return config;
    }

    @Override
    public void afterConfig() {
        if (eventTimeHashMap.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("当前的事件有以下\n");
            for (String s : eventTimeHashMap.keySet()) {
                List<String> times = eventTimeHashMap.get(s);
                stringBuilder.append("事件: [").append(s).append("]\n");
                stringBuilder.append("\t时间: ").append(Arrays.toString(times.toArray())).append("\n");
            }
            // HashMap key order is unspecified, so events may be listed in any order. deleteCharAt
            // drops the final newline.
            display(stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString());
        } else {
            display("没有事件记录");
        }
    }

    @Override
    public String handlerDesc() {
        return "每天总有一些事情需要我们去完成，但是设个闹钟感觉有没有必要，有没有更安静点的方式呢？";
    }

    @Override
    public String handlerName() {
        return "每日事件提醒";
    }

}
