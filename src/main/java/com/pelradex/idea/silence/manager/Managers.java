/*
 * Lazily creates one instance of each Manager class and caches it, so later getManager calls for
 * that class return the same object.
 */
package com.pelradex.idea.silence.manager;

import java.util.HashMap;

/**
 * 管理器集合
 */
public class Managers {

    private static Managers instance;
    private final HashMap<String, Manager> managerHashtable;

    private Managers() {
        managerHashtable = new HashMap<>();
    }

    public static Managers getInstance() {
        if (instance == null) {
            synchronized (Managers.class) {
                if (instance == null) {
                    instance = new Managers();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the class can't be instantiated through a no-argument constructor or isn't
     * a Manager; nothing is cached then, so the next call tries again.
     */
    public <T extends Manager> T getManager(Class<T> clazz) {
        Manager manager = managerHashtable.get(clazz.getSimpleName());
        if (manager == null) {
            synchronized (this) {
                try {
                    Object o = Class.forName(clazz.getName()).newInstance();
                    if (o instanceof Manager) {
                        manager = (Manager) o;
                        // init runs before the manager is stored, so a manager may request other
                        // managers from its own init. The lock is re-entrant, which lets that
                        // nested call go through.
                        manager.init();
                        managerHashtable.put(clazz.getSimpleName(), manager);
                    }
                } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                    e.printStackTrace();
                }
            }
        }
        //noinspection unchecked
        return (T) manager;
    }
}
