/*
 * Immutable priced term of a store item: the constructor takes all six values and the getters
 * return them unchanged. price and renewPrice are kept apart so the first buy and a renewal can
 * cost differently.
 */
package com.alsania.data;

import java.io.Serializable;

/**
 * A priced term of a store item (e.g. one VIP level for 30 days): product id, price, renewal
 * price and days.
 */
public class StorePrice implements Serializable {

    /**
     * A fixed version id keeps serialized copies readable while the field set stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private final int productId;
    private final String name;
    private final int price;
    private final int renewPrice;
    private final String iapProductId;
    private final int duration;

    public StorePrice(int productId, String name, int price, int renewPrice, String iapProductId, int duration) {
        this.productId = productId;
        this.name = name;
        this.price = price;
        this.renewPrice = renewPrice;
        this.iapProductId = iapProductId;
        this.duration = duration;
    }

    public int getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public int getRenewPrice() {
        return renewPrice;
    }

    public String getIapProductId() {
        return iapProductId;
    }

    public int getDuration() {
        return duration;
    }
}
