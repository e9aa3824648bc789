package com.daldelor.raf.ui;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Application base: keeps the single instance and the live activities of the framework
 * (BaseActivity and BaseFragmentActivity add and remove themselves).
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    private final List<Activity> activities = new ArrayList<Activity>();

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public boolean isRunning() {
        return !activities.isEmpty();
    }

    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every activity created so far; an activity started just before this call is not
     * created yet, so it stays as the only one.
     */
    public void finishClearTopActivity() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }

    public void AppExit() {
        finishClearTopActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
