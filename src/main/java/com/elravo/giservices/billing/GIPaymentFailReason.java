package com.elravo.giservices.billing;

/** Why the validation server refused a purchase. */
public enum GIPaymentFailReason
{
    WRONG_RECEIPT
}
