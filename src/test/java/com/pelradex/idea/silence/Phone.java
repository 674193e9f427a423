package com.pelradex.idea.silence;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import com.pelradex.idea.silence.manager.Managers;
import com.pelradex.idea.silence.manager.impl.ContextManager;
import com.pelradex.idea.silence.module.BroadcastHandlerImpl;
import com.pelradex.idea.silence.service.NotificationListenerService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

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
     * A new Managers with the application as context, as a fresh start of the app has.
     */
    public static Managers fresh() throws Exception {
        setStatic(Managers.class, "instance", null);
        Managers managers = Managers.getInstance();
        managers.getManager(ContextManager.class).setContext(app());
        for (String name : new String[]{"managers", "broadcastManager", "toastManager", "setting"}) {
            Field field = BroadcastHandlerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            Object value = managers;
            if (name.equals("broadcastManager")) {
                value = managers.getManager(com.pelradex.idea.silence.manager.impl.BroadcastManager.class);
            } else if (name.equals("toastManager")) {
                value = managers.getManager(com.pelradex.idea.silence.manager.impl.ToastManager.class);
            } else if (name.equals("setting")) {
                value = managers.getManager(com.pelradex.idea.silence.manager.impl.SettingManager.class).getSetting();
            }
            field.set(null, value);
        }
        return managers;
    }

    /**
     * The user's part: drawing over other apps and notification access granted.
     */
    public static void grant() {
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app(), NotificationListenerService.class).flattenToString());
    }

    public static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Waits for the app's background threads (plain "Thread-N" ones) to end, then runs what they
     * posted to the main thread.
     */
    public static void settle() throws InterruptedException {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("Thread-") && t.isAlive()));
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(10);
        } while (System.nanoTime() < end);
        throw new AssertionError("timed out");
    }

    /**
     * The text of the latest toast, read from its view as the user sees it.
     */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_msg)).getText().toString();
    }
}
