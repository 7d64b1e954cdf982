/*
 * Holds one reward as an item id and a count, set once in the constructor.
 */
package com.fenmetro.net.vouchers;

/**
 * One reward of a voucher set: an item id and its count, the pair "a,b" of the rewards text.
 */
public class VoucherItem {

    private int ItemId;
    private int Count;

    public VoucherItem(int itemId, int count) {
        this.ItemId = itemId;
        this.Count = count;
    }
}
