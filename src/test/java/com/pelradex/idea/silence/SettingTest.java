/*
 * Exercises the settings screen by driving its views directly, then checks each value both in the
 * "setting" preferences file and in how the app behaves. setUp gives every test a fresh phone and
 * an open screen. Every edit is followed by Phone.settle() so that saving and any posted work
 * finish before the test reads anything. The restart test keeps the saved file while it rebuilds
 * the managers, so the reopened screen shows what was stored.
 */
package com.pelradex.idea.silence;

import static com.pelradex.idea.silence.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelradex.idea.silence.activity.setting.SettingActivity;
import com.pelradex.idea.silence.module.broadcast.LowPower;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen saves each setting, the app follows it, and it survives a
 * restart.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Opened anew by setUp for every test, on a phone that has none of the app's files.
     */
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        Phone.fresh();
        activity = open();
    }

    private static SettingActivity open() throws InterruptedException {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Settled so that whatever the screen posted while loading has run before a test touches
        // its views.
        Phone.settle();
        return activity;
    }

    /**
     * The preferences file the settings are written to; tests read values from here rather than
     * from the screen, to prove each value was actually saved.
     */
    private static SharedPreferences saved() {
        return Phone.app().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /**
     * Settled so that the selection has been handled and saved before the caller reads it back.
     */
    private void select(int spinner, int position) throws InterruptedException {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        Phone.settle();
    }

    /**
     * Setting the text is the whole edit; settle then lets validation and saving finish.
     */
    private void vibrate(String text) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.setting_vibrateLength_edit)).setText(text);
        Phone.settle();
    }

    @Test
    public void ongoingNotificationRowFlipsSavesAndShows() {
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        CheckBox box = activity.findViewById(R.id.setting_showNotification_checkBox);
        // The click goes on the whole row, not on the check box, and that one click must flip the
        // box, save the flag and post the ongoing notification.
        activity.findViewById(R.id.setting_showNotification).performClick();
        assertTrue(box.isChecked());
        // Each default is the opposite of the expected value, so a missing key fails the assertion
        // instead of passing it.
        assertTrue(saved().getBoolean("showNotification", false));
        assertNotNull(shadowOf(notifications).getNotification(-1));

        activity.findViewById(R.id.setting_showNotification).performClick();
        assertFalse(box.isChecked());
        assertFalse(saved().getBoolean("showNotification", true));
        assertNull(shadowOf(notifications).getNotification(-1));
    }

    @Test
    public void toastLengthAndPositionAreSavedAndFollowed() throws Exception {
        // Toast length is saved as the spinner position, while toast position is saved by name, as
        // the CENTER string shows.
        select(R.id.setting_toastLength_spinner, 1);
        assertEquals(1, saved().getInt("toastLength", 0));
        select(R.id.setting_toastPosition_spinner, 1);
        assertEquals("CENTER", saved().getString("toastPosition", null));

        // display is called directly, so the handler needs no enabling; the toast must follow the
        // saved choices, with length position 1 giving LENGTH_LONG.
        Phone.handler(LowPower.class).display("测试");
        Phone.settle();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("测试", toast());
        assertEquals(Gravity.CENTER, toast.getGravity());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
    }

    @Test
    public void vibrationLengthIsCappedAndNeedsAnInteger() throws Exception {
        vibrate("800");
        assertEquals(800, saved().getInt("vibrateLength", 0));
        // Above the cap, the screen shows a warning and saves the cap itself, 10000, instead of
        // keeping the earlier 800.
        vibrate("15000");
        assertEquals("请将震动提示时长调至10000ms以下", toast());
        assertEquals(10000, saved().getInt("vibrateLength", 0));
        // A decimal and an empty field are both refused with the integer warning, and both leave
        // the saved 10000 untouched.
        vibrate("1.5");
        assertEquals("请输入整数", toast());
        vibrate("");
        assertEquals("请输入整数", toast());
        assertEquals(10000, saved().getInt("vibrateLength", 0));
    }

    @Test
    public void settingsSurviveARestart() throws Exception {
        activity.findViewById(R.id.setting_showNotification).performClick();
        select(R.id.setting_toastLength_spinner, 1);
        select(R.id.setting_toastPosition_spinner, 2);
        vibrate("800");

        // Unlike fresh, restart drops the managers but keeps the app's files, so the reopened
        // screen must read every value back from storage.
        Phone.restart();
        SettingActivity again = open();
        assertTrue(((CheckBox) again.findViewById(R.id.setting_showNotification_checkBox)).isChecked());
        assertEquals(1, ((Spinner) again.findViewById(R.id.setting_toastLength_spinner)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) again.findViewById(R.id.setting_toastPosition_spinner)).getSelectedItemPosition());
        assertEquals("800", ((EditText) again.findViewById(R.id.setting_vibrateLength_edit)).getText().toString());
    }
}
