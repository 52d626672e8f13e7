package com.renrolin.billing.utils;

/** A product as the billing controllers report it to observers. priceCents is the price in hundredths. */
public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;
    private final String title;
    private final String description;
    private final String currencyCode;
    private final int priceCents;

    public SkuDetails(String sku, String type, String price, String title, String description,
                      String currencyCode, int priceCents) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.title = title;
        this.description = description;
        this.currencyCode = currencyCode;
        this.priceCents = priceCents;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    /** The price with its currency, as the store shows it. */
    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getPriceCents() {
        return priceCents;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + sku + " " + price + " " + title;
    }
}
