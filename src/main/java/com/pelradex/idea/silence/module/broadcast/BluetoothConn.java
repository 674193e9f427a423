/*
 * Shows a configured text when a Bluetooth device's ACL link connects or disconnects, with
 * ${device} replaced by the device name. onReceive acts only when
 * broadcastManager.interval(action, 1000) returns true, and then picks the text by action: index 0
 * for connect and index 1 for disconnect. loadConfig must run before the first broadcast, because
 * tips is read by position. getDefaultConfig lists the two texts in that same order.
 */
package com.pelradex.idea.silence.module.broadcast;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.pelradex.idea.silence.module.BroadcastHandlerImpl;
import com.pelradex.idea.silence.module.Config;

import java.util.List;

public class BluetoothConn extends BroadcastHandlerImpl {

    /**
     * Null until loadConfig sets it. Position 0 holds the connect text and position 1 the
     * disconnect text.
     */
    private List<String> tips;

    @Override
    public String[] broadcastName() {
        return new String[]{
                BluetoothDevice.ACTION_ACL_CONNECTED,
                BluetoothDevice.ACTION_ACL_DISCONNECTED,
        };
    }

    @Override
    public void onReceive(Intent intent) {
        if (broadcastManager.interval(intent.getAction(), 1000)) {
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // A broadcast without a device extra is dropped silently, with no text shown.
            if (bluetoothDevice != null) {
                ReplaceKeys replaceKeys = new ReplaceKeys()
                        .addKeyValue("${device}", bluetoothDevice.getName());
                // Only the two registered actions reach here, so every branch indexes a text that
                // getDefaultConfig supplies.
                switch (intent.getAction()) {
                    case BluetoothDevice.ACTION_ACL_CONNECTED: {
                        display(tips.get(0), replaceKeys);
                        break;
                    }
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED: {
                        display(tips.get(1), replaceKeys);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void loadConfig(Config params) {
        // The list is stored as returned, so a config with fewer than two entries makes tips.get
        // fail on the matching action.
        this.tips = params.getParams();
    }

    @Override
    public Config getDefaultConfig() {
        Config config = new Config();
        config.setHandlerName(handlerName());
        config.setVersion(2);
        config.getParams().add("${device} 出来工作了");
        config.getParams().add("${device} 去休息了");
        config.getParamsTips().add("设备连接");
        config.getParamsTips().add("设备断开");
        config.setConfigDesc("可以在配置词中使用'${device}'来替换设备名称.");
        return config;
    }

    @Override
    public void afterConfig() {
        display("保存文本成功");
    }

    @Override
    public String handlerDesc() {
        return "提醒蓝牙设备的连接与断开状态";
    }

    @Override
    public String handlerName() {
        return "蓝牙连接";
    }

}
