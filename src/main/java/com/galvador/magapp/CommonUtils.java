package com.galvador.magapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonUtils {
    /**
     * True when the active network is a mobile one, where large downloads cost the user.
     */
    public static boolean isActiveMobileConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives false, the same answer as a wifi connection.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
