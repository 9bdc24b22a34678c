/*
 * An immutable value that InappPurchaser reads to pick an item and an account. The fields are
 * package-private, so only the vip package reads them, and create is the only way to build one.
 */
package com.talsabex.camera.vip;

/**
 * What a purchase or a purchase query is for: the item type (VipMainActivity.TYPE_BUY_*, or -1 for
 * any), the sale flag, and the Google account.
 */
public class PurchaseParams {
    final int buyType;
    final boolean sale;
    final String account;

    private PurchaseParams(int buyType, boolean sale, String account) {
        this.buyType = buyType;
        this.sale = sale;
        this.account = account;
    }

    public static PurchaseParams create(int buyType, boolean sale, String account) {
        return new PurchaseParams(buyType, sale, account);
    }
}
