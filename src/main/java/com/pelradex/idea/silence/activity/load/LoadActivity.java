/*
 * Gatekeeps start-up: each time the screen resumes and PermissionUtil.checkPermission passes, a
 * new thread obtains BcHandlerConfigManager and then BcHandlerManager from the shared Managers,
 * opens MainActivity and finishes itself. If the check fails, nothing further happens and the
 * loading layout stays up.
 */
package com.pelradex.idea.silence.activity.load;

import android.content.Intent;
import android.os.Bundle;

import com.pelradex.idea.silence.R;
import com.pelradex.idea.silence.activity.base.BaseActivity;
import com.pelradex.idea.silence.activity.main.MainActivity;
import com.pelradex.idea.silence.manager.impl.BcHandlerConfigManager;
import com.pelradex.idea.silence.manager.impl.BcHandlerManager;
import com.pelradex.idea.silence.utils.PermissionUtil;

public class LoadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checking on resume rather than once in onCreate lets the check run again whenever this
        // screen comes back to the foreground.
        if (PermissionUtil.checkPermission(this)) {
            new Thread(() -> {
                // Load the managers in the background before showing the main page
                managers.getManager(BcHandlerConfigManager.class);
                managers.getManager(BcHandlerManager.class);
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }).start();
        }
    }
}
