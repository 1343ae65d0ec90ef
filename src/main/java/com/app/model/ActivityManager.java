/*
 * Process-wide list of live activities. Screens register and unregister themselves, and appExit
 * finishes every screen still registered, then empties the list.
 */
package com.app.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open screens so that exit can finish them all.
 */
public class ActivityManager {
    private static ActivityManager instance = null;
    /**
     * Holds strong references, so every addActivity needs a matching removeActivity.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void appExit() {
        // Iterates a copy, so a removeActivity called while the loop runs cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
