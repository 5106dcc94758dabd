/*
 * Process-wide list of activities, kept in the order addActivity received them and pruned by
 * remove. The last entry counts as the current activity, and the finish helpers match entries by
 * class simple name.
 */
package com.sellavia.common.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open activities, each known by its class's simple name (the TAG the screens pass).
 */
public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /** 关闭tag以外的所有页面 */
    public void finsihOtherActivity(String tag) {
        // Iterates over a copy so that removing entries inside the loop cannot throw
        // ConcurrentModificationException; every instance whose simple name differs from the tag
        // is finished.
        for (Activity a : new ArrayList<>(activities)) {
            if (!a.getClass().getSimpleName().equals(tag)) {
                a.finish();
                activities.remove(a);
            }
        }
    }

    /** 关闭tag对应的页面 */
    public void finsihActivity(String tag) {
        // Finishes every matching instance, not just the first; classes with the same simple name
        // in different packages all match.
        for (Activity a : new ArrayList<>(activities)) {
            if (a.getClass().getSimpleName().equals(tag)) {
                a.finish();
                activities.remove(a);
            }
        }
    }

    public void finishAll() {
        for (Activity a : new ArrayList<>(activities)) {
            a.finish();
        }
        activities.clear();
    }

    public Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Scans in insertion order, so it returns the earliest added match, or null when there is
     * none.
     */
    public Activity getActivityByName(String tag) {
        for (Activity a : activities) {
            if (a.getClass().getSimpleName().equals(tag)) {
                return a;
            }
        }
        return null;
    }
}
