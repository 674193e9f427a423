/*
 * Centered dialog for editing one text value, prefilled with the given message. Save passes the
 * edited text to the subclass's saveMessage and closes the dialog. Preview hands the current text
 * to the broadcast handler's display method without saving or closing. Cancel closes the dialog
 * and discards the edit.
 */
package com.pelradex.idea.silence.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.pelradex.idea.silence.R;
import com.pelradex.idea.silence.module.BroadcastHandler;
import com.pelradex.idea.silence.ui.dialog.base.CenterDialog;

/**
 * 输入框
 */
public abstract class InputDialog extends CenterDialog {

    private BroadcastHandler handler;
    private String message;

    private InputDialog(@NonNull Context context) {
        super(context);
    }

    public InputDialog(@NonNull Context context, BroadcastHandler handler, String message) {
        super(context);
        this.handler = handler;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText input = findViewById(R.id.dialogInput_message);
        input.setText(message);

        findViewById(R.id.dialogInput_save).setOnClickListener(view -> {
            // saveMessage runs before cancel, so the subclass receives the text while the dialog
            // is still open.
            saveMessage(input.getText().toString());
            cancel();
        });
        // 预览按钮
        findViewById(R.id.dialogInput_preview).setOnClickListener(view -> {
            // 展示预览内容
            handler.display(input.getText().toString());
        });
        findViewById(R.id.dialogInput_cancel).setOnClickListener(view -> cancel());
    }

    public abstract void saveMessage(String message);

    @Override
    protected int layout() {
        return R.layout.dialog_input;
    }
}
