/*
 * Singleton that GameActivity hands its lifecycle events to. Each event goes to every listener
 * added, in the order they were added.
 */
package com.weldanix.sdk.framework;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners are kept in the order added and cannot be removed, so each one stays registered for
 * the singleton's lifetime, and adding the same listener twice makes it receive every event twice.
 */
public class LifeCycle {
    private static LifeCycle _instance;
    private final List<ILifeCycle> _listeners = new ArrayList<>();

    /**
     * Created on first use; every caller after that shares the same instance and its listener
     * list.
     */
    public static LifeCycle getInstance() {
        if (_instance == null) {
            _instance = new LifeCycle();
        }
        return _instance;
    }

    public void add(ILifeCycle listener) {
        _listeners.add(listener);
    }

    /**
     * A listener that does not override onActivityResult gets ILifeCycle's empty default, so only
     * listeners that handle results react to this event.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ILifeCycle listener : _listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onPause(Activity activity) {
        for (ILifeCycle listener : _listeners) {
            listener.onPause(activity);
        }
    }

    public void onResume(Activity activity) {
        for (ILifeCycle listener : _listeners) {
            listener.onResume(activity);
        }
    }

    public void onDestroy(Activity activity) {
        for (ILifeCycle listener : _listeners) {
            listener.onDestroy(activity);
        }
    }

    public void onBackPressed() {
        for (ILifeCycle listener : _listeners) {
            listener.onBackPressed();
        }
    }
}
