/*
 * Forwards each broadcast it receives to a single listener as the string in its "message" extra,
 * which is null when the sender set none. The listener passed to the constructor must be non-null,
 * because onReceive calls it without a check.
 */
package com.torlatec.producer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by ChatActivity and NewsActivity for Config.CHATDETAILED_ACTIVITY_ACTION; hands the
 * push payload in the "message" extra to the screen.
 */
public class ChatReceiver extends BroadcastReceiver {

    public interface OnNewMessageListener {
        void onNewMessage(String message);
    }

    private OnNewMessageListener listener;

    public ChatReceiver(OnNewMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onNewMessage(intent.getStringExtra("message"));
    }
}
