package com.elravo.giservices.billing;

/**
 * The states of a purchase record: RECEIVED from the store, VALIDATION_RETRY while the server
 * could not answer, VALIDATED by the server, CONSUMED once granted (or refused) and consumed.
 */
public enum GIPayPurchaseRecordStatus
{
    UNKNOWN,
    RECEIVED,
    VALIDATION_RETRY,
    VALIDATED,
    CONSUMED,
    UNAVAILABLE
}
