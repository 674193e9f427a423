package com.pelradex.idea.silence.activity.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelradex.idea.silence.manager.Managers;
import com.pelradex.idea.silence.manager.impl.ContextManager;

public class BaseActivity extends AppCompatActivity {

    protected Managers managers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every activity registers itself with ContextManager when created, so the context it
        // holds is the most recently created activity.
        managers = Managers.getInstance();
        ContextManager contextManager = (ContextManager) managers.getManager(ContextManager.class);
        contextManager.setContext(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }
}
