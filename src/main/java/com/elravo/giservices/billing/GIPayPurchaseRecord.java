package com.elravo.giservices.billing;

/** A purchase as GIPayDatabase keeps it. */
public class GIPayPurchaseRecord
{
    private final GIPayPurchaseRecordStatus mStatus;

    public GIPayPurchaseRecord(GIPayPurchaseRecordStatus status)
    {
        mStatus = status;
    }

    public GIPayPurchaseRecordStatus GetStatus()
    {
        return mStatus;
    }
}
