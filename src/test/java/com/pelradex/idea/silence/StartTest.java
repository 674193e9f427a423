/*
 * Starts the app the way the launcher does, from the package manager's launch intent, and checks
 * where the loading screen goes. With both permissions granted it forwards to the main screen and
 * finishes, and the main list shows every handler. Without them it asks for the overlay permission
 * and stays open.
 */
package com.pelradex.idea.silence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelradex.idea.silence.activity.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/**
 * The launcher entry opens the main screen with every handler; without a permission
 * the loading screen opens its system screen and stays.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Phone.fresh();
    }

    private Activity launch() throws Exception {
        // The launcher activity is found from the manifest rather than named, so the test follows
        // whichever activity is declared as the entry point.
        Intent intent = Phone.app().getPackageManager().getLaunchIntentForPackage(Phone.app().getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void launcherOpensMainScreenWithAllHandlers() throws Exception {
        // Both permissions are granted first; without them the loading screen stops at the
        // permission request, as the second test shows.
        Phone.grant();
        Activity load = launch();
        Phone.settle();
        Intent next = shadowOf(load).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(load.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = main.findViewById(R.id.main_recycler);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Fifteen rows are expected, and each is bound into a fresh holder of view type 0; fifteen
        // distinct names prove that no handler appears twice.
        assertEquals(15, adapter.getItemCount());
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 15; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.itemMainBcHandler_name)).getText().toString());
        }
        assertEquals(15, names.size());
        assertTrue(names.contains("晚睡提醒"));
        assertTrue(names.contains("微信消息黑名单"));
    }

    @Test
    public void withoutPermissionLoadingScreenStaysAndAsks() throws Exception {
        Activity load = launch();
        Phone.settle();
        // Without the grant, the overlay permission screen is opened next, and the loading screen
        // is expected to stay open rather than finish.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(load).getNextStartedActivity().getAction());
        assertFalse(load.isFinishing());
    }
}
