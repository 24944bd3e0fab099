package com.tl.uic.teacuts.app;

import android.app.Application;

/** The tests' app: woven by ajc with the library's aspects, as an app build weaves an app. */
public class TestApp extends Application {
    /**
     * Only calls super; the tests see the core start here in the main process and stop in
     * onTerminate.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
