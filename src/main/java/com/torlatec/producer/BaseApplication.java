package com.torlatec.producer;

import android.app.Activity;
import android.app.Application;

import com.torlatec.producer.util.FileManager;
import com.torlatec.producer.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {

    private static BaseApplication instance;

    private List<Activity> activities = new ArrayList<Activity>();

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
}
