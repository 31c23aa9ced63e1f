/*
 * Turns Wi-Fi on through WifiManager, then starts the login again.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;

import videochat.activities.RootActivity;

/**
 * Yes in the "activate WLAN" dialog: switches Wi-Fi on and logs in again.
 */
public class EnableWlanListener implements DialogInterface.OnClickListener {

    public final RootActivity activity;

    public EnableWlanListener(final RootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The service is taken from the application context rather than from the activity.
        final WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // The login is triggered whatever setWifiEnabled returns.
        RootActivity.triggerLogin(activity);
    }
}
