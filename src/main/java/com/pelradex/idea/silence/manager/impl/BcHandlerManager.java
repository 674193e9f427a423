/*
 * Finds every broadcast handler class in the app's dex under one package, creates an instance of
 * each, and indexes it both in a list and under each broadcast action it names. init does the
 * discovery and loads each handler's Config. registerBroadcast then subscribes the inner receiver
 * to all indexed actions, so it must come after init. Each received broadcast is handled on a new
 * thread: BroadcastManager updates the screen state, every enabled handler for that action runs,
 * and the receipt time is recorded.
 */
package com.pelradex.idea.silence.manager.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelradex.idea.silence.manager.Manager;
import com.pelradex.idea.silence.manager.Managers;
import com.pelradex.idea.silence.module.BroadcastHandler;
import com.pelradex.idea.silence.module.Config;
import com.pelradex.idea.silence.service.BroadcastService;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 广播处理器管理器
 */
public class BcHandlerManager implements Manager {

    private static final String BROADCAST_HANDLER_PACKAGE = "com.pelradex.idea.silence.module.broadcast";

    private final List<BroadcastHandler> handlerList;
    /**
     * Maps an action to the handlers registered for it, in registration order. A handler that
     * names several actions appears in each list.
     */
    private final Hashtable<String, List<BroadcastHandler>> handlerHashtable;
    /**
     * Created in the constructor, which also fetches BroadcastManager through Managers while this
     * manager is still being built.
     */
    private final BroadcastReceiver receiver;
    private ContextManager contextManager;
    private BcHandlerConfigManager bcHandlerConfigManager;

    public BcHandlerManager() {
        handlerList = new ArrayList<>();
        handlerHashtable = new Hashtable<>();
        receiver = new BroadcastReceiver();
    }

    public List<BroadcastHandler> getHandlerList() {
        return handlerList;
    }

    /**
     * 获取所有广播处理器
     *
     * @return 广播处理器列表
     */
    public Set<BroadcastHandler> getAllHandler() {
        // 使用Set保证去重
        Set<BroadcastHandler> handlerSet = new LinkedHashSet<>();

        DexFile df = null;
        try {
            df = new DexFile(contextManager.getContext().getPackageCodePath());
            Enumeration<String> iter = df.entries();
            while (iter.hasMoreElements()) {
                String className = iter.nextElement();
                // Names containing $ are nested or anonymous classes and are skipped. Each kept
                // class needs a public no-argument constructor.
                if (className.startsWith(BROADCAST_HANDLER_PACKAGE) && !className.contains("$")) {
                    Class<?> clas = Class.forName(className);
                    Object handler = clas.newInstance();
                    if (handler instanceof BroadcastHandler && !handler.getClass().isInterface()) {
                        handlerSet.add(((BroadcastHandler) handler));
                    }
                }
            }
        } catch (IOException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // Any failure ends the whole scan. Handlers found before it are still returned, and
            // later classes are not examined.
            e.printStackTrace();
        } finally {
            try {
                if (df != null) {
                    df.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return handlerSet;
    }

    @Override
    public void init() {
        Managers managers = Managers.getInstance();
        contextManager = managers.getManager(ContextManager.class);
        bcHandlerConfigManager = managers.getManager(BcHandlerConfigManager.class);
        Set<BroadcastHandler> allHandler = getAllHandler();
        // getConfig may write a default config file for a handler that has no stored config yet.
        for (BroadcastHandler handler : allHandler) {
            addHandler(handler);
            // 加载配置
            handler.loadConfig(bcHandlerConfigManager.getConfig(handler));
        }
    }

    /**
     * 注册广播处理器
     *
     * @param handler 广播处理器
     */
    private void addHandler(BroadcastHandler handler) {
        // Each action's list is created on first use. Adding the same handler again puts it in the
        // lists twice, so it would run twice per broadcast.
        synchronized (this) {
            handlerList.add(handler);
            String[] broadcastName = handler.broadcastName();
            for (String s : broadcastName) {
                List<BroadcastHandler> list = handlerHashtable.get(s);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(handler);
                handlerHashtable.put(s, list);
            }
        }
    }

    /**
     * 为所有广播处理器重新加配置
     */
    public void reloadConfig() {
        // Goes through getConfig again, so any handler whose default version now exceeds the
        // stored one gets its default back.
        for (BroadcastHandler handler : handlerList) {
            handler.loadConfig(bcHandlerConfigManager.getConfig(handler));
        }
    }

    /**
     * 启用某广播处理器
     *
     * @param name 广播处理器类
     */
    public void enableHandler(Class<? extends BroadcastHandler> name) {
        synchronized (this) {
            for (BroadcastHandler handler : handlerList) {
                // Matches by the suffix of the full class name; for example, FooHandler matches
                // com.pelradex.idea.silence.module.broadcast.FooHandler. Only the first match in
                // discovery order is changed.
                if (handler.getClass().getName().endsWith(name.getSimpleName())) {
                    // Only the in-memory Config changes. It reaches disk when saveConfig or
                    // saveAllConfig runs.
                    bcHandlerConfigManager.getConfig(handler).setEnabled(true);
                    break;
                }
            }
        }
    }

    /**
     * 禁用某广播处理器
     *
     * @param name 广播处理器类
     */
    public void cancelHandler(Class<? extends BroadcastHandler> name) {
        synchronized (this) {
            for (BroadcastHandler handler : handlerList) {
                if (handler.getClass().getName().endsWith(name.getSimpleName())) {
                    bcHandlerConfigManager.getConfig(handler).setEnabled(false);
                    break;
                }
            }
        }
    }

    /**
     * 注册接收
     */
    public void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        // Only actions indexed by init are subscribed. Calling this before init registers an empty
        // filter.
        Set<String> actions = handlerHashtable.keySet();
        for (String action : actions) {
            filter.addAction(action);
        }
        contextManager.getContext().registerReceiver(receiver, filter);
    }

    /**
     * 移除接收
     */
    public void unregisterBroadcast() {
        if (receiver != null) {
            // Must follow registerBroadcast, because Android throws IllegalArgumentException when
            // unregistering a receiver that is not registered.
            contextManager.getContext().unregisterReceiver(receiver);
        }
    }

    /**
     * 广播接收器
     */
    class BroadcastReceiver extends android.content.BroadcastReceiver {

        private final BroadcastManager broadcastManager;

        public BroadcastReceiver() {
            broadcastManager = Managers.getInstance().getManager(BroadcastManager.class);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is looked up on the main thread before the worker starts, and an action
            // with no handlers starts no thread.
            final List<BroadcastHandler> list = handlerHashtable.get(intent.getAction());
            if (list != null) {
                new Thread(() -> {
                    // Runs first, so handlers already see the updated screen state.
                    broadcastManager.beforeReceive(intent);
                    for (BroadcastHandler handler : list) {
                        // Config is fetched on each broadcast, so enabling or disabling a handler
                        // takes effect on the next broadcast without re-registering.
                        final Config config = bcHandlerConfigManager.getConfig(handler);
                        if (config.isEnabled()) {
                            handler.onReceive(intent);
                        }
                    }
                    // Every handled action records its time, which interval() reads.
                    broadcastManager.afterReceive(intent);
                    // 亮屏时，启动后台服务
                    if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                        contextManager.getContext().startService(new Intent(contextManager.getContext(), BroadcastService.class));
                    }
                }).start();
            }
        }
    }
}
