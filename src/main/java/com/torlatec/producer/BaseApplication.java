/*
 * The Application stores itself in a static for getInstance and, on startup, sets up
 * RequestManager with an image folder under the save file path. Screens register through
 * addActivity into a set held weakly, so finishOthers can close every open one except the caller.
 */
package com.torlatec.producer;

import android.app.Activity;
import android.app.Application;

import com.torlatec.producer.util.FileManager;
import com.torlatec.producer.volley.RequestManager;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class BaseApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    private static BaseApplication instance;

    // the open screens, each added in its onCreate; held weakly, so a destroyed one is not kept
    private Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    // true while ChatActivity / NewsActivity is started; PushReceiver then broadcasts instead of notifying
    public boolean isChat;

    public boolean isNews;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        RequestManager.init(this, FileManager.getSaveFilePath() + "yasnProducer/image/");
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    // LoginActivity calls this when it opens, so no logged-out screen stays open under it
    public void finishOthers(Activity current) {
        for (Activity activity : activities) {
            // Compared by identity, so the calling screen stays open even though it is in the set.
            if (activity != current) {
                activity.finish();
            }
        }
    }
}
