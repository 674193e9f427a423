/*
 * Shows custom-layout toasts from any thread by posting each request to the main looper, where a
 * fresh InnerToast is built, positioned and shown. The overload that takes a position and a
 * duration applies a Setting.Position and that duration. The plain overload keeps the defaults:
 * top gravity, a 40 offset and a short duration.
 */
package com.pelradex.idea.silence.manager.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.pelradex.idea.silence.R;
import com.pelradex.idea.silence.manager.Manager;
import com.pelradex.idea.silence.manager.Managers;
import com.pelradex.idea.silence.module.Setting;

import java.util.ArrayList;
import java.util.List;

/**
 * 吐司
 */
public class ToastManager implements Manager {

    private ContextManager contextManager;

    /**
     * Holds only the most recent toast; each call replaces it.
     */
    private InnerToast innerToast;

    /**
     * 消息列表
     */
    private List<String> messageList = new ArrayList<>();

    @Override
    public void init() {
        contextManager = Managers.getInstance().getManager(ContextManager.class);
    }

    public void showToast(String src) {
        // A Toast must be created on a thread with a looper, so construction is posted to the main
        // looper instead of running on the caller's thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            innerToast = new InnerToast(contextManager.getContext());
            innerToast.setTextAndShow(src);
        });
    }

    public void showToast(String src, Setting.Position position, int duration) {
        new Handler(Looper.getMainLooper()).post(() -> {
            innerToast = new InnerToast(contextManager.getContext());
            innerToast.setPosition(position);
            innerToast.setTextAndShow(src, duration);
        });
    }

    private static class InnerToast extends Toast {

        private final TextView textView;

        public InnerToast(Context context) {
            super(context);
            // Inflated with a null parent. The layout must contain a TextView with the id
            // toast_msg.
            View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
            textView = view.findViewById(R.id.toast_msg);
            setView(view);
            setDuration(Toast.LENGTH_SHORT);
            setGravity(Gravity.TOP, 0, 40);
        }

        @Override
        public void setText(@StringRes int resId) {
            textView.setText(resId);
        }

        /**
         * Unlike the resource overload, this override also calls show.
         */
        @Override
        public void setText(CharSequence s) {
            textView.setText(s);
            show();
        }

        public void setTextAndShow(@StringRes int resId) {
            setText(resId);
            show();
        }

        public void setTextAndShow(CharSequence s) {
            setText(s);
            show();
        }

        public void setTextAndShow(CharSequence s, int duration) {
            setText(s);
            setDuration(duration);
            show();
        }

        public void setPosition(Setting.Position position) {
            // TOP and BOTTOM both sit 40 away from their edge, and CENTER has no offset. A null
            // position throws NullPointerException at the switch.
            switch (position) {
                case TOP:
                    setGravity(Gravity.TOP, 0, 40);
                    break;
                case CENTER:
                    setGravity(Gravity.CENTER, 0, 0);
                    break;
                case BOTTOM:
                    setGravity(Gravity.BOTTOM, 0, 40);
                    break;
            }
        }
    }
}
