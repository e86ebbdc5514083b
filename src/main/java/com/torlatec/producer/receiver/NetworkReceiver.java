/*
 * Listens for broadcasts and builds a warning banner that slides in at the top of the view with id
 * baseLayout in the receiving screen. When the network check fails it shows the banner and makes
 * it open the system settings on tap. When the check passes it removes the sticky banner instead.
 */
package com.torlatec.producer.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;

import com.gitonway.lee.niftynotification.lib.Configuration;
import com.gitonway.lee.niftynotification.lib.Effects;
import com.gitonway.lee.niftynotification.lib.NiftyNotificationView;
import com.torlatec.producer.R;
import com.torlatec.producer.util.CommonHelper;

public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (context instanceof Context) {
			Configuration configuration = new Configuration.Builder()
			.setBackgroundColor("#ffffff")
			.setTextColor("#000000")
			.setTextGravity(Gravity.CENTER_VERTICAL)
			.build();
			// The context is cast to Activity, so this receiver must be registered by an activity.
			// A new banner is built on every broadcast, even when it is only going to be removed.
			NiftyNotificationView notify = NiftyNotificationView.build((Activity)context, context.getResources().getString(R.string.network_error), Effects.slideOnTop, R.id.baseLayout, configuration)
			.setIcon(R.drawable.warning);
			if (!CommonHelper.with().checkNetState(context)) {
				notify.show(true, true);
				// tapping the notice opens the system settings
				notify.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Settings.ACTION_SETTINGS);  
						intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED  
								| Intent.FLAG_ACTIVITY_NEW_TASK);  
						context.startActivity(intent);  
					}
				});
			} else {
				notify.removeSticky();
			}
		}
	}
}
