/*
 * Base for the app's screens, each of which supplies initData. On screens whose layout holds
 * R.id.baseLayout, a NetworkReceiver listens for connectivity changes, registered in onResume and
 * unregistered in onPause. onRestart repeats a first load that is still loading by calling the
 * screen's onErrorClick, when the screen implements BaseLayout.ClickListener.
 */
package com.torlatec.producer.core.ui;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;

import com.torlatec.producer.R;
import com.torlatec.producer.receiver.NetworkReceiver;
import com.torlatec.producer.view.BaseLayout;

public abstract class BaseActivity extends Activity {

    /**
     * Non-null only between onResume and onPause on screens that have a baseLayout. Setting it
     * back to null in onPause stops a later onPause from unregistering the same receiver twice.
     */
    private NetworkReceiver networkReceiver;

    public abstract void initData();

    @Override
    protected void onResume() {
        super.onResume();
        // NetworkReceiver shows its notice inside R.id.baseLayout, so only screens holding one listen
        if (findViewById(R.id.baseLayout) != null) {
            networkReceiver = new NetworkReceiver();
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop cancels the screen's requests: a first load still showing its wheel is sent again
        View layout = findViewById(R.id.baseLayout);
        if (layout instanceof BaseLayout && ((BaseLayout) layout).isLoading()
                && this instanceof BaseLayout.ClickListener) {
            ((BaseLayout.ClickListener) this).onErrorClick();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }
}
