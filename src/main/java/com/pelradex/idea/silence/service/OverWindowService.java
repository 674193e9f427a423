/*
 * Shows a message in a floating overlay window drawn over other apps. Callers start it with the
 * intent from buildIntent. Each start command reads the text into a field and at once adds a new
 * centered overlay view, so repeated starts stack separate windows, each with its own text. A
 * window fades in and is removed when its button is touched; removing it does not stop the
 * service.
 */
package com.pelradex.idea.silence.service;

import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelradex.idea.silence.R;
import com.pelradex.idea.silence.utils.PrintUtil;

/**
 * 覆盖层信息服务
 */
public class OverWindowService extends Service {

    /**
     * The text travels under the "message" key, which onStartCommand reads back.
     */
    public static Intent buildIntent(Context context, String message) {
        Intent intent = new Intent(context, OverWindowService.class);
        intent.putExtra("message", message);
        return intent;
    }

    private String message;
    private WindowManager windowManager;

    @Override
    public void onCreate() {
        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed brings no intent, so no message to show.
        if (intent != null) {
            message = intent.getStringExtra("message");
            createWindow();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PrintUtil.println("服务被停止");
    }

    /**
     * 创建窗口
     */
    private void createWindow() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // This is the pre-O overlay type; on API 26 and later it is replaced below with
        // TYPE_APPLICATION_OVERLAY, the type those versions require for windows over other apps.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.TRANSPARENT;
        // Lets touches outside the window's bounds reach the windows behind it instead of being
        // blocked.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        layoutParams.gravity = Gravity.CENTER;
        View view = LayoutInflater.from(getApplication()).inflate(R.layout.window_message, null);
        windowManager.addView(view, layoutParams);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        animator.setDuration(600);
        animator.start();

        TextView msgView = view.findViewById(R.id.overWindow_message);
        msgView.setText(message);
        Button button = view.findViewById(R.id.overWindow_button);
        // This is a touch listener, not a click listener, so the first touch event already removes
        // the window; returning true consumes that event.
        button.setOnTouchListener((v, event) -> {
            windowManager.removeView(view);
            return true;
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
