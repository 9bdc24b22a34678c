/*
 * An immutable pair of a product id and its price text. The constructor is package-private, so
 * only the vip package creates these.
 */
package com.talsabex.camera.vip;

/**
 * A product the store sells, with its price as the store formats it.
 */
public class SkuDetail {
    private final String sku;
    private final String price;

    SkuDetail(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
