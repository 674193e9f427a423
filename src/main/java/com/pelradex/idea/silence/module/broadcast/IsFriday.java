/*
 * On the first unlock of a day that follows at least four hours of recorded screen-off, shows
 * whether today is the configured weekday and how many days remain until it. A screen-off
 * broadcast records its time only when the last unlock was at least five minutes earlier. An
 * unlock requires that recorded time to be four hours or more in the past, and the day of year to
 * differ from the last one shown. Weekdays run from 1 for Monday to 7 for Sunday.
 */
package com.pelradex.idea.silence.module.broadcast;

import android.content.Intent;

import com.pelradex.idea.silence.module.BroadcastHandlerImpl;
import com.pelradex.idea.silence.module.Config;

import java.util.Calendar;

public class IsFriday extends  BroadcastHandlerImpl{

    /**
     * Four hours in milliseconds: 14,400,000.
     */
    private static final long SLEEP_CHECK = 4*3600*1000;
    private String message_isTheDay = "Bang!Bang!!Bang!!!\n今天是周 ${setDay}";
    private String message_notTheDay = "今天是周 ${week}, 不是周 ${setDay}\n距离下一个周 ${setDay} 还有 ${over} 天";
    private int weekFlag = 5;
    /**
     * Both start at construction time, so no message appears within four hours of construction.
     */
    private Long lastTimeScreenOff,lastTimeScreenOn;
    /**
     * The day of year last shown. -1 lets the first qualifying unlock show.
     */
    private int dayToDisplay = -1;

    public IsFriday(){
        lastTimeScreenOn = lastTimeScreenOff = System.currentTimeMillis();
    }

    @Override
    public String[] broadcastName() {
        return new String[]{
                Intent.ACTION_USER_PRESENT,
                Intent.ACTION_SCREEN_OFF
        };
    }

    @Override
    public void onReceive(Intent intent) {
        switch (intent.getAction()){
            case Intent.ACTION_USER_PRESENT:{
                // Set before the check, so every unlock, shown or not, restarts the five-minute
                // window that the screen-off branch tests.
                lastTimeScreenOn = System.currentTimeMillis();
                Calendar calendar = Calendar.getInstance();
                if(lastTimeScreenOff.compareTo(lastTimeScreenOn - SLEEP_CHECK) <= 0
                        && dayToDisplay != calendar.get(Calendar.DAY_OF_YEAR)){
                    // Calendar counts Sunday as 1 through Saturday as 7. Subtracting one gives
                    // Monday 1 to Saturday 6, and Sunday's 0 becomes 7.
                    int today = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                    if(today == 0){
                        today = 7;
                    }
                    // Example with weekFlag 5: today 6 gives 5 + 7 - 6 = 6 days; today 3 gives 2;
                    // today 5 gives 0, and the isTheDay text is used.
                    int over = today > weekFlag ? weekFlag + 7 - today : weekFlag - today;
                    ReplaceKeys replaceKeys = new ReplaceKeys()
                            .addKeyValue("${setDay}", String.valueOf(weekFlag))
                            .addKeyValue("${week}", String.valueOf(today))
                            .addKeyValue("${over}", String.valueOf(over));
                    if(today == weekFlag){
                        display(message_isTheDay,replaceKeys);
                    } else {
                        display(message_notTheDay,replaceKeys);
                    }
                    dayToDisplay = calendar.get(Calendar.DAY_OF_YEAR);
                }
                break;
            }
            case Intent.ACTION_SCREEN_OFF:{
                // A screen-off within five minutes of the last unlock is ignored, so the older off
                // time stays as the rest start.
                if(lastTimeScreenOn.compareTo(System.currentTimeMillis() - 5*60*1000) <= 0){
                    lastTimeScreenOff = System.currentTimeMillis();
                }
                break;
            }
            default:
        }
    }

    @Override
    public void loadConfig(Config params) {
        // Needs three entries. weekFlag is parsed first, so a non-numeric weekday leaves all three
        // values unchanged.
        if(params.getParams().size() > 2){
            try{
                weekFlag = Integer.parseInt(params.getParams().get(0));
                message_isTheDay = params.getParams().get(1);
                message_notTheDay = params.getParams().get(2);
            } catch (NumberFormatException ignored){

            }
        }
    }

    @Override
    public Config getDefaultConfig() {
        Config config = new Config();
        config.setVersion(2);
        config.setHandlerName(handlerName());
        // Writes the current values, so a default built after loading carries them.
        config.getParams().add(String.valueOf(weekFlag));
        config.getParams().add(message_isTheDay);
        config.getParams().add(message_notTheDay);
        config.getParamsTips().add("设定星期数(整数)");
        config.getParamsTips().add("当天");
        config.getParamsTips().add("非当天");
        config.setConfigDesc("${setDay} -> 设定的星期数\n${week} -> 今天的星期数\n${over} -> 还有多少天到设定的星期数");
        return config;
    }

    @Override
    public void afterConfig() {
        display("当前设定的时间为 星期" + weekFlag);
    }

    @Override
    public String handlerDesc() {
        return "在每天睡醒后第一次打开手机时显示今天的星期数";
    }

    @Override
    public String handlerName() {
        return "今天周几";
    }
}
