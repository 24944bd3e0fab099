// Stand-in for the app's analytics core: the name under which the core reports a view.
package com.tl.uic.model;

public class PropertyName {
    private final String id;

    public PropertyName(final String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
