// Stand-in for the app's analytics core: the core's module object, handed to EOCore with each
// settings lookup.
package com.tl.uic;

public final class TealeafEOLifecycleObject {
    private static final TealeafEOLifecycleObject INSTANCE = new TealeafEOLifecycleObject();

    private TealeafEOLifecycleObject() {
    }

    public static TealeafEOLifecycleObject getInstance() {
        return INSTANCE;
    }
}
