/*
 * Holds one store section's numeric id, fixed at construction and never changed afterwards.
 */
package com.talsabex.camera.extra.bean;

/** One section of the store's category: filters, stickers, themes or pip frames. */
public class ExtraSubModule {
    private final int moduleId;

    public ExtraSubModule(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleId() {
        return moduleId;
    }
}
