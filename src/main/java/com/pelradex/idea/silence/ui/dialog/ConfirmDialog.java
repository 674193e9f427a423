/*
 * Centered confirmation dialog that shows a message and routes its two buttons to abstract
 * callbacks: the left button calls positive and the right calls negative. Neither callback closes
 * the dialog here, so subclasses decide whether to dismiss it.
 */
package com.pelradex.idea.silence.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelradex.idea.silence.R;
import com.pelradex.idea.silence.ui.dialog.base.CenterDialog;

/**
 * 确认窗口
 */
public abstract class ConfirmDialog extends CenterDialog {

    private String message;

    /**
     * Delegates to the one-argument constructor, then stores the text that onCreate puts into the
     * message view.
     */
    public ConfirmDialog(@NonNull Context context, String message) {
        this(context);
        this.message = message;
    }

    public ConfirmDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView msgView = findViewById(R.id.dialogConfirm_message);
        msgView.setText(message);

        findViewById(R.id.dialogConfirm_left).setOnClickListener(v -> positive());
        findViewById(R.id.dialogConfirm_right).setOnClickListener(v -> negative());
    }

    public abstract void positive();

    public abstract void negative();

    @Override
    protected int layout() {
        return R.layout.dialog_confirm;
    }
}
