/*
 * Runs the empty initInPrivacy hook, then XlabHelper.initSDK, when the application process is
 * created.
 */
package com.gallavik;

import android.app.Application;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initInPrivacy(this);
        XlabHelper.initSDK(this);
    }

    public static void initInPrivacy(Application app) {
    }

}
