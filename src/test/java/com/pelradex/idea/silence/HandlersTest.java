/*
 * Each test enables one handler through Phone, sends intents, and checks the newest toast or the
 * toast count. A count taken before a send that is unchanged after it proves the handler stayed
 * quiet. Time gates are crossed by moving ShadowSystemClock by exact amounts, such as 300 ms
 * inside the one-second repeat window or 29 against 30 minutes for the screen-on interval.
 * Phone.localTime sets the wall-clock time the Calendar-based handlers read.
 */
package com.pelradex.idea.silence;

import static com.pelradex.idea.silence.Phone.send;
import static com.pelradex.idea.silence.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

import com.pelradex.idea.silence.module.broadcast.BluetoothConn;
import com.pelradex.idea.silence.module.broadcast.EventComing;
import com.pelradex.idea.silence.module.broadcast.FullPower;
import com.pelradex.idea.silence.module.broadcast.IsFriday;
import com.pelradex.idea.silence.module.broadcast.IsSleepTime;
import com.pelradex.idea.silence.module.broadcast.LowPower;
import com.pelradex.idea.silence.module.broadcast.NetworkChanged;
import com.pelradex.idea.silence.module.broadcast.OnScreenOff;
import com.pelradex.idea.silence.module.broadcast.TimeDuringScreenOn;
import com.pelradex.idea.silence.module.broadcast.TimeToInt;
import com.pelradex.idea.silence.module.broadcast.TimeToWakeUp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;

/**
 * Each broadcast handler on its own input, through the receiver that
 * BroadcastService registers. The app's own clock is the phone's (instrumented), Calendar reads
 * the real one in the time zone a test sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pelradex.idea.silence")
public class HandlersTest {

    @Test
    public void bluetoothConnNamesTheDevice() throws Exception {
        Phone.enable(BluetoothConn.class);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(device).setName("耳机");
        send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertEquals("耳机 出来工作了", toast());
        send(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertEquals("耳机 去休息了", toast());
        // Moving a second on keeps this connect clear of the one-second repeat window that the
        // next test checks.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // A device name that looks like a placeholder must come through as it stands, not be
        // replaced.
        shadowOf(device).setName("${device}");
        send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertEquals("${device} 出来工作了", toast());
    }

    @Test
    public void aRepeatedBroadcastWithinASecondShowsOnce() throws Exception {
        Phone.enable(BluetoothConn.class);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(device).setName("耳机");
        Intent connected = new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        send(connected);
        int shown = ShadowToast.shownToastCount();
        // 300 ms is inside the one-second window, so the same broadcast adds no toast. After one
        // more second, 1.3 s in all, it shows again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        send(connected);
        assertEquals(shown, ShadowToast.shownToastCount());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        send(connected);
        assertTrue(ShadowToast.shownToastCount() > shown);
    }

    @Test
    public void eventComingShowsTheEventsDueNow() throws Exception {
        Phone.localTime(7, 0);
        // The params hold one event per line: the name, a colon, then comma-separated times. Both
        // 8:20 entries show in one toast, one per line, in the order given.
        Phone.enable(EventComing.class, "吃药:8:20,12:40\n喝水:8:20");
        // The handler is enabled at 7:00 and then moved to 8:20, so the tick below is the first
        // one at an event time.
        Phone.localTime(8, 20);
        send(Intent.ACTION_TIME_TICK);
        assertEquals("吃药\n喝水", toast());
        int shown = ShadowToast.shownToastCount();
        // A second tick in the same minute adds nothing.
        send(Intent.ACTION_TIME_TICK);
        assertEquals("once a minute", shown, ShadowToast.shownToastCount());
    }

    @Test
    public void eventComingShowsATimeAgainTheNextDay() throws Exception {
        Phone.localTime(7, 0);
        Phone.enable(EventComing.class, "散步:21:05");
        Phone.localTime(21, 5);
        send(Intent.ACTION_TIME_TICK);
        // After a 21:05 tick and a 21:06 tick, going back to 21:05 shows the event again, so a
        // time already shown is not blocked for good.
        Phone.localTime(21, 6);
        send(Intent.ACTION_TIME_TICK);
        int shown = ShadowToast.shownToastCount();
        Phone.localTime(21, 5);
        send(Intent.ACTION_TIME_TICK);
        assertTrue(ShadowToast.shownToastCount() > shown);
        assertEquals("散步", toast());
    }

    @Test
    public void fullPowerReadsTheKeptBatteryStateOnUnlock() throws Exception {
        Phone.enable(FullPower.class);
        // The full state is only sent sticky. The toast at unlock shows the handler reads it back
        // then.
        Phone.app().sendStickyBroadcast(Phone.battery(BatteryManager.BATTERY_STATUS_FULL, 100));
        Phone.settle();
        send(Intent.ACTION_USER_PRESENT);
        assertEquals("电池已充满, 现在电量 100%", toast());
    }

    @Test
    public void fullPowerCountsDownWhileChargingAboveTheThreshold() throws Exception {
        Phone.enable(FullPower.class);
        // 97% while charging reports 100 - 97 = 3 remaining, and 100 reports full.
        send(Phone.battery(BatteryManager.BATTERY_STATUS_CHARGING, 97));
        assertEquals("电池即将充满, 剩余 3 %", toast());
        send(Phone.battery(BatteryManager.BATTERY_STATUS_CHARGING, 100));
        assertEquals("电池已充满, 现在电量 100%", toast());
        int shown = ShadowToast.shownToastCount();
        // 98 while discharging adds nothing, so the countdown is tied to charging.
        send(Phone.battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 98));
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void isFridayShowsTheWeekdayOnTheFirstUnlockAfterSleep() throws Exception {
        Phone.enable(IsFriday.class);
        // Four hours pass on the shadow clock before the first unlock. A second unlock right after
        // adds nothing.
        ShadowSystemClock.advanceBy(Duration.ofHours(4));
        send(Intent.ACTION_USER_PRESENT);
        assertTrue(toast(), toast().contains("周 5"));
        int shown = ShadowToast.shownToastCount();
        send(Intent.ACTION_USER_PRESENT);
        assertEquals("once a day", shown, ShadowToast.shownToastCount());
    }

    @Test
    public void isSleepTimeShowsTheConfiguredTextOfTheHour() throws Exception {
        // The params are the hour 22, then the text. ${nowTime} becomes H:m without zero padding,
        // so 23:07 shows as 23:7.
        Phone.enable(IsSleepTime.class, "22", "该睡了, 现在 ${nowTime}");
        Phone.localTime(23, 7);
        send(Intent.ACTION_USER_PRESENT);
        assertEquals("该睡了, 现在 23:7", toast());
        // At noon no text applies, so the unlock shows nothing.
        Phone.localTime(12, 0);
        int shown = ShadowToast.shownToastCount();
        send(Intent.ACTION_USER_PRESENT);
        assertEquals("no text at noon", shown, ShadowToast.shownToastCount());
    }

    @Test
    public void lowPowerWarnsBelowTheThresholdUnlessCharging() throws Exception {
        Phone.enable(LowPower.class);
        // 15 while discharging is under the default threshold of 20 and warns. 14 while charging
        // and 50 while discharging both stay quiet.
        send(Phone.battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 15));
        assertEquals("当前电量为 15", toast());
        int shown = ShadowToast.shownToastCount();
        send(Phone.battery(BatteryManager.BATTERY_STATUS_CHARGING, 14));
        send(Phone.battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 50));
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void networkChangedWhileScreenOffShowsOnUnlock() throws Exception {
        Phone.enable(NetworkChanged.class);
        // With every network cleared there is no active network, which gives the no-network text.
        shadowOf((ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        // Three seconds on keeps each broadcast clear of the one-second repeat window.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        send(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals("当前无网络连接", toast());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // After screen off, the network change adds no toast; the same text appears at the next
        // unlock.
        send(Intent.ACTION_SCREEN_OFF);
        int shown = ShadowToast.shownToastCount();
        send(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(shown, ShadowToast.shownToastCount());
        send(Intent.ACTION_USER_PRESENT);
        assertTrue(ShadowToast.shownToastCount() > shown);
        assertEquals("当前无网络连接", toast());
    }

    @Test
    public void onScreenOffReportsTimeAndBatteryOnUnlock() throws Exception {
        Phone.enable(OnScreenOff.class);
        BatteryManager battery = (BatteryManager) Phone.app().getSystemService(Context.BATTERY_SERVICE);
        // Capacity is 50 at screen off and 45 at unlock, with 66 minutes between. The toast gives
        // 66 / 60 = 1 hour, 66 % 60 = 6 minutes, and a 50 - 45 = 5% drop.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 50);
        send(Intent.ACTION_SCREEN_OFF);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(66));
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 45);
        send(Intent.ACTION_USER_PRESENT);
        assertEquals("一共息屏了 1 小时6 分钟\n电量减少了 5%", toast());
    }

    @Test
    public void timeDuringScreenOnRemindsAtEachInterval() throws Exception {
        Phone.enable(TimeDuringScreenOn.class);
        // 29 minutes is under the 30-minute interval, so the tick is silent. One more minute
        // reaches it, and the toast counts 30 minutes on screen.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(29));
        int shown = ShadowToast.shownToastCount();
        send(Intent.ACTION_TIME_TICK);
        assertEquals(shown, ShadowToast.shownToastCount());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        send(Intent.ACTION_TIME_TICK);
        assertEquals("又过去了差不多 30 分钟，已经亮屏了 30 分钟了，注意休息", toast());
    }

    @Test
    public void timeToIntAnnouncesTheFullHour() throws Exception {
        Phone.enable(TimeToInt.class);
        // A tick at 9:00 announces the hour, and one at 9:01 shows nothing.
        Phone.localTime(9, 0);
        send(Intent.ACTION_TIME_TICK);
        assertEquals("现在是 9 点整", toast());
        Phone.localTime(9, 1);
        int shown = ShadowToast.shownToastCount();
        send(Intent.ACTION_TIME_TICK);
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void timeToWakeUpCountsDownInsideItsWindow() throws Exception {
        // The phone's clock stands near midnight (UTC), inside a window from 0:00; the countdown
        // reads the real clock, to a wake-up time an hour ago: 23 hours ahead, past midnight.
        LocalTime now = LocalTime.now(ZoneOffset.UTC);
        String wake = now.minusHours(1).getHour() + ":" + String.format("%02d", now.getMinute());
        // The params in order are the text, the wake-up time, the window start 0:00 and the window
        // end 0:10.
        Phone.enable(TimeToWakeUp.class, "还有 ${difference} 到 ${setTime}", wake, "0:00", "0:10");
        send(Intent.ACTION_USER_PRESENT);
        String shown = toast();
        // 22小时59分钟 is also accepted because the real minute can turn between building wake and the
        // toast.
        assertTrue(shown, shown.equals("还有 23小时00分钟 到 " + wake) || shown.equals("还有 22小时59分钟 到 " + wake));
        int count = ShadowToast.shownToastCount();
        // A tick right after the unlock toast is inside the reminder interval and adds nothing.
        // Ten minutes on, the next tick shows again.
        send(Intent.ACTION_TIME_TICK);
        assertEquals("not before the interval", count, ShadowToast.shownToastCount());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        send(Intent.ACTION_TIME_TICK);
        assertTrue(ShadowToast.shownToastCount() > count);
    }

    @Test
    public void timeToWakeUpKeepsRemindingPastMidnight() throws Exception {
        // Defaults: 23:00 to 7:00, every 10 minutes; the phone's clock starts at 0:00 (UTC).
        Phone.enable(TimeToWakeUp.class, "该睡了");
        // 23 h 55 min after midnight is 23:55, inside 23:00 to 7:00. Ten minutes more is 0:05,
        // still inside past midnight, so the tick reminds again.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(23 * 60 + 55));
        send(Intent.ACTION_USER_PRESENT);
        int shown = ShadowToast.shownToastCount();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        send(Intent.ACTION_TIME_TICK);
        assertTrue(ShadowToast.shownToastCount() > shown);
    }
}
