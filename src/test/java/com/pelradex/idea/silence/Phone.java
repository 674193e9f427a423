package com.pelradex.idea.silence;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import com.pelradex.idea.silence.manager.Managers;
import com.pelradex.idea.silence.manager.impl.BcHandlerConfigManager;
import com.pelradex.idea.silence.manager.impl.BcHandlerManager;
import com.pelradex.idea.silence.manager.impl.BroadcastManager;
import com.pelradex.idea.silence.manager.impl.SettingManager;
import com.pelradex.idea.silence.manager.impl.ToastManager;
import com.pelradex.idea.silence.module.BroadcastHandler;
import com.pelradex.idea.silence.module.Config;
import com.pelradex.idea.silence.service.BroadcastService;
import com.pelradex.idea.silence.manager.impl.ContextManager;
import com.pelradex.idea.silence.module.BroadcastHandlerImpl;
import com.pelradex.idea.silence.service.NotificationListenerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Sets the phone up for a test: Robolectric keeps one class loader for the tests, so the managers
 * and the handlers' static state an earlier test left are forgotten first.
 */
public final class Phone {

    private Phone() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A fresh phone (none of the app's files), then a start of the app.
     */
    public static Managers fresh() throws Exception {
        // One zone for every test: TimeToWakeUp keeps the zone of its first load.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The app's files of an earlier test (configs, caches) are gone on a fresh phone.
        delete(app().getExternalFilesDir(null));
        return restart();
    }

    /**
     * The app started again: new managers, with the application as context, which read what the
     * app saved.
     */
    public static Managers restart() throws Exception {
        setStatic(Managers.class, "instance", null);
        Managers managers = Managers.getInstance();
        managers.getManager(ContextManager.class).setContext(app());
        setStatic(BroadcastHandlerImpl.class, "managers", managers);
        setStatic(BroadcastHandlerImpl.class, "broadcastManager", managers.getManager(BroadcastManager.class));
        setStatic(BroadcastHandlerImpl.class, "toastManager", managers.getManager(ToastManager.class));
        setStatic(BroadcastHandlerImpl.class, "setting", managers.getManager(SettingManager.class).getSetting());
        return managers;
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * The user's part: drawing over other apps and notification access granted.
     */
    public static void grant() {
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app(), NotificationListenerService.class).flattenToString());
    }

    private static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Waits for the app's background threads (plain "Thread-N" ones) to end, then runs what they
     * posted to the main thread.
     */
    public static void settle() throws InterruptedException {
        // Counted, not timed: an instrumented test's clock is the phone's, which stands still.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getName().startsWith("Thread-") && t.isAlive())) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Starts BroadcastService as the main screen does; it loads the handlers and registers their
     * receiver.
     */
    public static BcHandlerManager startService() {
        Robolectric.buildService(BroadcastService.class).create();
        return Managers.getInstance().getManager(BcHandlerManager.class);
    }

    /**
     * Starts the service, then enables the handler and sets its first params as the user would.
     */
    public static <T extends BroadcastHandler> T enable(Class<T> clazz, String... params) throws Exception {
        fresh();
        BcHandlerManager manager = startService();
        manager.enableHandler(clazz);
        T handler = handler(clazz);
        configure(handler, params);
        return handler;
    }

    /**
     * New params, loaded the way the main screen reloads them.
     */
    public static void configure(BroadcastHandler handler, String... params) throws InterruptedException {
        for (int i = 0; i < params.length; i++) {
            config(handler).getParams().set(i, params[i]);
        }
        Managers.getInstance().getManager(BcHandlerManager.class).reloadConfig();
        settle();
    }

    public static <T extends BroadcastHandler> T handler(Class<T> clazz) {
        for (BroadcastHandler handler : Managers.getInstance().getManager(BcHandlerManager.class).getHandlerList()) {
            if (clazz.isInstance(handler)) {
                return clazz.cast(handler);
            }
        }
        throw new AssertionError(clazz + " not found");
    }

    public static Config config(BroadcastHandler handler) {
        return Managers.getInstance().getManager(BcHandlerConfigManager.class).getConfig(handler);
    }

    /**
     * A broadcast from the system, handled to its end.
     */
    public static void send(String action) throws InterruptedException {
        send(new Intent(action));
    }

    public static void send(Intent intent) throws InterruptedException {
        app().sendBroadcast(intent);
        settle();
    }

    public static Intent battery(int status, int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level);
    }

    /**
     * Moves the default time zone so that the real clock reads hour:minute now.
     */
    public static void localTime(int hour, int minute) {
        long now = new Date().getTime();
        long day = 24 * 3600_000L;
        long offset = Math.floorMod((hour * 60L + minute) * 60_000L - now, day);
        if (offset > day / 2) {
            offset -= day;
        }
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "phone"));
    }

    /**
     * The text of the latest toast, read from its view as the user sees it.
     */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_msg)).getText().toString();
    }
}
