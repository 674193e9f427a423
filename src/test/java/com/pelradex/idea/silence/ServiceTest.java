/*
 * Drives the app's services and screens under Robolectric through the Phone helpers. Each test
 * starts from Phone.fresh() and builds the service or activity by hand. It then reads the results
 * back from shadowed system services: the notification manager, the vibrator, the window manager
 * and the toasts. Phone.settle() follows each step whose effects arrive on background threads or
 * the main looper, so the assertions see the finished state.
 */
package com.pelradex.idea.silence;

import static com.pelradex.idea.silence.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelradex.idea.silence.activity.setting.SettingActivity;
import com.pelradex.idea.silence.manager.Managers;
import com.pelradex.idea.silence.manager.impl.SelfNotificationManager;
import com.pelradex.idea.silence.manager.impl.SettingManager;
import com.pelradex.idea.silence.module.Config;
import com.pelradex.idea.silence.module.broadcast.LowPower;
import com.pelradex.idea.silence.service.BroadcastService;
import com.pelradex.idea.silence.service.OverWindowService;
import com.pelradex.idea.silence.ui.dialog.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * BroadcastService, the display modes, the activity's own notifications
 * and the confirm dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /**
     * Notifications are read back through this manager's shadow, by tag and id;
     * getNotification(-1) looks up id -1 with no tag, which is where the ongoing notification is
     * expected.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void broadcastServiceRegistersEnabledHandlersAndTheOngoingNotification() throws Exception {
        Managers managers = Phone.fresh();
        // Turned on before the service is created, because the assertions below expect the ongoing
        // notification right after create.
        managers.getManager(SettingManager.class).getSetting().setShowNotification(true);
        ServiceController<BroadcastService> service = Robolectric.buildService(BroadcastService.class).create();
        Phone.settle();
        assertEquals("悄悄已启动，打扰了", toast());
        assertNotNull(shadowOf(notifications()).getNotification(-1));
        // Exactly one receiver is expected for all handlers together, not one per handler.
        assertEquals(1, shadowOf(Phone.app()).getRegisteredReceivers().size());

        Phone.handler(LowPower.class);
        // The count is taken before the broadcast, so an unchanged count proves that the handler,
        // still disabled after a fresh start, showed nothing.
        int shown = ShadowToast.shownToastCount();
        Phone.send(Phone.battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 15));
        assertEquals("disabled", shown, ShadowToast.shownToastCount());
        // Enabled directly on its config, without reloadConfig; the very next broadcast is still
        // expected to reach the handler.
        Phone.config(Phone.handler(LowPower.class)).setEnabled(true);
        Phone.send(Phone.battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 14));
        assertEquals("当前电量为 14", toast());

        // Destroying must undo all three effects of create: a closing toast, the ongoing
        // notification cancelled and the receiver unregistered.
        service.destroy();
        Phone.settle();
        assertEquals("悄悄已停止运行...不好意思", toast());
        assertNull(shadowOf(notifications()).getNotification(-1));
        assertTrue(shadowOf(Phone.app()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void displayShowsANotificationOrAnOverlayAndVibratesOnStrongRemind() throws Exception {
        LowPower handler = Phone.enable(LowPower.class);
        Config config = Phone.config(handler);
        // In notification mode the message is posted under a tag with id 0, and strong remind adds
        // a vibration, which is expected to last 600 ms.
        config.setDisplayMode(Config.MODE.NOTIFICATION);
        config.setStrongRemind(true);
        handler.display("有消息");
        Notification notification = shadowOf(notifications()).getNotification("低电量警告", 0);
        assertEquals("有消息", notification.extras.getString(Notification.EXTRA_TEXT));
        Vibrator vibrator = (Vibrator) Phone.app().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(600, shadowOf(vibrator).getMilliseconds());

        config.setDisplayMode(Config.MODE.DIALOG);
        handler.display("弹窗消息");
        // In dialog mode display only starts OverWindowService; the test takes the recorded
        // intent, builds the service from it and sends the start command itself.
        Intent intent = shadowOf(Phone.app()).getNextStartedService();
        Robolectric.buildService(OverWindowService.class, intent).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(Phone.app().getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        // The newest window is the overlay that was just added.
        View window = views.get(views.size() - 1);
        assertEquals("弹窗消息", ((TextView) window.findViewById(R.id.overWindow_message)).getText().toString());
        long now = SystemClock.uptimeMillis();
        // A touch-down, not a click, is dispatched on the button, and that alone is expected to
        // remove the overlay.
        window.findViewById(R.id.overWindow_button).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(windows.getViews().isEmpty());
        // A sticky restart after the process was killed brings a null intent.
        Robolectric.buildService(OverWindowService.class).create().get().onStartCommand(null, 0, 2);
        assertTrue(windows.getViews().isEmpty());
    }

    @Test
    public void selfNotificationsGoThroughTheCurrentActivity() throws Exception {
        Managers managers = Phone.fresh();
        // The activity is set up first, because self notifications go through the current
        // activity.
        Robolectric.buildActivity(SettingActivity.class).setup();
        SelfNotificationManager self = managers.getManager(SelfNotificationManager.class);
        self.showDefaultNotification();
        assertNotNull(shadowOf(notifications()).getNotification(-1));
        self.showMessageNotification("标题", "内容");
        assertEquals("内容", shadowOf(notifications()).getNotification("标题", 0).extras.getString(Notification.EXTRA_TEXT));
        // Both cancels must leave the manager empty, so neither notification may linger under
        // another tag or id.
        self.cancelNotification("标题");
        self.cancelDefaultNotification();
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void confirmDialogRunsItsTwoButtons() throws Exception {
        Phone.fresh();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        StringBuilder pressed = new StringBuilder();
        // Each button appends to pressed, so the final string shows which callback ran and in what
        // order.
        ConfirmDialog dialog = new ConfirmDialog(activity, "确定吗?") {
            @Override
            public void positive() {
                pressed.append("yes ");
            }

            @Override
            public void negative() {
                pressed.append("no");
            }
        };
        dialog.show();
        assertEquals("确定吗?", ((TextView) dialog.findViewById(R.id.dialogConfirm_message)).getText().toString());
        // Left is expected to run positive and right to run negative; the joined result "yes no"
        // fixes that mapping.
        dialog.findViewById(R.id.dialogConfirm_left).performClick();
        dialog.findViewById(R.id.dialogConfirm_right).performClick();
        assertEquals("yes no", pressed.toString());
    }
}
