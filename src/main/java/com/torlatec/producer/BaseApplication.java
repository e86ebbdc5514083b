package com.torlatec.producer;

import android.app.Activity;
import android.app.Application;

import com.torlatec.producer.util.FileManager;
import com.torlatec.producer.volley.RequestManager;

public class BaseApplication extends Application {

    private static BaseApplication instance;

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

    // every screen calls this in onCreate; nothing reads a list of them, so none is kept (it would hold every screen ever opened)
    public void addActivity(Activity activity) {
    }
}
