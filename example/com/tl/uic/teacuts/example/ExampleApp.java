package com.tl.uic.teacuts.example;

import android.app.Application;

/** The example app: woven with the library's aspects, which start the core in onCreate. */
public class ExampleApp extends Application {
    /**
     * Only calls super; the woven aspects start the core around this call.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
