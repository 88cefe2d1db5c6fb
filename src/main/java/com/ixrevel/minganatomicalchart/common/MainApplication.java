/*
 * Keeps every activity between its creation and its destruction in one static list. Lifecycle
 * callbacks registered at startup fill and empty that list, so the static closeActivity can finish
 * them all from any screen.
 */
package com.ixrevel.minganatomicalchart.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities so that closeActivity() can finish them all at once.
 */
public class MainApplication extends Application {
    /**
     * Static so the class-level closeActivity can reach it. It holds only activities created after
     * onCreate registered the callbacks, and each one is removed when it is destroyed.
     */
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Finishes every open activity.
     */
    public static void closeActivity() {
        // Loops over a copy so that removals by onActivityDestroyed cannot disturb the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
