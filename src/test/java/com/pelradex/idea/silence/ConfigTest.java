/*
 * Robolectric tests of how handler configs and caches survive a restart. They check that a saved
 * config is read back and that an unreadable config file is passed over. A stored config set up
 * with only a name and a param is replaced by the default, version 4 with threshold 20. A
 * non-numeric threshold still leaves the handlers answering, and cache text is kept per handler.
 * Each test that reads state after Phone.restart starts the service again first, and one test
 * scans FileTool's class bytes for java.nio.file.
 */
package com.pelradex.idea.silence;

import static com.pelradex.idea.silence.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.BatteryManager;

import com.pelradex.idea.silence.manager.Managers;
import com.pelradex.idea.silence.manager.impl.BcHandlerConfigManager;
import com.pelradex.idea.silence.manager.impl.BcHandlerManager;
import com.pelradex.idea.silence.manager.impl.CacheManager;
import com.pelradex.idea.silence.module.Config;
import com.pelradex.idea.silence.module.broadcast.FullPower;
import com.pelradex.idea.silence.module.broadcast.LowPower;
import com.pelradex.idea.silence.tools.FileTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Configs and caches kept in the app's files, handlers switched by class.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /**
     * Builds a path in the config folder under the app's external files dir, where the tests find
     * saved configs.
     */
    private static File configFile(String name) {
        return new File(new File(Phone.app().getExternalFilesDir(null), "config"), name);
    }

    @Test
    public void savedConfigIsReadBackOnTheNextStart() throws Exception {
        Phone.fresh();
        Phone.startService();
        Config config = Phone.config(Phone.handler(LowPower.class));
        config.getParams().set(0, "15");
        Managers.getInstance().getManager(BcHandlerConfigManager.class).saveConfig(config);
        // These three bytes aren't a serialized object. The restart below must still load the
        // LowPower config despite this file.
        Files.write(configFile("broken.slif").toPath(), new byte[]{1, 2, 3});

        Phone.restart();
        Phone.startService();
        LowPower handler = Phone.handler(LowPower.class);
        assertEquals("15", Phone.config(handler).getParams().get(0));
        // afterConfig on the reloaded handler reports the threshold it holds, so the toast shows
        // 15 came from the file and not the default 20.
        handler.afterConfig();
        Phone.settle();
        assertEquals("当前设置的电量阈值为: 15%", toast());
    }

    @Test
    public void storedConfigOlderThanTheDefaultIsReplaced() throws Exception {
        Phone.fresh();
        Config old = new Config();
        old.setHandlerName("低电量警告");
        // Only a name and one param are set. The version stays whatever a new Config starts with,
        // and after the restart the default's version 4 and threshold 20 replace it.
        old.getParams().add("99");
        Managers.getInstance().getManager(BcHandlerConfigManager.class).saveConfig(old);

        Phone.restart();
        Phone.startService();
        Config config = Phone.config(Phone.handler(LowPower.class));
        assertEquals(4, config.getVersion());
        assertEquals("20", config.getParams().get(0));
    }

    @Test
    public void aThresholdThatIsNotANumberKeepsTheTextsAfterARestart() throws Exception {
        // abc can't be parsed as a threshold for either LowPower or FullPower. After the restart,
        // a level of 12 while discharging still warns and 100 while charging still reports full,
        // with the stored message texts.
        Phone.enable(LowPower.class, "abc");
        BcHandlerManager manager = Managers.getInstance().getManager(BcHandlerManager.class);
        manager.enableHandler(FullPower.class);
        Phone.configure(Phone.handler(FullPower.class), "abc");
        Managers.getInstance().getManager(BcHandlerConfigManager.class).saveAllConfig();
        manager.unregisterBroadcast();

        Phone.restart();
        Phone.startService();
        Phone.send(Phone.battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 12));
        assertEquals("当前电量为 12", toast());
        Phone.send(Phone.battery(BatteryManager.BATTERY_STATUS_CHARGING, 100));
        assertEquals("电池已充满, 现在电量 100%", toast());
    }

    @Test
    public void cacheTextIsKeptPerHandler() throws Exception {
        Managers managers = Phone.fresh();
        Phone.startService();
        CacheManager cache = managers.getManager(CacheManager.class);
        cache.saveCacheString("上次: 8:20", Phone.handler(LowPower.class));
        assertEquals("上次: 8:20", cache.getCacheString(Phone.handler(LowPower.class)));
        // The cache file sits directly in the external files dir, not in the config folder. It is
        // named after the handler with .slic.
        assertTrue(new File(Phone.app().getExternalFilesDir(null), "低电量警告.slic").exists());
        // A handler with nothing cached reads null.
        assertNull(cache.getCacheString(Phone.handler(FullPower.class)));
    }

    @Test
    public void fileToolNeedsNoJavaNioFile() throws Exception {
        // Android has java.nio.file only from 8.0 (API 26); the manifest's minSdk is 21.
        try (InputStream in = FileTool.class.getResourceAsStream("FileTool.class")) {
            // ISO-8859-1 maps each byte to one char, so an ASCII package path in the class file's
            // constant pool shows up as plain text.
            assertFalse(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).contains("java/nio/file"));
        }
    }

    @Test
    public void handlersAreSwitchedByClass() throws Exception {
        Phone.fresh();
        BcHandlerManager manager = Phone.startService();
        manager.enableHandler(FullPower.class);
        Phone.settle();
        assertEquals("已启用处理器: 充电提醒", toast());
        assertTrue(Phone.config(Phone.handler(FullPower.class)).isEnabled());
        // Enabling FullPower leaves the other handlers as they were: LowPower stays off.
        assertFalse(Phone.config(Phone.handler(LowPower.class)).isEnabled());
        manager.cancelHandler(FullPower.class);
        Phone.settle();
        assertEquals("已关闭处理器: 充电提醒", toast());
        assertFalse(Phone.config(Phone.handler(FullPower.class)).isEnabled());
    }
}
