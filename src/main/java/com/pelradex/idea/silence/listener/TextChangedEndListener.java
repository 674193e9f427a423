/*
 * Gives empty bodies for the two TextWatcher callbacks that fire before and during an edit, so a
 * subclass implements only afterTextChanged.
 */
package com.pelradex.idea.silence.listener;

import android.text.TextWatcher;

/**
 * A TextWatcher whose users write only afterTextChanged.
 */
public abstract class TextChangedEndListener implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
