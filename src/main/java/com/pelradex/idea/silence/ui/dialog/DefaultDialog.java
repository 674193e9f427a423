/*
 * Full-width message dialog anchored to the bottom of the screen, with a single close button. The
 * view is inflated in the constructor, so the text and its alignment can be set before the dialog
 * is shown. onCreate then installs that view as the content and places the window at the bottom of
 * the screen. The setMessageAndShow helpers set the text and show the dialog in one call.
 */
package com.pelradex.idea.silence.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelradex.idea.silence.R;

/**
 * 底部弹窗
 */
public class DefaultDialog extends Dialog {

    private final View view;
    private final TextView textView;

    public DefaultDialog(@NonNull Context context) {
        super(context, R.style.defaultDialog);
        // Inflated without a parent because onCreate attaches it through setContentView.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_default, null);
        textView = view.findViewById(R.id.dialogDefault_message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            // 放置在屏幕下方
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        findViewById(R.id.dialogDefault_button).setOnClickListener(v -> {
            cancel();
        });
    }

    public void setMessage(String message) {
        textView.setText(message);
    }

    /**
     * This overload passes a string resource id to TextView.setText; it does not display the
     * number.
     */
    public void setMessage(int message) {
        textView.setText(message);
    }

    public void textLayout(boolean isLeft) {
        if (isLeft) {
            textView.setGravity(Gravity.START);
        } else {
            textView.setGravity(Gravity.CENTER);
        }
    }

    public void setMessageAndShow(String message) {
        setMessage(message);
        show();
    }

    public void setMessageAndShow(int message) {
        setMessage(message);
        show();
    }

    @Override
    public void show() {
        super.show();
        getWindow().setWindowAnimations(R.style.bottomAnimation);
    }
}
