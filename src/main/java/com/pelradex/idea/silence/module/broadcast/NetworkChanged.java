/*
 * Shows a message when the device's active connection changes, and holds it until the next unlock
 * if the change happened while the screen was off. A connectivity broadcast with the screen off
 * only sets showOnScreenOn. A connectivity broadcast with the screen on, or an unlock while that
 * flag is set, scans every network, prefers Wi-Fi over mobile, and displays either noNetwork or
 * isConnected with ${networkType} filled in. A two-second gate on lastTime suppresses repeats, and
 * loadConfig can replace both texts.
 */
package com.pelradex.idea.silence.module.broadcast;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.pelradex.idea.silence.manager.impl.ContextManager;
import com.pelradex.idea.silence.module.BroadcastHandlerImpl;
import com.pelradex.idea.silence.module.Config;

import java.util.List;

public class NetworkChanged extends BroadcastHandlerImpl {

    /**
     * Default texts, also written into getDefaultConfig as params 0 and 1; isConnected carries the
     * ${networkType} placeholder that is replaced at display time.
     */
    private String noNetwork = "当前无网络连接";
    private String isConnected = "当前网络连接方式为: ${networkType}";

    /**
     * Set by a connectivity change while the screen is off. It is cleared only after a message
     * actually passes the two-second gate, so a deferred message survives an unlock that the gate
     * rejects.
     */
    private boolean showOnScreenOn = false;
    /**
     * Starts at construction time, so nothing can be shown in the handler's first two seconds.
     */
    private Long lastTime = System.currentTimeMillis();

    @Override
    public String[] broadcastName() {
        return new String[]{Intent.ACTION_USER_PRESENT,
                Intent.ACTION_SCREEN_OFF,
                ConnectivityManager.CONNECTIVITY_ACTION};
    }

    @Override
    public void onReceive(Intent intent) {
        // Screen state comes from broadcastManager; this branch only marks the change and shows
        // nothing.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) && !broadcastManager.isScreenOn()) {
            // 当网络发生变化时，屏幕熄灭状态，将标志位改变
            showOnScreenOn = true;
        }
        // Two triggers share the display path: an unlock after a screen-off change, or any
        // connectivity change while the screen is on.
        if (
                // 用户解锁，且前面网络已发生改变，弹出提示
                (intent.getAction().equals(Intent.ACTION_USER_PRESENT) && showOnScreenOn)
                        || (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) && broadcastManager.isScreenOn())) {
            ContextManager contextManager = managers.getManager(ContextManager.class);
            // 获取网络管理器
            ConnectivityManager connectivityManager = (ConnectivityManager) contextManager.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // 连接的网络名称
            String networkName = "";
            // 网络种类
            int network = -1;
            // Wi-Fi always overwrites network and networkName, while mobile claims network only if
            // nothing was found yet, so Wi-Fi wins in either order. With [mobile, Wi-Fi], mobile
            // is set first and then replaced.
            for (Network network1 : connectivityManager.getAllNetworks()) {
                // 逐一判断当前连接的网络
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network1);
                // Null info and networks that are not connected are skipped. Types other than
                // Wi-Fi and mobile match no case and leave network at -1.
                if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED && networkInfo.isConnected()) {
                    switch (networkInfo.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                            network = ConnectivityManager.TYPE_WIFI;
                            // Without extra info the label is just "Wifi", and older versions look
                            // up the Wi-Fi name below.
                            if (networkInfo.getExtraInfo() != null && !networkInfo.getExtraInfo().equals("")) {
                                networkName = "Wifi: " + networkInfo.getExtraInfo();
                            } else {
                                networkName = "Wifi";
                            }
                            break;
                        case ConnectivityManager.TYPE_MOBILE:
                            if (network == -1) {
                                network = ConnectivityManager.TYPE_MOBILE;
                            }
                            break;
                    }
                }
            }
            // 每两秒仅提示一次
            if (lastTime.compareTo(System.currentTimeMillis() - 2000) < 0) {
                if (network == -1) {
                    // 当前无网络连接
                    display(noNetwork);
                } else {
                    switch (network) {
                        case ConnectivityManager.TYPE_WIFI:
                            // Runs only when the extra info was empty (the label is exactly
                            // "Wifi") and the SDK is below P. If getConnectionInfo returns null,
                            // the label becomes "Wifi: null".
                            if (networkName.equals("Wifi") && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                // 未获取到Wifi名称
                                WifiInfo wifiInfo = ((WifiManager) contextManager.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                                networkName = "Wifi: " + (wifiInfo != null ? wifiInfo.getSSID() : null);
                            }
                            break;
                        case ConnectivityManager.TYPE_MOBILE:
                            // For mobile, networkName is still empty from the scan, so the fixed
                            // label is supplied here.
                            networkName = "数据流量";
                            break;
                    }
                    ReplaceKeys replaceKeys = new ReplaceKeys()
                            .addKeyValue("${networkType}", networkName);
                    display(isConnected, replaceKeys);
                }
                // Restarting the gate and clearing the deferral flag together means one display
                // consumes a pending screen-off change.
                lastTime = System.currentTimeMillis();
                showOnScreenOn = false;
            }
        }
    }

    @Override
    public void loadConfig(Config config) {
        // Both texts are replaced only when at least two params exist; with fewer, the current
        // texts stay, and extra params are ignored.
        List<String> params = config.getParams();
        if (params.size() > 1) {
            noNetwork = params.get(0);
            isConnected = params.get(1);
        }
    }

    @Override
    public Config getDefaultConfig() {
        Config config = new Config();
        config.setVersion(2);
        config.setHandlerName(handlerName());
        config.getParams().add(noNetwork);
        config.getParams().add(isConnected);
        config.getParamsTips().add("网络不可用");
        config.getParamsTips().add("网络可用");
        config.setConfigDesc("当网络可用时:\n" +
                "${networkType} -> 可用网络类型");
        return config;
    }

    @Override
    public void afterConfig() {
        display("保存文本成功");
    }

    @Override
    public String handlerDesc() {
        return "当网络连接方式改变时，给予提示。" +
                "息屏过程中网络连接方式变化了，会在下一次开屏后显示提示";
    }

    @Override
    public String handlerName() {
        return "联网状态提示";
    }

}
