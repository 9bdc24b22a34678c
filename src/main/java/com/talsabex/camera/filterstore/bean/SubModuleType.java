/*
 * Holds the module id of one list inside a store module; FilterGroup builds it from the reply's
 * moduleId.
 */
package com.talsabex.camera.filterstore.bean;

import java.io.Serializable;

/** A list inside a store module (the filter store's "new" and "hot"). */
public class SubModuleType implements Serializable {
    private final int id;

    public SubModuleType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
