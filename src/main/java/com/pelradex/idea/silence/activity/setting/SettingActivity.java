/*
 * Binds four settings controls to the one Setting object from SettingManager: a notification
 * toggle, toast-length and toast-position spinners, and a vibration-length field. Every change is
 * written into Setting and followed at once by saveSetting, with no separate save step. Spinner
 * positions are stored directly, so the order of the toastLength and toastPosition array resources
 * must line up with what the stored values mean.
 */
package com.pelradex.idea.silence.activity.setting;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.pelradex.idea.silence.R;
import com.pelradex.idea.silence.activity.base.BaseActivity;
import com.pelradex.idea.silence.listener.TextChangedEndListener;
import com.pelradex.idea.silence.manager.impl.NotificationManager;
import com.pelradex.idea.silence.manager.impl.SettingManager;
import com.pelradex.idea.silence.manager.impl.ToastManager;
import com.pelradex.idea.silence.module.Setting;
import com.pelradex.idea.silence.ui.text.OneLineEditView;

public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        SettingManager settingManager = managers.getManager(SettingManager.class);
        final Setting setting = settingManager.getSetting();

        // 设置常驻通知
        final CheckBox showNotificationBox = findViewById(R.id.setting_showNotification_checkBox);
        showNotificationBox.setChecked(setting.isShowNotification());
        // The listener sits on the whole row, not the box: the box is flipped first and Setting
        // copies its new state, so the two cannot drift apart; the default notification is then
        // shown or cancelled to match.
        findViewById(R.id.setting_showNotification).setOnClickListener(v -> {
            showNotificationBox.setChecked(!showNotificationBox.isChecked());
            setting.setShowNotification(showNotificationBox.isChecked());
            settingManager.saveSetting();

            NotificationManager notificationManager = managers.getManager(NotificationManager.class);
            if (setting.isShowNotification()) {
                notificationManager.showDefaultNotification();
            } else {
                notificationManager.cancelDefaultNotification();
            }
        });

        // 设置提示显示时长
        Spinner lengthSpinner = findViewById(R.id.setting_toastLength_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.toastLength, R.layout.item_setting_spinner);
        lengthSpinner.setAdapter(adapter);
        // The stored toast length is the spinner index itself, so it must fall inside the
        // toastLength array; for example 1 selects the second entry.
        lengthSpinner.setSelection(setting.getToastLength());
        // A Spinner normally reports its initial selection once after layout, which writes back
        // the same value and saves once more.
        lengthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setting.setToastLength(position);
                settingManager.saveSetting();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 设置提示位置
        Spinner positionSpinner = findViewById(R.id.setting_toastPosition_spinner);
        ArrayAdapter<CharSequence> adapter_position = ArrayAdapter.createFromResource(this, R.array.toastPosition, R.layout.item_setting_spinner);
        positionSpinner.setAdapter(adapter_position);
        // Position round-trips through the enum ordinal: picking the third entry (position 2)
        // stores Setting.Position.values()[2], so the array entries must follow the enum's
        // declaration order.
        positionSpinner.setSelection(setting.getPosition().ordinal());
        positionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setting.setPosition(Setting.Position.values()[position]);
                settingManager.saveSetting();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 设置提示震动时间
        OneLineEditView vibrateLengthEdit = findViewById(R.id.setting_vibrateLength_edit);
        vibrateLengthEdit.setText(String.valueOf(setting.getVibrateLength()));
        vibrateLengthEdit.addTextChangedListener(new TextChangedEndListener() {

            // Fetched once when the listener is created and reused for every message.
            private final ToastManager toastManager = managers.getManager(ToastManager.class);

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Empty or non-numeric text throws here and reaches the catch, leaving Setting
                    // unchanged. Only the upper bound is enforced: "15000" shows a warning and
                    // stores 10000, while the field still shows 15000.
                    int time = Integer.parseInt(s.toString());
                    if (time > 10000) {
                        toastManager.showToast("请将震动提示时长调至10000ms以下");
                        time = 10000;
                    }
                    setting.setVibrateLength(time);
                    settingManager.saveSetting();
                } catch (NumberFormatException e) {
                    toastManager.showToast("请输入整数");
                }
            }
        });
    }
}
