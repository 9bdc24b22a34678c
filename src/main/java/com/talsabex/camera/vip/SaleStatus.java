/*
 * Holds one process-wide flag in a static field. It starts false and is not persisted.
 */
package com.talsabex.camera.vip;

/**
 * Whether the purchase being made is at the sale price.
 */
public class SaleStatus {
    private static boolean sale;

    public static void setSale(boolean isSale) {
        sale = isSale;
    }

    public static boolean isSale() {
        return sale;
    }
}
