/*
 * Holds the running Application as a static instance, set in onCreate, and a list of registered
 * activities; addActivity first drops entries that are finishing or destroyed, then appends the
 * new one.
 */
package com.dalnotix.miaoyi;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's Application. Every screen built on the base activity registers itself here.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private List<Activity> activities = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void addActivity(Activity activity) {
        // Iterator.remove is used because removing from the list directly inside this loop would
        // throw ConcurrentModificationException.
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            Activity a = it.next();
            if (a.isFinishing() || a.isDestroyed()) {
                it.remove();
            }
        }
        activities.add(activity);
    }
}
