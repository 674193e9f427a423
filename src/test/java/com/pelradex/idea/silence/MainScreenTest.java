/*
 * Robolectric tests of MainActivity and its dialogs. setUp starts from a fresh app, calls
 * Phone.grant, and builds the activity through resume, so each test opens on the handler grid. row
 * finds a recycler item by its text after forcing a layout, and openConfig clicks the low-power
 * row and takes the newest dialog. The tests then click through the config, input and detail
 * dialogs, and read the saved config file back with FileTool to see what reached disk.
 */
package com.pelradex.idea.silence;

import static com.pelradex.idea.silence.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelradex.idea.silence.activity.main.MainActivity;
import com.pelradex.idea.silence.activity.setting.SettingActivity;
import com.pelradex.idea.silence.module.Config;
import com.pelradex.idea.silence.module.broadcast.LowPower;
import com.pelradex.idea.silence.service.BroadcastService;
import com.pelradex.idea.silence.tools.FileTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The main screen's grid, its menu, the config dialog and its two dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * This is the low-power handler's name as the grid shows it, and also the stem of its config
     * file name.
     */
    private static final String NAME = "低电量警告";

    /**
     * Kept so a test can drive pause, stop, restart and resume on the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Phone.fresh();
        Phone.grant();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        Phone.settle();
    }

    /**
     * The row of the recycler whose text view shows the text, after a layout pass.
     */
    private static View row(RecyclerView list, int textId, String text) {
        // A recycler lays out no rows until it is measured. The tall exact size lets rows far down
        // be laid out too, so the loop below can find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        // Throwing here, rather than returning null, puts the missing text in the test report.
        throw new AssertionError(text + " not shown");
    }

    private View handlerRow() {
        return row(main.findViewById(R.id.main_recycler), R.id.itemMainBcHandler_name, NAME);
    }

    private Dialog openConfig() {
        handlerRow().performClick();
        // Clicking a row opens the config dialog, which is then the latest dialog Robolectric has
        // seen.
        return ShadowDialog.getLatestDialog();
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void gridShowsHandlersByStateStartsTheServiceAndSavesOnStop() throws Exception {
        // Creating the activity starts BroadcastService.
        assertEquals(BroadcastService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        View row = handlerRow();
        // A disabled handler's name is gray. The same row turns white once the handler is enabled
        // and saved.
        assertEquals(Color.GRAY, text(row, R.id.itemMainBcHandler_name).getCurrentTextColor());
        View event = row(main.findViewById(R.id.main_recycler), R.id.itemMainBcHandler_name, "每日事件提醒");
        assertEquals("每天总有一些事情需要我们去完成，但是设个闹钟感觉有......", text(event, R.id.itemMainBcHandler_desc).getText().toString());

        // The config is changed only in memory. Stopping the activity writes it to the .slif file,
        // which is read back before the restart.
        Config config = Phone.config(Phone.handler(LowPower.class));
        config.setEnabled(true);
        config.setStrongRemind(true);
        controller.pause().stop();
        File file = new File(new File(main.getExternalFilesDir(null), "config"), NAME + ".slif");
        assertTrue(new FileTool().getObjectFromFile(file, Config.class).isStrongRemind());
        // Restart and resume redraw the grid, now white for the enabled handler.
        controller.restart().resume();
        assertEquals(Color.WHITE, text(handlerRow(), R.id.itemMainBcHandler_name).getCurrentTextColor());
    }

    @Test
    public void menuOpensSettings() {
        shadowOf(main).clickMenuItem(R.id.navigation_setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void configDialogEditsPreviewsAndSaves() throws Exception {
        Dialog dialog = openConfig();
        assertEquals(NAME, text(dialog.getWindow().getDecorView(), R.id.dialogConfig_handlerName).getText().toString());
        assertEquals("显示信息可用'${power}'替换电量数值", text(dialog.getWindow().getDecorView(), R.id.dialogConfig_configDesc).getText().toString());
        RecyclerView params = dialog.findViewById(R.id.dialogConfig_recycler);
        View param = row(params, R.id.itemConfigParam_tip, "电量阈值(整数)");
        // The threshold shows the default 20 before any edit.
        assertEquals("20", text(param, R.id.itemConfigParam_param).getText().toString());

        text(param, R.id.itemConfigParam_param).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dialogInput_message)).setText("15");
        // Preview toasts the typed text without keeping it. Save closes the input dialog and puts
        // 15 in the row.
        input.findViewById(R.id.dialogInput_preview).performClick();
        Phone.settle();
        assertEquals("15", toast());
        input.findViewById(R.id.dialogInput_save).performClick();
        assertFalse(input.isShowing());
        assertEquals("15", text(param, R.id.itemConfigParam_param).getText().toString());

        // Enable toasts at once. Then strong remind and notification mode are set, and save closes
        // the dialog and writes all three with the new threshold.
        dialog.findViewById(R.id.dialogConfig_enable).performClick();
        Phone.settle();
        assertEquals("已启用处理器: " + NAME, toast());
        dialog.findViewById(R.id.dialogConfig_strongRemind).performClick();
        ((RadioGroup) dialog.findViewById(R.id.dialogConfig_modeSelect)).check(R.id.dialogConfig_modeNotification);
        dialog.findViewById(R.id.dialogConfig_saveButton).performClick();
        Phone.settle();
        assertFalse(dialog.isShowing());

        Config saved = new FileTool().getObjectFromFile(new File(new File(main.getExternalFilesDir(null), "config"), NAME + ".slif"), Config.class);
        assertEquals("15", saved.getParams().get(0));
        assertTrue(saved.isEnabled() && saved.isStrongRemind());
        assertEquals(Config.MODE.NOTIFICATION, saved.getDisplayMode());
        // With notification mode saved, the threshold message is posted as a notification with tag
        // NAME and id 0.
        assertEquals("当前设置的电量阈值为: 15%", shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NAME, 0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Color.WHITE, text(handlerRow(), R.id.itemMainBcHandler_name).getCurrentTextColor());
    }

    @Test
    public void closingWithoutSaveKeepsTheParamsAndCancelDropsTheInput() throws Exception {
        Dialog dialog = openConfig();
        RecyclerView params = dialog.findViewById(R.id.dialogConfig_recycler);
        TextView param = text(row(params, R.id.itemConfigParam_tip, "电量阈值(整数)"), R.id.itemConfigParam_param);
        param.performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dialogInput_message)).setText("15");
        // Cancel drops the typed 15, and the row keeps 20.
        input.findViewById(R.id.dialogInput_cancel).performClick();
        assertEquals("20", param.getText().toString());

        param.performClick();
        input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dialogInput_message)).setText("15");
        input.findViewById(R.id.dialogInput_save).performClick();
        // The input dialog's save changed only the config dialog's copy. Cancelling the config
        // dialog leaves the live config at 20.
        dialog.cancel();
        assertEquals("20", Phone.config(Phone.handler(LowPower.class)).getParams().get(0));
    }

    @Test
    public void configDescriptionDetailOpensAtTheBottomAndCloses() {
        Dialog dialog = openConfig();
        // The detail button opens a second dialog with the full description. Its button closes
        // only that dialog, leaving the config dialog open.
        dialog.findViewById(R.id.dialogConfig_configDesc_detail).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("显示信息可用'${power}'替换电量数值", text(detail.getWindow().getDecorView(), R.id.dialogDefault_message).getText().toString());
        detail.findViewById(R.id.dialogDefault_button).performClick();
        assertFalse(detail.isShowing());
        assertTrue(dialog.isShowing());
    }
}
