package com.melvarel.windyanemometer;

import android.content.SharedPreferences;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Holds the shared DbxClientV2 instance in a static field so it can easily be accessed
 * from any activity.
 */
public class DropboxClient {

    private static DbxClientV2 client;


    /**
     * Every call builds a new client from the given token and replaces the shared one.
     */
    public static DbxClientV2 getClient(String ACCESS_TOKEN) {
    DbxRequestConfig config = new DbxRequestConfig("dropbox/sample-app", "en_US");
        client = new DbxClientV2(config, ACCESS_TOKEN);
        return client;
    }

    public static boolean isLinked() {
        return client != null;
    }

    /**
     * Clears both the client and the stored "access-token", so isLinked() returns false
     * afterwards.
     */
    public static void logOut(SharedPreferences prefs){
        client = null;
        prefs.edit().putString("access-token", null).apply();
    }
}
