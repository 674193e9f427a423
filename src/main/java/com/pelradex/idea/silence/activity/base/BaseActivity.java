package com.pelradex.idea.silence.activity.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelradex.idea.silence.manager.Managers;
import com.pelradex.idea.silence.manager.impl.ActivityManager;
import com.pelradex.idea.silence.manager.impl.ContextManager;

public class BaseActivity extends AppCompatActivity {

    protected Managers managers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every activity registers itself with ContextManager and ActivityManager when created, so
        // the context and activity they hold are the most recently created activity.
        managers = Managers.getInstance();
        managers.getManager(ContextManager.class).setContext(this);
        managers.getManager(ActivityManager.class).setNowActivity(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }
}
