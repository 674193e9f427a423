/*
 * Base for dialogs shown in the middle of the screen with the defaultDialog style. A subclass
 * supplies only the layout resource, which onCreate sets as content before centering the window.
 */
package com.pelradex.idea.silence.ui.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;

import androidx.annotation.NonNull;

import com.pelradex.idea.silence.R;

/**
 * 居中弹窗，显示子类给出的布局
 */
public abstract class CenterDialog extends Dialog {

    public CenterDialog(@NonNull Context context) {
        super(context, R.style.defaultDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        Window window = getWindow();
        // getWindow may return null, and then centering is skipped rather than failing.
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
    }

    protected abstract int layout();
}
