// Stand-in for Baidu push's PushManager: no push service is contacted; startWork answers at once
// with a successful BIND broadcast to the app's own receiver, with ids kept for this device.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.UUID;

public class PushManager {

    /**
     * loginValue is ignored here, while the library reads it as the login type that says what the
     * key argument holds.
     */
    public static void startWork(Context context, int loginValue, String apiKey) {
        SharedPreferences prefs = context.getSharedPreferences("push_standin", Context.MODE_PRIVATE);
        String device = prefs.getString("device", null);
        if (device == null) {
            device = UUID.randomUUID().toString();
            prefs.edit().putString("device", device).commit();
        }
        UUID uuid = UUID.fromString(device);
        Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_BIND)
                .setPackage(context.getPackageName())
                .putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 0)
                .putExtra(FrontiaPushMessageReceiver.EXTRA_APP_ID, String.valueOf(Math.abs((long) apiKey.hashCode())))
                .putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, String.valueOf(uuid.getMostSignificantBits() & Long.MAX_VALUE))
                .putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, String.valueOf(uuid.getLeastSignificantBits() & Long.MAX_VALUE))
                .putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
        context.sendBroadcast(intent);
    }
}
