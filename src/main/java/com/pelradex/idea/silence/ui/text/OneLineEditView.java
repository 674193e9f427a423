/*
 * An AppCompat edit text that forces a single line in its constructor. Its one constructor is the
 * one XML layout inflation calls.
 */
package com.pelradex.idea.silence.ui.text;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 单行输入框
 */
public class OneLineEditView extends AppCompatEditText {

    public OneLineEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
    }
}
